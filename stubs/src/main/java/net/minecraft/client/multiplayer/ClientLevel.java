// Stand-in for Minecraft's ClientLevel (not the real class): the client-side copy of a level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientLevel extends Level {
    public void setGameTime(long time) {
        this.gameTime = time;
    }

    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public LevelLightEngine getLightEngine() {
        return this.lightEngine;
    }

    public final List<ParticleOptions> particles = new ArrayList<>();

    /**
     * Only the options are kept, while Minecraft hands the particle with its position and speed to
     * the level renderer.
     */
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(options);
    }

    private final List<Entity> entities = new ArrayList<>();

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    private final DimensionSpecialEffects effects = new DimensionSpecialEffects.OverworldEffects();

    public DimensionSpecialEffects effects() {
        return effects;
    }

    /**
     * Always white here, while Minecraft tints the cloud color by time of day, rain and thunder.
     */
    public Vec3 getCloudColor(float partialTick) {
        return new Vec3(1.0, 1.0, 1.0);
    }

    private BlockPos lastAnimateTickCenter;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void animateTick(int posX, int posY, int posZ) {
        // Particles are not modelled; remember the area that was ticked.
        this.lastAnimateTickCenter = new BlockPos(posX, posY, posZ);
    }
}
