// Stand-in for Blaze3D's VertexFormat (not the real class): the attribute layout of a vertex.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        /**
         * Blaze3D's Mode also has TRIANGLES and more.
         */
        QUADS
    }
}
