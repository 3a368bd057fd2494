// Stand-in for Minecraft's AbstractClientPlayer (not the real class): a player as seen by the client.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel clientLevel) {
        super(clientLevel);
    }
}
