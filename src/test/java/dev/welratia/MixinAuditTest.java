package dev.welratia;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import dev.welratia.createsubmarine.CreateSubmarinePocketFogMixinPlugin;
import dev.welratia.immptl.ImmersivePortalsChunkStabilityMixinPlugin;

import net.minecraft.client.renderer.FogRenderer;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

class MixinAuditTest {

    /** Mixin's audit force-loads every target class still unloaded; a mixin or required injection point that
     *  does not apply makes its target fail to load. */
    @Test
    void everyMixinAppliesToItsStandInTarget() {
        TestHost.boot();
        assertDoesNotThrow(() -> MixinEnvironment.getCurrentEnvironment().audit());
    }

    @Test
    void aPluginWithARequiredModAbsentAppliesNothing() {
        assertFalse(new CreateSubmarinePocketFogMixinPlugin().shouldApplyMixin("net.minecraft.client.renderer.FogRenderer",
                "dev.welratia.createsubmarine.mixin.SubmarinePocketFogPortalMixin"));
        assertTrue(new ImmersivePortalsChunkStabilityMixinPlugin().shouldApplyMixin(
                "qouteall.imm_ptl.core.chunk_loading.PerformanceLevel",
                "dev.welratia.immptl.mixin.PerformanceLevelFloorMixin"));
        assertTrue(Arrays.stream(FogRenderer.class.getDeclaredMethods())
                .noneMatch(method -> method.getName().contains("pocketFogOnlyOnTheMainPass")));
    }
}
