// Stand-in for Fabric Loader's launcher and the game's main loop: makes the client, calls the mods' entrypoints from
// fabric.mod.json (main, client, jade), does what the game does after mods start (key bindings into the options,
// the resource reload, CLIENT_STARTED, the title screen), then runs the client loop: 20 ticks a second with a frame
// each tick. Standard input is the stand-in game server's console (see Console), one line taken each tick.
// Tests use start/tick/console and swap `out` to capture what the stand-in prints about the outside world.
package standin;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository;
import de.jcm.discordgamesdk.Core;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.impl.client.keybinding.KeyBindingRegistryImpl;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.fabric.impl.networking.ClientNetworkingImpl;
import net.fabricmc.fabric.impl.resource.loader.ResourceManagerHelperImpl;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_634;
import net.minecraft.class_746;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.impl.WailaClientRegistration;

public final class Launcher {
    /**
     * Every line the stand-in prints about the outside world (sent payloads, commands and chat, opened links,
     * Discord activity, messages to the player, console errors). Swap it to capture them; it may be called from
     * any thread.
     */
    public static volatile Consumer<String> out = System.out::println;

    private static final long TICK_NANOS = 50_000_000L;
    private static final String END_OF_INPUT = "\u0000end";

    private static class_310 client;

    private Launcher() {
    }

    public static void main(String[] args) {
        try {
            start(args);
        } catch (RuntimeException | LinkageError e) {
            // The game would stop with a crash report; the mod may already run threads that keep the JVM up.
            System.err.println("The client failed to start:");
            e.printStackTrace();
            System.exit(1);
        }
        BlockingQueue<String> input = readStandardInput();
        int waitTicks = 0;
        long next = System.nanoTime();
        Set<String> reported = new HashSet<>();
        while (true) {
            if (waitTicks > 0) {
                waitTicks--;
            } else {
                // One console line a tick, as a player's input comes between ticks.
                String line = input.poll();
                if (line != null) {
                    if (line.equals(END_OF_INPUT)) {
                        Console.quit();
                    }
                    try {
                        waitTicks = Console.run(line, false);
                    } catch (RuntimeException | LinkageError e) {
                        System.err.println("Exception while running '" + line + "':");
                        e.printStackTrace();
                    }
                }
            }
            try {
                tick();
            } catch (RuntimeException | LinkageError e) {
                report(e, reported);
            }
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep < -1_000_000_000L) {
                next = System.nanoTime();
            } else if (sleep > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(sleep);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Boots once per JVM (on the calling thread, which becomes the client thread) and returns the client. */
    public static synchronized class_310 start() {
        return start(new String[0]);
    }

    /** Boots once per JVM with the game's command-line arguments (--username NAME picks the offline player). */
    public static synchronized class_310 start(String[] args) {
        if (client != null) return client;
        // The stand-in window has no GLFW window (handle 0) and GLFW is never initialised. Without LWJGL's Java-side
        // checks, a GLFW call with that handle reaches GLFW, which answers "not initialised" (0, null, nothing done)
        // instead of LWJGL throwing a NullPointerException for the 0 handle.
        System.setProperty("org.lwjgl.util.NoChecks", "true");
        FabricLoaderImpl.INSTANCE.setLaunchArguments(args);
        client = new class_310(Path.of("run"), username(args));
        wireSinks();

        // Cobblemon is a dependency: its client start registers the payloads its server sends.
        CobblemonClient.INSTANCE.initialize();
        FabricLoader loader = FabricLoader.getInstance();
        for (ModInitializer entrypoint : loader.getEntrypoints("main", ModInitializer.class)) {
            entrypoint.onInitialize();
        }
        for (ClientModInitializer entrypoint : loader.getEntrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }
        for (IWailaPlugin plugin : loader.getEntrypoints("jade", IWailaPlugin.class)) {
            plugin.registerClient(WailaClientRegistration.INSTANCE);
        }

        // What the game does once the mods have started.
        client.field_1690.field_1839 = KeyBindingRegistryImpl.process(client.field_1690.field_1839);
        reloadResources();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        client.method_1507(new class_442());
        return client;
    }

    /** What F3+T does, and the game at start: the enabled resource packs are read from options.txt, then every
     *  reload listener runs. */
    static void reloadResources() {
        client.method_1478().reloadPacks(client.gameDir);
        ResourceManagerHelperImpl.reload(class_3264.field_14188, client.method_1478());
        BedrockParticleOptionsRepository.INSTANCE.loadEffects(client.method_1478());
    }

    /** The client, or null before start. */
    public static class_310 client() {
        return client;
    }

    /** One client tick and one frame, on the calling thread (the client thread). */
    public static void tick() {
        class_310 c = requireClient();
        c.method_1574();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(c);
        Console.releaseKeys();
        frame();
    }

    /** n client ticks, each with its frame. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** One frame of the game: HUD and HUD callbacks when in a world, then the open screen. */
    public static void frame() {
        requireClient().renderFrame(1.0F,
                (context, counter) -> HudRenderCallback.EVENT.invoker().onHudRender(context, counter));
    }

    /** Runs one console command as if typed on standard input (on the calling thread; `wait N` runs N ticks). */
    public static void console(String line) {
        requireClient();
        Console.run(line, true);
    }

    /** Prints one line through `out`. */
    public static void print(String line) {
        out.accept(line);
    }

    private static class_310 requireClient() {
        if (client == null) throw new IllegalStateException("Launcher.start() has not run");
        return client;
    }

    private static String username(String[] args) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--username")) return args[i + 1];
        }
        return "Player";
    }

    /** Points the stand-in's own sinks at `out` (read at each line, so a later swap of `out` applies). */
    private static void wireSinks() {
        ClientNetworkingImpl.sentSink = Launcher::print;
        ClientCommandInternals.errorSink = Launcher::print;
        class_634.OUTGOING = Launcher::print;
        Core.output = Launcher::print;
        class_746.MESSAGES = (text, overlay) -> {
            print((overlay ? "overlay " : "message ") + text.getString());
            if (!overlay) {
                client.field_1705.method_1743().method_1812(text);
            }
        };
        class_412.CONNECTOR = Console::connect;
    }

    /** Reads standard input on a daemon thread, one line at a time; the end of input is queued as a marker. */
    private static BlockingQueue<String> readStandardInput() {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println("console: " + e);
            }
            lines.add(END_OF_INPUT);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        return lines;
    }

    /** A crash in the loop: the stack trace once, later repeats of the same failure are only counted. */
    private static void report(Throwable e, Set<String> reported) {
        StackTraceElement[] trace = e.getStackTrace();
        String key = e.getClass().getName() + ":" + e.getMessage() + "@" + (trace.length > 0 ? trace[0] : "");
        if (reported.add(key)) {
            System.err.println("Exception in the client loop (repeats of it are not shown again):");
            e.printStackTrace();
        }
    }
}
