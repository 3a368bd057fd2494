// Stand-in for Immersive Portals' DQuaternion (not the real class): an immutable double-precision rotation.
package qouteall.q_misc_util.my_util;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class DQuaternion {
    public static final DQuaternion identity = new DQuaternion(0, 0, 0, 1);

    public final double x;
    public final double y;
    public final double z;
    public final double w;

    public DQuaternion(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public static DQuaternion fromNullable(DQuaternion q) {
        return q == null ? identity : q;
    }

    public Vec3 rotate(Vec3 vec) {
        Vector3d v = new Quaterniond(x, y, z, w).transform(new Vector3d(vec.x, vec.y, vec.z));
        return new Vec3(v.x, v.y, v.z);
    }
}
