// Stand-in for Sable's DimensionPhysicsData (not the real class): per-dimension physics such as air pressure.
package dev.ryanhcode.sable.physics.config.dimension_physics;

import net.minecraft.world.level.Level;
import org.joml.Vector3dc;

public final class DimensionPhysicsData {
    private static final double BASE_PRESSURE = 1.0;
    private static final double SEA_LEVEL = 63.0;
    private static final double SCALE_HEIGHT = 256.0;

    public static double getAirPressure(Level level, Vector3dc pos) {
        return BASE_PRESSURE * Math.exp(-(pos.y() - SEA_LEVEL) / SCALE_HEIGHT);
    }
}
