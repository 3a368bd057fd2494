/*
 * Hooks the start of Sodium's RenderSectionManager.scheduleRebuild and passes each rebuild request
 * to PortalTerrainState. The request keeps the same section coordinates and importance flag.
 */
package dev.welratia.sodium.mixin;

import dev.welratia.sodium.PortalTerrainState;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RenderSectionManager.class, remap = false)
public abstract class RenderSectionManagerScheduleRebuildMixin {
    @Inject(
            method = "scheduleRebuild",
            at = @At("HEAD")
    )
    private void mic$mirrorToPortalManagers(int x, int y, int z, boolean important, CallbackInfo ci) {
        // The hook runs first and does not cancel, so the manager's own rebuild still proceeds.
        // The cast through Object is the usual Mixin way to reach the target instance.
        PortalTerrainState.mirrorRebuildToPortalManagers((RenderSectionManager) (Object) this, x, y, z, important);
    }
}
