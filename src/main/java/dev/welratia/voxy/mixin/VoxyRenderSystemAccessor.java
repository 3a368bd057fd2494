/*
 * Mixin-generated accessor that reads a Voxy render system's private pipeline field, so other code
 * can inspect it.
 */
package dev.welratia.voxy.mixin;

import me.cortex.voxy.client.core.AbstractRenderPipeline;
import me.cortex.voxy.client.core.VoxyRenderSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = VoxyRenderSystem.class, remap = false)
public interface VoxyRenderSystemAccessor {
    @Accessor("pipeline")
    AbstractRenderPipeline mic$pipeline();
}
