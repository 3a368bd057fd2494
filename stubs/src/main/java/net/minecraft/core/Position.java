// Stand-in for Minecraft's Position (not the real class): something with double x/y/z coordinates.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
