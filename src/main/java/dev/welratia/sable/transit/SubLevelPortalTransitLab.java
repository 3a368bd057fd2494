package dev.welratia.sable.transit;

import com.mojang.brigadier.Command;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Development-only {@code /welratia lab transit}: sets up the transit self-test's scene (a portal
 * and a hull in front of it) at the player's position, to push the hull through by hand.
 */
public final class SubLevelPortalTransitLab {

    private SubLevelPortalTransitLab() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((final RegisterCommandsEvent event) -> event.getDispatcher().register(
                Commands.literal("welratia").then(Commands.literal("lab").then(Commands.literal("transit")
                        .executes(context -> run(context.getSource()))))));
    }

    private static int run(final CommandSourceStack source) {
        final ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Run this as a player."));
            return 0;
        }
        final SubLevelPortalTransitSelfTest.Scene scene =
                SubLevelPortalTransitSelfTest.setUp(player.server, player.serverLevel(), player.position());
        if (scene == null) {
            source.sendFailure(Component.literal("No Sable sub-level container here or in the destination level."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Transit lab: portal at " + scene.portal().getOriginPos()
                + " into " + scene.destination().dimension().location() + "; hull " + scene.hull().getUniqueId()
                + " stands in front of it - push it north through the portal."), false);
        return Command.SINGLE_SUCCESS;
    }
}
