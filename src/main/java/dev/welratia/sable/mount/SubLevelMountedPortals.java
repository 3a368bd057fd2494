package dev.welratia.sable.mount;

import dev.welratia.sable.ImmersivePortalsSablePatch;
import dev.welratia.sable.transit.SubLevelGhostBodies;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

import qouteall.imm_ptl.core.McHelper;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.my_util.DQuaternion;

/**
 * Binds an Immersive Portals portal that appears inside a Sable sub-level's bounds to that
 * sub-level: its origin and axes are kept in the sub-level's own frame and the portal is moved
 * with the sub-level's pose every server tick, and removed with the sub-level. Clients get the
 * binding (and the mark of the unmoved reverse portal) to move their copy by the render pose.
 */
public final class SubLevelMountedPortals {

    /** Bound portal id -> binding. */
    private static final Map<UUID, Binding> BINDINGS = new HashMap<>();
    /** Portal ids present last tick: only a newly seen portal is considered for binding. */
    private static Set<UUID> seenPortals = new HashSet<>();

    private SubLevelMountedPortals() {
    }

    public static void register() {
        // before the transit, ghost bodies and physics cut, so a portal that appears inside a hull is bound when they look at it
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, (ServerTickEvent.Post event) -> tick(event.getServer()));
    }

    /** The sub-level the portal is bound to, or null. */
    public static UUID boundSubLevel(UUID portalId) {
        final Binding binding = BINDINGS.get(portalId);
        return binding == null ? null : binding.payload.subLevelId();
    }

    /** The reverse portal marked for a bound portal, or null. */
    static UUID reversePortal(UUID portalId) {
        final Binding binding = BINDINGS.get(portalId);
        return binding == null ? null : binding.reversePortalId;
    }

    private static void tick(MinecraftServer server) {
        final Iterator<Binding> iterator = BINDINGS.values().iterator();
        while (iterator.hasNext()) {
            final Binding binding = iterator.next();
            if (!follow(server, binding)) {
                iterator.remove();
                for (UUID playerId : binding.sentTo) {
                    final ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                    if (player != null) {
                        PacketDistributor.sendToPlayer(player, new MountedPortalUnbindPayload(binding.payload.portalId()));
                    }
                }
                ImmersivePortalsSablePatch.LOGGER.info(ImmersivePortalsSablePatch.LOG_PREFIX
                        + "unbound mounted portal {} from sub-level {}.", binding.payload.portalId(), binding.payload.subLevelId());
            }
        }

        final Set<UUID> present = new HashSet<>();
        for (ServerLevel level : server.getAllLevels()) {
            if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)) {
                continue;
            }
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof Portal portal && !portal.isRemoved() && portal.level() == level) {
                    present.add(portal.getUUID());
                    if (!seenPortals.contains(portal.getUUID()) && !BINDINGS.containsKey(portal.getUUID())
                            && !isReverseOfBound(portal.getUUID())) {
                        tryBind(portal, container);
                    }
                }
            }
        }
        seenPortals = present;
    }

    private static void tryBind(Portal portal, ServerSubLevelContainer container) {
        if (!portal.isPortalValid()) {
            return;
        }
        final Vec3 origin = portal.getOriginPos();
        for (SubLevel subLevel : List.copyOf(container.getAllSubLevels())) {
            if (subLevel instanceof ServerSubLevel hull && !hull.isRemoved() && !SubLevelGhostBodies.isGhost(hull)
                    && contains(hull.boundingBox(), origin)) {
                bind(portal, hull);
                return;
            }
        }
    }

    private static void bind(Portal portal, ServerSubLevel hull) {
        final Pose3dc pose = hull.logicalPose();
        final Vector3d rawOrigin = pose.transformPositionInverse(toJoml(portal.getOriginPos()), new Vector3d());
        final Vector3d rawAxisW = pose.orientation().transformInverse(toJoml(portal.getAxisW()), new Vector3d());
        final Vector3d rawAxisH = pose.orientation().transformInverse(toJoml(portal.getAxisH()), new Vector3d());
        final DQuaternion rotation = portal.getRotation();
        final Quaterniond baseRotation = rotation == null ? new Quaterniond()
                : new Quaterniond(rotation.x, rotation.y, rotation.z, rotation.w);
        baseRotation.mul(pose.orientation());
        final MountedPortalBindingPayload payload = new MountedPortalBindingPayload(
                portal.getUUID(), hull.getUniqueId(), rawOrigin, rawAxisW, rawAxisH, baseRotation);
        final Binding binding = new Binding(payload, portal.level().dimension());
        BINDINGS.put(portal.getUUID(), binding);
        ImmersivePortalsSablePatch.LOGGER.info(ImmersivePortalsSablePatch.LOG_PREFIX
                + "bound portal {} to sub-level {} at local {}.", portal.getUUID(), hull.getUniqueId(), rawOrigin);
        follow(hull.getLevel().getServer(), binding);
    }

    /** Moves the bound portal with its hull and sends the binding to new trackers; false when the binding ends. */
    private static boolean follow(MinecraftServer server, Binding binding) {
        final MountedPortalBindingPayload payload = binding.payload;
        final ServerLevel level = server.getLevel(binding.dimension);
        if (level == null || !(level.getEntity(payload.portalId()) instanceof Portal portal)) {
            return false;
        }
        final SubLevelContainer container = SubLevelContainer.getContainer(level);
        final SubLevel found = container == null ? null : container.getSubLevel(payload.subLevelId());
        if (!(found instanceof ServerSubLevel hull) || hull.isRemoved()) {
            portal.discard();
            return false;
        }
        place(portal, hull.logicalPose(), payload.rawOrigin(), payload.rawAxisW(), payload.rawAxisH(), payload.baseRotation());
        binding.sentTo.retainAll(hull.getTrackingPlayers());
        final boolean reverseNew = binding.reversePortalId == null
                && (binding.reversePortalId = findReverse(server, portal)) != null;
        for (UUID playerId : hull.getTrackingPlayers()) {
            final ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null) {
                continue;
            }
            final boolean newTracker = binding.sentTo.add(playerId);
            if (newTracker) {
                PacketDistributor.sendToPlayer(player, payload);
            }
            if (binding.reversePortalId != null && (newTracker || reverseNew)) {
                PacketDistributor.sendToPlayer(player,
                        new MountedPortalReverseMarkPayload(binding.reversePortalId, payload.subLevelId()));
            }
        }
        return true;
    }

    /** The portal at the destination that leads back to where this one was bound, or null. */
    private static UUID findReverse(MinecraftServer server, Portal portal) {
        final ServerLevel destination = server.getLevel(portal.getDestDim());
        if (destination == null) {
            return null;
        }
        final ResourceKey<Level> home = portal.level().dimension();
        final Vec3 destPos = portal.getDestPos();
        final List<Portal> found = McHelper.findEntitiesByBox(Portal.class, destination,
                new AABB(destPos.x, destPos.y, destPos.z, destPos.x, destPos.y, destPos.z).inflate(0.5),
                20.0, candidate -> candidate != portal && !candidate.isRemoved() && home.equals(candidate.getDestDim())
                        && candidate.getOriginPos().distanceTo(destPos) < 0.01
                        && candidate.getDestPos().distanceTo(portal.getOriginPos()) < 0.01 && !BINDINGS.containsKey(candidate.getUUID()));
        return found.isEmpty() ? null : found.get(0).getUUID();
    }

    private static boolean isReverseOfBound(UUID portalId) {
        for (Binding binding : BINDINGS.values()) {
            if (portalId.equals(binding.reversePortalId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the portal where its binding says, for the given hull pose: origin and axes carried
     * from the hull's frame, and the rotation set so the view through it stays the one it had
     * when bound ({@code baseRotation} times the inverse of the hull's orientation).
     */
    static void place(Portal portal, Pose3dc pose, Vector3dc rawOrigin, Vector3dc rawAxisW, Vector3dc rawAxisH,
                      Quaterniondc baseRotation) {
        final Vector3d origin = pose.transformPosition(rawOrigin, new Vector3d());
        final Vector3d axisW = pose.orientation().transform(rawAxisW, new Vector3d());
        final Vector3d axisH = pose.orientation().transform(rawAxisH, new Vector3d());
        final Quaterniond rotation = baseRotation.mul(pose.orientation().conjugate(new Quaterniond()), new Quaterniond());
        portal.setOriginPos(new Vec3(origin.x, origin.y, origin.z));
        portal.setOrientation(new Vec3(axisW.x, axisW.y, axisW.z), new Vec3(axisH.x, axisH.y, axisH.z));
        portal.setRotation(new DQuaternion(rotation.x, rotation.y, rotation.z, rotation.w));
    }

    private static boolean contains(BoundingBox3dc box, Vec3 point) {
        return box != null && point.x >= box.minX() && point.x <= box.maxX() && point.y >= box.minY()
                && point.y <= box.maxY() && point.z >= box.minZ() && point.z <= box.maxZ();
    }

    private static Vector3d toJoml(Vec3 vec) {
        return new Vector3d(vec.x, vec.y, vec.z);
    }

    private static final class Binding {
        final MountedPortalBindingPayload payload;
        final ResourceKey<Level> dimension;
        /** Players that have been sent the binding (and the reverse mark, once known). */
        final Set<UUID> sentTo = new HashSet<>();
        UUID reversePortalId;

        Binding(MountedPortalBindingPayload payload, ResourceKey<Level> dimension) {
            this.payload = payload;
            this.dimension = dimension;
        }
    }
}
