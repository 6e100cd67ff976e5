package net.quarovo.apexintegration.modules.menukit.dev;

import com.cobblemon.mod.common.pokemon.Species;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1011;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_2561;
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
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.battlearcade.BattleArcadeClient;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticScreen;
import net.quarovo.apexintegration.modules.menukit.core.Canvas;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.profile.ProfileClient;
import net.quarovo.apexintegration.modules.pwiki.PwikiDex;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeOpenPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeResultPacket;

import org.lwjgl.glfw.GLFW;

/** Headless UI driver: watches {@code commands.txt} in the driver folder, runs each line against the live UI, and writes
 *  screenshots into the same folder.
 *
 *  <p>Script: one command per line; blank lines and {@code #} comments are skipped. Coordinates are PIXELS of the <b>current
 *  window</b>.</p>
 *
 *  <ul>
 *    <li>{@code open <id>[:<view>]} - open a gallery screen ({@link GalleryScreen})</li>
 *    <li>{@code click <x> <y> [button]} / {@code wheel <x> <y> <delta>}</li>
 *    <li>{@code drag <x1> <y1> <x2> <y2>} - press at the first, drag, release at the second</li>
 *    <li>{@code mouse <x> <y>} / {@code mouse off} - park the cursor at a pixel</li>
 *    <li>{@code wait <ticks>} - pause the script</li>
 *    <li>{@code type <text>} - type characters</li>
 *    <li>{@code key <name> [ctrl] [shift] [alt]} - press a key, e.g. {@code key escape}</li>
 *    <li>{@code resize <w> <h>} - restore to windowed and set the client size in pixels</li>
 *    <li>{@code world} - recreate the {@code menukit-test} singleplayer world and load it</li>
 *    <li>{@code join <address>} - connect to a multiplayer server</li>
 *    <li>{@code command <text>} - send a chat command in-game, e.g. {@code command givecoins 5000}</li>
 *    <li>{@code inventory} - open the survival inventory</li>
 *    <li>{@code wardrobe [arg]} - open the wardrobe page</li>
 *    <li>{@code profile [page]} / {@code profile <page> <player>} - open the profile menu directly on a page, or with a
 *        player send {@code /profile <player>} to the connected server</li>
 *    <li>{@code arcade [pocket|result|close]} - open, settle, or close the Battle Arcade screen; the pocket
 *        is randomly selected unless provided, and {@code result} presents the reward already decided by the open</li>
 *    <li>{@code pwiki [section|browse] [species]} - open the species wiki on a section for an explicit species
 *        id/short name; with no species it reopens the last viewed species, and {@code browse} opens the dex</li>
 *    <li>{@code exotics [page] [species]} - open the Exotics screen: {@code all}, {@code mine [party slot]}, or any other
 *        page focused on a species</li>
 *    <li>{@code shot <name>} - screenshot to {@code <name>.png}</li>
 *  </ul>
 *
 *  <p>{@code commands.txt} is taken (then deleted); {@code done.txt} carries the batch number at batch end.</p> */
@Environment(EnvType.CLIENT)
public final class DevDriver {

    // -- Arcade fixture ------------------------------------------------------------------------
    // The fixed board the `arcade` command opens: id, name, two numeric fields, and two description lines.

    private static final String[][] ARCADE_BOARD = {
        {"speed_up",        "Speed Up",          "0","0","Raise the affected Pokémon's","Speed by two stages."},
        {"poison_foe",      "Poison Foe",        "1","0","Poison each active","opposing Pokémon."},
        {"weather_shift",   "Weather Shift",     "2","2","Set the battlefield weather","to a random condition."},
        {"level_down",      "Level Down",        "0","1","Lower all combat stats","by one stage."},
        {"give_bp",         "BP Boost",          "3","0","Triple the next eligible","Battle Point reward."},
        {"foe_berry",       "Foe Berry",         "1","2","The opposing lead receives","a random Berry."},
        {"focus_sash",      "Focus Sash",        "0","0","Give a Focus Sash to your","first healthy party member."},
        {"trick_room",      "Trick Room",        "2","2","Start Trick Room","for the encounter."},
        {"choice_lock",     "Choice Lock",       "0","1","Lock each affected Pokémon","into its first move used."},
        {"skip_battle",     "Skip Battle",       "3","0","Fully heal your party and","advance past the Trainer."},
        {"sleep_freeze",    "Sleep or Freeze",   "0","1","Put one of your Pokémon","to sleep or freeze it."},
        {"berry_harvest",   "Berry Harvest",     "0","0","Give a random Berry to your","first healthy party member."}
    };

    /**
     * All of this state is read and written from tick and run.
     */
    private static final ArrayDeque<String> QUEUE = new ArrayDeque<>();
    private static Path folder;
    private static int wait;
    private static boolean running;
    /**
     * Counts finished batches; the first batch writes 1 to done.txt.
     */
    private static int batches;

    // The result of an `arcade` open is delivered once the spin's duration has elapsed.
    private static BattleArcadeResultPacket arcadeResult;
    /**
     * Ticks left until arcadeResult is delivered; 0 means nothing is pending.
     */
    private static int arcadeTicks;

    private DevDriver() {}

    public static void start(Path dir) {
        folder = dir;
        ClientTickEvents.END_CLIENT_TICK.register(DevDriver::tick);
    }

    private static void tick(class_310 mc) {
        // Counted before the wait check, so a pending arcade result still arrives while the script
        // is paused. A duration of 0 never fires here; only `arcade result` delivers it then.
        if (arcadeTicks > 0 && --arcadeTicks == 0)
            BattleArcadeClient.handleResult(arcadeResult);
        // A wait skips the whole tick, including looking for a new commands.txt.
        if (wait > 0) { wait--; return; }
        try {
            if (QUEUE.isEmpty()) {
                // Reached on the first idle tick after a batch, so a trailing wait delays done.txt
                // until it runs out. A file with only blanks and comments still counts as a batch.
                if (running) {
                    running = false;
                    // The number of finished batches, so a watcher can tell when a batch is done.
                    Files.writeString(folder.resolve("done.txt"), Integer.toString(++batches));
                }
                Path cmds = folder.resolve("commands.txt");
                if (!Files.isRegularFile(cmds)) return;
                // Lines are stripped only after these checks, so an indented # line is queued and
                // then reported as an unknown command.
                for (String ln : Files.readAllLines(cmds))
                    if (!ln.isBlank() && !ln.startsWith("#")) QUEUE.add(ln.strip());
                // Deleted once read, so a file never runs twice; each batch needs a new file.
                Files.delete(cmds);
                running = true;
                // The first command runs on the next tick, not this one.
                return;
            }
            while (!QUEUE.isEmpty() && wait == 0) run(mc, QUEUE.poll()); // a `wait` stops draining until it runs out
        } catch (IOException | RuntimeException e) {
            // A missing argument or bad number also ends up here. The failing line was already
            // polled and is dropped; the rest of the queue continues next tick.
            ServerIntegrationMod.getLogger().error("[EXAMPLENET] menukit driver", e);
        }
    }

    private static void run(class_310 mc, String ln) throws IOException {
        // The line was stripped when queued, so t[0] is the command word. Arguments are read by
        // index without checks; a short line throws and tick logs it.
        String[] t = ln.split("\\s+");
        class_437 cur = mc.field_1755;
        // Only a MenuScreen gives a canvas for mapping window pixels to GUI coordinates. Other
        // screens get raw pixels, or for drag, nothing.
        Canvas canvas = cur instanceof MenuScreen menu ? menu.canvas() : null;
        switch (t[0]) {
            case "open" -> {
                // Only the text between the first and second colon is used as the view.
                String[] ref = t[1].split(":");
                mc.method_1507(GalleryScreen.open(ref[0], ref.length > 1 ? ref[1] : null));
            }
            // In window pixels; parks the synthetic cursor there.
            case "mouse" -> DevMode.fakeMouse = t[1].equals("off")
                ? null : new double[]{Double.parseDouble(t[1]), Double.parseDouble(t[2])};
            // tick's loop stops draining as soon as this is non-zero; `wait 0` does nothing.
            case "wait" -> wait = Integer.parseInt(t[1]);
            case "resize" -> {
                // Restore the window first, then set the requested pixel size.
                GLFW.glfwRestoreWindow(mc.method_22683().method_4490());
                GLFW.glfwSetWindowSize(mc.method_22683().method_4490(),
                    Integer.parseInt(t[1]), Integer.parseInt(t[2]));
            }
            case "type" -> {
                // Everything after "type " is sent, inner spaces included, one event per UTF-16
                // unit with modifiers 0.
                if (cur != null) ln.substring(5).chars().forEach(ch -> cur.method_25400((char) ch, 0));
            }
            case "key" -> {
                int mods = 0;
                // Tokens other than ctrl, shift and alt add nothing; "key a ctrl shift" gives
                // CONTROL | SHIFT.
                for (int i = 2; i < t.length; i++)
                    mods |= t[i].equals("ctrl") ? GLFW.GLFW_MOD_CONTROL
                        : t[i].equals("shift") ? GLFW.GLFW_MOD_SHIFT
                        : t[i].equals("alt") ? GLFW.GLFW_MOD_ALT : 0;
                if (cur != null)
                    cur.method_25404(class_3675.method_15981("key.keyboard." + t[1]).method_1444(), 0, mods);
            }
            case "click", "wheel" -> {
                // This return ends only this command; the queue continues.
                if (cur == null) return;
                double px = Double.parseDouble(t[1]), py = Double.parseDouble(t[2]);
                DevMode.fakeMouse = new double[]{px, py}; // a click also parks the cursor at its point
                double near = canvas == null ? px : canvas.toGuiX(px);
                double nearY = canvas == null ? py : canvas.toGuiY(py);
                if (t[0].equals("wheel"))
                    cur.method_25401(near, nearY, 0, Double.parseDouble(t[3])); // vertical delta
                else {
                    // The button defaults to 0.
                    int button = t.length > 3 ? Integer.parseInt(t[3]) : 0;
                    cur.method_25402(near, nearY, button);
                    // press and release at the same point
                    cur.method_25406(near, nearY, button);
                }
            }
            case "join" -> {
                // Connect to the given address as a multiplayer server.
                var joinServer = new class_642(t[1], t[1], class_642.class_8678.field_45611);
                joinServer.method_2995(class_642.class_643.field_3768);
                // With no screen open, a new class_442 is passed as the parent.
                class_412.method_36877(
                    cur != null ? cur : new class_442(), mc,
                    class_639.method_2950(t[1]), joinServer, false, null);
            }
            case "command" -> {
                // Everything after "command " is passed on, stripped, with no slash added; the
                // same holds for the profile command below.
                if (mc.field_1724 != null)
                    mc.field_1724.field_3944.method_45730(ln.substring("command ".length()).strip());
            }
            case "inventory" -> {
                // Needs a player; without one the line does nothing.
                if (mc.field_1724 != null) mc.method_1507(new class_490(mc.field_1724));
            }
            case "wardrobe" -> WardrobeClient
                .open(t.length > 1 ? t[1] : null);
            case "pwiki" -> {
                // tokens: [1] a section or "browse" (just open the dex); [2] the species - an explicit id
                //  (a bare name gets the cobblemon namespace). No species -> the last viewed one.
                Species form = t.length > 2 ? PwikiDex
                    .byId(t[2].contains(":") ? t[2] : "cobblemon:" + t[2])
                    : PwikiScreen.lastViewed();
                // A null species, or the section browse, opens the dex instead of a species page.
                // The section defaults to overview.
                String section = t.length > 1 ? t[1] : "overview";
                mc.method_1507(form != null && !section.equals("browse")
                    ? PwikiScreen.species(form, "", section)
                    : PwikiScreen.browse(false));
            }
            case "profile" -> {
                // A player name only takes effect with a player present. Otherwise t[1] opens
                // locally and the name is ignored.
                if (t.length > 2 && mc.field_1724 != null) {
                    mc.field_1724.field_3944.method_45730("profile " + t[2]);
                } else {
                    ProfileClient.open(t.length > 1 ? t[1] : "overview");
                }
            }
            case "exotics" -> {
                // tokens: [1] page/mode, [2] focus. all = every skin; mine [slot] = the party view;
                // anything else = that page focused on a species (a bare name gets the cobblemon namespace).
                String page = t.length > 1 ? t[1] : "all", p = t.length > 2 ? t[2] : "";
                // `mine` without a slot shows slot 0. An empty species stays empty rather than
                // becoming "cobblemon:".
                if (page.equals("all")) mc.method_1507(ExoticScreen.allSkins(null));
                else if (page.equals("mine")) mc.method_1507(ExoticScreen.myPokemon(p.isEmpty() ? 0 : Integer.parseInt(p)));
                else mc.method_1507(ExoticScreen.focused(
                    new ExoticScreen.Focus(page, "",
                        p.isEmpty() || p.contains(":") ? p : "cobblemon:" + p, "", false), null));
            }
            case "arcade" -> {
                // The real open/result packets, built from the fixture and played through the client entry points.
                String arg = t.length > 1 ? t[1] : "";
                // `result` before any open finds arcadeResult null and does nothing. A result
                // already delivered is sent again.
                if (arg.equals("result") || arg.equals("close")) {
                    arcadeTicks = 0; // cancel a pending delayed result
                    if (arg.equals("close")) BattleArcadeClient.handleClose();
                    else if (arcadeResult != null)
                        BattleArcadeClient.handleResult(arcadeResult);
                    return;
                }
                // floorMod wraps any integer onto the board: with 12 spaces, 13 lands on 1 and -1
                // on 11. A non-number throws.
                int pocket = arg.isEmpty()
                    ? ThreadLocalRandom.current().nextInt(ARCADE_BOARD.length)
                    : Math.floorMod(Integer.parseInt(arg), ARCADE_BOARD.length);
                List<BattleArcadeOpenPacket.Space> spaces = new ArrayList<>();
                for (var s : ARCADE_BOARD)
                    spaces.add(new BattleArcadeOpenPacket.Space(s[0], class_2561.method_43470(s[1]),
                        Integer.parseInt(s[2]), Integer.parseInt(s[3])));
                var open = new BattleArcadeOpenPacket(2, 3, 9, 1, 95, pocket, false, spaces);
                var landed = ARCADE_BOARD[pocket];
                // The reward is fixed now, from the landed space's name and its two description
                // lines, before the spin is shown.
                arcadeResult = new BattleArcadeResultPacket(pocket,
                    class_2561.method_43470(landed[1]),
                    List.of(class_2561.method_43470(landed[4]), class_2561.method_43470(landed[5])));
                // tick delivers the result when this count runs out. A second open replaces both
                // the result and the countdown.
                arcadeTicks = open.spinDurationTicks();
                BattleArcadeClient.handleOpen(open);
            }
            case "drag" -> {
                // Elsewhere the line is skipped.
                if (canvas == null) return;
                double x1 = Double.parseDouble(t[1]), y1 = Double.parseDouble(t[2]);
                double x2 = Double.parseDouble(t[3]), y2 = Double.parseDouble(t[4]);
                // The cursor ends parked at the release point; the button is always 0.
                DevMode.fakeMouse = new double[]{x2, y2};
                cur.method_25402(canvas.toGuiX(x1), canvas.toGuiY(y1), 0);
                // One drag step covering the whole distance, then the release.
                cur.method_25403(canvas.toGuiX(x2), canvas.toGuiY(y2), 0,
                    canvas.toGuiX(x2) - canvas.toGuiX(x1), canvas.toGuiY(y2) - canvas.toGuiY(y1));
                cur.method_25406(canvas.toGuiX(x2), canvas.toGuiY(y2), 0);
            }
            case "world" -> {
                // Delete any existing `menukit-test` world, then create and load a fresh one.
                String name = "menukit-test";
                if (mc.method_1586().method_230(name))
                    try (class_32.class_5143 s = mc.method_1586().method_27002(name)) { s.method_27015(); }
                class_1940 settings = new class_1940(name, class_1934.field_9220, false, class_1267.field_5801,
                    true, new class_1928(), class_7712.field_40260);
                mc.method_41735().method_41895(name, settings, new class_5285(0L, false, false),
                    registries -> registries.method_46762(class_7924.field_41250)
                        .method_46747(class_5317.field_25054).comp_349().method_45546(), cur);
            }
            case "tap" -> {
                // `tap <id> [button]` needs a MenuScreen with a ui; otherwise it does nothing.
                if (!(cur instanceof MenuScreen ms) || ms.ui() == null) return;
                for (Widget w : ms.ui().findAll(Widget.class)) {
                    if (!t[1].equals(w.id)) continue;
                    // Only the first widget with that id is used, at its center with halves
                    // rounded down. The point goes through click, including cursor parking and
                    // canvas mapping.
                    run(mc, "click " + (w.x + w.w / 2) + " " + (w.y + w.h / 2) + (t.length > 2 ? " " + t[2] : ""));
                    return;
                }
                ServerIntegrationMod.getLogger().warn("[EXAMPLENET] menukit driver: no widget with id '" + t[1] + "'");
            }
            case "shot" -> {
                // Written into the driver folder as <name>.png; the image is closed after writing.
                try (class_1011 img = class_318.method_1663(mc.method_1522())) {
                    img.method_4314(folder.resolve(t[1] + ".png"));
                }
            }
            default -> ServerIntegrationMod.getLogger().warn("[EXAMPLENET] menukit driver: unknown command '" + ln + "'");
        }
    }
}
