// Stand-in for Minecraft's PackSource (not the real class): where a pack comes from.
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource BUILT_IN = () -> true;

    boolean shouldAddAutomatically();
}
