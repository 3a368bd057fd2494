// Stand-in for Minecraft's PoseStack (not the real class): the stack of model transforms while rendering.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    private final java.util.Deque<Pose> poseStack = new java.util.ArrayDeque<>(java.util.List.of(new Pose(new org.joml.Matrix4f())));

    public Pose last() {
        return this.poseStack.getLast();
    }

    public static final class Pose {
        private final org.joml.Matrix4f pose;

        Pose(org.joml.Matrix4f pose) {
            this.pose = pose;
        }

        public org.joml.Matrix4f pose() {
            return this.pose;
        }
    }
}
