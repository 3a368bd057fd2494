// Stand-in for NeoForge's RegisterClientReloadListenersEvent (not the real class): collects client resource reload listeners.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final List<PreparableReloadListener> listeners;

    public RegisterClientReloadListenersEvent(List<PreparableReloadListener> listeners) {
        this.listeners = listeners;
    }

    public void registerReloadListener(PreparableReloadListener reloadListener) {
        listeners.add(reloadListener);
    }
}
