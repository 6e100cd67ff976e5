// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the connection once joined.
// It holds the player's profile, the tab list, the command tree, the registries and the client world,
// applies the vanilla updates a launcher hands it, and sends commands and chat to OUTGOING, which prints
// "sent command <cmd>" / "sent chat <msg>" unless a launcher wires it elsewhere. There is no real server.
// A command whose first word is a Fabric client command runs on the client instead (as Fabric API does).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.datafixers.util.Pair;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;

public class class_634 extends class_8673 {
    /** Where every line the client sends goes. */
    public static Consumer<String> OUTGOING = System.out::println;

    private final GameProfile profile;
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    private final CommandDispatcher<class_2172> commandDispatcher = new CommandDispatcher<>();
    private final class_5455 registryManager;
    private class_638 world;

    public class_634(class_310 client, class_2535 connection, GameProfile profile, class_642 serverInfo,
                     class_437 postDisconnectScreen, class_5455 registryManager) {
        super(client, connection, serverInfo, postDisconnectScreen);
        this.profile = profile;
        this.registryManager = registryManager;
    }

    public GameProfile method_2879() {
        return profile;
    }

    public class_5455 method_29091() {
        return registryManager;
    }

    public CommandDispatcher<class_2172> method_2886() {
        return commandDispatcher;
    }

    /** onEntitiesDestroy: removes the packet's entities from the world. */
    public void method_11095(class_2716 packet) {
        for (int id : packet.method_36548()) {
            class_1297 entity = world == null ? null : world.method_8469(id);
            if (entity != null) world.removeEntity(entity);
        }
    }

    void setWorld(class_638 world) {
        this.world = world;
    }

    public Collection<class_640> method_2880() {
        return Collections.unmodifiableCollection(playerList.values());
    }

    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    /** Adds or replaces a tab-list entry, as the server's player-list update does. */
    public void addPlayerListEntry(class_640 entry) {
        playerList.put(entry.method_2966().getId(), entry);
    }

    public void removePlayerListEntry(UUID uuid) {
        playerList.remove(uuid);
    }

    public void method_45729(String message) {
        OUTGOING.accept("sent chat " + message);
    }

    /** sendChatCommand: a client command (Fabric's dispatcher) runs here; any other goes to the server. */
    public void method_45730(String command) {
        if (ClientCommandInternals.executeCommand(command)) return;
        OUTGOING.accept("sent command " + command);
    }

    /** sendCommand (unsigned): a client command runs here; any other goes to the server. True when handled. */
    public boolean method_45731(String command) {
        if (ClientCommandInternals.executeCommand(command)) return true;
        OUTGOING.accept("sent command " + command);
        return true;
    }

    /** Equipment of an entity changed: put each stack in its slot. */
    public void method_11151(class_2744 packet) {
        if (world != null && world.method_8469(packet.method_11820()) instanceof class_1309 living) {
            for (Pair<class_1304, class_1799> pair : packet.method_30145()) {
                living.method_5673(pair.getFirst(), pair.getSecond());
            }
        }
    }

    /** All slots of a menu: sync id 0 is the player's inventory menu, others the open menu. */
    public void method_11153(class_2649 packet) {
        class_746 player = field_45588.field_1724;
        if (player == null) return;
        class_1703 handler = packet.method_11440() == 0 ? player.field_7498
                : packet.method_11440() == player.field_7512.field_7763 ? player.field_7512 : null;
        if (handler == null) return;
        List<class_1799> contents = packet.method_11441();
        for (int i = 0; i < contents.size() && i < handler.field_7761.size(); i++) {
            handler.method_7611(i).method_7673(contents.get(i));
        }
        handler.method_34254(packet.cursorStack());
    }

    /** One slot: -1 the cursor, -2 a player inventory index, 0 the inventory menu, else the open menu. */
    public void method_11109(class_2653 packet) {
        class_746 player = field_45588.field_1724;
        if (player == null) return;
        int syncId = packet.method_11452();
        int slot = packet.method_11450();
        class_1799 stack = packet.method_11449();
        if (syncId == -1) {
            player.field_7512.method_34254(stack);
        } else if (syncId == -2) {
            player.method_31548().method_5447(slot, stack);
        } else {
            class_1703 handler = syncId == 0 ? player.field_7498
                    : syncId == player.field_7512.field_7763 ? player.field_7512 : null;
            if (handler != null && slot >= 0 && slot < handler.field_7761.size()) {
                handler.method_7611(slot).method_7673(stack);
            }
        }
    }

    /** Who rides an entity; the local player getting on sees the dismount hint above the hotbar. */
    public void method_11080(class_2752 packet) {
        if (world == null) return;
        class_1297 vehicle = world.method_8469(packet.method_11350());
        if (vehicle == null) return;
        for (class_1297 passenger : vehicle.method_5685()) {
            passenger.method_5848();
        }
        class_746 player = field_45588.field_1724;
        for (int id : packet.method_11349()) {
            class_1297 passenger = world.method_8469(id);
            if (passenger == null) continue;
            passenger.method_5804(vehicle);
            if (passenger == player) {
                class_2561 hint = class_2561.method_43469("mount.onboard", class_2561.method_43471("key.sneak"));
                player.method_7353(hint, true);
            }
        }
    }
}
