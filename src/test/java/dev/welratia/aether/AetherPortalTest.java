/*
 * Checks two Aether hooks under portal passes. The cloud position cached on the level renderer is
 * kept per renderer, so the portal view does not disturb the main view's cloud mesh. The dungeon
 * overlay centre is set only by the main pass.
 */
package dev.welratia.aether;

import static dev.welratia.core.render.Passes.*;
import static org.junit.jupiter.api.Assertions.*;

import com.aetherteam.aether.client.event.hooks.LevelClientHooks;
import com.aetherteam.aether.client.renderer.level.AetherSkyRenderEffects;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.welratia.aether.mixin.LevelRendererCloudCacheAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class AetherPortalTest {
    /**
     * The cast relies on the accessor mixin having been applied to LevelRenderer.
     */
    private static LevelRendererCloudCacheAccessor cache() {
        return (LevelRendererCloudCacheAccessor) Minecraft.getInstance().levelRenderer;
    }

    @Test
    void eachPassKeepsItsOwnCloudCacheAndDungeonOverlaysAreDrawnForThePlayersViewOnly() {
        var home = level("minecraft:overworld");
        var aether = level("aether:the_aether");
        main(home, new Vec3(0, 100, 0));
        var mc = Minecraft.getInstance();
        var clouds = new AetherSkyRenderEffects();
        var pose = new PoseStack();
        var m = new Matrix4f();
        clouds.renderClouds(home, 0, 0, pose, 0, 100, 0, m, m);
        // through() installs a new LevelRenderer, so cache() in here reads the portal pass's copy,
        // not the main one.
        through(portal(), aether, Vec3.ZERO, () -> {
            clouds.renderClouds(aether, 0, 0, pose, 1200, 100, 0, m, m);
            assertEquals(100, cache().mic$getPrevCloudX());
        });
        assertEquals(0, cache().mic$getPrevCloudX());
        // The main view's clouds did not move: its mesh is not rebuilt after the portal view's.
        set(clouds, "generateClouds", false);
        clouds.renderClouds(home, 0, 0, pose, 0, 100, 0, m, m);
        assertEquals(false, get(clouds, "generateClouds"));

        set(LevelClientHooks.class, "overlayCenter", null);
        var stage = RenderLevelStageEvent.Stage.AFTER_PARTICLES;
        through(portal(), aether, Vec3.ZERO,
                () -> LevelClientHooks.renderDungeonBlockOverlays(stage, pose, null, null, mc));
        assertNull(get(LevelClientHooks.class, "overlayCenter"));
        LevelClientHooks.renderDungeonBlockOverlays(stage, pose, null, null, mc);
        // Only the main pass sets the centre, to the player's block position at y 100.
        assertEquals(new BlockPos(0, 100, 0), get(LevelClientHooks.class, "overlayCenter"));
    }
}
