// Stand-in for Minecraft's Options (not the real class): the client's game settings.
package net.minecraft.client;

import java.io.File;

public class Options {
    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }

    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public boolean hideGui;

    public Options(Minecraft minecraft, File gameDirectory) {
    }
}
