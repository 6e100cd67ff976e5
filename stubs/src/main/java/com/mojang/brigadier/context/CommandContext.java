// Stand-in for Brigadier's CommandContext: the source, the input and the parsed arguments a command
// runs with.
package com.mojang.brigadier.context;

import java.util.Map;

import com.mojang.brigadier.Command;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;
    private final StringRange range;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command, StringRange range) {
        this.source = source;
        this.input = input;
        this.arguments = Map.copyOf(arguments);
        this.command = command;
        this.range = range;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    public StringRange getRange() {
        return range;
    }

    public boolean hasArgument(String name) {
        return arguments.containsKey(name);
    }

    public <V> V getArgument(String name, Class<V> type) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object result = argument.getResult();
        // A primitive class skips the type check, so a mismatch can surface later as a
        // ClassCastException; Brigadier checks the matching wrapper class and throws
        // IllegalArgumentException.
        if (type.isPrimitive()) {
            @SuppressWarnings("unchecked")
            V value = (V) result;
            return value;
        }
        if (!type.isInstance(result)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + type);
        }
        return type.cast(result);
    }
}
