// Stand-in for Minecraft's CommandSourceStack (not the real class): who runs a command, where, and with what rights.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public net.minecraft.server.level.ServerPlayer getPlayer() {
        return entity instanceof net.minecraft.server.level.ServerPlayer player ? player : null;
    }

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level,
                              int permissionLevel, String textName, Component displayName,
                              MinecraftServer server, Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.server = server;
        this.entity = entity;
    }

    /**
     * allowLogging is ignored here, while Minecraft also broadcasts the message to operators and
     * the server log when it is true.
     */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        if (source.acceptsSuccess()) {
            source.sendSystemMessage(messageSupplier.get());
        }
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure()) {
            source.sendSystemMessage(message);
        }
    }
}
