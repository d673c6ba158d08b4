/*
 * Small working replacement for Mojang's Brigadier (not served here): holds the registered command
 * trees and runs a command line by walking literal and argument nodes from the root.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException argumentError = null;
            // The first candidate in registration order that accepts the word wins here, so an
            // argument node added before a literal sibling takes that literal's word; Brigadier
            // prefers a matching literal over its argument siblings.
            for (ArgumentBuilder<S, ?> candidate : candidates) {
                if (!candidate.getRequirement().test(source)) {
                    continue;
                }
                if (candidate instanceof LiteralArgumentBuilder
                        && ((LiteralArgumentBuilder<S>) candidate).getLiteral().equals(word)) {
                    next = candidate;
                    break;
                }
                if (candidate instanceof RequiredArgumentBuilder) {
                    RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) candidate;
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(word));
                        next = candidate;
                        break;
                    } catch (CommandSyntaxException e) {
                        argumentError = e;
                    }
                }
            }
            if (next == null) {
                throw argumentError != null ? argumentError
                        : new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            node = next;
            candidates = next.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
