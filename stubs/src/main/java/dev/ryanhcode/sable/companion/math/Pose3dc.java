// Stand-in for Sable's Pose3dc (not the real class): read-only view of a position and orientation.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    default Vector3d transformPositionInverse(Vector3dc global, Vector3d dest) {
        return this.orientation().transformInverse(global.sub(this.position(), dest)).add(this.rotationPoint());
    }

    Vector3dc rotationPoint();

    default Vector3d transformPosition(Vector3dc local, Vector3d dest) {
        return this.orientation().transform(local.sub(this.rotationPoint(), dest)).add(this.position());
    }

    Vector3dc position();

    Quaterniondc orientation();
}
