package dev.welratia.cirrus.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Makes Cirrus's day-time transition ease over the absolute distance between the start and target day
 * time instead of the shortest wrapped delta.
 */
@Mixin(targets = "com.jvn.cirrus.client.CirrusTimeTransition", remap = false)
public abstract class CirrusAbsoluteTransitionMixin {

    /**
     * Shadow names and types must match the target's static fields exactly: a double start and a
     * long target.
     */
    @Shadow
    private static double transitionStartDayTime;

    @Shadow
    private static long transitionTargetDayTime;

    /**
     * require = 0 makes this optional: if startTransition stops calling shortestDayDelta, the
     * class loads unchanged instead of failing.
     */
    @ModifyExpressionValue(method = "startTransition",
            at = @At(value = "INVOKE", target = "Lcom/jvn/cirrus/client/CirrusTimeTransition;shortestDayDelta(DJ)D"), require = 0)
    private static double welratia$easeTheAbsoluteDistance(double shortest) {
        // Example: start 23000.0, target 1000 gives an absolute of -22000; unless the shortest
        // delta is within 1 of that, -22000 is eased.
        double absolute = transitionTargetDayTime - transitionStartDayTime;
        //Keep the shortest delta when both readings agree to within a tick; otherwise use the absolute one.
        return Math.abs(absolute - shortest) < 1.0D ? shortest : absolute;
    }
}
