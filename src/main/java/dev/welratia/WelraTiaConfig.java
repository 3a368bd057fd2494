/*
 * Holds this mod's integration settings as one NeoForge config spec: each static field registers
 * one key, with its comment and default, on a single shared builder, and SPEC is built from that
 * builder once every key has been added. The static getters at the bottom read the live values and
 * catch any Throwable the read throws, such as when the config has not been loaded yet, returning
 * a fallback in that case. Each fallback equals the default that was given when the key was
 * defined, so behaviour before and after loading only differs if the user has changed the file.
 */
package dev.welratia;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Integration settings. */
public final class WelraTiaConfig {
    /**
     * Of the two modes, sideArmsStayReal() tests only for STAY_REAL, so SPLIT_AT_PLANE reaches
     * callers as false.
     */
    public enum SideArmMode { STAY_REAL, SPLIT_AT_PLANE }

    /**
     * Static fields initialise in the order they are written, so every define call below runs on
     * this builder before SPEC is built from it. A key defined after SPEC would be left out of the
     * built spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Stored under the key straddleSideArms with STAY_REAL as the default; the user sees the value
     * written by name in the file.
     */
    public static final ModConfigSpec.EnumValue<SideArmMode> SIDE_ARM_MODE = BUILDER
            .comment(
                "How the parts of a vehicle that pass BESIDE a portal frame (an L-shaped hull's arm) behave",
                "while the vehicle straddles the portal.",
                "STAY_REAL: the arm exists only where the vehicle really is - visible whole and solid there,",
                "  not shown beside the far frame at all; it crosses in the instant the vehicle does.",
                "SPLIT_AT_PLANE: the portal plane splits everything as if the doorway were infinite - the",
                "  beyond-plane part (arm included) is drawn and standable at the far frame instead.",
                "Both are self-consistent (seen = solid); on a server, set all sides the same.")
            .defineEnum("straddleSideArms", SideArmMode.STAY_REAL);

    /**
     * Default on; zoomLookStrength only matters while this is true.
     */
    public static final ModConfigSpec.BooleanValue SCALE_LOOK_WITH_ZOOM = BUILDER
            .comment(
                "Slow mouse look down while CinematicZoom is zoomed in, in proportion to the zoom.",
                "Zooming shrinks the field of view but nothing scales the mouse, so vanilla turns the same",
                "number of degrees per pixel however far you are zoomed - at 10x that is ten times as much",
                "of what you can see per flick, which is why aiming while zoomed feels twitchy. CinematicZoom",
                "has no setting of its own for this (its cinematic-camera option is mouse SMOOTHING, a",
                "different thing). Does nothing when not zoomed, and nothing if CinematicZoom is absent.")
            .define("scaleLookWithZoom", true);

    /**
     * defineInRange bounds the value to 0.0 through 1.0 inclusive, with a default of 1.0, the
     * fully proportional end of the scale.
     */
    public static final ModConfigSpec.DoubleValue ZOOM_LOOK_STRENGTH = BUILDER
            .comment(
                "How completely the slow-down follows the zoom. 1.0 = fully proportional (10x zoom turns at",
                "a tenth speed), which keeps the apparent speed on screen identical to unzoomed. Lower values",
                "keep some of the extra speed: 0.5 is a half-way compromise, 0.0 disables the effect.",
                "Only used when scaleLookWithZoom is true.")
            .defineInRange("zoomLookStrength", 1.0, 0.0, 1.0);

    /**
     * Default on; read through steadyZoomView(), which also answers true before the config is
     * loaded.
     */
    public static final ModConfigSpec.BooleanValue STEADY_ZOOM_VIEW = BUILDER
            .comment(
                "Turn off view bobbing while CinematicZoom is zoomed in.",
                "Bobbing swings the camera by a fixed number of degrees, so zooming magnifies it just like",
                "everything else - at high zoom a normal walk throws the view right across the visible field.",
                "Only the bobbing is skipped, and only while zoomed; it returns the moment you zoom out.")
            .define("steadyZoomView", true);

    /**
     * Default on; portalStateHygiene below depends on this being on as well.
     */
    public static final ModConfigSpec.BooleanValue BRIDGE_DIMENSION_CHANGE_EVENTS = BUILDER
            .comment(
                "Fire NeoForge's dimension-change events for Immersive Portals crossings.",
                "Immersive Portals reimplements the world change by hand instead of calling changeDimension, so",
                "EntityTravelToDimensionEvent and PlayerEvent$PlayerChangedDimensionEvent never fire when you walk",
                "through a portal. Mods that listen for them therefore skip work they were written to do - the",
                "Aether's dimension title never shows, Iron's Spells never dismisses your summons or tears down a",
                "cast in progress. Turning this on makes those events fire on portal crossings too.",
                "Turn it OFF if a mod misbehaves after a portal trip: these events have never fired on this code",
                "path before, so a listener somewhere may not expect it. Note that a player loitering in a portal",
                "mouth genuinely crosses on every head-bob, so bursts of events there are expected, not a bug.")
            .define("bridgeDimensionChangeEvents", true);

    /**
     * Default on; it only has an effect when bridgeDimensionChangeEvents is on.
     */
    public static final ModConfigSpec.BooleanValue PORTAL_STATE_HYGIENE = BUILDER
            .comment(
                "Tidy up vanilla portal state after an Immersive Portals crossing.",
                "Immersive Portals never clears the entity's in-portal progress (which belongs to the dimension it",
                "just left, and would otherwise be copied onto the re-created entity) and never sets a portal",
                "cooldown. The cooldown is only applied when the block you actually arrive in is a real portal",
                "block, which keeps Immersive Portals' free back-and-forth through its own portals intact while",
                "stopping an arrival inside a legacy portal block from immediately teleporting you again.",
                "Only meaningful when bridgeDimensionChangeEvents is on.")
            .define("portalStateHygiene", true);

    /**
     * Bounded to 0 through 20 with a default of 0, so out of the box the ambient ticks in portal
     * views are off entirely. With the upper bound of 20, these ticks run no less often than one
     * tick in twenty while they are enabled.
     */
    public static final ModConfigSpec.IntValue REMOTE_WORLD_AMBIENT_TICK_INTERVAL = BUILDER
            .comment(
                "Immersive Portals ticks the whole client world seen THROUGH a nearby portal every client tick:",
                "vanilla's random block animations (667 random blocks around the portal's far side) plus that",
                "world's entire particle engine. With a Nether portal in view that was half of every frame in",
                "CUS2 (Atmospherics' mist particles in the Nether blend biome settings per particle per tick).",
                "This is how often those remote-world ambient ticks run: 1 = Immersive Portals' own behaviour",
                "(every tick), 4 = every fourth tick (particles seen through the portal move at 5 Hz),",
                "0 = never (no ambient particles or block animations inside portal views; everything real,",
                "entities, blocks, light, still updates).")
            .defineInRange("remoteWorldAmbientTickInterval", 0, 0, 20);

    /**
     * Default off, unlike most switches here, and its getter also falls back to false.
     */
    public static final ModConfigSpec.BooleanValue REMOTE_WORLD_MIST_PARTICLES = BUILDER
            .comment(
                "Let Atmospherics spawn its ambient mist / air-haze particles in worlds seen only through a",
                "portal. Each of those particles re-blends the biome settings around it every tick, which is",
                "the single most expensive thing a portal view can contain. Off = mist only in the world you",
                "are actually in (the mist inside a portal view is barely visible anyway).")
            .define("remoteWorldMistParticles", false);

    /**
     * Default on; it only concerns portal views while a shader pack is active.
     */
    public static final ModConfigSpec.BooleanValue VOXY_LODS_IN_SHADER_PORTAL_VIEWS = BUILDER
            .comment(
                "With a shader pack active, draw Voxy's far (LOD) terrain inside portal views too. The portal world's",
                "LOD renderer is bound to that world's own shader pipeline, which is what Immersive Portals renders",
                "the view with. Off = portal views under shaders show only the near terrain (LODs still draw once",
                "you are through). Without a shader pack LODs always draw inside portal views.")
            .define("voxyLodsInShaderPortalViews", true);

    /**
     * Default on; the fallback in hullLightPerPortalSide() is true as well.
     */
    public static final ModConfigSpec.BooleanValue HULL_LIGHT_PER_PORTAL_SIDE = BUILDER
            .comment(
                "Light a vehicle by where each part of it is drawn, at draw time.",
                "A vehicle standing in a portal is then lit by both worlds at once - the half in the Nether by the",
                "Nether, the half in the Overworld by the Overworld - and when its surroundings change (out of a",
                "cave, through a portal) its light fades over instead of the whole vehicle switching in one frame.",
                "Off = the older behaviour: one light value per vehicle, built into its mesh, which a vehicle in a",
                "doorway keeps from the side it entered until it is all the way through. Works with and without a",
                "shader pack; a pack that reads light coordinates in a non-standard way gets the older behaviour",
                "automatically. Client-side; applies within half a second.")
            .define("hullLightPerPortalSide", true);

    /**
     * Default on; read through balloonLiftContinuity().
     */
    public static final ModConfigSpec.BooleanValue BALLOON_LIFT_CONTINUITY = BUILDER
            .comment(
                "Keep a Create Aeronautics balloon's lift the same on both sides of a portal.",
                "Sable works out air pressure per dimension from that dimension's sea level and height, so the",
                "same height means different air in the Overworld and the Nether - and none at all near the",
                "Nether's roof, which is where a portal built up in the sky usually leads. A ship that hovers on",
                "one side therefore sinks (or climbs) after crossing, with all its gas intact. With this on, a",
                "vehicle remembers the pressure it crossed with: its balloons read the air as if it were still at",
                "the height it left, so it floats where it comes out. Off = each dimension's own pressure applies",
                "the moment the vehicle arrives. Server-side; in singleplayer it is this file.")
            .define("balloonLiftContinuity", true);

    /**
     * Default on; read through distantHorizonsInPortalViews().
     */
    public static final ModConfigSpec.BooleanValue DISTANT_HORIZONS_IN_PORTAL_VIEWS = BUILDER
            .comment(
                "Draw Distant Horizons' LODs inside portal views. Switches Immersive Portals to its compatibility",
                "(framebuffer) portal renderer so Distant Horizons' LODs can draw inside portal views; false keeps",
                "the stencil renderer. Not used while a shader pack is active.")
            .define("distantHorizonsInPortalViews", true);

    /**
     * Default off. No getter with a fallback is defined for it in this class, so code that reads
     * it must deal with an unloaded config itself.
     */
    public static final ModConfigSpec.BooleanValue DEBUG_LOGGING = BUILDER
            .comment(
                "Write this mod's diagnostic lines to the log: traces of vehicles crossing portals, lighting and",
                "block-entity probes, portal-render audits. They exist for bug reports and can add several lines a",
                "second while a vehicle is near a portal, so they are off by default. When reporting a problem, turn",
                "this on, reproduce it, and attach the log. Warnings, errors and one line per vehicle crossing are",
                "always logged. Applies without a restart.")
            .define("debugLogging", false);

    /**
     * Built last, after every define above has run; this spec is the object that gets registered
     * with the mod loader.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Private constructor, so the class cannot be instantiated; everything in it is reached
     * statically.
     */
    private WelraTiaConfig() {
    }

    /**
     * Answers a yes/no question rather than returning the enum, so callers only branch on
     * STAY_REAL.
     */
    public static boolean sideArmsStayReal() {
        try {
            // Enum constants are singletons, so == compares them by identity; SPLIT_AT_PLANE gives
            // false.
            return SIDE_ARM_MODE.get() == SideArmMode.STAY_REAL;
        } catch (Throwable notLoadedYet) {
            // Falls back to STAY_REAL's answer when the value cannot be read, which is the same as
            // the key's default.
            return true;
        }
    }

    /**
     * Returns the steadyZoomView switch, or true if reading it throws.
     */
    public static boolean steadyZoomView() {
        try {
            return STEADY_ZOOM_VIEW.get();
        } catch (Throwable notLoadedYet) {
            return true;
        }
    }

    /**
     * Returns the scaleLookWithZoom switch, or true if reading it throws.
     */
    public static boolean scaleLookWithZoom() {
        try {
            return SCALE_LOOK_WITH_ZOOM.get();
        } catch (Throwable notLoadedYet) {
            return true;
        }
    }

    /**
     * Returns the look-strength factor; the fallback of 1.0 is the fully proportional slow-down
     * and the key's own default.
     */
    public static double zoomLookStrength() {
        try {
            return ZOOM_LOOK_STRENGTH.get();
        } catch (Throwable notLoadedYet) {
            return 1.0;
        }
    }

    /**
     * Returns whether to fire the dimension-change events on portal crossings, falling back to
     * true.
     */
    public static boolean bridgeDimensionChangeEvents() {
        try {
            return BRIDGE_DIMENSION_CHANGE_EVENTS.get();
        } catch (Throwable notLoadedYet) {
            return true;
        }
    }

    /**
     * Returns the hygiene switch, falling back to true. Callers should also check
     * bridgeDimensionChangeEvents(), because this setting has no effect without it.
     */
    public static boolean portalStateHygiene() {
        try {
            return PORTAL_STATE_HYGIENE.get();
        } catch (Throwable notLoadedYet) {
            return true;
        }
    }

    /**
     * Returns the tick interval, from 0 to 20, falling back to 0 (never) when unread. For example,
     * a value of 4 means the remote-world ambient ticks run on every fourth client tick.
     */
    public static int remoteWorldAmbientTickInterval() {
        try {
            return REMOTE_WORLD_AMBIENT_TICK_INTERVAL.get();
        } catch (Throwable notLoadedYet) {
            return 0;
        }
    }

    /**
     * Returns whether Voxy LODs draw inside shader portal views, falling back to true.
     */
    public static boolean voxyLodsInShaderPortalViews() {
        try {
            return VOXY_LODS_IN_SHADER_PORTAL_VIEWS.get();
        } catch (Throwable notLoadedYet) {
            return true;
        }
    }

    /**
     * Returns whether vehicles are lit per portal side at draw time, falling back to true.
     */
    public static boolean hullLightPerPortalSide() {
        try {
            return HULL_LIGHT_PER_PORTAL_SIDE.get();
        } catch (Throwable notLoadedYet) {
            return true;
        }
    }

    /**
     * Returns whether balloons keep the pressure they crossed with, falling back to true.
     */
    public static boolean balloonLiftContinuity() {
        try {
            return BALLOON_LIFT_CONTINUITY.get();
        } catch (Throwable notLoadedYet) {
            return true;
        }
    }

    /**
     * Returns whether to switch to the framebuffer portal renderer for Distant Horizons, falling
     * back to true.
     */
    public static boolean distantHorizonsInPortalViews() {
        try {
            return DISTANT_HORIZONS_IN_PORTAL_VIEWS.get();
        } catch (Throwable notLoadedYet) {
            return true;
        }
    }

    /**
     * Returns whether mist may spawn in remote worlds; the fallback is false, matching the key's
     * default, so no remote mist appears before the config is loaded.
     */
    public static boolean remoteWorldMistParticles() {
        try {
            return REMOTE_WORLD_MIST_PARTICLES.get();
        } catch (Throwable notLoadedYet) {
            return false;
        }
    }
}
