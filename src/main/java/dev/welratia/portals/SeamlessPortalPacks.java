/*
 * Adds bundled data packs under the welratia namespace when pack finders are collected.
 * onAddPackFinders filters by pack type and by Immersive Portals being loaded, then calls offer
 * once per host mod. offer checks that host mod, registers the finder and logs it, and both mod
 * checks go through loaded.
 */
package dev.welratia.portals;

import dev.welratia.WelraTia;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Offers built-in data packs that give other mods' dimensions see-through Immersive Portals
 * portals, when Immersive Portals and the host mod are both loaded.
 *
 * <p>Registering a finder only <em>offers</em> the pack; a player can still disable it.
 */
public final class SeamlessPortalPacks {

    private SeamlessPortalPacks() {}

    public static void onAddPackFinders(AddPackFindersEvent event) {
        // The event also runs for client resources, and these packs hold data only.
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }

        if (!loaded("imm_ptl")) {
            return;
        }

        offer(event, "voidscape", "voidscape_imm_ptl", "Voidscape see-through portals (Make it Compatible)");

        offer(event, "undergarden", "undergarden_imm_ptl",
                "Undergarden see-through portals (Make it Compatible)");
    }

    private static void offer(AddPackFindersEvent event, String hostModId, String packPath, String title) {
        // A missing host mod skips only this pack, so Voidscape can be offered without Undergarden
        // and the reverse.
        if (!loaded(hostModId)) {
            return;
        }

        // The pack is found at packs/<packPath> under the welratia namespace (for example
        // packs/voidscape_imm_ptl), and TOP places it above other packs so its files win.
        event.addPackFinders(
                ResourceLocation.fromNamespaceAndPath("welratia", "packs/" + packPath),
                PackType.SERVER_DATA,
                Component.literal(title),
                PackSource.BUILT_IN,
                true,
                Pack.Position.TOP);

        WelraTia.LOGGER.info(
                "[Make it Compatible: Immersive Portals]   seamless portals for '{}' -> data pack '{}' offered.",
                hostModId, packPath);
    }

    private static boolean loaded(String modId) {
        // A null ModList counts as not loaded, so nothing is offered.
        ModList mods = ModList.get();
        return mods != null && mods.isLoaded(modId);
    }
}
