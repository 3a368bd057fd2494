package dev.welratia.voxy.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.welratia.voxy.PortalVoxyState;

import me.cortex.voxy.client.core.RenderPipelineFactory;

import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = RenderPipelineFactory.class, remap = false)
public abstract class RenderPipelineFactoryMixin {
    // Voxy only binds its Iris-backed shading pipeline when Iris is installed;
    // fall back to the plain pipeline when PortalVoxyState asks for it.
    @WrapOperation(method = "createPipeline", at = @At(value = "FIELD", target = "Lme/cortex/voxy/client/core/util/IrisUtil;IRIS_INSTALLED:Z", opcode = Opcodes.GETSTATIC))
    private static boolean mic$plainPipelineWhenIrisSlotTaken(Operation<Boolean> original) {
        // If Iris is not installed this stays false either way.
        boolean iris = original.call();
        // With Iris installed and a plain pipeline wanted, report Iris as absent so createPipeline
        // takes its non-Iris branch.
        return iris && PortalVoxyState.plainPipelineWanted() ? false : iris;
    }

    // Bind to the pipeline of the portal world being built, if there is one,
    // instead of the manager's current pipeline.
    @WrapOperation(method = "createIrisPipeline", at = @At(value = "INVOKE", target = "Lnet/irisshaders/iris/pipeline/PipelineManager;getPipelineNullable()Lnet/irisshaders/iris/pipeline/WorldRenderingPipeline;"))
    private static WorldRenderingPipeline mic$bindToOwnDimension(PipelineManager manager, Operation<WorldRenderingPipeline> original) {
        WorldRenderingPipeline own = PortalVoxyState.portalWorldPipeline();
        // A non-null portal-world pipeline wins. Null falls through to the manager's current
        // pipeline, as in stock Voxy.
        return own != null ? own : original.call(manager);
    }

    // While a portal world is being created, don't let Voxy switch the shader pack off.
    @WrapOperation(method = "createIrisPipeline", at = @At(value = "INVOKE", target = "Lme/cortex/voxy/client/core/util/IrisUtil;disableIrisShaders()V"))
    private static void mic$keepShadersForPortalWorlds(Operation<Void> original) {
        if (PortalVoxyState.isCreatingPortalWorld()) {
            PortalVoxyState.LOG.warn(
                    "[Make it Compatible: Immersive Portals / Voxy x Immersive Portals] " +
                    "Voxy could not bind a portal world's LOD renderer to the shader pipeline; " +
                    "keeping the shader pack on (stock Voxy would switch it off here)"
            );
            // Returning without calling the original skips disableIrisShaders, so the shader pack
            // stays enabled.
            return;
        }
        // Outside portal world creation the original disable runs unchanged.
        original.call();
    }
}
