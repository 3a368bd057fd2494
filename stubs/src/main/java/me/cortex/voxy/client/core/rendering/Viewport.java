// Stand-in for Voxy's Viewport (not the real class): camera, matrices and frustum planes of one LOD view.
package me.cortex.voxy.client.core.rendering;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public abstract class Viewport<A extends Viewport<A>> {
    public Matrix4f projection = new Matrix4f();
    public Matrix4f modelView = new Matrix4f();
    public final Matrix4f MVP = new Matrix4f();
    public final Vector4f[] frustumPlanes = new Vector4f[6];
    public double cameraX;
    public double cameraY;
    public double cameraZ;

    protected Viewport() {
        for (int i = 0; i < frustumPlanes.length; i++) {
            frustumPlanes[i] = new Vector4f();
        }
    }

    public final void delete() {
    }

    @SuppressWarnings("unchecked")
    public A setProjection(Matrix4f projection) {
        this.projection = projection;
        return (A) this;
    }

    @SuppressWarnings("unchecked")
    public A setModelView(Matrix4f modelView) {
        this.modelView = modelView;
        return (A) this;
    }

    @SuppressWarnings("unchecked")
    public A setCamera(double x, double y, double z) {
        this.cameraX = x;
        this.cameraY = y;
        this.cameraZ = z;
        return (A) this;
    }

    @SuppressWarnings("unchecked")
    public A update() {
        projection.mul(modelView, MVP);
        for (int i = 0; i < frustumPlanes.length; i++) {
            MVP.frustumPlane(i, frustumPlanes[i]);
        }
        return (A) this;
    }
}
