// Stand-in for Sodium's Viewport (not the real class): the camera frustum a frame is culled with.
package net.caffeinemc.mods.sodium.client.render.viewport;

public final class Viewport {
}
