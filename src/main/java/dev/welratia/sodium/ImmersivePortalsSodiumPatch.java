package dev.welratia.sodium;

import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

import org.slf4j.Logger;

import qouteall.imm_ptl.core.compat.sodium_compatibility.SodiumInterface;

/**
 * The Immersive Portals x Sodium 0.8 integration layer: the portal-terrain invoker install
 * and the Sodium generation probe.
 */
public final class ImmersivePortalsSodiumPatch {
    public static final Logger LOGGER = LogUtils.getLogger();

    // Prefix for this patch's log lines.
    public static final String LOG_PREFIX = "[Make it Compatible: Immersive Portals / Immersive Portals x Sodium] ";

    /** Immersive Portals' Sodium compat mixins that are cancelled on Sodium 0.8. */
    public static final Set<String> IP_BROKEN_SODIUM_MIXINS = Set.of(
            "qouteall.imm_ptl.core.compat.mixin.sodium.MixinSodiumOcclusionCuller",
            "qouteall.imm_ptl.core.compat.mixin.sodium.MixinSodiumViewport",
            "qouteall.imm_ptl.core.compat.mixin.sodium.MixinSodiumWorldRenderer",
            "qouteall.imm_ptl.core.compat.mixin.sodium.MixinSodiumRenderSectionManager");

    private ImmersivePortalsSodiumPatch() {}

    /**
     * Replaces Immersive Portals' Sodium invoker with one whose render contexts come from
     * {@link PortalTerrainState}; the remaining calls are delegated to the original invoker.
     */
    public static void installPortalTerrainInvoker() {
        try {
            // Held in a final local so the delegating methods keep calling the previous invoker
            // once the static field points at the replacement. Reading SodiumInterface.invoker
            // inside them would call the replacement itself.
            final SodiumInterface.Invoker original = SodiumInterface.invoker;
            if (original == null || !original.isSodiumPresent()) {
                // Immersive Portals has not installed its Sodium invoker: leave it alone.
                LOGGER.warn(LOG_PREFIX + "Immersive Portals' Sodium invoker is not installed as expected; leaving it untouched (portal views will not render real terrain).");
                return;
            }
            SodiumInterface.invoker = new SodiumInterface.Invoker() {
                @Override public boolean isSodiumPresent() { return original.isSodiumPresent(); }
                public Object createNewContext(int renderDistance) { return PortalTerrainState.createContext(renderDistance); }
                public void switchContextWithCurrentWorldRenderer(Object context) { PortalTerrainState.switchContext(context); }
                @Override public void markSpriteActive(TextureAtlasSprite sprite) { original.markSpriteActive(sprite); }
                @Override public void onClientChunkLoaded(ClientLevel w, int x, int z) { original.onClientChunkLoaded(w, x, z); }
                @Override public void onClientChunkUnloaded(ClientLevel w, int x, int z) { original.onClientChunkUnloaded(w, x, z); }
            };
            LOGGER.info(LOG_PREFIX + "installed Sodium 0.8 portal-terrain renderer: portal views build their own terrain from the portal camera (the real destination chunks Immersive Portals streams to the client), replacing Immersive Portals' Sodium-0.6-era render-list context switching.");
        } catch (Throwable t) {
            LOGGER.warn(LOG_PREFIX + "could not install the Sodium 0.8 portal-terrain invoker: {}", t.toString());
        }
    }

    /**
     * Whether the installed Sodium is the 0.8 generation or newer, read once from the version
     * in Sodium's mod metadata and cached. Any failure to read it counts as not 0.8, which
     * leaves Immersive Portals' own Sodium compat in charge.
     */
    public static boolean sodiumIsGeneration08() {
        // The probe runs on the first call only. Afterwards the cached result is returned,
        // including a false from a failed probe.
        if (sodiumIs08 == null) {
            sodiumIs08 = detectSodium08();
        }
        return sodiumIs08;
    }

    /**
     * Boxed so that null can mean "not probed yet".
     */
    private static Boolean sodiumIs08;

    private static boolean detectSodium08() {
        try {
            LoadingModList mods = LoadingModList.get();
            if (mods == null) {
                return false;
            }
            ModFileInfo sodiumFile = mods.getModFileById("sodium");
            // Only the first mod declared in Sodium's mod file supplies the version.
            if (sodiumFile == null || sodiumFile.getMods().isEmpty()) {
                return false;
            }
            return isGeneration08(sodiumFile.getMods().get(0).getVersion().toString());
        } catch (Throwable inapplicable) {
            LOGGER.warn(LOG_PREFIX + "could not determine the installed Sodium generation ({}); leaving Immersive Portals' own Sodium compat untouched.", inapplicable.toString());
            return false;
        }
    }

    /**
     * Only the leading major.minor counts, with an optional v or V prefix. Anything after it is
     * ignored: "0.8.0+mc1.21" reads as 0 and 8.
     */
    private static final Pattern MAJOR_MINOR = Pattern.compile("^[vV]?(\\d+)\\.(\\d+)");

    static boolean isGeneration08(String rawVersion) {
        // Trimmed so that leading whitespace does not fail the ^ anchor.
        Matcher m = MAJOR_MINOR.matcher(rawVersion.trim());
        if (!m.find()) {
            LOGGER.warn(LOG_PREFIX + "could not read a major.minor version out of Sodium's '{}'; leaving Immersive Portals' own Sodium compat untouched.", rawVersion);
            return false;
        }
        // A digit run too long for an int throws NumberFormatException. When called from
        // detectSodium08, that exception is caught there and the result is false.
        int major = Integer.parseInt(m.group(1));
        int minor = Integer.parseInt(m.group(2));
        // Any major version above 0 counts as 0.8 or newer: "0.7.3" is false, "0.8.1" and "v1.0"
        // are true.
        boolean is08 = major > 0 || minor >= 8;
        LOGGER.info(LOG_PREFIX + "detected Sodium {} -> generation {}.{} ({}).", rawVersion, major, minor,
                is08 ? "0.8+, patching" : "pre-0.8, leaving Immersive Portals' own compat");
        return is08;
    }
}
