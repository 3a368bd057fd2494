// Stand-in for Sable's SubLevelRenderData (not the real class): a client sub-level's renderer.
package dev.ryanhcode.sable.sublevel.render;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

public interface SubLevelRenderData {
    ClientSubLevel getSubLevel();
}
