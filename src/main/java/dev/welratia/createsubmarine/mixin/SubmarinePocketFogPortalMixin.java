/*
 * Wraps the SubmarineFogHandler.shouldFog() call inside a handler method that another mixin adds
 * to FogRenderer, reached through MixinSquared's @TargetHandler. It answers false whenever
 * PassLevel reports a render pass other than the main one. Priority 2000, above the default 1000,
 * makes this mixin apply after the targeted mixin has merged its handler.
 */
package dev.welratia.createsubmarine.mixin;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.welratia.core.render.PassLevel;

import net.minecraft.client.renderer.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = FogRenderer.class, priority = 2000)
public abstract class SubmarinePocketFogPortalMixin {

    // Suppresses the submarine pocket fog while rendering portal passes.
    @TargetHandler(
            mixin = "com.maxenonyme.createsubmarine.submarine.mixin.FogRendererMixin",
            name = "createsubmarine$submergedPocketFog"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/maxenonyme/createsubmarine/submarine/client/SubmarineFogHandler;shouldFog()Z"
            )
    )
    private static boolean mic$pocketFogOnlyOnTheMainPass(Operation<Boolean> original) {
        // Returns before original.call(), so outside the main pass shouldFog() is not invoked at
        // all.
        if (!PassLevel.isMainPass()) {
            return false;
        }
        return original.call();
    }
}
