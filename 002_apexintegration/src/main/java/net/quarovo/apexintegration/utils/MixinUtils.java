/*
 * Builds chat autocompletion suggestions: emoji names after a ':' and a fixed set of bracket
 * placeholders after a '['. It also restores the registered casing of a typed command name. Both
 * suggestion builders start from the index returned by invokeGetLastWordIndex and keep candidates
 * that contain the text after the trigger character, ignoring case. They then pass the built
 * suggestions through replaceSuggestions, which swaps entries named after emojis for
 * SuffixSuggestion wrappers that carry the mapped emoji value.
 */
package net.quarovo.apexintegration.utils;

import com.google.common.collect.Sets;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2172;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.mixins.accessors.ICommandSuggestions;
import net.quarovo.apexintegration.models.SuffixSuggestion;

import org.apache.commons.lang3.StringUtils;

public class MixinUtils {

    /**
     * These are the candidates for listBracketSuggestions. Matching is a case-insensitive
     * substring test, so typing "[po" leaves "po" to match, which offers every [pokeN] entry but
     * not [party].
     */
    private static Set<String> chatPlaceholders = Sets.newHashSet("[party]", "[item]", "[poke1]", "[poke2]", "[poke3]", "[poke4]", "[poke5]", "[poke6]");

    public static <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> commandContext, SuggestionsBuilder suggestionsBuilder, boolean ignorePrecedingCharacter) {
        String string = suggestionsBuilder.getInput();
        int i = ICommandSuggestions.invokeGetLastWordIndex(string);
        Collection<String> emojis = ServerIntegrationMod.getEmojis().keySet();
        // Without ignorePrecedingCharacter, suggestions appear only when the last word starts with
        // ':'. For input "hi :sm" the builder is rebased at index 3, and "sm" is the text that
        // gets matched.
        if (ignorePrecedingCharacter || !string.isEmpty() && i < string.length() && string.charAt(i) == ':') {
            SuggestionsBuilder builder = ignorePrecedingCharacter ? suggestionsBuilder : new SuggestionsBuilder(string, i);
            // substring(1) drops the leading trigger character, so the remaining text must hold at
            // least one character. An empty query after the trigger matches every name.
            String remaining = builder.getRemaining().substring(1);
            for(String name :  emojis) {
                if(StringUtils.containsIgnoreCase(name, remaining)) {
                    builder.suggest(name);
                }
            }
            return builder.buildFuture().thenApply(MixinUtils::replaceSuggestions);
        } else {
            return Suggestions.empty();
        }
    }

    public static <S> CompletableFuture<Suggestions> listBracketSuggestions(CommandContext<S> commandContext, SuggestionsBuilder suggestionsBuilder, boolean ignorePrecedingCharacter) {
        String string = suggestionsBuilder.getInput();
        int i = ICommandSuggestions.invokeGetLastWordIndex(string);
        if (ignorePrecedingCharacter || !string.isEmpty() && i < string.length() && string.charAt(i) == '[') {
            SuggestionsBuilder builder = ignorePrecedingCharacter ? suggestionsBuilder : new SuggestionsBuilder(string, i);
            String remaining = builder.getRemaining().substring(1);
            for(String name : chatPlaceholders) {
                if(StringUtils.containsIgnoreCase(name, remaining)) {
                    builder.suggest(name);
                }
            }
            return builder.buildFuture().thenApply(MixinUtils::replaceSuggestions);
        } else {
            return Suggestions.empty();
        }
    }

    /**
     * Mutates and returns the same Suggestions object. Entries whose text is an emoji key are
     * removed and re-added at the end as SuffixSuggestion, so replaced entries move after the
     * unreplaced ones.
     */
    static Suggestions replaceSuggestions(Suggestions suggestions) {
        List<Suggestion> toAdd = new ArrayList<>();
        Iterator<Suggestion> it = suggestions.getList().iterator();
        while(it.hasNext()) {
            Suggestion s = it.next();
            if(ServerIntegrationMod.getEmojis().containsKey(s.getText())) {
                // Replacements are collected in toAdd and appended after the loop, because adding
                // to the list while iterating would break the iterator.
                it.remove();
                toAdd.add(new SuffixSuggestion(s, ServerIntegrationMod.getEmojis().get(s.getText())));
            }
        }
        suggestions.getList().addAll(toAdd);
        return suggestions;
    }

    /**
     * When no root command matches the first word exactly, the first word is recased to a root
     * command that matches it ignoring case. For example, "Spawn here" becomes "spawn here" if
     * only "spawn" is registered. The input comes back unchanged when there is no network handler,
     * the name is empty, or nothing matches.
     */
    public static String fixCommandCase(String command) {
        class_634 networkHandler = class_310.method_1551().method_1562();
        int spaceIndex = command.indexOf(' ');
        // Without a space the whole string is the name, so the suffix appended later is empty.
        String commandName = spaceIndex < 0 ? command : command.substring(0, spaceIndex);
        if (networkHandler != null && !commandName.isEmpty() && networkHandler.method_2886().getRoot().getChild(commandName) == null) {
            // Finds the command regardless of capitalization
            for (CommandNode<class_2172> node : networkHandler.method_2886().getRoot().getChildren()) {
                if (node.getName().equalsIgnoreCase(commandName)) {
                    // Rebuild using the registered command's casing
                    return node.getName() + command.substring(commandName.length());
                }
            }
        }

        return command;
    }

}
