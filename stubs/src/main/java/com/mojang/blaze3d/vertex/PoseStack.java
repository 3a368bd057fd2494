// Stand-in for Minecraft's PoseStack (not the real class): the stack of model transforms while rendering.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
