// Stand-in for Sable's RapierPhysicsPipeline (not the real class): the physics pipeline of a server level. It solves
// nothing; it keeps its constraints and which blocks it collides with: each section's own blocks, as changed by
// handleBlockChange.
package dev.ryanhcode.sable.physics.impl.rapier;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class RapierPhysicsPipeline implements PhysicsPipeline {
    private final Set<PhysicsConstraintHandle> constraints = new HashSet<>();
    private final Map<LevelChunkSection, Map<BlockPos, BlockState>> changedBlocks = new HashMap<>();

    @Override
    public PhysicsConstraintHandle addConstraint(PhysicsPipelineBody first, PhysicsPipelineBody second,
                                                 PhysicsConstraintConfiguration configuration) {
        PhysicsConstraintHandle handle = new PhysicsConstraintHandle() {
            @Override
            public void remove() {
                RapierPhysicsPipeline.this.constraints.remove(this);
            }
        };
        this.constraints.add(handle);
        return handle;
    }

    @Override
    public void handleBlockChange(SectionPos sectionPos, LevelChunkSection section, int x, int y, int z,
                                  BlockState oldState, BlockState newState) {
        BlockPos pos = new BlockPos((sectionPos.getX() << 4) + x, (sectionPos.getY() << 4) + y, (sectionPos.getZ() << 4) + z);
        this.changedBlocks.computeIfAbsent(section, s -> new HashMap<>()).put(pos, newState);
    }

    /** Whether the pipeline collides with the block at {@code pos} of the sub-level's plot. */
    public boolean holdsSolid(SubLevel subLevel, BlockPos pos) {
        ChunkAccess chunk = subLevel.getPlot().getEmbeddedLevelAccessor().getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(pos.getY()));
        BlockState state = this.changedBlocks.getOrDefault(section, Map.of()).get(pos);
        return !(state != null ? state : section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15)).isAir();
    }
}
