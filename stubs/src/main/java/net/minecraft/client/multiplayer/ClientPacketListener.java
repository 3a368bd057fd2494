// Stand-in for Minecraft's ClientPacketListener (not the real class): the client's play-phase connection handler.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
