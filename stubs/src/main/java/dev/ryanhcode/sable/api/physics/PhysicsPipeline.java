// Stand-in for Sable's PhysicsPipeline (not the real class): the physics engine's entry points.
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

public interface PhysicsPipeline {
    PhysicsConstraintHandle addConstraint(PhysicsPipelineBody first, PhysicsPipelineBody second,
                                          PhysicsConstraintConfiguration configuration);

    void handleBlockChange(SectionPos sectionPos, LevelChunkSection section, int x, int y, int z,
                           BlockState oldState, BlockState newState);
}
