// Stand-in for Sable's SubLevelPhysicsSystem (not the real class): a level's physics stepping and its pipeline.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;

public class SubLevelPhysicsSystem {
    private final PhysicsPipeline pipeline;
    private double partialPhysicsTick;

    public SubLevelPhysicsSystem(PhysicsPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public PhysicsPipeline getPipeline() {
        return this.pipeline;
    }

    public double getPartialPhysicsTick() {
        return this.partialPhysicsTick;
    }
}
