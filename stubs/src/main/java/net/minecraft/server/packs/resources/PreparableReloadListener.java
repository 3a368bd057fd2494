// Stand-in for Minecraft's PreparableReloadListener (not the real interface): something reloaded with the resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
