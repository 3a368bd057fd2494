package dev.welratia.remoteworld;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.welratia.TestHost;
import dev.welratia.WelraTiaConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class AtmosphericsRemoteMistTest {

    private static ParticleOptions particle(String namespace) {
        final ParticleType<?> type = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
                ResourceLocation.fromNamespaceAndPath(namespace, "mist"), new ParticleType<>());
        return () -> type;
    }

    @Test
    void atmosphericsParticlesInARemoteLevelFollowTheOption() {
        TestHost.boot();
        final Minecraft mc = Minecraft.getInstance();
        final ClientLevel level = mc.level;
        final ClientLevel own = new ClientLevel(Level.OVERWORLD);
        final ClientLevel remote = new ClientLevel(Level.NETHER);
        final ParticleOptions mist = particle("atmospherics");
        final ParticleOptions smoke = particle("minecraft");
        mc.level = own;
        try {
            for (ClientLevel l : List.of(own, remote)) {
                l.addParticle(mist, 0, 0, 0, 0, 0, 0);
                l.addParticle(smoke, 0, 0, 0, 0, 0, 0);
            }
            assertEquals(List.of(mist, smoke), own.particles);
            assertEquals(List.of(smoke), remote.particles);
            WelraTiaConfig.REMOTE_WORLD_MIST_PARTICLES.set(true);
            remote.addParticle(mist, 0, 0, 0, 0, 0, 0);
            assertEquals(List.of(smoke, mist), remote.particles);
        } finally {
            WelraTiaConfig.REMOTE_WORLD_MIST_PARTICLES.set(false);
            mc.level = level;
        }
    }
}
