// Stand-in for Minecraft's RenderRegionCache (not the real class): per-rebuild cache of the chunks a section reads.
package net.minecraft.client.renderer.chunk;

public class RenderRegionCache {
}
