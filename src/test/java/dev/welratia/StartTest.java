/*
 * Checks the mod's start-up. Booted with every partner mod, each patch logs as ACTIVE and the
 * common config file is written, while a child JVM with no mods leaves every patch dormant. It
 * also rewrites the config file on disk and reloads it: an in-range interval is taken, and an
 * out-of-range one falls back to 0. The file is restored afterwards.
 */
package dev.welratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import dev.welratia.host.Start;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startWithEveryPartnerModLogsEveryPatchActiveAndWritesTheConfig() throws Exception {
        // The boot log is captured once per JVM, so this is the same text whichever test booted
        // first.
        final String log = TestHost.boot();
        assertTrue(log.contains("patch 'Immersive Portals x Sable' -> ACTIVE"), log);
        assertTrue(log.contains("patch 'Voxy x Immersive Portals' -> ACTIVE"), log);
        assertTrue(log.contains("patch 'Immersive Portals x Create: Submarine' -> ACTIVE"), log);
        assertFalse(log.contains("-> dormant"), log);

        final Path file = Path.of("config", "welratia-common.toml");
        final String written = Files.readString(file);
        assertTrue(written.contains("remoteWorldAmbientTickInterval = 0"), written);
        assertTrue(written.contains("#Fire NeoForge's dimension-change events"), written);

        // Built by hand so that loadConfig can re-read the file after each edit below.
        final ModConfig config = new ModConfig(ModConfig.Type.COMMON, WelraTiaConfig.SPEC,
                new ModContainer(WelraTia.MOD_ID), "welratia-common.toml");
        try {
            Files.writeString(file, written.replace("remoteWorldAmbientTickInterval = 0", "remoteWorldAmbientTickInterval = 3"));
            Start.loadConfig(config);
            assertEquals(3, WelraTiaConfig.remoteWorldAmbientTickInterval());
            // Out of range: the default comes back.
            Files.writeString(file, written.replace("remoteWorldAmbientTickInterval = 0", "remoteWorldAmbientTickInterval = 99"));
            Start.loadConfig(config);
            assertEquals(0, WelraTiaConfig.remoteWorldAmbientTickInterval());
        } finally {
            // Writes the original file back and reloads it, so later tests see an interval of 0
            // again.
            Files.writeString(file, written);
            Start.loadConfig(config);
        }
    }

    @Test
    void startWithNoPartnerModLeavesEveryPatchDormant() throws Exception {
        final String log = TestHost.runChild("", List.of(), Map.of(), "dev.welratia.host.Start", "1");
        // With an empty mod list, the dormant line names the missing mod id.
        assertTrue(log.contains("patch 'Immersive Portals chunk stability' -> dormant (missing: imm_ptl)"), log);
        assertFalse(log.contains("-> ACTIVE"), log);
    }
}
