// Stand-in for Simple Clouds's MixinFrustumAccessor (not the real class): its invoker view of Frustum's cube test.
package dev.nonamecrackers2.simpleclouds.mixin;

public interface MixinFrustumAccessor {
    boolean simpleclouds$cubeInFrustum(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
}
