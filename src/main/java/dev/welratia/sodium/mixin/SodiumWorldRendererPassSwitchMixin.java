package dev.welratia.sodium.mixin;

import dev.welratia.sodium.PortalTerrainState;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

/**
 * Routes Sodium's terrain setup by the current Immersive Portals render state. Outside of portal and
 * world-render-info rendering, the portal terrain state is swept and Sodium's own setup runs. Otherwise the
 * current manager is driven by {@link PortalTerrainState} if it is a portal manager or the adopted main
 * manager, and Sodium's own setup is canceled.
 */
@SuppressWarnings("ALL")
@Mixin(value = SodiumWorldRenderer.class, remap = false)
public abstract class SodiumWorldRendererPassSwitchMixin {
    @Shadow
    private RenderSectionManager renderSectionManager;

    @Inject(
            method = "setupTerrain",
            at = @At("HEAD"),
            cancellable = true
    )
    private void mic$portalTerrainSetup(Camera camera, Viewport viewport, boolean spectator, boolean updateChunksImmediately, CallbackInfo ci) {
        // Neither portal nor world-render-info rendering is active, so this is the ordinary pass:
        // portal state is swept and Sodium's setup runs uncanceled.
        if (!PortalRendering.isRendering() && !WorldRenderInfo.isRendering()) {
            PortalTerrainState.sweep();
            return;
        }
        // Read once, so both checks and the drive call see the same manager.
        RenderSectionManager currentManager = renderSectionManager;
        // Portal managers are checked first; a manager matching both checks is driven only as a
        // portal manager.
        if (PortalTerrainState.isPortalManager(currentManager)) {
            PortalTerrainState.drive(currentManager, camera, viewport, spectator);
        } else if (PortalTerrainState.isAdoptedMainActive(currentManager)) {
            PortalTerrainState.driveAdoptedMain(currentManager, camera, viewport, spectator);
        }
        // Any other manager: skip terrain setup entirely.
        ci.cancel();
    }
}
