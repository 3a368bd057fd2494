package dev.welratia.sable.mount;

import com.mojang.brigadier.Command;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Development-only {@code /welratia lab mount}: builds the mounted-portal self-test's scene
 * (a hull with a portal in its doorway, and the reverse portal) at the player's position, for
 * trying by hand. Registers its own {@code mount} literal; other labs add theirs beside it.
 */
public final class SubLevelMountedPortalsLab {

    /**
     * Not instantiable; only the static register() is used.
     */
    private SubLevelMountedPortalsLab() {
    }

    public static void register() {
        // Added to the Brigadier tree at command registration; the full path is welratia lab
        // mount.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> event.getDispatcher().register(
                Commands.literal("welratia").then(Commands.literal("lab").then(Commands.literal("mount")
                        .executes(context -> run(context.getSource()))))));
    }

    private static int run(CommandSourceStack source) {
        final SubLevelMountedPortalsSelfTest.Scene scene =
                SubLevelMountedPortalsSelfTest.setUpScene(source.getLevel(), source.getPosition());
        // setUpScene returns null only when the level has no server sub-level container. Returning
        // 0 marks the command as failed.
        if (scene == null) {
            source.sendFailure(Component.literal("This level has no Sable sub-level container."));
            return 0;
        }
        // False keeps the message off the admin broadcast.
        source.sendSuccess(() -> Component.literal("Built hull " + scene.hull().getUniqueId() + " with portal "
                + scene.portal().getUUID() + " in its doorway (reverse " + scene.reverse().getUUID()
                + "); move the hull and the portal follows."), false);
        return Command.SINGLE_SUCCESS;
    }
}
