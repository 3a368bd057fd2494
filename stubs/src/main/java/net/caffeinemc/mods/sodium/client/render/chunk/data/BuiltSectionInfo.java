// Stand-in for Sodium's BuiltSectionInfo (not the real class): the render flags of a freshly meshed section.
package net.caffeinemc.mods.sodium.client.render.chunk.data;

public class BuiltSectionInfo {
    public final int flags;

    public BuiltSectionInfo(int flags) {
        this.flags = flags;
    }
}
