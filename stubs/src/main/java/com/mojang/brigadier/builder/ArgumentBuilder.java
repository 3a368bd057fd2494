// Stand-in for Brigadier's ArgumentBuilder (not the real class): builds a command node with its children and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Unlike Brigadier's, this builder keeps no requirement or redirect, so then never throws for a
 * redirected builder.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.addChild(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    protected void addArgumentsTo(CommandNode<S> node) {
        for (CommandNode<S> argument : arguments.getChildren()) {
            node.addChild(argument);
        }
    }

    public abstract CommandNode<S> build();
}
