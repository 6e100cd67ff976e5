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
import net.quarovo.apexintegration.packets.metrics.MetricsPacket;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Anonymous system details, display settings, changed options and error counts,
 * reported to the server while connected.
 *
 * <p>Everything is sent once on joining; after that only values that changed
 * since they were last delivered go out.
 */
@Environment(EnvType.CLIENT)
public final class ClientMetrics {
    // Errors logged by this mod's logger during the session.
    private static final AtomicInteger LOGGED_ERRORS = new AtomicInteger();
    private static final int POLL_TICKS = 20;       // one second
    // How long display readings must stay unchanged before they are sent (five seconds).
    private static final int DISPLAY_SETTLE_TICKS = 100;
    // Error counts are reported once a minute.
    private static final int ERRORS_EVERY_TICKS = 1200;
    // How long the first report keeps being retried before giving up.
    private static final int FIRST_TRIES_TICKS = 200; // ten seconds

    /** Fields of option categories that are not user options. */
    private static final Set<String> NOT_OPTIONS = Set.of("lastModpackVersion");

    // Bounds on the size of one report.
    private static final int MAX_KEYS = 256;
    private static final int MAX_KEY_LENGTH = 64;
    private static final int MAX_VALUE_LENGTH = 256;

    /** Whether reports are being sent for the current session. */
    private static volatile boolean connected;
    /**
     * Set only once the error filter is installed; errors_logged is never reported otherwise.
     */
    private static boolean countingLogged;
    private static int ticks;
    // The first report of the session while it has not been delivered; null once it has.
    private static Map<String, String> first;
    // The last delivered value of each key.
    private static final Map<String, String> sent = new HashMap<>();
    private static Map<String, String> display = Map.of();
    /**
     * Ticks the current display reading has stayed unchanged, capped at DISPLAY_SETTLE_TICKS.
     */
    private static int displayHeld;

    private ClientMetrics() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(ClientMetrics::tick);
        // Reports stop on disconnect and start again only through join.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> connected = false);

        // Counts errors logged by the mod's own logger; only possible when the
        // logging backend is log4j core.
        try {
            String name = ServerIntegrationMod.getLogger().getName();
            // Only a log4j core logger accepts filters; otherwise counting stays off.
            if (LogManager.getLogger(name) instanceof Logger logger) {
                logger.get().addFilter(new AbstractFilter() {
                    @Override
                    public Result filter(LogEvent event) {
                        // The filter sits on the logger's configuration, which other loggers can
                        // share, so events are matched by name. ERROR and FATAL both count.
                        if (name.equals(event.getLoggerName())
                                && event.getLevel() != null
                                && event.getLevel().isMoreSpecificThan(Level.ERROR)) {
                            LOGGED_ERRORS.incrementAndGet();
                        }
                        // NEUTRAL leaves logging itself unchanged; the filter only counts.
                        return Result.NEUTRAL;
                    }
                });
                countingLogged = true;
            }
        } catch (Throwable t) {
            ServerIntegrationMod.getLogger().warn("[GGPLAYS] metrics: can't count logged errors", t);
        }
    }

    /** Clears what the last session counted, so a session reads alone. */
    public static void join() {
        class_310 client = class_310.method_1551();

        sent.clear();
        MenuScreen.reportedErrors = 0;
        LOGGED_ERRORS.set(0);
        ticks = 0;
        // Seeded settled, so the first of these goes out whole.
        Map<String, String> read = new HashMap<>();
        readDisplay(client, read);
        display = read;
        displayHeld = DISPLAY_SETTLE_TICKS;

        // Starts from the display reading so the first report carries it and marks it delivered.
        Map<String, String> values = new HashMap<>(read);
        Runtime runtime = Runtime.getRuntime();
        put(values, "system_os",
            Stream.of("os.name", "os.version", "os.arch")
                .map(System::getProperty).filter(Objects::nonNull).collect(Collectors.joining(" ")));
        put(values, "system_java", System.getProperty("java.version"));
        put(values, "system_cores", String.valueOf(runtime.availableProcessors()));
        long totalMb = MemoryChecker.getTotalMb();
        // A non-positive total is treated as unknown and left out.
        if (totalMb > 0) put(values, "system_ram_total_mb", String.valueOf(totalMb));
        // What the JVM will take at most, not what this machine holds.
        if (runtime.maxMemory() != Long.MAX_VALUE) {
            // E.g. 4294967296 bytes gives 4096. Long.MAX_VALUE means no limit and is left out.
            put(values, "system_ram_max_mb", String.valueOf(runtime.maxMemory() / (1024 * 1024)));
        }

        // The GPU's vendor, renderer and driver version strings.
        try {
            put(values, "gpu_vendor", class_4494.method_22088());
            put(values, "gpu_renderer", class_4494.method_22090());
            put(values, "gpu_version", class_4494.method_22091());
        } catch (Throwable t) {
            ServerIntegrationMod.getLogger().warn("[GGPLAYS] metrics: can't read the GPU", t);
        }

        readClient(client, values);
        readErrors(values);

        // If this first send fails, tick keeps retrying it for a while.
        connected = true;
        first = send(values) ? null : values;
    }

    private static void tick(class_310 client) {
        if (!connected) return;
        // ticks counts every tick since join; work is done only on ticks 20, 40, 60 and so on.
        if (++ticks % POLL_TICKS != 0) return;

        try {
            if (first != null) {
                // Retries happen at ticks 20 to 200, ten after the one in join; a failure at 200
                // ends this session's reports.
                if (send(first)) first = null;
                else if (ticks >= FIRST_TRIES_TICKS) {
                    // The first report never got through; stop for this session.
                    connected = false;
                }
                // Nothing else is sent until the first report is delivered.
                return;
            }

            // Only what differs from what was last delivered.
            Map<String, String> changed = new HashMap<>();

            Map<String, String> read = new HashMap<>();
            readDisplay(client, read);
            if (!read.equals(display)) {
                display = read;
                // A change restarts the wait. E.g. after a change, the reading is sent on the
                // fifth unchanged poll, when displayHeld reaches 100.
                displayHeld = 0;
            } else if (displayHeld < DISPLAY_SETTLE_TICKS) {
                displayHeld += POLL_TICKS;
            }
            // Display readings are sent only once they have stopped changing.
            if (displayHeld >= DISPLAY_SETTLE_TICKS) putChanged(display, changed);

            Map<String, String> current = new HashMap<>();
            readClient(client, current);
            // ticks is a multiple of 20 here, so this matches every 60th poll. Unchanged counts
            // are filtered out below.
            if (ticks % ERRORS_EVERY_TICKS == 0) readErrors(current);
            putChanged(current, changed);

            // A failed send records nothing, so the same values still count as changed on the next
            // poll.
            send(changed);
        } catch (Throwable t) {
            // A counting path must neither take the game down nor recur.
            connected = false;
            ServerIntegrationMod.getLogger().warn("[GGPLAYS] metrics: stopped for this session", t);
        }
    }

    /**
     * Sends the values in one packet and remembers them as delivered.
     *
     * @return Whether anything was sent.
     */
    private static boolean send(Map<String, String> values) {
        // An empty map counts as not sent.
        if (values.isEmpty()) return false;
        if (!new MetricsPacket(values).send()) return false;
        // Recorded only after the packet went out; putChanged compares against this.
        sent.putAll(values);
        return true;
    }

    private static void putChanged(Map<String, String> values, Map<String, String> into) {
        values.forEach((key, value) -> {
            // A key never delivered has no entry, so it is always included.
            if (!value.equals(sent.get(key))) put(into, key, value);
        });
    }

    private static void put(Map<String, String> into, String key, String value) {
        // Null and blank values are skipped, never sent as empty. Keys over 64 characters, and any
        // key once 256 are held, are dropped silently.
        if (value == null || value.isBlank()) return;
        if (key.length() > MAX_KEY_LENGTH || into.size() >= MAX_KEYS) return;
        // Long values are cut rather than dropped.
        into.put(key, value.length() > MAX_VALUE_LENGTH ? value.substring(0, MAX_VALUE_LENGTH) : value);
    }

    /** The screen and its scaling, far enough to reason about the menu. */
    private static void readDisplay(class_310 client, Map<String, String> into) {
        class_1041 window = client.method_22683();
        if (window == null) return;

        // A zero width or height leaves out the window size, and also the menu figures below.
        if (window.method_4489() > 0 && window.method_4506() > 0) {
            put(into, "display_window", window.method_4489() + "x" + window.method_4506());
        }
        // The monitor's video mode, only while one is known.
        class_313 monitor = window.method_20831();
        class_319 mode = monitor == null ? null : monitor.method_1617();
        if (mode != null) {
            put(into, "display_monitor", mode.method_1668() + "x" + mode.method_1669());
            put(into, "display_refresh", String.valueOf(mode.method_1671()));
        }
        put(into, "display_fullscreen", String.valueOf(window.method_4498()));

        // The GUI scale as chosen in the options, 0 meaning automatic.
        if (client.field_1690 != null) {
            int option = client.field_1690.method_42474().method_41753();
            put(into, "display_gui_scale_option", option == 0 ? "auto" : String.valueOf(option));
        }
        double scale = window.method_4495();
        // Whole scales are written without ".0": 2.0 gives "2", 1.5 gives "1.5".
        put(into, "display_gui_scale", scale == Math.rint(scale) ? String.valueOf((int) scale) : String.valueOf(scale));
        put(into, "display_scaled", window.method_4486() + "x" + window.method_4502());

        // Figured by the menu's own Canvas rather than a second copy of the
        // formula, so this cannot disagree with what the screen was built from.
        if (client.field_1690 != null && window.method_4489() > 0 && window.method_4506() > 0) {
            Canvas canvas = new Canvas();
            canvas.update(window.method_4489(), window.method_4506(),
                client.field_1690.method_42474().method_41753(), scale, UserOptions.getClientMenus().menuSize(), null);
            put(into, "display_menu_scale", String.valueOf(canvas.scale()));
            put(into, "display_menu_shrunk", String.valueOf(canvas.scaledDown()));
            put(into, "display_menu_canvas", canvas.width() + "x" + canvas.height());
            put(into, "display_menu_size", canvas.menuWidth() + "x" + canvas.menuHeight());
        }
    }

    /** The language and every option not at its default. */
    private static void readClient(class_310 client, Map<String, String> into) {
        put(into, "client_language", client.method_1526().method_4669());

        // Options are compared with a freshly constructed category holding the defaults.
        for (OptionsCategory category : UserOptions.getCategories()) {
            try {
                // Needs a no-argument constructor; a reflection or runtime failure skips the rest
                // of the category, keeping keys already put.
                OptionsCategory defaults = category.getClass().getDeclaredConstructor().newInstance();
                for (Field field : category.getClass().getDeclaredFields()) {
                    Class<?> type = field.getType();
                    // Only plain values: primitives, their boxes, strings and enums.
                    boolean simple = type.isPrimitive() || type.isEnum()
                        || type == String.class || type == Boolean.class
                        || type == Character.class || Number.class.isAssignableFrom(type);
                    if (!simple) continue;
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    if (field.isAnnotationPresent(Ignore.class)) continue;
                    if (NOT_OPTIONS.contains(field.getName())) continue;
                    field.trySetAccessible();
                    Object value = field.get(category);
                    String key = "option_" + field.getName()
                        .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
                    // Also sent when it was reported before, so a return to the
                    // default is reported too.
                    if (!Objects.equals(value, field.get(defaults)) || sent.containsKey(key)) {
                        put(into, key, String.valueOf(value));
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // If the record's shape changes, report less rather than the game failing.
            }
        }
    }

    /** The error counts; read on joining and then once a minute. */
    private static void readErrors(Map<String, String> into) {
        put(into, "errors_menu", String.valueOf(MenuScreen.reportedErrors));
        if (countingLogged) put(into, "errors_logged", String.valueOf(LOGGED_ERRORS.get()));
    }
}
