// Stand-in for Blaze3D's Tesselator (not the real class): the shared source of immediate-mode buffer builders.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(mode, format);
    }
}
