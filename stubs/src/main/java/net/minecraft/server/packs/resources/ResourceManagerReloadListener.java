// Stand-in for Minecraft's ResourceManagerReloadListener (not the real interface): a reload listener run on the game thread.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
