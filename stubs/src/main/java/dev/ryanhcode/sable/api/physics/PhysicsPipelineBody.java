// Stand-in for Sable's PhysicsPipelineBody (not the real class): a body the physics pipeline simulates.
package dev.ryanhcode.sable.api.physics;

public interface PhysicsPipelineBody {
}
