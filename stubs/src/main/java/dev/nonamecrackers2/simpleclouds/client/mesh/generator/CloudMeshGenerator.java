// Stand-in for Simple Clouds's CloudMeshGenerator (not the real class): decides which cloud cube faces go into the mesh.
package dev.nonamecrackers2.simpleclouds.client.mesh.generator;

import dev.nonamecrackers2.simpleclouds.mixin.MixinFrustumAccessor;

import net.minecraft.client.renderer.culling.Frustum;

public class CloudMeshGenerator {
    protected boolean testFacesFacingAway;
    private float cullDistance = 32.0F;

    public CloudMeshGenerator(boolean testFacesFacingAway) {
        this.testFacesFacingAway = testFacesFacingAway;
    }

    public float getCullDistance() {
        return this.cullDistance;
    }

    public void setCullDistance(float cullDistance) {
        this.cullDistance = cullDistance;
    }

    public boolean shouldAddFace(Frustum frustum, boolean facingAway, double minX, double minY, double minZ,
                                 double maxX, double maxY, double maxZ) {
        if (facingAway && !this.testFacesFacingAway)
            return false;
        if (!(frustum instanceof MixinFrustumAccessor accessor))
            return true;
        return accessor.simpleclouds$cubeInFrustum(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
