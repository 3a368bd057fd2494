// Stand-in for Minecraft's FogType (not the real class): what the camera is submerged in.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, NONE
}
