// Stand-in for Immersive Portals' ClientWorldLoader (not the real class): keeps the client levels of remote dimensions.
package qouteall.imm_ptl.core;

import net.minecraft.world.level.Level;
import net.minecraft.resources.ResourceKey;
import java.util.Collection;
import java.util.Map;
import java.util.HashMap;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

import qouteall.imm_ptl.core.portal.Portal;

public class ClientWorldLoader {
    public static boolean getIsInitialized() {
        return !CLIENT_WORLD_MAP.isEmpty();
    }

    public static Collection<ClientLevel> getClientWorlds() {
        return CLIENT_WORLD_MAP.values();
    }

    private static final Map<ResourceKey<Level>, ClientLevel> CLIENT_WORLD_MAP = new HashMap<>();
    private static final Map<ResourceKey<Level>, net.minecraft.client.renderer.LevelRenderer> WORLD_RENDERER_MAP = new HashMap<>();

    public static net.minecraft.client.renderer.LevelRenderer getWorldRenderer(ResourceKey<Level> dimension) {
        return WORLD_RENDERER_MAP.get(dimension);
    }
    private static boolean isCreatingClientWorld = false;

    public static boolean getIsCreatingClientWorld() {
        return isCreatingClientWorld;
    }

    public static ClientLevel getWorld(ResourceKey<Level> dimension) {
        ClientLevel world = CLIENT_WORLD_MAP.get(dimension);
        return world != null ? world : createSecondaryClientWorld(dimension);
    }

    private static ClientLevel createSecondaryClientWorld(ResourceKey<Level> dimension) {
        isCreatingClientWorld = true;
        ClientLevel newWorld;
        try {
            newWorld = new ClientLevel(dimension);
            // each remote world gets its own world renderer
            net.minecraft.client.renderer.LevelRenderer worldRenderer =
                new net.minecraft.client.renderer.LevelRenderer(net.minecraft.client.Minecraft.getInstance());
            worldRenderer.setLevel(newWorld);
            WORLD_RENDERER_MAP.put(dimension, worldRenderer);
        } finally {
            isCreatingClientWorld = false;
        }
        CLIENT_WORLD_MAP.put(dimension, newWorld);
        return newWorld;
    }

    /** Ticks every loaded world but the client's current one, each inside a world switch. */
    public static void tick() {
        for (ClientLevel world : CLIENT_WORLD_MAP.values()) {
            if (net.minecraft.client.Minecraft.getInstance().level != world) {
                tickRemoteWorld(world);
            }
        }
    }

    private static void tickRemoteWorld(ClientLevel newWorld) {
        List<Portal> nearbyPortals = CHelper.getClientNearbyPortals(10).toList();
        withSwitchedWorld(newWorld, () -> {
            if (!net.minecraft.client.Minecraft.getInstance().isPaused()) {
                tickRemoteWorldRandomTicksClient(newWorld, nearbyPortals);
            }
        });
    }

    /** Runs the task with the client's level set to the given world, then switches back. */
    public static void withSwitchedWorld(ClientLevel newWorld, Runnable task) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        ClientLevel oldWorld = client.level;
        client.level = newWorld;
        try {
            task.run();
        } finally {
            client.level = oldWorld;
        }
    }

    private static void tickRemoteWorldRandomTicksClient(ClientLevel remoteWorld, List<Portal> portals) {
        for (Portal portal : portals) {
            if (portal.getDestDim() != remoteWorld.dimension()) {
                continue;
            }
            BlockPos pos = BlockPos.containing(portal.getDestPos());
            remoteWorld.animateTick(pos.getX(), pos.getY(), pos.getZ());
        }
    }
}
