// Stand-in for Immersive Portals' Portal (not the real class): a rectangular portal entity linking to a destination.
package qouteall.imm_ptl.core.portal;

import qouteall.q_misc_util.my_util.DQuaternion;
import qouteall.q_misc_util.my_util.Plane;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Portal extends Entity {
    public static final EntityType<Portal> ENTITY_TYPE = new EntityType<>(1.0F, 1.0F);


    public void setOriginPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setOrientation(Vec3 newAxisW, Vec3 newAxisH) {
        axisW = newAxisW.normalize();
        axisH = newAxisH.normalize();
    }

    public DQuaternion getRotation() {
        return rotation;
    }

    public void setRotation(DQuaternion quaternion) {
        rotation = quaternion;
    }

    public boolean isInFrontOfPortal(Vec3 pos) {
        return pos.subtract(getOriginPos()).dot(getNormal()) > 0;
    }

    public Vec3 getAxisW() {
        return axisW;
    }

    public Vec3 getAxisH() {
        return axisH;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    // the plane at the destination that clips away what lies in front of the portal's view
    public Plane getInnerClipping() {
        return isPortalValid() ? new Plane(getDestPos(), getContentDirection()) : null;
    }

    public ResourceKey<Level> dimensionTo;
    public Vec3 destination;
    public Vec3 axisW;
    public Vec3 axisH;
    public double width;
    public double height;
    public UUID specificPlayerId;
    public boolean teleportable = true;

    public Portal(EntityType<?> entityType, Level world) {
        super(entityType, world);
    }

    public Vec3 transformPoint(Vec3 pos) {
        return destination.add(transformLocalVec(pos.subtract(getOriginPos())));
    }

    protected DQuaternion rotation;

    public DQuaternion getRotationD() {
        return DQuaternion.fromNullable(rotation);
    }

    /**
     * Applies rotation only, unlike Immersive Portals' Portal, which also scales the rotated
     * vector by the portal's scaling factor.
     */
    public Vec3 transformLocalVec(Vec3 localVec) {
        return getRotationD().rotate(localVec);
    }

    public ResourceKey<Level> getDestDim() {
        return dimensionTo;
    }

    public Vec3 getOriginPos() {
        return position();
    }

    public Vec3 getDestPos() {
        return destination;
    }

    public Vec3 getNormal() {
        return axisW.cross(axisH).normalize();
    }

    public Vec3 getContentDirection() {
        return getNormal().scale(-1);
    }

    public boolean isPortalValid() {
        return dimensionTo != null && destination != null && axisW != null && axisH != null
            && width > 0 && height > 0;
    }

    public boolean canTeleportEntity(Entity entity) {
        return teleportable && !(entity instanceof Portal) && isPortalValid();
    }

    @Override
    public boolean broadcastToPlayer(ServerPlayer player) {
        return specificPlayerId == null || specificPlayerId.equals(player.getUUID());
    }

    // the portal's area (width x height about its origin), thin along its normal
    @Override
    protected AABB makeBoundingBox() {
        if (axisW == null || axisH == null) {
            return super.makeBoundingBox();
        }
        Vec3 w = axisW.scale(width / 2), h = axisH.scale(height / 2), n = getNormal().scale(0.01);
        Vec3 half = new Vec3(Math.abs(w.x) + Math.abs(h.x) + Math.abs(n.x), Math.abs(w.y) + Math.abs(h.y) + Math.abs(n.y),
            Math.abs(w.z) + Math.abs(h.z) + Math.abs(n.z));
        Vec3 o = getOriginPos();
        return new AABB(o.x - half.x, o.y - half.y, o.z - half.z, o.x + half.x, o.y + half.y, o.z + half.z);
    }

    public double getDistanceToNearestPointInPortal(Vec3 point) {
        Vec3 local = point.subtract(position());
        double w = Math.max(-width / 2, Math.min(width / 2, local.dot(axisW)));
        double h = Math.max(-height / 2, Math.min(height / 2, local.dot(axisH)));
        return position().add(axisW.scale(w)).add(axisH.scale(h)).distanceTo(point);
    }
}
