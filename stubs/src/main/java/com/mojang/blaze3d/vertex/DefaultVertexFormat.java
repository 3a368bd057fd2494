// Stand-in for Blaze3D's DefaultVertexFormat (not the real class): the built-in vertex layouts.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
}
