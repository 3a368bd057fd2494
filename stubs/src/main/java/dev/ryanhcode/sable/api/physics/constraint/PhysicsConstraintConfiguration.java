// Stand-in for Sable's PhysicsConstraintConfiguration (not the real class): describes a constraint to add.
package dev.ryanhcode.sable.api.physics.constraint;

public interface PhysicsConstraintConfiguration {
}
