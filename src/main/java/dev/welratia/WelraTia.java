package dev.welratia;

import com.mojang.logging.LogUtils;

import dev.bettersimpleclouds.immersion.InteriorFillState;
import dev.welratia.aeronautics.AeronauticsLiftTrim;
import dev.welratia.bettersimpleclouds.PortalEnvelopment;
import dev.welratia.core.DebugLogging;
import dev.welratia.immptl.RenderedPortalChunkPinning;
import dev.welratia.immptl.RenderedPortalReportPayload;
import dev.welratia.sable.DeferredSubLevelRenderData;
import dev.welratia.sable.ImmersivePortalsSableSanityCheck;
import dev.welratia.sable.mount.MountedPortalBindingPayload;
import dev.welratia.sable.mount.MountedPortalReverseMarkPayload;
import dev.welratia.sable.mount.MountedPortalUnbindPayload;
import dev.welratia.sable.mount.SubLevelMountedPortals;
import dev.welratia.sable.mount.SubLevelMountedPortalsClient;
import dev.welratia.sable.transit.SubLevelAnchorSeedPayload;
import dev.welratia.sable.transit.SubLevelDimensionRecordPayload;
import dev.welratia.sable.transit.SubLevelGhostBodies;
import dev.welratia.sable.transit.SubLevelPhysicsCut;
import dev.welratia.sable.transit.SubLevelPortalTeleportPayload;
import dev.welratia.sable.transit.SubLevelPortalTransit;
import dev.welratia.sable.transit.SubLevelPortalTransitClient;
import dev.welratia.sable.transit.SubLevelStopTrackingPayload;
import dev.welratia.sable.transit.SubLevelViewerDimensionChange;
import dev.welratia.simpleclouds.PortalCloudState;
import dev.welratia.simpleclouds.PortalStorminess;
import dev.welratia.sodium.ImmersivePortalsSodiumPatch;
import dev.welratia.sodium.PortalTerrainState;
import dev.welratia.twilightforest.TwilightForestPortalPatch;
import dev.welratia.voidscape.PortalAurora;
import dev.welratia.voxy.VoxyImmersivePortalsPatch;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * Make it Compatible: Immersive Portals.
 *
 * <p>Mod entrypoint. Every patch is gated on the runtime presence of the mods it
 * bridges. This class logs a startup manifest of which patches are ACTIVE vs.
 * dormant, registers the mod's config, and wires each patch's entry points.
 */
@Mod(WelraTia.MOD_ID)
public final class WelraTia {

    public static final String MOD_ID = "welratia";

    public static final Logger LOGGER = LogUtils.getLogger();

    public WelraTia(IEventBus modBus, ModContainer container) {
        LOGGER.info("[Make it Compatible: Immersive Portals] loaded - scanning for applicable compatibility patches.");
        container.registerConfig(ModConfig.Type.COMMON, WelraTiaConfig.SPEC);
        // Re-read the debug logging settings whenever the config loads or reloads.
        modBus.addListener(ModConfigEvent.Loading.class, DebugLogging::onConfig);
        modBus.addListener(ModConfigEvent.Reloading.class, DebugLogging::onConfig);
        // This manifest only logs. What actually gets registered is decided separately by
        // allPresent below, so a name listed here does not by itself enable anything.
        logPatch("Immersive Portals chunk stability", "imm_ptl");
        logPatch("Immersive Portals x Sable", "sable", "imm_ptl");
        logPatch("Immersive Portals x Sodium 0.8", "imm_ptl", "sodium");
        logPatch("Voxy x Immersive Portals", "voxy", "imm_ptl");
        logPatch("Distant Horizons x Immersive Portals", "distanthorizons", "imm_ptl");
        logPatch("Immersive Portals x Simple Clouds", "simpleclouds", "imm_ptl");
        logPatch("Immersive Portals x Better Simple Clouds", "bettersimpleclouds", "imm_ptl");
        logPatch("Immersive Portals dimension-change bridge", "imm_ptl");
        logPatch("Immersive Portals x Twilight Forest", "twilightforest", "imm_ptl");
        logPatch("Immersive Portals x The Aether", "aether", "imm_ptl");
        logPatch("Immersive Portals x The Undergarden", "undergarden", "imm_ptl");
        logPatch("Immersive Portals x Voidscape", "voidscape", "imm_ptl");
        logPatch("Immersive Portals x Iron's Spells 'n Spellbooks", "irons_spellbooks", "imm_ptl");
        logPatch("Immersive Portals x Create: Submarine", "create_submarine", "imm_ptl");
        // Registered unconditionally, with no mod-presence gate.
        modBus.addListener(dev.welratia.portals.SeamlessPortalPacks::onAddPackFinders);
        registerEventPatches(modBus);
    }

    /**
     * Registers the event-bus / network / render hooks of each patch. Each is
     * bracketed by {@link #allPresent} so it stays dormant if Immersive Portals
     * (or a partner mod) isn't loaded.
     */
    private void registerEventPatches(IEventBus modBus) {
        // Network payloads + handlers. The Sable transit and mounted-portal
        // payloads go server -> client; the rendered-portal report is the
        // reverse direction (client -> server chunk pinning).
        modBus.addListener((final RegisterPayloadHandlersEvent event) -> {
            // Version "1" must match on both sides. optional() lets a peer that lacks these
            // payloads still connect.
            final PayloadRegistrar registrar = event.registrar("1").optional();
            // The payload types are registered whether or not the partner mods are loaded. Only
            // the handler body is gated, so a payload that arrives while sable or imm_ptl is
            // absent is decoded and then dropped.
            registrar.playToClient(SubLevelPortalTeleportPayload.TYPE,
                    SubLevelPortalTeleportPayload.STREAM_CODEC,
                    (payload, context) -> {
                        if (allPresent("sable", "imm_ptl")) {
                            // enqueueWork moves the handling off the network thread and onto the
                            // main game thread.
                            context.enqueueWork(() -> SubLevelPortalTransitClient.handle(payload));
                        }
                    });
            registrar.playToClient(SubLevelDimensionRecordPayload.TYPE,
                    SubLevelDimensionRecordPayload.STREAM_CODEC,
                    (payload, context) -> {
                        if (allPresent("sable", "imm_ptl")) {
                            context.enqueueWork(() -> SubLevelDimensionRecordPayload.handle(payload));
                        }
                    });
            // Sable x Imm Ptl: server -> client anchor seed for present sub-levels.
            registrar.playToClient(SubLevelAnchorSeedPayload.TYPE,
                    SubLevelAnchorSeedPayload.STREAM_CODEC,
                    (payload, context) -> {
                        if (allPresent("sable", "imm_ptl")) {
                            context.enqueueWork(() -> SubLevelAnchorSeedPayload.handle(payload));
                        }
                    });
            registrar.playToClient(SubLevelStopTrackingPayload.TYPE,
                    SubLevelStopTrackingPayload.STREAM_CODEC,
                    (payload, context) -> {
                        if (allPresent("sable", "imm_ptl")) {
                            context.enqueueWork(() -> SubLevelPortalTransitClient.handleStopTracking(payload));
                        }
                    });
            registrar.playToClient(MountedPortalBindingPayload.TYPE,
                    MountedPortalBindingPayload.STREAM_CODEC,
                    (payload, context) -> {
                        if (allPresent("sable", "imm_ptl")) {
                            context.enqueueWork(() -> SubLevelMountedPortalsClient.handle(payload));
                        }
                    });
            registrar.playToClient(MountedPortalUnbindPayload.TYPE,
                    MountedPortalUnbindPayload.STREAM_CODEC,
                    (payload, context) -> {
                        if (allPresent("sable", "imm_ptl")) {
                            context.enqueueWork(() -> SubLevelMountedPortalsClient.handleUnbind(payload));
                        }
                    });
            // Mounted-portal reverse mark, server -> client.
            registrar.playToClient(MountedPortalReverseMarkPayload.TYPE,
                    MountedPortalReverseMarkPayload.STREAM_CODEC,
                    (payload, context) -> {
                        if (allPresent("sable", "imm_ptl")) {
                            context.enqueueWork(() ->
                                    SubLevelMountedPortalsClient.handleReverseMark(payload));
                        }
                    });
            // Chunk pinning: client -> server report of the chunk keys actually
            // rendered inside a foreign dimension's portals.
            registrar.playToServer(RenderedPortalReportPayload.TYPE,
                    RenderedPortalReportPayload.STREAM_CODEC,
                    (payload, context) -> {
                        if (allPresent("imm_ptl")) {
                            context.enqueueWork(() -> {
                                final var player = context.player();
                                // Only a ServerPlayer has chunks to pin. A report with any other
                                // sender is ignored.
                                if (player instanceof ServerPlayer serverPlayer) {
                                    RenderedPortalChunkPinning.handleReport(serverPlayer, payload.entries());
                                }
                            });
                        }
                    });
        });

        // This sits above the client-only return, so the server-side pinning runs on both
        // dedicated servers and integrated clients.
        if (allPresent("imm_ptl")) {
            // Server-side bookkeeping for the reported portal chunks.
            RenderedPortalChunkPinning.register();
        }

        // This block is also above the client-only return, so every registration in it happens on
        // both dists.
        if (allPresent("sable", "imm_ptl")) {
            // The sanity check is deferred to common setup rather than run during construction.
            modBus.addListener((final FMLCommonSetupEvent event) -> ImmersivePortalsSableSanityCheck.run());
            SubLevelPortalTransit.register();
            // Drop the Aeronautics lift trim state once the server stops.
            NeoForge.EVENT_BUS.addListener((final ServerStoppedEvent event) -> AeronauticsLiftTrim.clear());
            // Ghost bodies for sub-levels crossing portals.
            SubLevelGhostBodies.register();
            // Physics cut for sub-levels in portal transit.
            SubLevelPhysicsCut.register();
            // Sable x Imm Ptl: sub-level <-> mounted-portal lifetime binding.
            SubLevelMountedPortals.register();
            // Sable x Imm Ptl: viewer dimension changes drive the sub-level remount.
            SubLevelViewerDimensionChange.register();
            // Self-tests; inert unless requested.
            dev.welratia.sable.transit.SubLevelPortalTransitSelfTest.registerIfRequested();
            dev.welratia.sable.mount.SubLevelMountedPortalsSelfTest.registerIfRequested();
            // FMLEnvironment.production is false only in a development environment, so shipped
            // builds never register the labs.
            if (!net.neoforged.fml.loading.FMLEnvironment.production) {
                // Development-only labs.
                dev.welratia.sable.transit.SubLevelPortalTransitLab.register();
                dev.welratia.sable.mount.SubLevelMountedPortalsLab.register();
            }
        }

        // Everything below is client-only.
        if (net.neoforged.fml.loading.FMLEnvironment.dist != net.neoforged.api.distmarker.Dist.CLIENT) return;

        // This pairs with the server-side pinning above: the client reports which chunks it
        // rendered and the server pins them.
        if (allPresent("imm_ptl")) {
            // Client side of the rendered-portal report, ticked every client tick.
            NeoForge.EVENT_BUS.addListener(
                    (final net.neoforged.neoforge.client.event.ClientTickEvent.Post event) ->
                            dev.welratia.immptl.client.RenderedPortalReporter.tick());
        }

        if (allPresent("sable", "imm_ptl")) {
            // On-demand straddle shots; registered only when requested.
            dev.welratia.sable.render.SubLevelStraddleShots.registerIfRequested();
            dev.welratia.sable.mount.SubLevelMountedPortalsClient.register();
            // Deferred processing of sub-level render data.
            DeferredSubLevelRenderData.register();
            // Client-side sub-level render re-arm.
            dev.welratia.sable.render.SubLevelRenderRearm.register();
            // Client-side compile driver for foreign sub-level sections.
            dev.welratia.sable.render.SubLevelForeignCompileDriver.register();
            // Client side of sub-level portal transit.
            dev.welratia.sable.transit.SubLevelPortalTransitClient.register();
            // Dev-only crossing probe, enabled by the WELRATIA_CROSSING_PROBE
            // environment variable.
            if (!net.neoforged.fml.loading.FMLEnvironment.production
                    && System.getenv("WELRATIA_CROSSING_PROBE") != null) {
                // Both conditions must hold: in production the environment variable has no effect.
                dev.welratia.sable.transit.SubLevelCrossingProbe.register();
            }
        }

        // Sodium 0.8 only: install the portal terrain invoker and reset the
        // portal terrain state on world exit and on resource reload.
        if (allPresent("imm_ptl", "sodium") && ImmersivePortalsSodiumPatch.sodiumIsGeneration08()) {
            // This does not install anything now. The invoker is installed when
            // RegisterClientReloadListenersEvent fires.
            modBus.addListener((final net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent event) -> ImmersivePortalsSodiumPatch.installPortalTerrainInvoker());
            // A fresh world carries fresh portals: drop the old portal terrain state.
            NeoForge.EVENT_BUS.addListener((final net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) -> PortalTerrainState.reset());
            // When the bake getter is a LevelSlice, use the light engine of the
            // slice's level; otherwise null.
            if (allPresent("sable")) {
                // The resolver is assigned only when sable is also present. Otherwise the field
                // keeps whatever value it already had.
                dev.welratia.sable.render.SubLevelForeignSkyLight.bakeGetterEngineResolver = getter ->
                        getter instanceof dev.welratia.sodium.mixin.LevelSliceLevelAccessor slice
                                ? slice.mic$getLevel().getLightEngine() : null;
            }
            // Reset on resource reload too, not just on world exit.
            modBus.addListener((final net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent event) ->
                    event.registerReloadListener((net.minecraft.server.packs.resources.ResourceManagerReloadListener)
                            manager -> PortalTerrainState.reset()));
            // Dev-only portal terrain render self-test; inert unless requested.
            if (!net.neoforged.fml.loading.FMLEnvironment.production) {
                // Guarded by the production flag too, so it can only be requested in a development
                // environment.
                dev.welratia.sodium.PortalTerrainRenderSelfTest.registerIfRequested();
            }
        }

        // Deferred to FMLLoadCompleteEvent. Because this is below the client-only return, the
        // bridge is never applied on a dedicated server.
        if (allPresent("voxy", "imm_ptl")) {
            // Apply the Voxy bridge once mod loading has completed.
            modBus.addListener((final FMLLoadCompleteEvent event) -> VoxyImmersivePortalsPatch.apply());
        }

        // Same deferral as Voxy, and likewise client-only.
        if (allPresent("distanthorizons", "imm_ptl")) {
            // Apply the Distant Horizons bridge once mod loading has completed.
            modBus.addListener((final FMLLoadCompleteEvent event) -> dev.welratia.dh.PortalDhState.apply());
            // Self-test; inert unless requested.
            dev.welratia.dh.DhPortalSelfTest.registerIfRequested();
        }

        if (allPresent("simpleclouds", "imm_ptl")) {
            // Each client tick: capture the real main render target and advance
            // the portal storminess.
            NeoForge.EVENT_BUS.addListener((final net.neoforged.neoforge.client.event.ClientTickEvent.Post event) -> {
                // Runs before PortalStorminess.tick() within the same client tick.
                PortalCloudState.captureRealMainTarget();
                PortalStorminess.tick();
            });
        }

        if (allPresent("bettersimpleclouds", "imm_ptl")) {
            // Advance the envelopment state and widen the interior fill's
            // solid-face radius while portals have recently rendered.
            NeoForge.EVENT_BUS.addListener((final net.neoforged.neoforge.client.event.ClientTickEvent.Post event) -> {
                PortalEnvelopment.tick();
                final boolean portalsRecentlyRendered = PortalCloudState.portalsRecentlyRendered();
                // This is rewritten every tick. While portals count as recently rendered the
                // radius is 1.0e6 cells, which is effectively unbounded. On the first tick after
                // that stops being true it drops back to 16 cells.
                InteriorFillState.solidFaceRadiusCells = portalsRecentlyRendered ? 1.0e6f : 16.0f;
            });

            // The envelopment overlay is drawn by PortalCloudOverlay at its render stage.
            NeoForge.EVENT_BUS.addListener(dev.welratia.bettersimpleclouds.PortalCloudOverlay::onRenderStage);
        }

        // Only the client registration happens here, inside the client-only section.
        if (allPresent("twilightforest", "imm_ptl")) {
            TwilightForestPortalPatch.registerClient();
        }

        // Tick and reset are paired: the state advances each client tick and is cleared on logout,
        // so the next world starts fresh.
        if (allPresent("voidscape", "imm_ptl")) {
            // Advance the portal aurora state each client tick.
            NeoForge.EVENT_BUS.addListener((final net.neoforged.neoforge.client.event.ClientTickEvent.Post event) -> PortalAurora.tick());
            // A fresh world starts without the old aurora state.
            NeoForge.EVENT_BUS.addListener((final net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) -> PortalAurora.reset());
        }
    }

    /** True iff every mod id is present on the loading mod list. */
    private static boolean allPresent(String... modIds) {
        final ModList mods = ModList.get();
        // ModList.get() may return null before the mod list is available. In that case every patch
        // is treated as dormant.
        if (mods == null) return false;
        for (String id : modIds) {
            if (!mods.isLoaded(id)) return false;
        }
        // With no mod ids given, the loop never runs and the result is true.
        return true;
    }

    /** Logs whether a patch's required mods are all present (by mod id). */
    private static void logPatch(String name, String... requiredMods) {
        // A null mod list counts every required id as missing here, matching allPresent returning
        // false.
        final ModList mods = ModList.get();
        StringBuilder missing = new StringBuilder();
        for (String id : requiredMods) {
            if (mods == null || !mods.isLoaded(id)) {
                // Missing ids are joined with ", " and no leading separator. For example, if both
                // "sable" and "imm_ptl" are absent, the log reads "dormant (missing: sable,
                // imm_ptl)".
                missing.append(missing.length() == 0 ? "" : ", ").append(id);
            }
        }
        LOGGER.info("[Make it Compatible: Immersive Portals]   patch '{}' -> {}",
                name, missing.length() == 0 ? "ACTIVE" : "dormant (missing: " + missing + ")");
    }
}
