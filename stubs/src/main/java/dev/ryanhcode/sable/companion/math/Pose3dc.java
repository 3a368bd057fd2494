// Stand-in for Sable's Pose3dc (not the real class): read-only view of a position and orientation.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();
}
