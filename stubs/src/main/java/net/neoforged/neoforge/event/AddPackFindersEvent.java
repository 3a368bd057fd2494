// Stand-in for NeoForge's AddPackFindersEvent (not the real class): mods offer built-in packs from their resources.
package net.neoforged.neoforge.event;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final Consumer<ResourceLocation> packs;

    public AddPackFindersEvent(PackType packType, Consumer<ResourceLocation> packs) {
        this.packType = packType;
        this.packs = packs;
    }

    public PackType getPackType() {
        return packType;
    }

    /** Offers the pack in the folder packLocation.getPath() of the mod's resources; a folder without pack.mcmeta is an error. */
    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
            PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        if (packType != this.packType) return;
        if (ClassLoader.getSystemResource(packLocation.getPath() + "/pack.mcmeta") == null) {
            throw new IllegalArgumentException("Mod " + packLocation.getNamespace() + " has no pack at " + packLocation.getPath());
        }
        packs.accept(packLocation);
    }
}
