// Stand-in for Minecraft's AbstractWidget (not the real class): a GUI widget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    private Component message;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }
}
