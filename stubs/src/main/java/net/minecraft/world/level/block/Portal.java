// Stand-in for Minecraft's Portal (not the real class): a block that sends entities to another place.
package net.minecraft.world.level.block;

public interface Portal {
}
