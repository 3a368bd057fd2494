/*
 * Generates getters and setters on LevelRenderer for the three cloud position cells and the colour
 * cell that Aether's cloud code reads and writes.
 */
package dev.welratia.aether.mixin;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the {@link LevelRenderer}'s private cloud-cache bookkeeping so {@link AetherCloudCachePerPassMixin} can read and write it per pass. */
@Mixin(LevelRenderer.class)
public interface LevelRendererCloudCacheAccessor {
    /**
     * Each pair of methods names one field twice, once to read it and once to write it.
     */
    @Accessor("prevCloudX")
    int mic$getPrevCloudX();

    @Accessor("prevCloudX")
    void mic$setPrevCloudX(int value);

    @Accessor("prevCloudY")
    int mic$getPrevCloudY();

    @Accessor("prevCloudY")
    void mic$setPrevCloudY(int value);

    @Accessor("prevCloudZ")
    int mic$getPrevCloudZ();

    @Accessor("prevCloudZ")
    void mic$setPrevCloudZ(int value);

    /**
     * The colour accessors pass the Vec3 reference through as is.
     */
    @Accessor("prevCloudColor")
    Vec3 mic$getPrevCloudColor();

    @Accessor("prevCloudColor")
    void mic$setPrevCloudColor(Vec3 value);
}
