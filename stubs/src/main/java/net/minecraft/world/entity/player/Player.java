// Stand-in for Minecraft's Player (not the real class): a player entity on either side.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public float oBob;
    public float bob;

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }
}
