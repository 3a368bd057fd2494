// Stand-in for Immersive Portals' McHelper (not the real class): entity lookups and other Minecraft helpers.
package qouteall.imm_ptl.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class McHelper {
    /**
     * maxEntitySizeHint is ignored: every entity of the level is scanned, where Immersive Portals
     * uses the hint to limit its search.
     */
    public static <ENTITY extends Entity> List<ENTITY> findEntitiesByBox(
        Class<ENTITY> entityClass, Level world, AABB box, double maxEntitySizeHint, Predicate<ENTITY> predicate
    ) {
        Iterable<Entity> entities = world instanceof ServerLevel serverLevel ? serverLevel.getAllEntities()
            : world instanceof ClientLevel clientLevel ? clientLevel.entitiesForRendering() : List.of();
        List<ENTITY> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (entityClass.isInstance(entity) && box.intersects(entity.getBoundingBox())) {
                ENTITY cast = entityClass.cast(entity);
                if (predicate.test(cast)) {
                    result.add(cast);
                }
            }
        }
        return result;
    }
}
