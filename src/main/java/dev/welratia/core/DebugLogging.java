package dev.welratia.core;

import dev.welratia.WelraTiaConfig;

import java.util.Locale;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Single source of truth for "should we emit a debug line?".
 * <p>
 * Resolution, in order:
 * <ol>
 *   <li>JVM system property {@code welratia.debug_log=on|true|1|yes|off|false|0|no}.</li>
 *   <li>{@code WELRATIA_DEBUG_LOG} env var.</li>
 *   <li>NeoForge config {@code WelraTiaConfig.DEBUG_LOGGING}; outside production always on.</li>
 * </ol>
 */
public final class DebugLogging {

    //Resolved once at class load: a forced (property/env) value wins over the config.
    private static final Boolean FORCED = forced();
    //Last value read from our config spec.
    private static volatile boolean configured = false;

    private DebugLogging() {}

    public static boolean enabled() {
        // The forced value is fixed for the JVM's lifetime; config reloads cannot change it.
        if (FORCED != null) return FORCED;
        //A dev build is always on; in production the config toggle decides (off until it is read).
        return configured || !FMLEnvironment.production;
    }

    //Only our own spec's events matter; ignore the same events from other mods so their reloads
    //can't flip our gate.
    public static void onConfig(ModConfigEvent event) {
        var config = event.getConfig();
        // Compared by identity against our own spec instance.
        if (config.getSpec() != WelraTiaConfig.SPEC) return;
        try {
            // Any failure reading the value turns the gate off instead of throwing out of the
            // config event.
            configured = WelraTiaConfig.DEBUG_LOGGING.get();
        } catch (Throwable t) {
            configured = false;
        }
    }

    //Tri-state parse. Returns null when no override is set or the value isn't recognised.
    private static Boolean forced() {
        String value = System.getProperty("welratia.debug_log");
        // The env var is read only when the property is absent; an unrecognised property value
        // still returns null without consulting the env var.
        if (value == null) value = System.getenv("WELRATIA_DEBUG_LOG");
        if (value == null) return null;
        // Trimmed and lowercased with Locale.ROOT, so " TRUE " parses the same under any default
        // locale.
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "1", "true", "on", "yes" -> Boolean.TRUE;
            case "0", "false", "off", "no" -> Boolean.FALSE;
            default -> null;
        };
    }
}
