// Stand-in for Minecraft's Frustum (not the real class): the view frustum used for culling (not modelled).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
