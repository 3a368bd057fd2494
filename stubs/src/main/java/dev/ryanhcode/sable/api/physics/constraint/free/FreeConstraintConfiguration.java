// Stand-in for Sable's FreeConstraintConfiguration (not the real class): a motor-driven free joint between anchors.
package dev.ryanhcode.sable.api.physics.constraint.free;

import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintConfiguration;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public record FreeConstraintConfiguration(Vector3dc firstAnchor, Vector3dc secondAnchor, Quaterniondc orientation)
        implements PhysicsConstraintConfiguration {
}
