// Stand-in for Minecraft's Pack (not the real class): an available resource or data pack.
package net.minecraft.server.packs.repository;

public class Pack {
    public enum Position {
        TOP
    }
}
