/*
 * Wraps four SimpleCloudsRenderer stage methods and hands each original call, with its arguments
 * unchanged, to PortalCloudState as a lambda. The three cloud stages (after sky, before weather,
 * after level) go through runCloudStage, and the weather stage goes through runWeatherStage. The
 * after-level wrapper also closes a secondary-world pass by popping the per-renderer state pushed
 * when renderBeforeLevel began, so each push has a matching pop.
 */
package dev.welratia.simpleclouds.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.welratia.simpleclouds.PortalCloudState;
import dev.nonamecrackers2.simpleclouds.client.renderer.SimpleCloudsRenderer;

import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;

/**
 * Wraps each Simple Clouds render stage so it runs through
 * {@link PortalCloudState}'s cloud or weather stage handling.
 */
@Mixin(value = SimpleCloudsRenderer.class,
        remap = false)
public abstract class SimpleCloudsPortalStagesMixin
{
    @WrapMethod(method = "renderAfterSky")
    private void bsc$portalAwareAfterSky(Matrix4f projMat, Matrix4f camMat, float partialTick,
                                          double camX, double camY, double camZ, Operation<Void> original)
    {
        // The lambda captures the parameters as given, so the stage handling decides when the
        // original runs but never alters its arguments.
        PortalCloudState.runCloudStage(() -> original.call(projMat, camMat, partialTick,
                camX, camY, camZ));
    }

    @WrapMethod(method = "renderBeforeWeather")
    private void bsc$portalAwareBeforeWeather(Matrix4f projMat, Matrix4f camMat,
                                               float partialTick, double camX, double camY,
                                               double camZ, Operation<Void> original)
    {
        PortalCloudState.runCloudStage(() -> original.call(projMat, camMat, partialTick,
                camX, camY, camZ));
    }

    @WrapMethod(method = "renderAfterLevel")
    private void bsc$portalAwareAfterLevel(Matrix4f projMat, Matrix4f camMat, float partialTick,
                                            double camX, double camY, double camZ,
                                            Operation<Void> original)
    {
        // The pop sits in finally so the pushed state is restored even when the wrapped stage
        // throws.
        try
        {
            // The after-level stage is treated as a cloud stage, like the two earlier ones, not as
            // a weather stage.
            PortalCloudState.runCloudStage(() -> original.call(
                    projMat, camMat, partialTick, camX, camY, camZ));
        }
        finally
        {
            // Restore the state pushed for this renderer at the start of
            // the secondary-world pass.
            if (PortalCloudState.isSecondaryWorldPass())
                PortalCloudState.popPerPassState(this);
        }
    }

    @WrapMethod(method = "renderWeather")
    private void bsc$portalAwareWeather(LightTexture texture, float partialTick,
                                         double camX, double camY, double camZ,
                                         Operation<Void> original)
    {
        // Weather takes its own path through runWeatherStage instead of runCloudStage.
        PortalCloudState.runWeatherStage(() -> original.call(texture, partialTick,
                camX, camY, camZ));
    }
}
