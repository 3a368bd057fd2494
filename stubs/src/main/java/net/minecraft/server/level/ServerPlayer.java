// Stand-in for Minecraft's ServerPlayer (not the real class): a connected player on the server.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft, this stub's changeDimension keeps the player's rotation and motion instead of
 * the transition's, and a same-level teleportTo ignores yaw and pitch.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    @Override
    public Entity changeDimension(DimensionTransition transition) {
        if (isRemoved()) {
            return null;
        }
        ServerLevel newLevel = transition.newLevel();
        setServerLevel(newLevel);
        setPos(transition.pos().x, transition.pos().y, transition.pos().z);
        newLevel.addDuringTeleport(this);
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yaw, float pitch) {
        if (newLevel == level()) {
            setPos(x, y, z);
        } else {
            changeDimension(new DimensionTransition(newLevel, new Vec3(x, y, z),
                getDeltaMovement(), yaw, pitch, false, DimensionTransition.DO_NOTHING));
        }
    }
}
