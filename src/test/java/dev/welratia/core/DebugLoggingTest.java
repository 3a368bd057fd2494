/*
 * Checks how the debug-log gate is decided: a system property beats the environment variable,
 * which beats the config, and outside production the gate is always on. The precedence test runs
 * child JVMs that never load the config. The config test drives onConfig with events for this
 * mod's config and another's, and puts back the production flag and config value afterwards.
 */
package dev.welratia.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import dev.welratia.TestHost;
import dev.welratia.WelraTia;
import dev.welratia.WelraTiaConfig;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

class DebugLoggingTest {

    /** Child JVM entry: prints whether debug logging is on, with nothing read from the config. */
    public static void main(String[] args) {
        // Runs as the child's main class; the parent test matches this printed line.
        System.out.println("debug=" + DebugLogging.enabled());
    }

    @Test
    void propertyWinsOverEnvironmentWhichWinsOverConfig() throws Exception {
        final Map<String, String> envOn = Map.of("WELRATIA_DEBUG_LOG", "on");
        assertTrue(TestHost.runChild("", List.of(), envOn, DebugLoggingTest.class.getName()).contains("debug=true"));
        // The same environment with the property set to off prints false, since the property is
        // checked first.
        assertTrue(TestHost.runChild("", List.of("-Dwelratia.debug_log=off"), envOn, DebugLoggingTest.class.getName())
                .contains("debug=false"));
    }

    @Test
    void configDecidesInProductionAndADevBuildIsAlwaysOn() {
        TestHost.boot();
        final ModContainer container = new ModContainer(WelraTia.MOD_ID);
        final ModConfig ours = new ModConfig(ModConfig.Type.COMMON, WelraTiaConfig.SPEC, container, "welratia-common.toml");
        final ModConfigSpec otherSpec = new ModConfigSpec.Builder().build();
        final ModConfig other = new ModConfig(ModConfig.Type.COMMON, otherSpec, container, "other.toml");
        // FMLEnvironment.production is a global, so its value is saved here and put back in
        // finally.
        final boolean production = FMLEnvironment.production;
        try {
            FMLEnvironment.production = true;
            WelraTiaConfig.DEBUG_LOGGING.set(true);
            DebugLogging.onConfig(new ModConfigEvent.Loading(ours));
            assertTrue(DebugLogging.enabled());
            WelraTiaConfig.DEBUG_LOGGING.set(false);
            DebugLogging.onConfig(new ModConfigEvent.Reloading(ours));
            assertFalse(DebugLogging.enabled());
            // Another mod's config event leaves our gate alone.
            WelraTiaConfig.DEBUG_LOGGING.set(true);
            // The config value is true now, yet the gate still reads false because this event
            // names another config.
            DebugLogging.onConfig(new ModConfigEvent.Reloading(other));
            assertFalse(DebugLogging.enabled());
            // With production off, enabled() is true even though the last config read gave false.
            FMLEnvironment.production = false;
            assertTrue(DebugLogging.enabled());
        } finally {
            FMLEnvironment.production = production;
            WelraTiaConfig.DEBUG_LOGGING.set(false);
            DebugLogging.onConfig(new ModConfigEvent.Reloading(ours));
        }
    }
}
