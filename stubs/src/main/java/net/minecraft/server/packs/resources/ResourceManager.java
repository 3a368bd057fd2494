// Stand-in for Minecraft's ResourceManager (not the real interface): the loaded resources a reload hands out.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
