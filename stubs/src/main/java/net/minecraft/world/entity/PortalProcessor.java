// Stand-in for Minecraft's PortalProcessor (not the real class): an entity's progress through a portal block.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Portal;

public class PortalProcessor {
    public PortalProcessor(Portal portal, BlockPos entryPosition) {
    }
}
