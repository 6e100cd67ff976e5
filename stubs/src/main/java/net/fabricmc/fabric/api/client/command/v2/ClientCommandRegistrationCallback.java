// Stand-in for Fabric API's ClientCommandRegistrationCallback: fired when the client command tree is
// built (ClientCommandInternals.dispatcher()), so mods add their commands to it.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(ClientCommandRegistrationCallback.class,
            listeners -> (dispatcher, registryAccess) -> {
                for (ClientCommandRegistrationCallback listener : listeners) {
                    listener.register(dispatcher, registryAccess);
                }
            });

    /** registryAccess stands for the game's command registry access, which the stand-in does not have (null). */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
