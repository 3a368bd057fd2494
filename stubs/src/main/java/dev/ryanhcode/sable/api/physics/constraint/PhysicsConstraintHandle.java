// Stand-in for Sable's PhysicsConstraintHandle (not the real class): a live constraint in the pipeline.
package dev.ryanhcode.sable.api.physics.constraint;

public interface PhysicsConstraintHandle {
    void remove();
}
