// Stand-in for the game server and the player's hands: the launcher's console commands, one a line. join/leave
// connect to and leave the stand-in server (the game's own connect and disconnect paths), recv hands the client a
// server payload built from typed values, key/command/chat are the player's input, shot writes the current frame,
// wait lets ticks pass, reload reloads the resources (F3+T), quit ends the run. Errors are one line through
// Launcher.out.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;
import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.fabric.impl.networking.ClientNetworkingImpl;
import net.minecraft.class_1011;
import net.minecraft.class_1937;
import net.minecraft.class_2172;
import net.minecraft.class_2378;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3675;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_639;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

final class Console {
    private static final String HELP = String.join("\n",
            "join ADDRESS                 connect to the stand-in server",
            "leave | disconnect           leave it (back to the title screen)",
            "recv NS:PATH TYPE:VALUE...   the server sends a payload; types: varint int long varlong bool float",
            "                             double byte short str id uuid text item count pos",
            "key NAME [ctrl] [shift] [alt]  press a key (key.keyboard.NAME), on the open screen or in game",
            "command TEXT                 the player types /TEXT",
            "chat TEXT                    the player types TEXT in chat",
            "shot FILE.png                write the current frame",
            "wait N                       let N ticks pass (20 a second)",
            "reload                       reload the resources, as F3+T does (resource packs from options.txt)",
            "servercommand WORD...        the server's command tree gains the literal path /WORD... (e.g. exotics slot)",
            "quit                         end the run");

    /** Keys pressed in game last tick, released after it. */
    private static final List<class_3675.class_306> HELD = new ArrayList<>();

    private Console() {
    }

    /**
     * Runs one console line on the client thread. Returns the ticks to wait before the next line (wait N); when
     * ticksNow is set, those ticks run here instead and 0 is returned.
     */
    static int run(String line, boolean ticksNow) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return 0;
        int space = text.indexOf(' ');
        String name = space < 0 ? text : text.substring(0, space);
        String rest = space < 0 ? "" : text.substring(space + 1).strip();
        try {
            switch (name) {
                case "join" -> join(rest);
                case "leave", "disconnect" -> leave();
                case "recv" -> recv(rest);
                case "key" -> key(rest);
                case "command" -> command(rest);
                case "chat" -> chat(rest);
                case "shot" -> shot(rest);
                case "reload" -> reload();
                case "servercommand" -> serverCommand(rest);
                case "wait" -> {
                    int ticks = Integer.parseInt(rest);
                    if (ticks < 0) throw new NumberFormatException();
                    if (!ticksNow) return ticks;
                    Launcher.tick(ticks);
                }
                case "quit" -> quit();
                case "help" -> Launcher.print(HELP + "\nserver-to-client payloads: " + serverIds());
                default -> error("unknown command '" + name + "' (help lists them)");
            }
        } catch (NumberFormatException e) {
            error("bad number in '" + text + "'");
        } catch (ConsoleError e) {
            error(e.getMessage());
        }
        return 0;
    }

    private static void error(String message) {
        Launcher.print("error: " + message);
    }

    /** A harmless input mistake: shown as one error line. */
    static final class ConsoleError extends RuntimeException {
        ConsoleError(String message) {
            super(message);
        }
    }

    private static class_310 client() {
        return Launcher.client();
    }

    // ---- join / leave ----

    /** join ADDRESS: what the multiplayer screen's Join does, through the game's connect screen. */
    private static void join(String address) {
        if (address.isEmpty() || address.contains(" ")) throw new ConsoleError("usage: join ADDRESS");
        class_642 server = new class_642(address, address, class_642.class_8678.field_45611);
        server.method_2995(class_642.class_643.field_3768);
        class_437 screen = client().field_1755;
        class_412.method_36877(screen != null ? screen : new class_442(), client(), class_639.method_2950(address),
                server, false, null);
    }

    /** class_412.CONNECTOR: the stand-in server accepts the connection (client thread). */
    static void connect(class_639 address, class_642 server) {
        class_310 client = client();
        if (client.method_1562() != null) {
            leave();
            client.method_1584(server);
        }
        class_2535 connection = new class_2535(
                InetSocketAddress.createUnresolved(address.method_2952(), address.method_2954()));
        class_634 handler = new class_634(client, connection, client.method_53462(), server, new class_442(),
                registries());
        class_638 world = new class_638(handler, class_1937.field_25179);
        class_746 player = new class_746(client, world, handler);
        world.method_53875(player);
        handler.addPlayerListEntry(new class_640(client.method_53462(), false));
        client.field_1687 = world;
        client.field_1724 = player;
        client.field_1761 = new class_636(client, handler);
        // The client commands join the connection's command tree, as when the server's tree arrives.
        ClientCommandInternals.reset();
        ClientCommandInternals.addCommands(handler.method_2886());
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, ClientNetworkingImpl::send, client);
        client.method_1507(null);
        Launcher.print("joined " + address);
    }

    /**
     * The registries the connection knows: the built-in ones, and empty synchronised ones (biomes, enchantments,
     * armour trims) since the stand-in server has no data packs to send.
     */
    private static class_5455 registries() {
        Map<class_5321<?>, class_2378<?>> registries = new LinkedHashMap<>();
        registries.put(class_7924.field_41197, class_7923.field_41178);
        registries.put(class_7924.field_41254, class_7923.field_41175);
        registries.put(class_7924.field_41225, class_7923.field_41172);
        registries.put(class_7924.field_41236, new class_2378<>(class_7924.field_41236));
        registries.put(class_7924.field_41265, new class_2378<>(class_7924.field_41265));
        registries.put(class_7924.field_42082, new class_2378<>(class_7924.field_42082));
        registries.put(class_7924.field_42083, new class_2378<>(class_7924.field_42083));
        return class_5455.of(registries);
    }

    /** leave: the pause menu's Disconnect: DISCONNECT fires, then the connection closes (back to the title screen). */
    static void leave() {
        class_634 handler = client().method_1562();
        if (handler == null) throw new ConsoleError("not connected");
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client());
        handler.connection().method_10747(class_2561.method_43471("multiplayer.status.quitting"));
    }

    // ---- the server's payloads ----

    /** recv NS:PATH VALUES...: the values written in order, decoded by the payload's codec, handed to its receiver. */
    private static void recv(String rest) {
        List<String> tokens = Values.split(rest);
        if (tokens.isEmpty()) throw new ConsoleError("usage: recv NAMESPACE:PATH TYPE:VALUE...");
        String id = tokens.get(0);
        if (!id.contains(":")) id = "minecraft:" + id;
        if (!ClientNetworkingImpl.registeredIds().containsKey(id)
                || ClientNetworkingImpl.registeredIds().get(id).equals("c2s")) {
            throw new ConsoleError("no server-to-client payload " + id + " (help lists them)");
        }
        if (client().method_1562() == null) {
            throw new ConsoleError("not connected: the server sends payloads only after join");
        }
        class_9129 buf = new class_9129(Unpooled.buffer());
        for (String token : tokens.subList(1, tokens.size())) {
            Values.write(buf, token);
        }
        class_8710 payload;
        try {
            payload = ClientNetworkingImpl.decode(id, buf);
        } catch (RuntimeException e) {
            throw new ConsoleError(id + " did not decode: " + e);
        }
        Launcher.print("received " + id + " " + payload);
        if (!ClientNetworkingImpl.dispatch(payload)) {
            error("no receiver for " + id);
        }
    }

    private static String serverIds() {
        Set<String> ids = new TreeSet<>();
        ClientNetworkingImpl.registeredIds().forEach((id, direction) -> {
            if (!direction.equals("c2s")) ids.add(id);
        });
        return String.join(" ", ids);
    }

    // ---- the player's input ----

    /** key NAME [ctrl] [shift] [alt]: to the open screen, else the key bindings (held for one tick). */
    private static void key(String rest) {
        String[] parts = rest.split("\\s+");
        if (rest.isEmpty()) throw new ConsoleError("usage: key NAME [ctrl] [shift] [alt]");
        int modifiers = 0;
        for (int i = 1; i < parts.length; i++) {
            switch (parts[i]) {
                case "shift" -> modifiers |= 1;
                case "ctrl" -> modifiers |= 2;
                case "alt" -> modifiers |= 4;
                default -> throw new ConsoleError("unknown modifier '" + parts[i] + "' (ctrl, shift, alt)");
            }
        }
        class_3675.class_306 key;
        try {
            key = class_3675.method_15981("key.keyboard." + parts[0]);
        } catch (RuntimeException e) {
            throw new ConsoleError("unknown key '" + parts[0] + "' (a, enter, escape, left.shift, f3, ...)");
        }
        class_437 screen = client().field_1755;
        if (screen != null) {
            screen.method_25404(key.method_1444(), 0, modifiers);
            screen.method_16803(key.method_1444(), 0, modifiers);
        } else {
            class_304.method_1416(key, true);
            class_304.method_1420(key);
            HELD.add(key);
        }
    }

    /** After each tick: keys pressed in game are let go. */
    static void releaseKeys() {
        for (class_3675.class_306 key : HELD) {
            class_304.method_1416(key, false);
        }
        HELD.clear();
    }

    /** command TEXT: as typed in chat with a slash. */
    private static void command(String rest) {
        String command = rest.startsWith("/") ? rest.substring(1) : rest;
        if (command.isEmpty()) throw new ConsoleError("usage: command TEXT");
        connection().method_45730(command);
    }

    /** servercommand WORD...: the server's command tree (sent on joining in the game) gains this literal path. */
    private static void serverCommand(String rest) {
        if (rest.isEmpty()) throw new ConsoleError("usage: servercommand WORD...");
        CommandNode<class_2172> node = connection().method_2886().getRoot();
        for (String word : rest.split("\\s+")) {
            if (node.getChild(word) == null) node.addChild(LiteralArgumentBuilder.<class_2172>literal(word).build());
            node = node.getChild(word);
        }
    }

    /** chat TEXT: as typed in chat; a leading slash makes it a command, as in the chat screen. */
    private static void chat(String rest) {
        if (rest.isEmpty()) throw new ConsoleError("usage: chat TEXT");
        if (rest.startsWith("/")) {
            connection().method_45730(rest.substring(1));
        } else {
            connection().method_45729(rest);
        }
    }

    private static class_634 connection() {
        class_634 handler = client().method_1562();
        if (handler == null) throw new ConsoleError("not connected");
        return handler;
    }

    /** shot FILE.png: draws the current frame and writes it. */
    private static void shot(String rest) {
        if (rest.isEmpty()) throw new ConsoleError("usage: shot FILE.png");
        Path path = Path.of(rest.endsWith(".png") ? rest : rest + ".png").toAbsolutePath();
        Launcher.frame();
        try (class_1011 image = class_318.method_1663(client().method_1522())) {
            image.method_4314(path);
        } catch (IOException e) {
            throw new ConsoleError("could not write " + path + ": " + e.getMessage());
        }
        Launcher.print("shot " + path);
    }

    /** reload: F3+T. */
    private static void reload() {
        Launcher.reloadResources();
        Launcher.print("reloaded resources");
    }

    /** quit: CLIENT_STOPPING, the connection closes, the process ends (the mod keeps non-daemon threads). */
    static void quit() {
        class_310 client = client();
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        if (client.method_1562() != null) {
            leave();
        }
        System.out.flush();
        System.exit(0);
    }
}
