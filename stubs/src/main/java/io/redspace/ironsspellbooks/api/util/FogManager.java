// Stand-in for Iron's Spells 'n Spellbooks' FogManager (not the real class): per-dimension spell fog colour.
package io.redspace.ironsspellbooks.api.util;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ViewportEvent;
import org.joml.Vector3f;

public class FogManager {
    private static final Map<ResourceKey<Level>, FogManager> FOG_MANAGERS = new HashMap<>();
    private Vector3f color;

    private static FogManager getManagerFor(ResourceKey<Level> dimension) {
        return FOG_MANAGERS.computeIfAbsent(dimension, dim -> new FogManager());
    }

    public static void fog(ViewportEvent.ComputeFogColor event) {
        if (Minecraft.getInstance().player != null) {
            FogManager manager = getManagerFor(Minecraft.getInstance().player.level.dimension());
            if (manager.color != null) {
                event.setRed(manager.color.x);
                event.setGreen(manager.color.y);
                event.setBlue(manager.color.z);
            }
        }
    }
}
