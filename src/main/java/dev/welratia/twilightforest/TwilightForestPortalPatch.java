/*
 * Registers the patch's listeners on NeoForge's event bus. Aurora counters advance after each
 * client tick, and fog, aurora and protection-haze state is cleared when the player logs out.
 */
package dev.welratia.twilightforest;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Registers the client listeners of the Twilight Forest portal patch.
 */
public final class TwilightForestPortalPatch {
    private TwilightForestPortalPatch() {}
    public static void registerClient() {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post ignored) -> PortalAurora.tick());
        // Clearing on logout means the next session starts with no eased fog values, aurora
        // counters or box dimension from the last world.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut ignored) -> {
            PortalFog.reset();
            PortalAurora.reset();
            PortalProtectionHaze.reset();
        });
    }
}
