// Stand-in for Minecraft's Minecraft (not the real class): the client singleton with its level, player, screen and main target.
package net.minecraft.client;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.entity.Entity;
import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

public class Minecraft {
    private final net.minecraft.server.packs.resources.ResourceManager resourceManager = new net.minecraft.server.packs.resources.ResourceManager() {};

    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        return resourceManager;
    }

    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();

    /**
     * Queued tasks are never run in this stub, unlike Minecraft, which runs them on the game
     * thread.
     */
    public void tell(Runnable task) {
        pendingRunnables.add(task);
    }

    public Entity cameraEntity;
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    private boolean pause;

    public boolean isPaused() {
        return pause;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static Minecraft instance;

    public final File gameDirectory;
    public Options options;
    public final GameRenderer gameRenderer;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private final RenderTarget mainRenderTarget;
    private final Thread gameThread;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.gameThread = Thread.currentThread();
        this.options = new Options(this, gameDirectory);
        this.gameRenderer = new GameRenderer(this);
        this.mainRenderTarget = new MainTarget(854, 480);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    /**
     * Does nothing here, while Minecraft ends its main loop.
     */
    public void stop() {
    }
}
