// Stand-in for Minecraft's GuiEventListener (not the real class): a GUI element that receives input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
