// Stand-in for Minecraft's Commands (not the real class): runs command lines; here it only records them.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    private final List<String> performed = new ArrayList<>();

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        if (line.isBlank()) {
            source.sendFailure(Component.literal("Unknown or incomplete command"));
            return;
        }
        // The dispatcher is never consulted, so registered commands never run and every non-blank
        // line reports success.
        performed.add(line);
        source.sendSuccess(() -> Component.literal("Executed: " + line), false);
    }
}
