// Stand-in for Fabric API's client command plumbing: builds the client command dispatcher (firing
// ClientCommandRegistrationCallback) and runs a typed command line through it.
package net.fabricmc.fabric.impl.command.client;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.tree.CommandNode;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2172;
import net.minecraft.class_310;

public final class ClientCommandInternals {
    /** Where command errors are reported (a real client shows them in chat). */
    public static volatile Consumer<String> errorSink = System.out::println;

    private static final FabricClientCommandSource SOURCE = class_310::method_1551;

    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private ClientCommandInternals() {
    }

    /** The client dispatcher; built (and the registration callback fired) on first use or after reset(). */
    public static synchronized CommandDispatcher<FabricClientCommandSource> dispatcher() {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        }
        return dispatcher;
    }

    /** Drops the dispatcher so the next use rebuilds it (a real client does so on each join). */
    public static synchronized void reset() {
        dispatcher = null;
    }

    /**
     * Runs a command line (without the leading slash) if its first word is a client command.
     * Returns false when no client command has that name (the line then belongs to the server);
     * errors while running are reported through errorSink and still count as handled.
     */
    public static boolean executeCommand(String command) {
        CommandDispatcher<FabricClientCommandSource> commands = dispatcher();
        int space = command.indexOf(' ');
        String name = space < 0 ? command : command.substring(0, space);
        if (commands.getRoot().getChild(name) == null) return false;
        try {
            commands.execute(command, SOURCE);
        } catch (CommandSyntaxException e) {
            errorSink.accept("command error: " + e.getMessage());
        } catch (RuntimeException e) {
            errorSink.accept("command error: " + e);
        }
        return true;
    }

    /**
     * Adds the client commands to another dispatcher's tree (the connection's, so chat suggestions
     * list them, as the real client does when the server's command tree arrives).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void addCommands(CommandDispatcher<? extends class_2172> target) {
        for (CommandNode<FabricClientCommandSource> node : dispatcher().getRoot().getChildren()) {
            ((CommandNode) target.getRoot()).addChild(node);
        }
    }

    public static CompletableFuture<Suggestions> suggestions(String command) {
        CommandDispatcher<FabricClientCommandSource> commands = dispatcher();
        return commands.getCompletionSuggestions(commands.parse(command, SOURCE));
    }
}
