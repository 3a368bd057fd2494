package dev.welratia.core.render;

import static org.junit.platform.commons.support.HierarchyTraversalMode.TOP_DOWN;

import java.lang.reflect.Field;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.welratia.TestHost;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.junit.platform.commons.support.ReflectionSupport;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.RenderStates;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

/** Scenes for the sky, fog and weather jobs: levels, the player's main pass, portal passes as IP renders them. */
public final class Passes {
    private Passes() {}

    public static ClientLevel level(String id) {
        // Boots first, so the registries exist before a level is built.
        TestHost.boot();
        return new ClientLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
    }

    /** Puts biome {@code id} at {@code pos} of {@code level}. */
    @SuppressWarnings("unchecked")
    public static Holder.Reference<Biome> biome(Level level, BlockPos pos, String id) {
        var biome = new Holder.Reference<>(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(id)), new Biome());
        ((Map<BlockPos, Object>) get(level, "biomes")).put(new BlockPos(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2), biome);
        return biome;
    }

    /** The main pass: the local player, also the camera entity, stands at {@code pos} in {@code level}. */
    public static LocalPlayer main(ClientLevel level, Vec3 pos) {
        Minecraft mc = Minecraft.getInstance();
        // Level, player and camera entity are set together. The camera is then set up from that
        // player.
        mc.level = level;
        mc.player = new LocalPlayer(level, null);
        mc.player.setPos(pos.x, pos.y, pos.z);
        mc.cameraEntity = mc.player;
        mc.gameRenderer.getMainCamera().setup(level, mc.player, false, false, 1);
        // Marks this level's dimension as the player's own for later portal passes.
        RenderStates.originalPlayerDimension = level.dimension();
        return mc.player;
    }

    /** A 2x2 portal at the origin of the player's level, facing +z. */
    public static Portal portal() {
        // Built in the current client level, so main() must run first.
        Portal portal = new Portal(Portal.ENTITY_TYPE, Minecraft.getInstance().level);
        portal.axisW = new Vec3(1, 0, 0);
        portal.axisH = new Vec3(0, 1, 0);
        // Spans 2 blocks along both axisW and axisH.
        portal.width = portal.height = 2;
        portal.destination = Vec3.ZERO;
        return portal;
    }

    /** Runs {@code body} as a portal pass through {@code portal} into {@code to}, camera at {@code cam}: IP pushes the
     *  portal layer and the world render info and switches the client's level and level renderer meanwhile. */
    public static void through(Portal portal, ClientLevel to, Vec3 cam, Runnable body) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LevelRenderer renderer = mc.levelRenderer;
        // The portal layer is pushed first and popped last, mirroring the render order.
        PortalRendering.pushPortalLayer(portal);
        WorldRenderInfo.pushRenderInfo(new WorldRenderInfo(to, cam));
        mc.level = to;
        set(mc, "levelRenderer", new LevelRenderer(mc));
        try {
            body.run();
        } finally {
            // Restored in the finally block, so a failing body never leaves a portal layer or a
            // switched level behind.
            mc.level = level;
            set(mc, "levelRenderer", renderer);
            WorldRenderInfo.popRenderInfo();
            PortalRendering.popPortalLayer();
        }
    }

    /** A render-stage event at partial tick 1 from the main camera. */
    public static RenderLevelStageEvent stage(RenderLevelStageEvent.Stage stage) {
        // DeltaTracker.ONE gives partial tick 1.
        return new RenderLevelStageEvent(stage, null, new PoseStack(), null, null, 0, DeltaTracker.ONE,
                Minecraft.getInstance().gameRenderer.getMainCamera(), null);
    }

    /** Field {@code name} of {@code o} (a Class for a static one), private or not; likewise set and call. */
    public static Object get(Object o, String name) {
        // A read failure surfaces as IllegalStateException.
        return ReflectionSupport.tryToReadFieldValue(field(o, name), o).getOrThrow(IllegalStateException::new);
    }

    public static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o, value);
        } catch (IllegalAccessException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    public static Object call(Object o, String name, Object... args) {
        // Takes the first method with that name, superclass methods first. Overloads are not told
        // apart by their arguments.
        return ReflectionSupport.invokeMethod(ReflectionSupport.findMethods(type(o), m -> m.getName().equals(name), TOP_DOWN).get(0), o, args);
    }

    private static Field field(Object o, String name) {
        // TOP_DOWN puts superclass fields first, so a shadowed name resolves to the superclass
        // field. A missing name throws from get(0).
        Field field = ReflectionSupport.findFields(type(o), f -> f.getName().equals(name), TOP_DOWN).get(0);
        field.setAccessible(true);
        return field;
    }

    private static Class<?> type(Object o) {
        // A Class argument means a static member, looked up on that class itself rather than on
        // Class.
        return o instanceof Class<?> c ? c : o.getClass();
    }
}
