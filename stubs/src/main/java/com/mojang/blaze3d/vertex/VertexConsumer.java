// Stand-in for Minecraft's VertexConsumer (not the real class): receives vertices while rendering (no members modelled).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    default VertexConsumer addVertex(org.joml.Matrix4f pose, float x, float y, float z) {
        org.joml.Vector3f pos = pose.transformPosition(x, y, z, new org.joml.Vector3f());
        return this.addVertex(pos.x(), pos.y(), pos.z());
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return this.setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }
}
