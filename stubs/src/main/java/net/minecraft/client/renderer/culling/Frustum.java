// Stand-in for Minecraft's Frustum (not the real class): the view frustum used for culling (not modelled).
package net.minecraft.client.renderer.culling;

public class Frustum {
    private final org.joml.Matrix4f matrix = new org.joml.Matrix4f();

    public Frustum(org.joml.Matrix4f frustum, org.joml.Matrix4f projection) {
        projection.mul(frustum, this.matrix);
    }

    public void prepare(double camX, double camY, double camZ) {
    }
}
