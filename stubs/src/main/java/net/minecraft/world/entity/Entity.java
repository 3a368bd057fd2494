// Stand-in for Minecraft's Entity (not the real class): a thing in a level with position, rotation and portal state.
package net.minecraft.world.entity;
import net.minecraft.world.phys.AABB;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public void discard() {
        setRemoved(Entity.RemovalReason.DISCARDED);
    }

    public double xOld;
    public double yOld;
    public double zOld;
    public int tickCount;

    public final AABB getBoundingBox() {
        return makeBoundingBox();
    }

    protected AABB makeBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + type.getHeight(), getZ() + half);
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public float walkDistO;
    public float walkDist;

    /**
     * Unlike Minecraft, whose turn also shifts xRotO and yRotO by the same amounts, this stub
     * changes only the current angles.
     */
    public void turn(double yRot, double xRot) {
        this.xRot = Math.max(-90.0F, Math.min(90.0F, this.xRot + (float) xRot * 0.15F));
        this.yRot += (float) yRot * 0.15F;
    }

    public float yRotO;
    public float xRotO;

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public final Vec3 getEyePosition() {
        return position().add(new Vec3(0, getEyeHeight(), 0));
    }

    public final double getY() {
        return position().y;
    }

    public int getBlockX() {
        return blockPosition().getX();
    }

    public int getBlockY() {
        return blockPosition().getY();
    }

    public int getBlockZ() {
        return blockPosition().getZ();
    }

    /**
     * This stub always looks 0.2 below the feet, as Minecraft's getOnPosLegacy does, not with the
     * tiny offset of Minecraft's getOnPos.
     */
    public BlockPos getOnPos() {
        return BlockPos.containing(getX(), getY() - 0.2, getZ());
    }

    public Vec2 getRotationVector() {
        return new Vec2(getXRot(), getYRot());
    }

    /**
     * This stub gives the class's simple name, while Minecraft gives the custom name or the entity
     * type's description.
     */
    public Component getName() {
        return Component.literal(getClass().getSimpleName());
    }

    public Component getDisplayName() {
        return getName();
    }

    public final double getX() {
        return position.x;
    }

    public final double getZ() {
        return position.z;
    }

    private final EntityType<?> type;
    public Level level; // private in vanilla; Iron's Spells 'n Spellbooks widens it to public with its access transformer
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private final float eyeHeight;
    private int portalCooldown;
    public PortalProcessor portalProcess;
    private Entity.RemovalReason removalReason;

    public Entity(EntityType<?> entityType, Level level) {
        this.type = entityType;
        this.level = level;
        this.eyeHeight = entityType.getHeight() * 0.85F;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level().getServer();
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public final Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public final float getEyeHeight() {
        return eyeHeight;
    }

    public boolean isOnPortalCooldown() {
        return portalCooldown > 0;
    }

    public void setPortalCooldown() {
        this.portalCooldown = 300;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void setRemoved(Entity.RemovalReason removalReason) {
        this.removalReason = removalReason;
    }

    public boolean broadcastToPlayer(ServerPlayer player) {
        return true;
    }

    /**
     * This stub moves this same instance and returns it, unlike Minecraft, which creates a copy in
     * the new level and removes this entity.
     */
    public Entity changeDimension(DimensionTransition transition) {
        if (!(level instanceof ServerLevel) || isRemoved()) {
            return null;
        }
        setLevel(transition.newLevel());
        setPos(transition.pos().x, transition.pos().y, transition.pos().z);
        this.deltaMovement = transition.speed();
        this.yRot = transition.yRot();
        this.xRot = transition.xRot();
        transition.newLevel().addDuringTeleport(this);
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    public enum RemovalReason {
        DISCARDED
    }
}
