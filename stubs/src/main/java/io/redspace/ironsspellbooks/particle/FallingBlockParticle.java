// Stand-in for Iron's Spells 'n Spellbooks' FallingBlockParticle (not the real class): queues falling-block debris and draws it after entities.
package io.redspace.ironsspellbooks.particle;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public class FallingBlockParticle {
    record Renderable(BlockPos worldPos, Vec3 relativePos) {
    }

    private static final List<Renderable> toRender = new ArrayList<>();
    /** How many debris blocks the last after-entities pass drew (the real class tesselates block models). */
    private static int lastDrawn;

    protected double xo, yo, zo, x, y, z;

    public static void globalrender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        if (Minecraft.getInstance().level == null) {
            toRender.clear();
            return;
        }
        synchronized (toRender) {
            lastDrawn = toRender.size();
            toRender.clear();
        }
    }

    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.getPosition();
        Vec3 relative = new Vec3(Mth.lerp(partialTick, xo, x) - cam.x, Mth.lerp(partialTick, yo, y) - cam.y, Mth.lerp(partialTick, zo, z) - cam.z);
        toRender.add(new Renderable(BlockPos.containing(x, y, z), relative));
    }
}
