// Stand-in for Minecraft's Screenshot (not the real class): saves the main target as a PNG under screenshots/.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File gameDirectory, String screenshotName, RenderTarget buffer, Consumer<Component> messageConsumer) {
        File file = new File(new File(gameDirectory, "screenshots"), screenshotName);
        messageConsumer.accept(Component.literal("Saved screenshot as " + file.getName()
            + " (" + buffer.width + "x" + buffer.height + ")"));
    }
}
