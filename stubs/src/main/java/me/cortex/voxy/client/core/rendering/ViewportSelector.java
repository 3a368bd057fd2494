// Stand-in for Voxy's ViewportSelector (not the real class): the default viewport plus extra ones by key.
package me.cortex.voxy.client.core.rendering;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ViewportSelector<T extends Viewport<?>> {
    private final Supplier<T> creator;
    private final T defaultViewport;
    private final Map<Object, T> extraViewports = new HashMap<>();

    public ViewportSelector(Supplier<T> viewportCreator) {
        this.creator = viewportCreator;
        this.defaultViewport = viewportCreator.get();
    }

    private T getOrCreate(Object holder) {
        return this.extraViewports.computeIfAbsent(holder, a -> this.creator.get());
    }

    public T getViewport() {
        return this.defaultViewport;
    }
}
