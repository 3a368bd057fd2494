// Stand-in for Blaze3D's MeshData (not the real class): the vertices a BufferBuilder built, ready to upload.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final int vertexCount;

    public MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
        this.vertexCount = vertexCount;
    }

    public int vertexCount() {
        return this.vertexCount;
    }

    @Override
    public void close() {
    }
}
