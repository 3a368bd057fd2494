package dev.welratia.aeronautics.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.Balloon;
import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.ServerBalloon;
import dev.welratia.aeronautics.AeronauticsLiftTrim;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Reads the air pressure at the trimmed altitude, so the generated lift force matches the trimmed
 * balloon. Only the pressure lookup is moved; everything else is left as the engine computes it.
 */
@Mixin(value = ServerBalloon.class, remap = false)
public abstract class ServerBalloonLiftTrimMixin {

    /**
     * require = 0 lets the game load without this wrapper if the call is not found, and lift then
     * uses the untrimmed pressure.
     */
    @WrapOperation(
            method = "applyForces",
            at = @At(value = "INVOKE",
                     target = "Ldev/ryanhcode/sable/physics/config/dimension_physics/DimensionPhysicsData;getAirPressure(Lnet/minecraft/world/level/Level;Lorg/joml/Vector3dc;)D"),
            require = 0)
    private double mic$pressureAtTrimmedHeight(final Level level, final Vector3dc position, final Operation<Double> original) {
        try {
            // Only a balloon whose controller sits in a ServerSubLevel is trimmed; any other
            // balloon falls through to the unchanged lookup.
            if (Sable.HELPER.getContaining(level, ((Balloon) (Object) this).getControllerPos()) instanceof ServerSubLevel hull) {
                final double height = AeronauticsLiftTrim.shift(hull, position.y());
                // A new vector is built only when the trim actually moved the height.
                if (height != position.y()) {
                    return original.call(level, new Vector3d(position.x(), height, position.z()));
                }
            }
        } catch (final Throwable t) {
            // never break the balloon
        }
        // Reached when no trim applies or the trim lookup threw, so pressure is always read at the
        // given position in those cases.
        return original.call(level, position);
    }
}
