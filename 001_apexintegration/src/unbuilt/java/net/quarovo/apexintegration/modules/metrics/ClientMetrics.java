package net.quarovo.apexintegration.modules.metrics;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_313;
import net.minecraft.class_319;
import net.minecraft.class_4494;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.memory.MemoryChecker;
import net.quarovo.apexintegration.modules.menukit.core.Canvas;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.OptionsCategory;
import net.quarovo.apexintegration.modules.options.saving.Ignore;
import net.quarovo.apexintegration.packets.MetricsPacket;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Sends one snapshot of the player's machine and client settings when a session starts, then
 * only what changed, once a second. A failure stops sending for the session rather than
 * crashing the game.
 */
@Environment(EnvType.CLIENT)
public final class ClientMetrics {

    /** Errors the logger itself wrote. Bumped from our own log filter, reset per session. */
    private static final AtomicInteger LOGGED_ERRORS = new AtomicInteger();

    /** Polling cadence: one sample per second. */
    private static final int POLL_TICKS = 20;
    /** The display has to hold steady this long before it counts as the player's setting. */
    private static final int DISPLAY_SETTLE_TICKS = 100;
    /** How often the error counts are re-read while a session runs. */
    private static final int ERRORS_EVERY_TICKS = 1200;
    /** If the join snapshot can't be sent, this is how long resending lasts. */
    private static final int FIRST_TRIES_TICKS = 200;

    /**
     * Fields with these names are skipped when options are read, even though their type qualifies.
     */
    private static final Set<String> NOT_OPTIONS = Set.of("lastModpackVersion");

    /**
     * Limits applied in put: a key over 64 characters is dropped, a value over 256 is cut to 256,
     * and a batch stops taking keys at 256.
     */
    private static final int MAX_KEYS = 256;
    private static final int MAX_KEY_LENGTH = 64;
    private static final int MAX_VALUE_LENGTH = 256;

    /** Set on join; cleared on disconnect or when sending fails for good. */
    private static volatile boolean connected;
    /**
     * True only if the log filter was installed; otherwise errors_logged is never sent.
     */
    private static boolean countingLogged;

    /**
     * Ticks since join, counted only while connected. It drives polling, the retry window and the
     * error cadence.
     */
    private static int ticks;

    /** The join snapshot we still owe, while it's retrying. Null once it's sent. */
    private static Map<String, String> first;

    /** What the server has been sent, updated only on a confirmed send. */
    private static final Map<String, String> sent = new HashMap<>();

    /** The display as last seen and how long it's held. */
    private static Map<String, String> display = Map.of();
    /**
     * In ticks, advanced by POLL_TICKS once per unchanged poll.
     */
    private static int displayHeld;

    private ClientMetrics() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(ClientMetrics::tick);
        // This only stops sending; counters and sent values are cleared on the next join.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> connected = false);
        try {
            if (LogManager.getLogger(ServerIntegrationMod.getLogger().getName()) instanceof Logger logger) {
                logger.addFilter(new AbstractFilter() {
                    @Override
                    public Filter.Result filter(LogEvent event) {
                        // ERROR and FATAL both count. Returning NEUTRAL leaves what gets logged
                        // unchanged.
                        if (event.getLevel() != null && event.getLevel().isMoreSpecificThan(Level.ERROR)) {
                            LOGGED_ERRORS.incrementAndGet();
                        }
                        return Filter.Result.NEUTRAL;
                    }
                });
                countingLogged = true;
            }
        } catch (Throwable t) {
            // Not fatal: errors_logged is simply missing from the snapshot.
            ServerIntegrationMod.getLogger().warn("[GGPLAYS] metrics: can't count logged errors", t);
        }
    }

    /** A new session starts clean: counters back to zero, options re-read, snapshot re-sent. */
    public static void join() {
        class_310 client = class_310.method_1551();
        sent.clear();
        // Both error counters restart, so the counts sent are per session.
        MenuScreen.reportedErrors = 0;
        LOGGED_ERRORS.set(0);
        // Restarts the retry window and the once-a-minute error reads.
        ticks = 0;

        // The display read on join counts as settled right away.
        Map<String, String> shown = new HashMap<>();
        readDisplay(client, shown);
        display = shown;
        displayHeld = DISPLAY_SETTLE_TICKS;

        Map<String, String> snapshot = new HashMap<>(shown);

        // The machine doesn't change mid-session, so it is only read here.
        Runtime rt = Runtime.getRuntime();
        put(snapshot, "system_os", Stream.of("os.name", "os.version", "os.arch")
                .map(System::getProperty).filter(Objects::nonNull).collect(Collectors.joining(" ")));
        put(snapshot, "system_java", System.getProperty("java.version"));
        put(snapshot, "system_cores", String.valueOf(rt.availableProcessors()));
        long ram = MemoryChecker.getTotalMb();
        if (ram > 0) put(snapshot, "system_ram_total_mb", String.valueOf(ram));
        // The JVM reports Long.MAX_VALUE when the heap has no limit, so the key is left out then.
        if (rt.maxMemory() != Long.MAX_VALUE) {
            // For example, 4294967296 bytes / 1048576 = 4096 MB.
            put(snapshot, "system_ram_max_mb", String.valueOf(rt.maxMemory() / (1024 * 1024)));
        }

        try {
            put(snapshot, "gpu_vendor", class_4494.method_22088());
            put(snapshot, "gpu_renderer", class_4494.method_22090());
            put(snapshot, "gpu_version", class_4494.method_22091());
        } catch (Throwable t) {
            ServerIntegrationMod.getLogger().warn("[GGPLAYS] metrics: can't read the GPU", t);
        }
        readClient(client, snapshot);
        readErrors(snapshot);

        connected = true;
        // On failure the snapshot is kept, and tick retries it before sending any diff.
        first = send(snapshot) ? null : snapshot;
    }

    private static void tick(class_310 client) {
        if (!connected || ++ticks % POLL_TICKS != 0) return;
        try {
            if (first != null) {
                // The join snapshot is outstanding: keep retrying it, diff nothing.
                if (send(first)) first = null;
                else if (ticks >= FIRST_TRIES_TICKS) connected = false; // give up for this session
                return;
            }

            Map<String, String> delta = new HashMap<>();
            Map<String, String> shown = new HashMap<>();
            readDisplay(client, shown);
            // Any change restarts the settle time; the display is only reported once it has held.
            if (!shown.equals(display)) {
                display = shown;
                displayHeld = 0;
            } else if (displayHeld < DISPLAY_SETTLE_TICKS) {
                displayHeld += POLL_TICKS;
            }
            // Compared against sent, so a settled display that the server already has adds
            // nothing.
            if (displayHeld >= DISPLAY_SETTLE_TICKS) putChanged(display, delta);

            Map<String, String> snapshot = new HashMap<>();
            readClient(client, snapshot);
            // Every 1200 ticks, one minute. It is always a multiple of POLL_TICKS, so it lands on
            // a poll.
            if (ticks % ERRORS_EVERY_TICKS == 0) readErrors(snapshot);

            putChanged(snapshot, delta);
            // If the send fails, sent is unchanged and the same keys show up again in the next
            // delta.
            send(delta); // nothing changed: sends nothing
        } catch (Throwable t) {
            connected = false;
            ServerIntegrationMod.getLogger().warn("[GGPLAYS] metrics: stopped for this session", t);
        }
    }

    /** Sends one batch. Records it as what the server has on success. */
    private static boolean send(Map<String, String> values) {
        // An empty batch returns false without sending.
        if (values.isEmpty() || !new MetricsPacket(values).send()) return false;
        sent.putAll(values);
        return true;
    }

    private static void putChanged(Map<String, String> snapshot, Map<String, String> into) {
        snapshot.forEach((key, value) -> {
            // Only keys present now are compared. A key that disappears sends nothing.
            if (!value.equals(sent.get(key))) put(into, key, value);
        });
    }

    private static void put(Map<String, String> into, String key, String value) {
        // Null or blank values are dropped. Once 256 keys are in, even a key already present is
        // not replaced.
        if (value == null || value.isBlank() || key.length() > MAX_KEY_LENGTH || into.size() >= MAX_KEYS) return;
        into.put(key, value.length() > MAX_VALUE_LENGTH ? value.substring(0, MAX_VALUE_LENGTH) : value);
    }

    /* ---------- The player's display setup ---------- */

    private static void readDisplay(class_310 client, Map<String, String> into) {
        class_1041 window = client.method_22683();
        if (window == null) return;

        // The window size is skipped while either side is zero.
        if (window.method_4489() > 0 && window.method_4506() > 0) {
            put(into, "display_window", window.method_4489() + "x" + window.method_4506());
        }

        class_313 primary = window.method_20831();
        class_319 mode = primary == null ? null : primary.method_1617();
        if (mode != null) {
            put(into, "display_monitor", mode.method_1668() + "x" + mode.method_1669());
            put(into, "display_refresh", String.valueOf(mode.method_1671()));
        }

        put(into, "display_fullscreen", String.valueOf(window.method_4498()));
        if (client.field_1690 != null) {
            // 0 is the "auto" option; the factor actually in use is read below.
            int raw = client.field_1690.method_42474().method_41753();
            put(into, "display_gui_scale_option", raw == 0 ? "auto" : String.valueOf(raw));
        }
        double scaled = window.method_4495();
        // A whole factor is written without a decimal, for example 2.0 as "2" and 2.5 as "2.5".
        put(into, "display_gui_scale", scaled == Math.rint(scaled) ? String.valueOf((int) scaled) : String.valueOf(scaled));
        put(into, "display_scaled", window.method_4486() + "x" + window.method_4502());

        if (client.field_1690 != null && window.method_4489() > 0 && window.method_4506() > 0) {
            Canvas canvas = new Canvas();
            canvas.update(window.method_4489(), window.method_4506(),
                    client.field_1690.method_42474().method_41753(), scaled, null);
            put(into, "display_menu_scale", String.valueOf(canvas.scale()));
            put(into, "display_menu_shrunk", String.valueOf(canvas.scaledDown()));
            put(into, "display_menu_canvas", canvas.width() + "x" + canvas.height());
            put(into, "display_menu_size", canvas.menuWidth() + "x" + canvas.menuHeight());
        }
    }

    /* ---------- The player's own client options ---------- */

    private static void readClient(class_310 client, Map<String, String> into) {
        put(into, "client_language", client.method_1526().method_4669());

        // Every category, and every option in them, read straight off the live instances, so a
        // new category, a new option, or a changed default needs no change here.
        for (OptionsCategory category : UserOptions.getCategories()) {
            try {
                // A fresh instance supplies the defaults. A category without a no-arg constructor
                // throws here and is skipped whole.
                OptionsCategory defaults = category.getClass().getDeclaredConstructor().newInstance();
                for (Field field : category.getClass().getDeclaredFields()) {
                    Class<?> type = field.getType();
                    // Only single values are read; collections and other object fields are
                    // skipped.
                    boolean playerTunable = type.isPrimitive()
                            || type.isEnum()
                            || type == String.class
                            || type == Boolean.class
                            || type == Character.class
                            || Number.class.isAssignableFrom(type);
                    if (!playerTunable || Modifier.isStatic(field.getModifiers())
                            || field.isAnnotationPresent(Ignore.class)
                            || NOT_OPTIONS.contains(field.getName())) continue;
                    field.trySetAccessible();
                    Object value = field.get(category);
                    // Example: "showHud" becomes "option_showhud" and "foo.Bar" becomes
                    // "option_foo_bar". Names that differ only in case or punctuation share a key.
                    String key = "option_" + field.getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
                    // Options at their default are left out unless already sent, so a reset back
                    // to the default is still reported.
                    if (!Objects.equals(value, field.get(defaults)) || sent.containsKey(key)) put(into, key, String.valueOf(value));
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {}
        }
    }

    /* ---------- Errors ---------- */

    private static void readErrors(Map<String, String> into) {
        put(into, "errors_menu", String.valueOf(MenuScreen.reportedErrors));
        if (countingLogged) put(into, "errors_logged", String.valueOf(LOGGED_ERRORS.get()));
    }
}
