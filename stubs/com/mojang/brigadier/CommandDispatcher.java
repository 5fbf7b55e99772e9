// Stand-in for Brigadier's CommandDispatcher: registers literal commands and runs typed input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> literals = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        literals.put(command.getLiteral(), command);
    }

    /**
     * The whole input must equal a literal; Brigadier parses the input and throws
     * CommandSyntaxException instead.
     */
    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> node = literals.get(input);
        if (node == null || node.getCommand() == null)
            throw new IllegalArgumentException("Unknown command: " + input);
        return node.getCommand().run(new CommandContext<>(source));
    }
}
