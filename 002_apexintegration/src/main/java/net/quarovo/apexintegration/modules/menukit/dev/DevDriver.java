/*
 * Polls a driver folder on every client tick and feeds queued text commands into the running
 * client, so GUI checks can be scripted and repeated. start registers tick on the end-of-tick
 * event; tick counts down a pending arcade result and a wait counter, loads commands.txt into the
 * static QUEUE when it is empty, and otherwise drains the queue through run until a wait command
 * sets a delay. run splits each line on whitespace and dispatches on its first word, reading the
 * current screen and, on a MenuScreen, its canvas for coordinate conversion. All state is static
 * and shared by every command, so each command sees what the earlier ones left behind.
 */
package net.quarovo.apexintegration.modules.menukit.dev;

import com.cobblemon.mod.common.pokemon.Species;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_32;
import net.minecraft.class_3675;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_490;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_7712;
import net.minecraft.class_7924;
import net.minecraft.class_8646;
import net.minecraft.class_9015;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.battlearcade.BattleArcadeClient;
import net.quarovo.apexintegration.modules.claims.map.MapClaims;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticScreen;
import net.quarovo.apexintegration.modules.gts.GtsClient;
import net.quarovo.apexintegration.modules.hud.HudEditorScreen;
import net.quarovo.apexintegration.modules.hud.HudLayout;
import net.quarovo.apexintegration.modules.menukit.core.Canvas;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.ClaimOptions;
import net.quarovo.apexintegration.modules.profile.ProfileClient;
import net.quarovo.apexintegration.modules.pwiki.PwikiDex;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.modules.store.StoreClient;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeOpenPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeResultPacket;

import org.lwjgl.glfw.GLFW;

/**
 * Runs a sequence of GUI commands from {@code commands.txt} in the driver folder, checked every
 * client tick — a headless, repeatable testing path that can save screenshots as PNGs.
 *
 * <p>Protocol: whenever the queue is empty and the file exists, its lines are queued and the file
 * is deleted. Once the queue drains, {@code done.txt} is written with a rising batch count; write
 * the file again and the next batch runs.
 *
 * <p>Blank lines and {@code #} lines are skipped. Pointer positions are screen-space pixels,
 * converted to GUI coordinates on menu screens.
 *
 * <ul>
 *   <li>{@code open GALLERY[:TAB]} / {@code store [SECTION] [PAGE]} / {@code crates [SECTION]} / {@code wardrobe [GROUP]} /
 *       {@code gts [TAB]} / {@code pwiki [SECTION] [SPECIES_ID]} / {@code profile [TAB] [PLAYER]} / {@code exotics [all|mine|PAGE] [ARG]} /
 *       {@code arcade [SLOT|result|close]} / {@code options} — open a screen</li>
 *   <li>{@code resize W H} — resize the game window (restores a maximized one first)</li>
 *   <li>{@code guiscale S} / {@code menusize S} / {@code look YAW PITCH} / {@code claimstyle STYLE} — live setting and player-view changes</li>
 *   <li>{@code key NAME [ctrl] [shift] [alt]} — keyboard key name, sent to the screen or pressed in-game</li>
 *   <li>{@code world} — creates or recreates {@code menukit-test}, a creative world</li>
 *   <li>{@code join ADDRESS} / {@code command TEXT} / {@code sidebar ROWS} — connect, run a command, or fill a test scoreboard</li>
 *   <li>{@code mouse X Y} / {@code mouse off} — rests the pointer; {@code click X Y [button]}; {@code drag X0 Y0 X1 Y1}</li>
 *   <li>{@code wheel X Y AMOUNT} — scroll at the given position</li>
 *   <li>{@code type TEXT} — type into the focused box; {@code tap ID [button]} — click a widget by id</li>
 *   <li>{@code wait TICKS} — pause before the next command (20 ticks a second)</li>
 *   <li>{@code shot NAME} — frame screenshot to {@code NAME.png} in the driver folder</li>
 *   <li>{@code hud [ELEMENT]} / {@code inventory} — open the HUD editor or inventory</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class DevDriver {

    // Each: id, name, two numeric space fields, detail line 1, line 2.
    private static final String[][] ARCADE_BOARD = {
        { "speed_up", "Speed Up", "0", "0", "Raise the affected Pokémon's", "Speed by two stages." },
        { "poison_foe", "Poison Foe", "1", "0", "Poison each active", "opposing Pokémon." },
        { "weather_shift", "Weather Shift", "2", "2", "Set the battlefield weather", "to a random condition." },
        { "level_down", "Level Down", "0", "1", "Lower all combat stats", "by one stage." },
        { "give_bp", "BP Boost", "3", "0", "Triple the next eligible", "Battle Point reward." },
        { "foe_berry", "Foe Berry", "1", "2", "The opposing lead receives", "a random Berry." },
        { "focus_sash", "Focus Sash", "0", "0", "Give a Focus Sash to your", "first healthy party member." },
        { "trick_room", "Trick Room", "2", "2", "Start Trick Room", "for the encounter." },
        { "choice_lock", "Choice Lock", "0", "1", "Lock each affected Pokémon", "into its first move used." },
        { "skip_battle", "Skip Battle", "3", "0", "Fully heal your party and", "advance past the Trainer." },
        { "sleep_freeze", "Sleep or Freeze", "0", "1", "Put one of your Pokémon", "to sleep or freeze it." },
        { "berry_harvest", "Berry Harvest", "0", "0", "Give a random Berry to your", "first healthy party member." },
    };

    /**
     * Commands still to run; tick refills it only once it is empty, so a new commands.txt waits
     * until the current batch has fully drained.
     */
    private static final ArrayDeque<String> QUEUE = new ArrayDeque<>();
    /**
     * Assigned in start before the tick handler is registered, so tick always resolves files
     * against it.
     */
    private static Path folder;
    /**
     * Ticks still to skip; tick decrements it and returns without running anything while it is
     * positive, so "wait 20" set during tick N lets commands resume at tick N+21.
     */
    private static int wait;
    /**
     * True from the tick that loads a batch until the first tick that finds the queue empty, which
     * writes done.txt once for that batch.
     */
    private static boolean running;
    /**
     * Pre-incremented before writing, so the first finished batch writes 1, the second 2.
     */
    private static int batches;
    /**
     * The result prepared by the last arcade command; delivered when arcadeTicks reaches zero or
     * straight away by "arcade result".
     */
    private static BattleArcadeResultPacket arcadeResult;
    private static int arcadeTicks;

    private DevDriver() {}

    /**
     * Outside a development environment this only logs and returns, leaving folder null and no
     * tick handler registered, so the driver stays inert.
     */
    public static void start(Path driverFolder) {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()) {
            ServerIntegrationMod.getLogger().warn(
                    "[BLUEHARBOR] menukit driver: -Dmenukit.driver ignored, it only runs in a runClient launch");
            return;
        }
        folder = driverFolder;
        ClientTickEvents.END_CLIENT_TICK.register(DevDriver::tick);
    }

    private static void tick(class_310 client) {
        // Checked before the wait test so a pending arcade result still arrives while a wait
        // command is pausing the queue; the decrement only happens while positive, so the result
        // is delivered once.
        if (arcadeTicks > 0 && --arcadeTicks == 0) {
            BattleArcadeClient.handleResult(arcadeResult);
        }
        if (wait > 0) {
            wait--;
            return;
        }
        try {
            // An empty queue first closes the previous batch, then looks for a new file; a freshly
            // loaded batch only starts running on the next tick because of the return below.
            if (QUEUE.isEmpty()) {
                if (running) {
                    running = false;
                    // A trailing wait in a batch delays this write, since the queue only counts as
                    // empty after the wait has been skipped through.
                    Files.writeString(folder.resolve("done.txt"), Integer.toString(++batches));
                }
                Path file = folder.resolve("commands.txt");
                if (!Files.isRegularFile(file)) {
                    return;
                }
                // The blank and # tests run on the raw line; queued lines are stripped of
                // surrounding whitespace.
                for (String line : Files.readAllLines(file)) {
                    if (!line.isBlank() && !line.startsWith("#")) {
                        QUEUE.add(line.strip());
                    }
                }
                // Deleting after reading keeps the same batch from being loaded twice; writing the
                // file again starts the next batch.
                Files.delete(file);
                running = true;
                return;
            }
            // Runs commands back to back within one tick until the queue empties or a wait command
            // sets wait; for "click 5 5", "wait 3", "shot a", the click runs, the loop stops, and
            // the shot runs three skipped ticks later.
            while (!QUEUE.isEmpty() && wait == 0) {
                run(client, QUEUE.poll());
            }
        } catch (IOException | RuntimeException e) {
            // A missing argument, a bad number or a failed file operation lands here and ends this
            // tick's run; the failing line has already been polled, so the queue moves on next
            // tick.
            ServerIntegrationMod.getLogger().error("[BLUEHARBOR] menukit driver", e);
        }
    }

    /**
     * Arguments are read by fixed position, so a command given too few words throws and is logged
     * by tick; the IOException comes from the shot and world commands.
     */
    private static void run(class_310 client, String line) throws IOException {
        String[] parts = line.split("\\s+");
        class_437 screen = client.field_1755;
        // Only menu screens supply a canvas; pointer commands convert screen-space pixels through
        // it, and pass them unchanged on any other screen.
        Canvas canvas = screen instanceof MenuScreen menu ? menu.canvas() : null;
        switch (parts[0]) {
            case "open" -> {
                // "open GALLERY:TAB" splits on the colon; with no colon the tab is passed as null.
                String[] target = parts[1].split(":");
                client.method_1507(GalleryScreen.open(target[0], target.length > 1 ? target[1] : null));
            }
            case "mouse" -> {
                // "mouse off" clears the fake pointer; otherwise the two numbers are stored as a
                // screen-space position.
                DevMode.fakeMouse = parts[1].equals("off") ? null :
                        new double[] { Double.parseDouble(parts[1]), Double.parseDouble(parts[2]) };
                // Off a menu screen the position is also written by reflection into xpos and ypos
                // on client.field_1729, multiplied by the window scale, so "mouse 100 50" at scale
                // 2 writes 200 and 100; a reflection failure only logs a warning.
                if (canvas == null && DevMode.fakeMouse != null) {
                    double scale = client.method_22683().method_4495();
                    try {
                        Field xpos = ((Object) client.field_1729).getClass().getDeclaredField("xpos");
                        Field ypos = ((Object) client.field_1729).getClass().getDeclaredField("ypos");
                        xpos.setAccessible(true);
                        ypos.setAccessible(true);
                        xpos.setDouble(client.field_1729, DevMode.fakeMouse[0] * scale);
                        ypos.setDouble(client.field_1729, DevMode.fakeMouse[1] * scale);
                    } catch (ReflectiveOperationException e) {
                        ServerIntegrationMod.getLogger()
                                .warn("[BLUEHARBOR] menukit driver: could not set the pointer", e);
                    }
                }
            }
            // Setting wait also ends the draining loop in tick, so nothing after this command runs
            // in the same tick.
            case "wait" -> wait = Integer.parseInt(parts[1]);
            case "resize" -> {
                // Restoring first lets the new size take effect on a maximized window.
                GLFW.glfwRestoreWindow(client.method_22683().method_4490());
                GLFW.glfwSetWindowSize(client.method_22683().method_4490(),
                        Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            }
            case "type" -> {
                if (screen != null) {
                    // Everything after "type " is sent one character at a time with no modifiers,
                    // so inner spaces survive: "type a b" sends three characters.
                    line.substring(5).chars().forEach(c -> screen.method_25400((char) c, 0));
                }
            }
            case "key" -> {
                // ORs the bits the code assigns, shift 1, ctrl 2 and alt 4, so "key a ctrl shift"
                // gives 3; unknown words add nothing.
                int modifiers = 0;
                for (int i = 2; i < parts.length; i++) {
                    modifiers |= parts[i].equals("ctrl") ? 2 : parts[i].equals("shift") ? 1
                            : parts[i].equals("alt") ? 4 : 0;
                }
                // The key name is prefixed with "key.keyboard.", so "key escape" looks up
                // "key.keyboard.escape"; the modifiers only reach the screen branch, the other
                // branch passes the bare key.
                class_3675.class_306 key = class_3675.method_15981("key.keyboard." + parts[1]);
                if (screen != null) {
                    screen.method_25404(key.method_1444(), 0, modifiers);
                } else {
                    class_304.method_1420(key);
                }
            }
            case "click", "wheel" -> {
                // Pointer commands need a screen; without one the command is dropped.
                if (screen == null) {
                    return;
                }
                double x = Double.parseDouble(parts[1]);
                double y = Double.parseDouble(parts[2]);
                // The fake pointer stays at the clicked spot after the command, so later frames
                // render with it there.
                DevMode.fakeMouse = new double[] { x, y };
                double gx = canvas == null ? x : canvas.toGuiX(x);
                double gy = canvas == null ? y : canvas.toGuiY(y);
                if (parts[0].equals("wheel")) {
                    // The amount goes in the fourth argument with 0 in the third.
                    screen.method_25401(gx, gy, 0, Double.parseDouble(parts[3]));
                } else {
                    // Press and release are sent back to back at the same point within one tick,
                    // with button 0 unless a fourth word gives another.
                    int button = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
                    screen.method_25402(gx, gy, button);
                    screen.method_25406(gx, gy, button);
                }
            }
            case "join" -> {
                // The address is used as both name and address of a new server entry; the parent
                // screen is the current one, or a new class_442 when none is open.
                class_642 server = new class_642(
                        parts[1], parts[1], class_642.class_8678.field_45611);
                server.method_2995(class_642.class_643.field_3768);
                class_412.method_36877(screen != null ? screen : new class_442(),
                        client, class_639.method_2950(parts[1]), server, false, null);
            }
            case "sidebar" -> {
                // Any earlier driver objective is removed first, so repeating the command replaces
                // the board, and a row count of zero or less leaves it removed.
                if (client.field_1687 == null) return;
                class_269 scoreboard = client.field_1687.method_8428();
                String name = "menukit_driver";
                class_266 old = scoreboard.method_1170(name);
                if (old != null) scoreboard.method_1194(old);
                int rows = Integer.parseInt(parts[1]);
                if (rows <= 0) return;
                class_266 objective = scoreboard.method_1168(name, class_274.field_1468,
                        class_2561.method_43470("Driver Board"),
                        class_274.class_275.field_1472, false, null);
                scoreboard.method_1158(class_8646.field_45157, objective);
                // Row r scores base + rows - r, so with rows 3 and base 10 the rows score 12, 11
                // and 10, falling from the first row.
                int base = ThreadLocalRandom.current().nextInt(100);
                for (int row = 1; row <= rows; row++) {
                    scoreboard.method_1180(class_9015.method_55422("Driver Row " + row), objective)
                            .method_55410(base + rows - row);
                }
            }
            case "command" -> {
                if (client.field_1724 != null) {
                    // Everything after "command " is sent, stripped, through the player's
                    // field_3944; nothing happens while client.field_1724 is null.
                    client.field_1724.field_3944.method_45730(line.substring("command ".length()).strip());
                }
            }
            case "inventory" -> {
                if (client.field_1724 != null) {
                    client.method_1507(new class_490(client.field_1724));
                }
            }
            case "hud" -> {
                // The optional word names the element handed to the editor through
                // HudLayout.element; nothing opens while client.field_1687 is null.
                if (client.field_1687 != null) {
                    client.method_1507(new HudEditorScreen(
                            parts.length > 1 ? HudLayout.element(parts[1]) : null, null));
                }
            }
            case "guiscale" -> {
                // The new value is written to the option first, then client.method_15993 runs so
                // the change applies.
                client.field_1690.method_42474().method_41748(Integer.parseInt(parts[1]));
                client.method_15993();
            }
            case "menusize" -> UserOptions.getClientMenus().setMenuSize(Integer.parseInt(parts[1]));
            case "options" -> client.method_1507(UserOptions.getScreen(client.field_1755));
            case "look" -> {
                if (client.field_1724 == null) return;
                // Yaw comes from the first argument and pitch from the second; skipped while
                // client.field_1724 is null.
                client.field_1724.method_36456(Float.parseFloat(parts[1]));
                client.field_1724.method_36457(Float.parseFloat(parts[2]));
            }
            case "claimstyle" -> {
                // The style name is upper-cased before valueOf, so "grid" and "GRID" both match;
                // an unknown name throws and is logged by tick, and refilter only runs on success.
                UserOptions.getClaims().setMapStyle(
                        ClaimOptions.MapStyle.valueOf(parts[1].toUpperCase(Locale.ROOT)));
                MapClaims.refilter();
            }
            case "wardrobe" -> WardrobeClient.open(parts.length > 1 ? parts[1] : null);
            // The tab is upper-cased, defaulting to "LAST"; the two trailing arguments are always
            // empty.
            case "gts" -> GtsClient.open(parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT) : "LAST", "", "");
            case "store" -> StoreClient.open("STORE", parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
            case "crates" -> StoreClient.open("CRATES", "", parts.length > 1 ? parts[1] : "");
            case "pwiki" -> {
                // A species id without a namespace gets "cobblemon:", so "pwiki moves pikachu"
                // looks up "cobblemon:pikachu"; with no id the last viewed species is used, and a
                // null species or the "browse" section opens the browse screen instead.
                Species pokemon = parts.length > 2
                        ? PwikiDex.byId(parts[2].contains(":") ? parts[2] : "cobblemon:" + parts[2])
                        : PwikiScreen.lastViewed();
                String section = parts.length > 1 ? parts[1] : "overview";
                client.method_1507(pokemon == null || section.equals("browse")
                        ? PwikiScreen.browse(false) : PwikiScreen.species(pokemon, "", section));
            }
            case "profile" -> {
                // With a player name, "profile NAME" is sent the same way as the command case;
                // otherwise the profile opens locally on the given tab, "overview" by default.
                if (parts.length > 2 && client.field_1724 != null) {
                    client.field_1724.field_3944.method_45730("profile " + parts[2]);
                } else {
                    ProfileClient.open(parts.length > 1 ? parts[1] : "overview");
                }
            }
            case "exotics" -> {
                String page = parts.length > 1 ? parts[1] : "all";
                String arg = parts.length > 2 ? parts[2] : "";
                if (page.equals("all")) {
                    client.method_1507(ExoticScreen.allSkins(null));
                } else if (page.equals("mine")) {
                    client.method_1507(ExoticScreen.myPokemon(arg.isEmpty() ? 0 : Integer.parseInt(arg)));
                } else {
                    // Any other page word opens a focused view; a non-empty argument without a
                    // colon gets the "cobblemon:" prefix.
                    client.method_1507(ExoticScreen.focused(new ExoticScreen.Focus(
                            page, "", arg.isEmpty() || arg.contains(":") ? arg : "cobblemon:" + arg, "", false
                    ), null));
                }
            }
            case "arcade" -> {
                String arg = parts.length > 1 ? parts[1] : "";
                // Both words cancel the timed delivery; "result" re-delivers the last prepared
                // result when there is one.
                if (arg.equals("result") || arg.equals("close")) {
                    arcadeTicks = 0;
                    if (arg.equals("close")) BattleArcadeClient.handleClose();
                    else if (arcadeResult != null) BattleArcadeClient.handleResult(arcadeResult);
                    return;
                }
                // floorMod wraps any index onto the twelve rows, so "arcade -1" picks 11 and
                // "arcade 14" picks 2; no argument picks one at random.
                int pocket = arg.isEmpty() ? ThreadLocalRandom.current().nextInt(ARCADE_BOARD.length)
                        : Math.floorMod(Integer.parseInt(arg), ARCADE_BOARD.length);
                List<BattleArcadeOpenPacket.Space> spaces = new ArrayList<>();
                // Columns 0 to 3 become each space; the two detail lines only appear in the
                // result.
                for (String[] event : ARCADE_BOARD) {
                    spaces.add(new BattleArcadeOpenPacket.Space(event[0],
                            class_2561.method_43470(event[1]),
                            Integer.parseInt(event[2]), Integer.parseInt(event[3])));
                }
                BattleArcadeOpenPacket open = new BattleArcadeOpenPacket(2, 3, 9, 1, 95, pocket,
                        false, spaces);
                String[] winner = ARCADE_BOARD[pocket];
                // Building the result from the same row as the pocket keeps the announced winner
                // matching the landing space.
                arcadeResult = new BattleArcadeResultPacket(pocket,
                        class_2561.method_43470(winner[1]),
                        List.of(class_2561.method_43470(winner[4]),
                                class_2561.method_43470(winner[5])));
                // Set from the open packet's spin duration so tick delivers the result as the spin
                // ends.
                arcadeTicks = open.spinDurationTicks();
                BattleArcadeClient.handleOpen(open);
            }
            case "drag" -> {
                if (screen == null) return;
                double fromX = Double.parseDouble(parts[1]), fromY = Double.parseDouble(parts[2]);
                double toX = Double.parseDouble(parts[3]), toY = Double.parseDouble(parts[4]);
                // Press at the start, one drag event carrying the whole delta, then release at the
                // end, all with button 0; from 10,10 to 50,30 without a canvas the delta is 40,20.
                DevMode.fakeMouse = new double[] { toX, toY };
                fromX = canvas == null ? fromX : canvas.toGuiX(fromX);
                fromY = canvas == null ? fromY : canvas.toGuiY(fromY);
                toX = canvas == null ? toX : canvas.toGuiX(toX);
                toY = canvas == null ? toY : canvas.toGuiY(toY);
                screen.method_25402(fromX, fromY, 0);
                screen.method_25403(toX, toY, 0, toX - fromX, toY - fromY);
                screen.method_25406(toX, toY, 0);
            }
            case "world" -> {
                String name = "menukit-test";
                // When client.method_1586() reports the name present, its access is opened and
                // method_27015 called inside try-with-resources, which closes the access before
                // the world is created again.
                if (client.method_1586().method_230(name)) {
                    try (class_32.class_5143 access = client.method_1586().method_27002(name)) {
                        access.method_27015();
                    }
                }
                class_1940 settings = new class_1940(name, class_1934.field_9220,
                        false, class_1267.field_5801, true, new class_1928(),
                        class_7712.field_40260);
                client.method_41735().method_41895(name, settings, new class_5285(0, false, false),
                        registries -> registries.method_46762(class_7924.field_41250)
                                .method_46747(class_5317.field_25054).comp_349().method_45546(), screen);
            }
            case "tap" -> {
                // Only menu screens with a built UI are searched; the first widget whose id
                // matches is clicked at its centre, with integer halving, so x 40 and width 21
                // give 50.
                if (!(screen instanceof MenuScreen menu) || menu.ui() == null) {
                    return;
                }
                for (Widget widget : menu.ui().findAll(Widget.class)) {
                    if (parts[1].equals(widget.id)) {
                        run(client, "click " + (widget.x + widget.w / 2) + " "
                                + (widget.y + widget.h / 2) + (parts.length > 2 ? " " + parts[2] : ""));
                        return;
                    }
                }
                // Reached only when no widget matched; nothing is clicked.
                ServerIntegrationMod.getLogger().warn(
                        "[BLUEHARBOR] menukit driver: no widget with id '" + parts[1] + "'");
            }
            case "shot" -> {
                // The frame image is written as NAME.png in the driver folder and closed by
                // try-with-resources.
                try (class_1011 image = class_318.method_1663(client.method_1522())) {
                    image.method_4314(folder.resolve(parts[1] + ".png"));
                }
            }
            // Unrecognised first words only log a warning, and the batch continues with the next
            // line.
            default -> ServerIntegrationMod.getLogger().warn(
                    "[BLUEHARBOR] menukit driver: unknown command '" + line + "'");
        }
    }
}
