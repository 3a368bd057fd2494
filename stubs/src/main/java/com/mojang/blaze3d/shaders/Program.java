// Stand-in for Blaze3D's Program (not the real class): one compiled shader stage.
package com.mojang.blaze3d.shaders;

public class Program {
    public enum Type {
        /**
         * Blaze3D's enum also has FRAGMENT.
         */
        VERTEX
    }
}
