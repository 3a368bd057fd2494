/*
 * Checks that particles in the "atmospherics" namespace, spawned by a remote world's ambient tick,
 * are dropped unless the remote-mist option is on, while other particles still spawn. Two remote
 * worlds each spawn mist and then smoke; the player's own level is shown to keep mist either way.
 * The remote worlds and the config are set up and restored by
 * RemoteWorldAmbientTicksTest.withRemoteWorlds.
 */
package dev.welratia.remoteworld;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.welratia.TestHost;
import dev.welratia.WelraTiaConfig;
import dev.welratia.host.Start;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class AtmosphericsRemoteMistTest {

    /**
     * A new particle type is registered under namespace:mist, and a lambda ParticleOptions that
     * returns that type is handed back; the namespace is what the filter checks.
     */
    static ParticleOptions particle(String namespace) {
        final ParticleType<?> type = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
                ResourceLocation.fromNamespaceAndPath(namespace, "mist"), new ParticleType<>());
        return () -> type;
    }

    @Test
    void atmosphericsMistOfARemoteWorldTickIsDroppedUnlessTheOptionIsOn() throws Exception {
        TestHost.boot();
        final ParticleOptions mist = particle("atmospherics");
        final ParticleOptions smoke = particle("minecraft");
        final List<ClientLevel> remotes = List.of(RemoteWorldAmbientTicksTest.remote("mist_a", mist, smoke),
                RemoteWorldAmbientTicksTest.remote("mist_b", mist, smoke));
        RemoteWorldAmbientTicksTest.withRemoteWorlds(remotes, () -> {
            // An interval of 1 gives each remote world one ambient tick for each client tick.
            WelraTiaConfig.REMOTE_WORLD_AMBIENT_TICK_INTERVAL.set(1);
            Start.tickClient();
            final ClientLevel own = Minecraft.getInstance().level;
            own.addParticle(mist, 0, 0, 0, 0, 0, 0);
            // Mist added to the player's own level is never filtered.
            assertEquals(List.of(mist), own.particles);
            // Each remote world spawned mist and then smoke, and only the smoke was kept.
            for (ClientLevel remote : remotes) assertEquals(List.of(smoke), remote.particles);
            WelraTiaConfig.REMOTE_WORLD_MIST_PARTICLES.set(true);
            Start.tickClient();
            // With the option on, the next tick adds mist and smoke after the smoke already there.
            for (ClientLevel remote : remotes) assertEquals(List.of(smoke, mist, smoke), remote.particles);
        });
    }
}
