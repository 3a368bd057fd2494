// Stand-in for Minecraft's ServerLevel (not the real class): a server-side level holding its entities.
package net.minecraft.server.level;
import net.minecraft.world.entity.player.Player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /** A level tick: only the clock is modelled. */
    public void tick(java.util.function.BooleanSupplier hasTimeLeft) {
        tickTime();
    }

    protected void tickTime() {
        gameTime++;
    }

    public boolean addFreshEntity(Entity entity) {
        // Always succeeds and replaces any entity with the same UUID, while Minecraft refuses a
        // duplicate UUID and returns false.
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        return entitiesByUuid.values();
    }

    public Player getPlayerByUUID(UUID uuid) {
        return getEntity(uuid) instanceof Player player ? player : null;
    }

    private final MinecraftServer server;
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity != null && entity.level() == this && !entity.isRemoved() ? entity : null;
    }

    public void addDuringTeleport(Entity entity) {
        entitiesByUuid.put(entity.getUUID(), entity);
    }
}
