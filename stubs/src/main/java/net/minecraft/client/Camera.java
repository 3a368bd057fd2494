// Stand-in for Minecraft's Camera (not the real class): the viewpoint, placed at an entity's eyes.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Level level;
    private Vec3 position = Vec3.ZERO;

    public void setup(Level level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.level = level;
        setPosition(entity.position().add(new Vec3(0.0, entity.getEyeHeight(), 0.0)));
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }

    /**
     * Only a water block counts here, while Minecraft checks the fluid state and also reports lava
     * and powder snow.
     */
    public FogType getFluidInCamera() {
        if (level != null && level.getBlockState(BlockPos.containing(position)).is(Blocks.WATER)) {
            return FogType.WATER;
        }
        return FogType.NONE;
    }
}
