package dev.welratia.dh;

import com.mojang.logging.LogUtils;

import dev.welratia.WelraTiaConfig;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Self-test of distant terrain inside portal views.
 *
 * The run is scripted through the integrated server (no human input needed), then
 * a screenshot is captured and the game closes. It is armed by the environment
 * variable {@code WELRATIA_DH_PORTAL_SELF_TEST}:
 *
 * - {@code on} / {@code off} -- turns distantHorizonsInPortalViews on or off partway
 *   through, brings the player to a high spot and makes a portal in front of it.
 * - {@code shot} -- builds a framed portal on open ground and captures two screenshots
 *   with the toggle forced on.
 *
 * Without a set variable nothing is installed -- a single env read at client startup.
 */
public final class DhPortalSelfTest {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String LOG_PREFIX =
        "[Make it Compatible: Immersive Portals / DH portal self-test] ";

    /**
     * Counts ticks since the world became available; it is reset to zero whenever no world is
     * loaded.
     */
    private static int ticks;
    /**
     * portalMade and shotTaken are never reset, so each step runs at most once per game session
     * even if the world reloads.
     */
    private static boolean portalMade;
    private static boolean shotTaken;
    private static String mode;
    /** Ground spot (x, height, z) for the frame, found by a search on the server thread. */
    private static volatile int[] shotSpot;
    /**
     * Only one search is ever queued; if it yields nothing, shotSpot stays null and no frame is
     * built.
     */
    private static boolean shotSpotAsked;

    private DhPortalSelfTest() {
    }

    public static void registerIfRequested() {
        final String value = System.getenv("WELRATIA_DH_PORTAL_SELF_TEST");
        if (value == null || value.isBlank()) {
            return;
        }
        // Any value other than shot runs the on/off script, where only on enables the option and
        // every other value disables it.
        mode = value.trim().toLowerCase(java.util.Locale.ROOT);
        LOGGER.info(LOG_PREFIX + "ARMED, option forced {}.", mode);
        // Registered only when armed, so an unset variable costs no work per tick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
    }

    /**
     * Runs every client tick; while no world is loaded it presses through the
     * screens in the way.
     */
    private static void tick() {
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        final LocalPlayer player = minecraft.player;
        if (level == null || player == null) {
            // Resetting here makes the schedule below count from when the world is ready, not from
            // startup.
            ticks = 0;
            // No world yet: confirm any dialog that holds up loading.
            clickThroughScreens(minecraft);
            return;
        }
        // Incremented before the checks, so the first tick with a world is 1.
        ticks++;

        if ("shot".equals(mode)) {
            tickShot(minecraft, level, player);
            return;
        }

        if (ticks == 20) {
            try {
                WelraTiaConfig.DISTANT_HORIZONS_IN_PORTAL_VIEWS.set("on".equals(mode));
                LOGGER.info(LOG_PREFIX + "distantHorizonsInPortalViews = {}",
                    WelraTiaConfig.distantHorizonsInPortalViews());
            } catch (final Throwable t) {
                LOGGER.warn(LOG_PREFIX + "could not set the option: {}", t.toString());
            }
        }

        // Floor, not a cast, so negative coordinates round down: -0.5 gives -1, where a cast would
        // give 0.
        final int px = (int) Math.floor(player.getX());
        final int pz = (int) Math.floor(player.getZ());
        if (ticks == 60) {
            // Move high up, looking north, as spectator.
            runServerCommand(player, String.format(java.util.Locale.ROOT,
                "tp @s %d 160 %d -180 5", px, pz));
            // Queued after the teleport on the same server queue, so it runs after it.
            runServerCommand(player, "gamemode spectator");
        }
        if (ticks == 100 && !portalMade) {
            portalMade = true;
            // Two marker stands facing north: the portal at A shows B, further north and higher.
            final String stands = "{Rotation:[-180f,0f],Invisible:1b,NoGravity:1b,Marker:1b"
                + ",Tags:[\"%s\"]}";
            // Stand A is 6 blocks north at y 160, the teleport height; B is 30 blocks further
            // north and 30 higher.
            runServerCommand(player, String.format(java.util.Locale.ROOT,
                "summon armor_stand %d 160 %d " + stands, px, pz - 6, "dhp_from"));
            runServerCommand(player, String.format(java.util.Locale.ROOT,
                "summon armor_stand %d 190 %d " + stands, px, pz - 36, "dhp_to"));
            // limit=1 makes each selector resolve to a single stand even if an earlier run left
            // more with the same tag.
            final String make = "portal cb_make_portal 12 7 @e[tag=dhp_from,limit=1] @e[tag=dhp_to,limit=1]";
            LOGGER.info(LOG_PREFIX + "making the portal: /{}", make);
            runServerCommand(player, make);
        }
        // Periodic status: portals the client sees and where the player looks.
        if (ticks > 100 && ticks % 100 == 0) {
            int portals = 0;
            final StringBuilder where = new StringBuilder();
            for (final var entity : level.entitiesForRendering()) {
                if (entity instanceof final Portal portal) {
                    portals++;
                    // The list stops growing near 200 characters, and the last entry may pass
                    // that; the count still covers every portal.
                    if (where.length() < 200) {
                        where.append(' ').append(portal.getOriginPos())
                            .append("->").append(portal.getDestPos());
                    }
                }
            }
            LOGGER.info(LOG_PREFIX + "tick {}: {} portal entities{}; player at {} looking {}",
                ticks, portals, where, player.position(), player.getRotationVector());
        }
        // At 20 ticks per second, 3100 ticks is about 155 seconds after the world loads.
        if (ticks == 3100 && !shotTaken) {
            shotTaken = true;
            final String name = "dh-portal-" + mode + ".png";
            Screenshot.grab(minecraft.gameDirectory, name, minecraft.getMainRenderTarget(),
                message -> LOGGER.info(LOG_PREFIX + "screenshot: {}", message.getString()));
            LOGGER.info(LOG_PREFIX + "screenshot requested: {}", name);
        }
        // Three seconds after the screenshot request.
        if (ticks == 3160) {
            LOGGER.info(LOG_PREFIX + "done; closing the game.");
            minecraft.stop();
        }
    }

    /**
     * -1 means no frame yet; once set it is at least 120, so the > 0 checks below mean the portal
     * has been made.
     */
    private static int shotPortalTick = -1;
    /** Ticks spent on a screen while waiting for the world; screens are handled every 40 of them. */
    private static int screenTicks;

    private static void tickShot(final Minecraft minecraft, final ClientLevel level, final LocalPlayer player) {
        if (ticks == 20) {
            try {
                WelraTiaConfig.DISTANT_HORIZONS_IN_PORTAL_VIEWS.set(true);
            } catch (final Throwable t) {
                LOGGER.warn(LOG_PREFIX + "could not set the option: {}", t.toString());
            }
            // Keep the HUD out of the screenshots.
            minecraft.options.hideGui = true;
        }
        if (ticks == 40) {
            // Spectator, fixed time and weather, and no stands or portals left from an earlier run.
            for (final String command : new String[]{
                "gamemode spectator", "time set 4500", "weather clear",
                "gamerule doDaylightCycle false", "gamerule doWeatherCycle false",
                "kill @e[type=minecraft:armor_stand,tag=dhp_from]",
                "kill @e[type=minecraft:armor_stand,tag=dhp_to]",
                "kill @e[type=immersive_portals:portal]",
            }) {
                runServerCommand(player, command);
            }
            final String clear = System.getenv("WELRATIA_DH_SHOT_CLEAR");
            if (clear != null && !clear.isBlank()) {
                // Optional region to clear, given as fill coordinates.
                runServerCommand(player, "fill " + clear.trim() + " minecraft:air");
            }
        }
        // Queued after the cleanup commands of tick 40; the result arrives later from the server
        // thread.
        if (ticks == 80 && !shotSpotAsked) {
            shotSpotAsked = true;
            findShotSpot(player);
        }
        // The volatile field is read once so all three coordinates come from the same array.
        final int[] spot = shotSpot;
        // Obsidian frame in the x plane at the spot, with a portal inside leading 60 blocks
        // west and up to y 230; the player is then placed in front, looking at its centre.
        if (spot != null && shotPortalTick < 0 && ticks >= 120) {
            shotPortalTick = ticks;
            final int gx = spot[0];
            final int h = spot[1];
            final int gz = spot[2];
            // The frame is 10 high (h to h+9) and 8 wide (gz-4 to gz+3) at x = gx; the hollow is
            // h+1..h+8 by gz-3..gz+2, 8 high and 6 wide, the same numbers passed to
            // cb_make_portal.
            runServerCommand(player, String.format(java.util.Locale.ROOT,
                "fill %d %d %d %d %d %d minecraft:obsidian", gx, h, gz - 4, gx, h + 9, gz + 3));
            runServerCommand(player, String.format(java.util.Locale.ROOT,
                "fill %d %d %d %d %d %d minecraft:air", gx, h + 1, gz - 3, gx, h + 8, gz + 2));
            final String stand = "{Rotation:[90f,0f],Invisible:1b,NoGravity:1b,Marker:1b"
                + ",Tags:[\"%s\"]}";
            // The source stand sits at the hollow's centre: in block space z spans gz-3 to gz+3,
            // centre gz, and y spans h+1 to h+9, centre h+5. Rotation 90 faces west, towards the
            // target 60 blocks away.
            runServerCommand(player, String.format(java.util.Locale.ROOT,
                "summon minecraft:armor_stand %.1f %d %.1f " + stand, gx + 0.5, h + 5, (double) gz, "dhp_from"));
            runServerCommand(player, String.format(java.util.Locale.ROOT,
                "summon minecraft:armor_stand %.1f %d %.1f " + stand, gx - 60 + 0.5, 230, (double) gz, "dhp_to"));
            runServerCommand(player, "portal cb_make_portal 6 8 @e[tag=dhp_from,limit=1] @e[tag=dhp_to,limit=1]");
            // Queued after the portal command, so the stands are removed only once it has run.
            runServerCommand(player, "kill @e[type=minecraft:armor_stand,tag=dhp_from]");
            runServerCommand(player, "kill @e[type=minecraft:armor_stand,tag=dhp_to]");
            // Viewpoint 9 blocks east of the frame, aimed from eye height at the portal centre.
            final double vx = gx + 9.5;
            final double vy = h + 2.0;
            final double vz = gz + 2.0;
            // Worked numbers: dx = -9, dz = -2, dy = 5 - 3.62 = 1.38, where 1.62 is the standing
            // eye height. This gives yaw about 102.5, mostly west, and pitch about -8.5, slightly
            // up.
            final double dx = (gx + 0.5) - vx;
            final double dy = (h + 5.0) - (vy + 1.62);
            final double dz = gz - vz;
            // Yaw 0 looks along +z and 90 along -x, hence atan2(-dx, dz); a negative pitch looks
            // up.
            final double yaw = Math.toDegrees(Math.atan2(-dx, dz));
            final double pitch = -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            runServerCommand(player, String.format(java.util.Locale.ROOT,
                "tp @s %.2f %.2f %.2f %.1f %.1f", vx, vy, vz, yaw, pitch));
        }
        // Also fires on the build tick itself (0 ticks after), then every 200 ticks.
        if (shotPortalTick > 0 && (ticks - shotPortalTick) % 200 == 0) {
            int portals = 0;
            for (final var entity : level.entitiesForRendering()) {
                if (entity instanceof Portal) {
                    portals++;
                }
            }
            LOGGER.info(LOG_PREFIX + "shot: tick {} after the portal, {} portal entities, player at {}",
                ticks - shotPortalTick, portals, player.position());
        }
        if (shotPortalTick > 0) {
            final int since = ticks - shotPortalTick;
            // Two screenshots, 800 and 1200 ticks after the portal was made.
            if (since == 800 || since == 1200) {
                final String name = "dh-portal-shot-" + (since == 800 ? 1 : 2) + ".png";
                Screenshot.grab(minecraft.gameDirectory, name, minecraft.getMainRenderTarget(),
                    message -> LOGGER.info(LOG_PREFIX + "screenshot: {}", message.getString()));
            }
            // Closes 60 ticks after the second screenshot.
            if (since == 1260) {
                LOGGER.info(LOG_PREFIX + "done; closing the game.");
                minecraft.stop();
            }
        }
    }

    /**
     * Searches the server world around the player for flat sand or grass to build the
     * frame on and stores the result in {@code shotSpot}; falls back to the player's
     * position.
     */
    private static void findShotSpot(final LocalPlayer player) {
        // Without an integrated server nothing is queued and shotSpot stays null.
        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // The search reads blocks and heightmaps, so it runs on the server thread.
        server.execute(() -> {
            final ServerPlayer serverPlayer = server.getPlayerList().getPlayer(player.getUUID());
            if (serverPlayer == null) {
                return;
            }
            final ServerLevel world = serverPlayer.serverLevel();
            final int cx = serverPlayer.getBlockX();
            final int cz = serverPlayer.getBlockZ();
            int[] found = null;
            // Stays null unless all three numbers parse; missing parts and bad numbers both throw
            // a RuntimeException.
            int[] avoid = null;
            try {
                final String value = System.getenv("WELRATIA_DH_SHOT_AVOID");
                if (value != null && !value.isBlank()) {
                    // Optional area to stay away from: x, z and a distance.
                    final String[] parts = value.split(",");
                    avoid = new int[]{
                        Integer.parseInt(parts[0].trim()),
                        Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim())};
                }
            } catch (final RuntimeException ignored) {
                // Malformed value: nothing to avoid.
            }
            // Rings of growing radius around the player in steps of 3. Passes 0 and 1 take
            // only sand, pass 2 grass too; pass 0 also wants tall blocks in the portal's view.
            search: for (int pass = 0; pass < 3 && found == null; pass++) {
                // r and the offsets share the step of 3, so the ring test below hits exactly the
                // grid points on each square ring; r = 0 tries the player's own column first.
                for (int r = 0; r <= 120; r += 3) {
                    for (int x = -r; x <= r; x += 3) {
                        for (int z = -r; z <= r; z += 3) {
                            // Points inside the ring were already tried at a smaller r.
                            if (Math.max(Math.abs(x), Math.abs(z)) != r) {
                                continue;
                            }
                            final int gx = cx + x;
                            final int gz = cz + z;
                            // The avoided area is a square of half-width avoid[2], with its edges
                            // excluded.
                            if (avoid != null && Math.abs(gx - avoid[0]) < avoid[2]
                                && Math.abs(gz - avoid[1]) < avoid[2]) {
                                continue;
                            }
                            // h is the first free y above the surface, so the surface block is at
                            // h - 1.
                            final int h = groundHeight(world, gx, gz);
                            if (h < 62 || h > 110 || !isGround(world, gx, h, gz, pass < 2)) {
                                continue;
                            }
                            // Level ground along z under the frame.
                            boolean flat = true;
                            // 11 columns, gz-5 to gz+5, one past each side of the 8-wide frame.
                            for (int d = -5; d <= 5 && flat; d++) {
                                flat = Math.abs(groundHeight(world, gx, gz + d) - h) <= 1;
                            }
                            // Ground in front (+x) at most one block higher and four lower.
                            for (int d = 1; d <= 11 && flat; d++) {
                                // This span includes the viewpoint 9.5 blocks east of the frame.
                                final int c = groundHeight(world, gx + d, gz) - h;
                                flat = c <= 1 && c >= -4;
                            }
                            // First pass: something at least 7 blocks tall 8 to 30 blocks west.
                            if (flat && pass == 0) {
                                boolean trees = false;
                                for (int d = 8; d <= 30 && !trees; d += 2) {
                                    // MOTION_BLOCKING counts leaves, unlike groundHeight, so
                                    // treetops count here.
                                    trees = world.getHeight(
                                        Heightmap.Types.MOTION_BLOCKING, gx - d, gz) >= h + 7;
                                }
                                flat = trees;
                            }
                            if (flat) {
                                found = new int[]{gx, h, gz};
                                break search;
                            }
                        }
                    }
                }
            }
            if (found == null) {
                // The fallback uses the player's block y, not the ground height.
                found = new int[]{cx, serverPlayer.getBlockY(), cz};
                LOGGER.info(LOG_PREFIX + "shot: no flat open ground within 120 blocks; "
                    + "the frame goes where the player is");
            }
            LOGGER.info(LOG_PREFIX + "shot: frame at {} {} {} (top block {})",
                found[0], found[1], found[2],
                world.getBlockState(new BlockPos(found[0], found[1] - 1, found[2])));
            shotSpot = found;
        });
    }

    private static int groundHeight(final ServerLevel world, final int x, final int z) {
        // Leaves are ignored, so tree crowns do not count as ground.
        return world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    /**
     * Tests the surface block just below the first free y.
     */
    private static boolean isGround(final ServerLevel world, final int x, final int h,
                                    final int z, final boolean sandOnly) {
        final BlockState top = world.getBlockState(new BlockPos(x, h - 1, z));
        if (top.is(Blocks.SAND)) {
            return true;
        }
        return !sandOnly && top.is(Blocks.GRASS_BLOCK);
    }

    /**
     * Every 40 ticks, logs the open screen and presses the first button whose label
     * looks like a confirmation.
     */
    private static void clickThroughScreens(final Minecraft minecraft) {
        final Screen screen = minecraft.screen;
        // screenTicks is never reset and only counts ticks with a screen open.
        if (screen == null || ++screenTicks % 40 != 0) {
            return;
        }
        LOGGER.info(LOG_PREFIX + "screen while waiting for the world: {} '{}'",
            screen.getClass().getName(), screen.getTitle().getString());
        for (final GuiEventListener child : screen.children()) {
            if (child instanceof final Button button) {
                final String text = button.getMessage().getString().toLowerCase(java.util.Locale.ROOT);
                // Matches any label that contains one of these words as a substring of its
                // lower-cased text.
                if (text.contains("proceed") || text.contains("yes") || text.contains("continue")
                    || text.contains("i know") || text.contains("load") || text.contains("confirm")) {
                    LOGGER.info(LOG_PREFIX + "pressing '{}'", button.getMessage().getString());
                    // One press per pass; the next screen is handled 40 ticks later.
                    button.onPress();
                    return;
                }
            }
        }
    }

    /**
     * Runs a command as the player on the integrated server thread, with its output
     * written to the log.
     */
    private static void runServerCommand(final LocalPlayer player, final String command) {
        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            LOGGER.warn(LOG_PREFIX + "no integrated server for /{}", command);
            return;
        }
        // Commands are only queued here; they run in queue order, and their results are not known
        // when this method returns.
        server.execute(() -> {
            // Looked up by UUID on every run, since the client player is a separate object from
            // the server one.
            final ServerPlayer serverPlayer = server.getPlayerList().getPlayer(player.getUUID());
            if (serverPlayer == null) {
                return;
            }
            final CommandSource sink = new CommandSource() {
                @Override
                public void sendSystemMessage(final Component message) {
                    LOGGER.info(LOG_PREFIX + "command output: {}", message.getString());
                }

                @Override
                public boolean acceptsSuccess() {
                    return true;
                }

                @Override
                public boolean acceptsFailure() {
                    return true;
                }

                @Override
                public boolean shouldInformAdmins() {
                    // Output goes only to the log, never to operators.
                    return false;
                }
            };
            // Permission level 4 allows every command whatever the player's own rights; position,
            // rotation and level are taken at run time, so @s is this player.
            final CommandSourceStack source = new CommandSourceStack(sink,
                serverPlayer.position(), serverPlayer.getRotationVector(),
                serverPlayer.serverLevel(), 4, serverPlayer.getName().getString(),
                serverPlayer.getDisplayName(), server, serverPlayer);
            // performPrefixedCommand accepts the command with or without a leading slash.
            server.getCommands().performPrefixedCommand(source, command);
            LOGGER.info(LOG_PREFIX + "ran /{}", command);
        });
    }
}
