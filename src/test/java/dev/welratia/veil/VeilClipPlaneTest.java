/*
 * Runs sample GLSL through Veil's vanilla shader processor and checks the output against Immersive
 * Portals' clip plane. A recompiled vertex shader gets the clip-distance line back; a fragment
 * shader gets nothing; a source that already holds the uniform keeps exactly one copy. Log text
 * captured across two recompiles of one name shows each report or warning is written once.
 */
package dev.welratia.veil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.shaders.Program;

import dev.welratia.RenderTestLog;
import dev.welratia.TestHost;

import foundry.veil.impl.client.render.shader.processor.VanillaShaderProcessor;

import java.util.HashMap;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL20;

import qouteall.imm_ptl.core.render.ShaderCodeTransformation;

class VeilClipPlaneTest {
    /**
     * A minimal vertex shader with a `main` body and a `Position` input, which the clip line
     * refers to.
     */
    private static final String VERTEX = "#version 150\nin vec3 Position;\nvoid main() {\n    gl_Position = vec4(Position, 1.0);\n}\n";

    /** Veil recompiling the vanilla shader {@code name} of the given stage. */
    private static String recompile(String name, int type, String source) {
        // Builds the `minecraft:` id and the `shaders/core/<name>.vsh` location from `name`, with
        // an empty map and null or zero for the other arguments.
        return VanillaShaderProcessor.modify(new HashMap<>(), "minecraft:" + name,
                ResourceLocation.fromNamespaceAndPath("minecraft", "shaders/core/" + name + ".vsh"), null, 0, type, source, null);
    }

    private static int count(String text, String part) {
        // Counts matches by splitting with limit -1 so a match at the end still counts, e.g. "ab"
        // split on "b" gives ["a", ""] → 1; `part` is read as a regex.
        return text.split(part, -1).length - 1;
    }

    @Test
    void aRecompiledVanillaVertexShaderGetsThePortalClipBackAndIsReportedOnce() {
        TestHost.boot();
        final String[] out = new String[1];
        final String log = RenderTestLog.during(() -> {
            out[0] = recompile("rendertype_solid", GL20.GL_VERTEX_SHADER, VERTEX);
            // The same name is recompiled a second time so the once-only report can be checked.
            recompile("rendertype_solid", GL20.GL_VERTEX_SHADER, VERTEX);
        });
        assertTrue(out[0].contains("#define VEIL_ACTIVE_BUFFERS 0"), out[0]);
        assertTrue(out[0].contains("gl_ClipDistance[0] = dot(iportal_ClippingEquation, vec4(Position, 1.0));"), out[0]);
        // Two recompiles of the same name leave exactly one log mention of it.
        assertEquals(1, count(log, "rendertype_solid"), log);
    }

    @Test
    void fragmentShadersAndKeptClipsAreUntouchedAndAMismatchIsWarnedOnce() {
        TestHost.boot();
        // A fragment shader comes out with no `iportal` text.
        assertFalse(recompile("rendertype_cutout", GL20.GL_FRAGMENT_SHADER, VERTEX).contains("iportal"));
        final String kept = ShaderCodeTransformation.transform(Program.Type.VERTEX, "rendertype_cutout", VERTEX);
        // The source already holds the uniform from Immersive Portals' own transform, and
        // recompiling keeps a single declaration.
        assertEquals(1, count(recompile("rendertype_cutout", GL20.GL_VERTEX_SHADER, kept), "uniform vec4 iportal_ClippingEquation"));
        // A source with no `main` to insert into, which makes the processor warn.
        final String noMain = "#version 150\nin vec3 Position;\n";
        final String log = RenderTestLog.during(() -> {
            recompile("position_color", GL20.GL_VERTEX_SHADER, noMain);
            recompile("position_color", GL20.GL_VERTEX_SHADER, noMain);
        });
        // Two recompiles of the mismatching shader produce one warning.
        assertEquals(1, count(log, "no longer matches"), log);
    }
}
