// Stand-in for Minecraft's LocalPlayer (not the real class): the player controlled by this client.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel clientLevel, ClientPacketListener connection) {
        super(clientLevel);
        this.connection = connection;
    }
}
