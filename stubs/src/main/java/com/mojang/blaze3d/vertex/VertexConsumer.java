// Stand-in for Minecraft's VertexConsumer (not the real class): receives vertices while rendering (no members modelled).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
