// Stand-in for Minecraft's PackType (not the real class): resource pack vs data pack.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    PackType(String directory) {
    }
}
