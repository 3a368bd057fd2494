// The stand-in host's example start (plays NeoForge's loader): loads the mod, its config and packs, then runs ticks.
package dev.welratia.host;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.IPPerServerInfo;
import qouteall.imm_ptl.core.portal.custom_portal_gen.CustomPortalGenManager;

public final class Start {
    private static final String MOD_CLASS = "dev.welratia.WelraTia";
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    private static final List<ResourceLocation> PACKS = new ArrayList<>();
    private static IEventBus modBus;

    private Start() {}

    /** Boots the mod, then runs N (default 100) server ticks, each followed by a client tick on the client side. */
    public static void main(String[] args) {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 100;
        boot();
        startServer();
        // Both sides tick in turn on this one thread, so each server tick is followed by exactly
        // one client tick; in the game the integrated server runs on its own thread, apart from
        // the client.
        for (int i = 0; i < ticks; i++) {
            tickServer();
            if (FMLEnvironment.dist.isClient()) tickClient();
        }
        stopServer();
    }

    /** Starts the (integrated or dedicated) server with its levels (Immersive Portals, when loaded, sets up its custom
     *  portal generation manager) and posts RegisterCommandsEvent. */
    public static MinecraftServer startServer() {
        MinecraftServer server = new MinecraftServer() {};
        ServerLifecycleHooks.handleServerAboutToStart(server);
        if (ModList.get().isLoaded("imm_ptl")) IPPerServerInfo.of(server).customPortalGenManager = new CustomPortalGenManager();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }

    /** Posts ServerStoppingEvent (the game saves its levels after it), stops the running server and posts ServerStoppedEvent. */
    public static void stopServer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ServerLifecycleHooks.handleServerAboutToStart(null);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** Loads the mod once per JVM (its mixins, applied as classes load, cannot be undone either) and returns its bus. */
    public static synchronized IEventBus boot() {
        if (modBus != null) return modBus;
        ModList.setLoaded(true);
        // On the client the game itself is up first: mods are constructed while Minecraft starts.
        if (FMLEnvironment.dist.isClient()) new Minecraft(FMLPaths.GAMEDIR.get().toFile());
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = construct(bus);
        for (ModConfig config : container.configs()) {
            loadConfig(config);
            bus.post(new ModConfigEvent.Loading(config));
        }
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist.isClient()) {
            bus.post(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
            bus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, PACKS::add));
        }
        bus.post(new AddPackFindersEvent(PackType.SERVER_DATA, PACKS::add));
        bus.post(new FMLLoadCompleteEvent());
        modBus = bus;
        return bus;
    }

    private static ModContainer construct(IEventBus bus) {
        try {
            Class<?> modClass = Class.forName(MOD_CLASS);
            ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value());
            // Only an (IEventBus, ModContainer) constructor is accepted here, while NeoForge's
            // loader also accepts other parameter combinations, such as one that adds Dist.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
            return container;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + MOD_CLASS + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + MOD_CLASS, e);
        }
    }

    /** Reads config/<file> in the game directory into the spec, first writing it with defaults and comments when it is
     *  absent (or rewriting it when a value is missing or invalid), then marks the spec loaded. */
    public static void loadConfig(ModConfig config) {
        Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
        ModConfigSpec spec = config.getSpec();
        try {
            boolean rewrite = !Files.exists(file);
            Files.createDirectories(file.getParent());
            try (CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build()) {
                data.load();
                for (ModConfigSpec.ConfigValue<?> value : spec.values()) {
                    Object raw = data.get(value.getPath());
                    value.load(raw);
                    rewrite |= raw == null || !raw.equals(value.raw());
                }
                if (rewrite) {
                    for (ModConfigSpec.ConfigValue<?> value : spec.values()) {
                        data.set(value.getPath(), value.raw());
                        if (value.getComment().length > 0) data.setComment(value.getPath(), String.join("\n", value.getComment()));
                    }
                    data.save();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load config " + file, e);
        }
        spec.setLoaded(true);
    }

    /** One server tick: the work enqueued for the server, then ServerTickEvent.Pre, the levels' ticks (their clocks) and Post. */
    public static void tickServer() {
        Network.runWork(false);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, server));
        if (server != null) for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) level.tick(() -> true);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, server));
    }

    /** One client tick: the work enqueued for the client, then ClientTickEvent.Pre, Immersive Portals' remote-world
     *  ticks (its hook in Minecraft.tick, when loaded) and Post. */
    public static void tickClient() {
        Network.runWork(true);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (ModList.get().isLoaded("imm_ptl")) ClientWorldLoader.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A client resource reload (F3+T): runs the reload listeners registered at startup. */
    public static void reloadResources() {
        ResourceManager manager = new ResourceManager() {};
        for (PreparableReloadListener listener : RELOAD_LISTENERS) {
            // Only ResourceManagerReloadListener instances run here, against an anonymous manager;
            // the game's reload runs every registered PreparableReloadListener through its prepare
            // and apply stages.
            if (listener instanceof ResourceManagerReloadListener simple) simple.onResourceManagerReload(manager);
        }
    }

    /** The packs the mod offered through AddPackFindersEvent, as namespace:folder. */
    public static List<ResourceLocation> offeredPacks() {
        return List.copyOf(PACKS);
    }
}
