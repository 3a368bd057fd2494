/*
 * Checks that Voidscape's thunder aurora renders in a portal pass whose camera stands in a thunder
 * forest biome of the void dimension. The renderer is given biomes and registered on a private
 * event bus, and each draw is one AFTER_WEATHER stage event posted to that bus. The field
 * `drawnAmplitude` records what was drawn and is read back after each draw.
 */
package dev.welratia.voidscape;

import static dev.welratia.core.render.Passes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.junit.jupiter.api.Test;

import tamaized.voidscape.client.ThunderAuroraRenderer;
import tamaized.voidscape.registry.ModBiomes;

class VoidscapePortalTest {
    @Test
    void portalViewOfTheThunderlandsDrawsTheirAuroraAndThePlayersViewKeepsItsOwn() {
        var home = level("minecraft:overworld");
        var thunder = level("voidscape:void");
        main(home, Vec3.ZERO);
        var storm = new Vec3(100, 64, 100);
        biome(thunder, BlockPos.containing(storm), "voidscape:thunder_forest");
        var aurora = new ThunderAuroraRenderer();
        set(aurora, "biomes", new ModBiomes());
        var bus = BusBuilder.builder().build();
        // Registers the renderer on a private bus so only this test's posts reach it.
        call(aurora, "setup", bus);
        Runnable draw = () -> bus.post(stage(RenderLevelStageEvent.Stage.AFTER_WEATHER));

        set(aurora, "aurora", 30);
        set(aurora, "lastAurora", 30);
        // With both counters at 30, a pass whose camera is in thunder forest draws amplitude 60.
        through(portal(), thunder, storm, draw);
        assertEquals(60F, get(aurora, "drawnAmplitude"));
        draw.run();
        // The same post outside any pass draws 30.
        assertEquals(30F, get(aurora, "drawnAmplitude"));
        set(aurora, "drawnAmplitude", -1F);
        // A pass camera at the origin, outside thunder forest, draws nothing and leaves the
        // sentinel -1 in place.
        through(portal(), thunder, Vec3.ZERO, draw);
        assertEquals(-1F, get(aurora, "drawnAmplitude"));
    }
}
