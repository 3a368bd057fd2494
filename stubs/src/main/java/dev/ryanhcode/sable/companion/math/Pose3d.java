// Stand-in for Sable's Pose3d (not the real class): a mutable position and orientation.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    public Pose3d() {
    }

    private final Vector3d rotationPoint = new Vector3d();

    @Override
    public Vector3d rotationPoint() {
        return this.rotationPoint;
    }

    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();

    public Pose3d(Pose3dc other) {
        this.position.set(other.position());
        this.orientation.set(other.orientation());
        this.rotationPoint.set(other.rotationPoint());
    }

    @Override
    public Vector3d position() {
        return this.position;
    }

    @Override
    public Quaterniond orientation() {
        return this.orientation;
    }
}
