/*
 * Uses Mixin to expose ViewportSelector internals: an invoker for getOrCreate, and accessors for
 * the map of extra viewports and the default viewport. Other code can then look up or create a
 * viewport per key.
 */
package dev.welratia.voxy.mixin;

import java.util.Map;

import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.rendering.ViewportSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = ViewportSelector.class, remap = false)
public interface ViewportSelectorAccessor {
    @Invoker("getOrCreate")
    Viewport<?> mic$getOrCreate(Object key);

    @Accessor("extraViewports")
    Map<Object, Viewport<?>> mic$getExtraViewports();

    @Accessor("defaultViewport")
    Viewport<?> mic$getDefaultViewport();
}
