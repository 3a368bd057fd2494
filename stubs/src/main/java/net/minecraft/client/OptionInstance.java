// Stand-in for Minecraft's OptionInstance (not the real class): one client option value.
package net.minecraft.client;

/**
 * The value stays fixed; Minecraft's OptionInstance can also set it.
 */
public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initialValue) {
        this.value = initialValue;
    }

    public T get() {
        return value;
    }
}
