// Stand-in for Minecraft's AbstractButton (not the real class): a widget that can be pressed.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();
}
