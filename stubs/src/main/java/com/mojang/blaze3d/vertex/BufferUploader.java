// Stand-in for Blaze3D's BufferUploader (not the real class): uploads and draws a mesh with the current shader (records it).
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static int lastDrawnVertexCount;

    public static void drawWithShader(MeshData meshData) {
        lastDrawnVertexCount = meshData.vertexCount();
        meshData.close();
    }
}
