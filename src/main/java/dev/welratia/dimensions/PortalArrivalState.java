/*
 * Resets vanilla portal state on an entity that a teleport has just delivered, and starts the
 * portal cooldown when the entity lands inside a vanilla Portal block.
 */
package dev.welratia.dimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockState;

public final class PortalArrivalState {

    private PortalArrivalState() {}

    public static void onArrival(Entity entity) {
        if (entity == null || entity.isRemoved()) {
            return;
        }

        // Clears any vanilla portal progress held from before the teleport.
        entity.portalProcess = null;

        // An active cooldown already blocks a new crossing, so no block lookup is needed.
        if (entity.isOnPortalCooldown()) {
            return;
        }

        // Arriving inside a vanilla portal block would otherwise start a new crossing immediately.
        BlockPos arrival = entity.blockPosition();
        // Skips unloaded positions rather than reading their block state.
        if (!entity.level().isLoaded(arrival)) {
            return;
        }

        BlockState state = entity.level().getBlockState(arrival);
        if (state.getBlock() instanceof Portal) {
            entity.setPortalCooldown();
        }
    }
}
