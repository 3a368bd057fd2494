// Stand-in for Minecraft's Commands (not the real class): runs command lines; here it only records them.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Commands {
    private final List<String> performed = new ArrayList<>();

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        if (line.isBlank()) {
            source.sendFailure(Component.literal("Unknown or incomplete command"));
            return;
        }
        performed.add(line);
        source.sendSuccess(() -> Component.literal("Executed: " + line), false);
    }

    public List<String> getPerformed() {
        return performed;
    }
}
