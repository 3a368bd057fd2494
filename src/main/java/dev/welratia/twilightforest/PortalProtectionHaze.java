package dev.welratia.twilightforest;

import dev.welratia.core.render.PassLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Records which dimension the received protected boxes belong to (the player's dimension at the time), so the
 * protection haze can be skipped on secondary passes that draw another dimension.
 */
public final class PortalProtectionHaze {

    /**
     * Null until boxes arrive and after reset; while it is null, every secondary pass skips the
     * haze.
     */
    private static ResourceKey<Level> boxDimension;

    private PortalProtectionHaze() {}

    public static void onProtectedBoxesReceived() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Captured once on receipt; a later dimension change by the player does not update it.
        boxDimension = player == null ? null : player.level().dimension();
    }

    /** True on a secondary pass unless it draws the dimension the boxes belong to. */
    public static boolean skipForThisPass() {
        if (!PassLevel.isSecondaryPass()) {
            return false;
        }
        ClientLevel level = PassLevel.current();
        return level == null || boxDimension == null || !boxDimension.equals(level.dimension());
    }

    public static void reset() {
        boxDimension = null;
    }
}
