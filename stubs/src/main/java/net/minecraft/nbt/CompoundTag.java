// Stand-in for Minecraft's CompoundTag (not the real class): named values, as a block entity saves its data.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public void putInt(String key, int value) {
        this.values.put(key, value);
    }

    public int getInt(String key) {
        return this.values.get(key) instanceof Integer value ? value : 0;
    }
}
