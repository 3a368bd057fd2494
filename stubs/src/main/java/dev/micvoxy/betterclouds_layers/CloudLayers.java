// Stand-in for Better Cloud Layers's CloudLayers (not the real class): renders the configured extra cloud decks after the main layer.
package dev.micvoxy.betterclouds_layers;

import net.minecraft.client.renderer.culling.Frustum;

import org.joml.Vector3d;

public final class CloudLayers {
    private static int extraLayers = 2;
    private static int renderedLayers;

    private CloudLayers() {}

    public static void render(int ticks, float tickDelta, Vector3d cameraPos, Vector3d cameraOffset, Frustum frustum) {
        renderedLayers = 0;
        renderExtraLayers(ticks, tickDelta, cameraPos, cameraOffset, frustum);
    }

    private static void renderExtraLayers(int ticks, float tickDelta, Vector3d cameraPos, Vector3d cameraOffset, Frustum frustum) {
        for (int layer = 0; layer < extraLayers; layer++)
            renderedLayers++;
    }
}
