// Stand-in for Blaze3D's BufferBuilder (not the real class): collects vertices (position and color) into a mesh.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<float[]> vertices = new ArrayList<>();

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // A colour left unset defaults to opaque white here, whereas Blaze3D's BufferBuilder
        // throws when a vertex misses a required element.
        this.vertices.add(new float[] { x, y, z, 255, 255, 255, 255 });
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        float[] vertex = this.vertices.get(this.vertices.size() - 1);
        vertex[3] = red;
        vertex[4] = green;
        vertex[5] = blue;
        vertex[6] = alpha;
        return this;
    }

    public MeshData build() {
        return this.vertices.isEmpty() ? null : new MeshData(this.format, this.mode, this.vertices.size());
    }
}
