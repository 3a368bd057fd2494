/*
 * Hooks into MixinSquared so that chosen mixin handlers from Immersive Portals and Sable are
 * dropped. adjust receives each handler's annotation along with its mixin class, and returns the
 * annotation unchanged except in the matched cases.
 */
package dev.welratia.sable;

import com.bawnorton.mixinsquared.adjuster.MixinAnnotationAdjusterRegistrar;
import com.bawnorton.mixinsquared.adjuster.tools.AdjustableAnnotationNode;
import com.bawnorton.mixinsquared.api.MixinAnnotationAdjuster;

import java.util.List;

import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.Redirect;

public final class ImmersivePortalsSableAnnotationAdjuster implements MixinAnnotationAdjuster {

    private static final String IP_ENTITY_COLLISION_MIXIN = "qouteall.imm_ptl.core.mixin.common.collision.MixinEntity";
    private static final String IP_COLLISION_HANDLER = "redirectHandleCollisions";

    private static final String SABLE_TRACKED_ENTITY_MIXIN = "dev.ryanhcode.sable.mixin.entity.entity_tracking.TrackedEntityMixin";
    private static final String SABLE_PLAYER_STANDUP_MIXIN = "dev.ryanhcode.sable.mixin.player_standup.PlayerMixin";
    private static final String SABLE_TURN_WITH_SUB_LEVELS_MIXIN = "dev.ryanhcode.sable.mixin.entity.entities_turn_with_sub_levels.GameRendererMixin";

    /**
     * Adds this adjuster to MixinSquared's registrar so that adjust is consulted.
     */
    public static void register() {
        MixinAnnotationAdjusterRegistrar.register(new ImmersivePortalsSableAnnotationAdjuster());
    }

    // Returning null drops the annotation, disabling that mixin handler.
    @Override
    public AdjustableAnnotationNode adjust(List<String> targetClassNames, String mixinClassName, MethodNode handlerNode, AdjustableAnnotationNode annotationNode) {
        // Only @Redirect handlers of the Immersive Portals entity collision mixin whose name
        // contains redirectHandleCollisions are dropped. Using contains rather than equals also
        // matches longer names, and the mixin's other handlers stay.
        if (IP_ENTITY_COLLISION_MIXIN.equals(mixinClassName)
                && annotationNode.is(Redirect.class)
                && handlerNode.name.contains(IP_COLLISION_HANDLER)) {
            return null;
        }

        // For the three Sable mixins, every handler is dropped, whatever its annotation or name.
        if (SABLE_TRACKED_ENTITY_MIXIN.equals(mixinClassName)) {
            return null;
        }

        if (SABLE_PLAYER_STANDUP_MIXIN.equals(mixinClassName)) {
            return null;
        }

        if (SABLE_TURN_WITH_SUB_LEVELS_MIXIN.equals(mixinClassName)) {
            return null;
        }

        return annotationNode;
    }
}
