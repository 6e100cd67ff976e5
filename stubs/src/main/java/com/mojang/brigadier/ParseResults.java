// Stand-in for Brigadier's ParseResults: how far a command line parsed through the tree, the arguments
// read, and where further suggestions apply.
package com.mojang.brigadier;

import java.util.Map;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final CommandNode<S> node;
    private final CommandNode<S> parent;
    private final int tokenStart;
    private final int cursor;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    ParseResults(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, CommandNode<S> node,
                 CommandNode<S> parent, int tokenStart, int cursor, Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.node = node;
        this.parent = parent;
        this.tokenStart = tokenStart;
        this.cursor = cursor;
        this.exceptions = exceptions;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    /** The reader positioned where parsing stopped. */
    public StringReader getReader() {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return reader;
    }

    /** Why each child of the last matched node did not fit the rest of the input. */
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }

    /** The last node the input reached (the root when nothing matched). */
    public CommandNode<S> getNode() {
        return node;
    }

    CommandNode<S> getParent() {
        return parent;
    }

    int getTokenStart() {
        return tokenStart;
    }

    public CommandContext<S> getContext() {
        return new CommandContext<>(source, input, arguments, node.getCommand(), StringRange.between(0, cursor));
    }
}
