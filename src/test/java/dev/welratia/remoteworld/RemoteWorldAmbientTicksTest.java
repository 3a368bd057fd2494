/*
 * Checks how often remote worlds that Immersive Portals has loaded get client ambient ticks, under
 * the remote-world ambient tick interval option. remote builds a client level whose animateTick
 * adds the given particles, so the number of ticks can be read from the number of particles.
 * withRemoteWorlds puts each remote into Immersive Portals' private client world map, places a
 * portal to it next to a fresh player, runs the body, and then undoes all of it. This test runs
 * eight client ticks at each interval and counts the particles.
 */
package dev.welratia.remoteworld;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.welratia.TestHost;
import dev.welratia.WelraTiaConfig;
import dev.welratia.host.Start;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.Portal;

class RemoteWorldAmbientTicksTest {

    /** A remote world whose ambient tick spawns {@code spawns} (as Atmospherics spawns its mist). */
    static ClientLevel remote(String name, ParticleOptions... spawns) {
        return new ClientLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("remote", name))) {
            // Each ambient tick adds every listed particle, in order, at the block position it was
            // given.
            @Override
            public void animateTick(int x, int y, int z) {
                for (ParticleOptions particle : spawns) addParticle(particle, x, y, z, 0, 0, 0);
            }
        };
    }

    /** Runs {@code ticks} with the player in a fresh overworld, next to a portal to each of {@code remotes}, which
     *  Immersive Portals has loaded; then unloads them and restores the client and the options. */
    @SuppressWarnings("unchecked")
    static void withRemoteWorlds(List<ClientLevel> remotes, Runnable ticks) throws Exception {
        final Minecraft mc = Minecraft.getInstance();
        final ClientLevel level = mc.level;
        final LocalPlayer player = mc.player;
        final int interval = WelraTiaConfig.remoteWorldAmbientTickInterval();
        // CLIENT_WORLD_MAP is private, so it is reached through reflection and changed in place.
        final Field field = ClientWorldLoader.class.getDeclaredField("CLIENT_WORLD_MAP");
        field.setAccessible(true);
        final Map<ResourceKey<Level>, ClientLevel> worlds = (Map<ResourceKey<Level>, ClientLevel>) field.get(null);
        mc.level = new ClientLevel(Level.OVERWORLD);
        // The earlier client level and player were saved above, and are put back in finally.
        mc.player = new LocalPlayer(mc.level, null);
        for (ClientLevel remote : remotes) {
            worlds.put(remote.dimension(), remote);
            // Each remote world gets a portal in the new overworld that leads to it.
            final Portal portal = new Portal(Portal.ENTITY_TYPE, mc.level);
            portal.dimensionTo = remote.dimension();
            portal.destination = new Vec3(8, 64, 8);
            mc.level.addEntity(portal);
        }
        try {
            ticks.run();
        } finally {
            // The mist option is reset to false rather than to a saved value, so any test that
            // turns it on gets it turned off here.
            remotes.forEach(remote -> worlds.remove(remote.dimension()));
            mc.level = level;
            mc.player = player;
            WelraTiaConfig.REMOTE_WORLD_AMBIENT_TICK_INTERVAL.set(interval);
            WelraTiaConfig.REMOTE_WORLD_MIST_PARTICLES.set(false);
        }
    }

    @Test
    void eachRemoteWorldRunsItsAmbientTicksEveryNthClientTickEveryTickOrNever() throws Exception {
        TestHost.boot();
        final ParticleOptions ash = AtmosphericsRemoteMistTest.particle("minecraft");
        final List<ClientLevel> remotes = List.of(remote("ticks_a", ash), remote("ticks_b", ash));
        withRemoteWorlds(remotes, () -> {
            // Over 8 client ticks, interval 4 gives 2 particles, interval 1 gives 8, and interval
            // 0 gives none.
            for (int n : new int[] {4, 1, 0}) {
                WelraTiaConfig.REMOTE_WORLD_AMBIENT_TICK_INTERVAL.set(n);
                // Particles are cleared for each interval so that counts from the previous
                // interval are not included.
                remotes.forEach(remote -> remote.particles.clear());
                for (int tick = 0; tick < 8; tick++) Start.tickClient();
                for (ClientLevel remote : remotes) {
                    assertEquals(n == 0 ? 0 : 8 / n, remote.particles.size(), "interval " + n);
                }
            }
        });
    }
}
