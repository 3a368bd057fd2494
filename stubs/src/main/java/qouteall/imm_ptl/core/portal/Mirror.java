// Stand-in for Immersive Portals' Mirror (not the real class): a portal that reflects its own side.
package qouteall.imm_ptl.core.portal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Mirror extends Portal {
    public Mirror(EntityType<?> entityType, Level world) {
        super(entityType, world);
    }
}
