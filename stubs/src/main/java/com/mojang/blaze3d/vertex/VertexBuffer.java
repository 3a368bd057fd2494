// Stand-in for Blaze3D's VertexBuffer (not the real class): a GPU vertex buffer and the primitive mode it was uploaded with.
package com.mojang.blaze3d.vertex;

public class VertexBuffer {
    private VertexFormat.Mode mode;
}
