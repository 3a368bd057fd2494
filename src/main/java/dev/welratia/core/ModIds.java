/*
 * Plain string constants for mod lookups such as ModList.isLoaded, which compares by exact ID, so
 * each value must match the ID that mod itself registers, not its display name.
 */
package dev.welratia.core;

/**
 * Canonical NeoForge mod IDs shared by the mod entrypoint, mixin plugins, and compatibility
 * classes.
 */
public final class ModIds {
    /**
     * All values are lowercase, as NeoForge mod IDs require.
     */
    public static final String VOXY = "voxy";
    public static final String SIMPLE_CLOUDS = "simpleclouds";
    public static final String BETTER_SIMPLE_CLOUDS = "bettersimpleclouds";
    public static final String SABLE = "sable";
    public static final String SIMULATED = "simulated";
    public static final String AERONAUTICS = "aeronautics";
    public static final String IRIS = "iris";
    public static final String VEIL = "veil";
    public static final String LITTLETILES = "littletiles";
    public static final String SODIUM = "sodium";
    public static final String RETERRAFORGED = "reterraforged";
    public static final String VIVECRAFT = "vivecraft";
    /**
     * The Immersive Portals ID differs from its display name; a drifted value would make presence
     * checks quietly report the mod as absent.
     */
    public static final String IMMERSIVE_PORTALS = "imm_ptl";
    public static final String BETTER_CLOUDS = "betterclouds";
    public static final String CIRRUS = "cirrus";
    public static final String CINEMATIC_ZOOM = "cinematiczoom";
    public static final String MIC_VOXY = "micvoxy";
    public static final String TWILIGHT_FOREST = "twilightforest";
    public static final String AETHER = "aether";
    public static final String UNDERGARDEN = "undergarden";
    public static final String VOIDSCAPE = "voidscape";
    public static final String IRONS_SPELLBOOKS = "irons_spellbooks";
    public static final String CREATE_SUBMARINE = "create_submarine";

    /**
     * Private so the class is never instantiated; it only carries constants.
     */
    private ModIds() {}
}
