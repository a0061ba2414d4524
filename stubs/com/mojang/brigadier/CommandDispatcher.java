// Stand-in for Brigadier's CommandDispatcher: keeps register and parse-and-run of one command line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Walks the tree word by word (single spaces between words, an optional leading "/"),
     * then runs the command of the node where the input ends.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        // This strips the leading "/", which Brigadier's dispatcher leaves to Minecraft's command
        // handling.
        String line = input.startsWith("/") ? input.substring(1) : input;
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        int pos = 0;
        boolean wantWord = !line.isEmpty();
        while (wantWord) {
            int end = line.indexOf(' ', pos);
            if (end < 0) {
                end = line.length();
            }
            String word = line.substring(pos, end);
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getType() == null && child.getName().equals(word) && child.canUse(source)) {
                    next = child;
                    break;
                }
            }
            List<CommandSyntaxException> errors = new ArrayList<>();
            // The first argument child that parses wins, whereas Brigadier tries every candidate
            // and keeps the best parse.
            for (int i = 0; next == null && i < node.getChildren().size(); i++) {
                CommandNode<S> child = node.getChildren().get(i);
                if (child.getType() == null || !child.canUse(source)) {
                    continue;
                }
                try {
                    context.putArgument(child.getName(), child.getType().parse(word));
                    next = child;
                } catch (CommandSyntaxException e) {
                    errors.add(new CommandSyntaxException(e.getRawMessage(), line, pos + e.getCursor()));
                }
            }
            if (next == null) {
                if (errors.size() == 1) {
                    throw errors.get(0);
                }
                throw new CommandSyntaxException(node == root
                        ? "Unknown or incomplete command, see below for error"
                        : "Incorrect argument for command", line, pos);
            }
            node = next;
            wantWord = end < line.length();
            pos = end + 1;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", line, line.length());
        }
        return node.getCommand().run(context);
    }
}
