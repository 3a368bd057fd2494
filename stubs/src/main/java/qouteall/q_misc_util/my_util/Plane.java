// Stand-in for Immersive Portals' Plane (not the real class): a plane given by a point and its normal.
package qouteall.q_misc_util.my_util;

import net.minecraft.world.phys.Vec3;

public record Plane(Vec3 pos, Vec3 normal) {
}
