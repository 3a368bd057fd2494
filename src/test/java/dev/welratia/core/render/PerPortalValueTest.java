/*
 * Traces a PerPortalValue with an easing factor of 0.25 across the main view, a portal view and a
 * nested view through the same portal, each holding its own sample. A view never sampled reads the
 * fallback -1.
 */
package dev.welratia.core.render;

import static dev.welratia.core.render.Passes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PerPortalValueTest {
    @Test
    void eachViewIsSeededThenEasedFromItsOwnSamplesAndForgottenSixtyTicksAfterItsLastOne() {
        var home = level("minecraft:overworld");
        main(home, Vec3.ZERO);
        var value = new PerPortalValue(0.25F);
        var portal = portal();
        float[] seen = new float[3];
        value.sample(10);
        through(portal, home, Vec3.ZERO, () -> {
            value.sample(20);
            through(portal, home, Vec3.ZERO, () -> value.sample(30));
        });
        through(portal(), home, Vec3.ZERO, () -> seen[0] = value.get(1, -1));
        assertEquals(-1, seen[0]);
        // A seeded view returns its first sample unchanged until a tick eases it.
        assertEquals(10, value.get(1, -1));

        value.sample(0);
        value.tick();
        // One tick toward 0 gives 10 + (0 - 10) * 0.25 = 7.5. At a partial tick of 0.5, the read
        // lies halfway between 10 and 7.5, at 8.75.
        assertEquals(7.5F, value.get(1, -1));
        assertEquals(8.75F, value.get(0.5F, -1));
        for (int tick = 1; tick < 60; tick++) {
            value.sample(0);
            value.tick();
        }
        through(portal, home, Vec3.ZERO, () -> {
            seen[1] = value.get(1, -1);
            through(portal, home, Vec3.ZERO, () -> seen[2] = value.get(1, -1));
        });
        assertEquals(20, seen[1]);
        assertEquals(30, seen[2]);
        // This 61st tick with no portal sample drops both portal views, while the main value, 10 *
        // 0.75^61, is near 0.
        value.tick();
        through(portal, home, Vec3.ZERO, () -> seen[1] = value.get(1, -1));
        assertEquals(-1, seen[1]);
        assertEquals(0, value.get(1, -1), 1e-3);
    }
}
