package dev.welratia.sable.mixin;

import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the private primitive mode of a compiled {@link VertexBuffer}.
 */
@Mixin(VertexBuffer.class)
public interface VertexBufferModeAccessor {

    /**
     * Mixin generates this getter for the buffer's private field named mode.
     */
    @Accessor("mode")
    VertexFormat.Mode mic$getMode();
}
