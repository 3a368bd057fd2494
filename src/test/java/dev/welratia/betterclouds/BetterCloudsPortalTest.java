/*
 * Drives Better Clouds' renderer through main frames and Immersive Portals passes, reading
 * generator, resource and layer state by reflection. It checks that a portal pass reuses the
 * frame's cloud mesh and shader settings and draws no extra cloud decks in a foreign dimension. It
 * also checks that game-time skips are eased in over wall-clock time and that failed shaders are
 * retried within limits. JUnit makes a new instance per test, so each test gets its own config,
 * renderer and overworld main pass.
 */
package dev.welratia.betterclouds;

import static dev.welratia.core.render.Passes.*;
import static org.junit.jupiter.api.Assertions.*;

import com.qendolin.betterclouds.clouds.ChunkedGenerator;
import com.qendolin.betterclouds.clouds.Renderer;
import com.qendolin.betterclouds.clouds.Resources;
import com.qendolin.betterclouds.clouds.shaders.ShaderParameters;
import com.qendolin.betterclouds.config.Config;

import dev.micvoxy.betterclouds_layers.CloudLayers;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.render.context_management.RenderStates;

class BetterCloudsPortalTest {
    private final Config config = new Config();
    private final Renderer renderer = new Renderer(config, true);
    private final ChunkedGenerator generator = (ChunkedGenerator) get(renderer, "generator");
    private final Vector3d camera = new Vector3d();
    private final Matrix4f m = new Matrix4f();
    private final ClientLevel home = level("minecraft:overworld");

    BetterCloudsPortalTest() {
        main(home, Vec3.ZERO);
        renderer.setWorld(home);
    }

    /** A main-pass frame at game time {@code time}; returns the cloud time the generator got. */
    private long frame(long time) {
        // Bumping the frame index makes each call a new frame rather than a repeat of the last
        // one.
        RenderStates.frameIndex++;
        home.setGameTime(time);
        renderer.prepare(m, m, 0, 1, camera);
        return (long) get(generator, "time");
    }

    private int decks() {
        CloudLayers.render(0, 1, camera, camera, null);
        return (int) get(CloudLayers.class, "renderedLayers");
    }

    @Test
    void portalPassReusesTheFramesCloudsDrawsNoForeignDecksAndATimeSkipIsEasedIn() throws Exception {
        assertEquals(1000, frame(1000));
        assertEquals(16, generator.instanceCount());
        config.cloudiness = 0.25F;
        config.chunkSize = 16;
        // Config changes made before the pass are not picked up inside it: the instance count
        // stays 16 and the shader chunk size stays 32.
        through(portal(), level("minecraft:the_nether"), Vec3.ZERO, () -> {
            renderer.prepare(m, m, 0, 1, camera);
            assertEquals(16, generator.instanceCount());
            assertEquals(32, ((Resources) get(renderer, "res")).shaderParameters().chunkSize());
            assertEquals(0, decks());
        });
        through(portal(), home, Vec3.ZERO, () -> assertEquals(2, decks()));
        assertEquals(2, decks());

        // /time add 6000: no jump, the clouds catch up over the next seconds.
        frame(1001);
        // A jump of 6001 ticks at first moves the cloud time only to about 1002. The count of 4
        // shows that this main frame applied the config change the portal pass held back.
        assertEquals(1002, frame(7002), 1000);
        assertEquals(4, generator.instanceCount());
        Thread.sleep(300);
        // After 300 ms of wall time, the cloud clock has moved part of the way toward 7003 and
        // lands between 2000 and 5000.
        long easing = frame(7003);
        assertTrue(easing > 2000 && easing < 5000, "" + easing);
    }

    @Test
    void timeSkipsFoldWholeDaysAndBackwardJumpsInAndAWorldChangeRestartsTheClock() {
        assertEquals(13000, frame(13000));
        assertEquals(13001, frame(13001));
        // A backward jump is not followed: the cloud time keeps 13001 and then advances by one
        // tick.
        assertEquals(13001, frame(1001));
        assertEquals(13002, frame(1002));
        // From 1002 to 49103 is 48101 ticks, two whole 24000-tick days plus 101. The whole days
        // are folded away, so the result stays within 100 of 13003.
        assertEquals(13003, frame(1003 + 48100), 100);
        renderer.setWorld(home);
        // setWorld restarts the clock, so the new game time is taken as it is.
        assertEquals(60000, frame(60000));
    }

    @Test
    void portalPassesRetryFailedCloudShadersAtMostEveryHundredFramesAndFiveTimes() {
        var results = new StringBuilder();
        for (int frames : new int[] {100, 50, 50, 100, 100, 100, 100}) {
            ((Resources) get(renderer, "res")).reloadShaders(null, new ShaderParameters(true, 32)); // failed to load
            RenderStates.frameIndex += frames;
            through(portal(), home, Vec3.ZERO, () -> results.append(renderer.prepare(m, m, 0, 1, camera)).append(' '));
        }
        // A retry comes once 100 frames have passed since the last one. The 50-frame step fails,
        // and the next 50 completes the hundred. After five retries, the seventh pass fails again.
        assertEquals("RENDER FATAL_ERROR RENDER RENDER RENDER RENDER FATAL_ERROR ", results.toString());
    }
}
