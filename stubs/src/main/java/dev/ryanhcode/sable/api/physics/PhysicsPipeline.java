// Stand-in for Sable's PhysicsPipeline (not the real class): the physics engine's entry points.
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;

public interface PhysicsPipeline {
    PhysicsConstraintHandle addConstraint(PhysicsPipelineBody first, PhysicsPipelineBody second,
                                          PhysicsConstraintConfiguration configuration);
}
