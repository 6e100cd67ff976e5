// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses a command line through
// them (literals before arguments, tokens split by single spaces), runs the command reached, and
// lists completions for the word being typed.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    /**
     * Brigadier tries every child, skips children whose requirement the source fails, follows
     * redirects and keeps the best of the resulting parses; this parse instead takes the first
     * child, in sorted order, that reads without error and never backtracks, so a later sibling
     * that would have read further is not tried.
     */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        CommandNode<S> node = root;
        CommandNode<S> parent = null;
        int tokenStart = 0;
        while (reader.canRead()) {
            int start = reader.getCursor();
            errors.clear();
            CommandNode<S> matched = null;
            List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
            children.sort(null);
            for (CommandNode<S> child : children) {
                reader.setCursor(start);
                try {
                    ParsedArgument<S, ?> argument = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                                command, reader.getCursor());
                    }
                    if (argument != null) arguments.put(child.getName(), argument);
                    matched = child;
                    break;
                } catch (CommandSyntaxException e) {
                    errors.put(child, e);
                }
            }
            if (matched == null) {
                reader.setCursor(start);
                break;
            }
            parent = node;
            node = matched;
            tokenStart = start;
            // A separator is only taken when more input follows it.
            if (reader.canRead(2)) {
                reader.skip();
            } else {
                break;
            }
        }
        return new ParseResults<>(source, command, arguments, node, parent, tokenStart, reader.getCursor(), Map.copyOf(errors));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandNode<S> node = parse.getNode();
        if (reader.canRead()) {
            if (node == root) {
                throw new CommandSyntaxException("Unknown or incomplete command", parse.getInput(), reader.getCursor());
            }
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw new CommandSyntaxException("Incorrect argument for command", parse.getInput(), reader.getCursor());
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.getInput(), reader.getCursor());
        }
        CommandContext<S> context = parse.getContext();
        // Only the final node's command runs, once, for the one source; Brigadier's execute also
        // follows redirects and forks and can run the command for several sources, adding up their
        // results.
        return node.getCommand().run(context);
    }

    /** Completions for the word the input ends in (or for the next word after a trailing space). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getInput();
        StringReader reader = parse.getReader();
        String remaining = reader.getRemaining();
        CommandNode<S> from;
        int start;
        if (remaining.isEmpty()) {
            from = parse.getParent() == null ? parse.getNode() : parse.getParent();
            start = parse.getParent() == null ? 0 : parse.getTokenStart();
        } else if (remaining.equals(" ") && parse.getNode() != root) {
            from = parse.getNode();
            start = input.length();
        } else if (remaining.indexOf(ARGUMENT_SEPARATOR_CHAR) < 0) {
            from = parse.getNode();
            start = reader.getCursor();
        } else {
            return Suggestions.empty();
        }
        CommandContext<S> context = parse.getContext();
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : from.getChildren()) {
            try {
                all.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join());
            } catch (CommandSyntaxException ignored) {
                // A provider that cannot suggest here adds nothing.
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(input, all));
    }
}
