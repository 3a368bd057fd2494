// Stand-in for Minecraft's ParticleOptions (not the real interface): one particle's type and settings.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
