// Stand-in for Voxy's MDICViewport (not the real class): the viewport of Voxy's section renderer (its GPU buffers left out).
package me.cortex.voxy.client.core.rendering.section;

import me.cortex.voxy.client.core.rendering.Viewport;

public class MDICViewport extends Viewport<MDICViewport> {
    public MDICViewport(int maxSectionCount) {
    }
}
