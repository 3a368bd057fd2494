// Stand-in for Minecraft's BuiltInRegistries (not the real class): the registries the mod reads.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;

public final class BuiltInRegistries {
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>();

    private BuiltInRegistries() {}
}
