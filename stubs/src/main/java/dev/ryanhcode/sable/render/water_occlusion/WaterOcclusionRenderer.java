// Stand-in for Sable's WaterOcclusionRenderer (not the real class): the pre-translucent water occlusion pass.
package dev.ryanhcode.sable.render.water_occlusion;

import org.joml.Matrix4f;

public class WaterOcclusionRenderer {
    private final Matrix4f lastViewProjection = new Matrix4f();

    public void preRenderTranslucent(Matrix4f modelView, Matrix4f projMat) {
        this.lastViewProjection.set(projMat).mul(modelView);
    }
}
