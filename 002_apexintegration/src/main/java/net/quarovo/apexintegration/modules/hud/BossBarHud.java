package net.quarovo.apexintegration.modules.hud;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1259;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5244;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileClient;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.packets.profile.ProfileSettingsPacket;

import org.jetbrains.annotations.Nullable;

/**
 * The vanilla boss bar stack as a movable, resizable HUD element. The bars report their extent
 * each frame and are drawn through a matrix that moves and scales them into the element's box.
 * Per-bar toggles come from the profile's settings.
 */
@Environment(EnvType.CLIENT)
public final class BossBarHud implements HudElement {

    /**
     * The single instance. HudClient registers it with HudLayout and hooks renderSample to it, so
     * measuring, drawing and layout all share the fields below.
     */
    public static final BossBarHud INSTANCE = new BossBarHud();

    /** How long a drawn frame keeps it showing; the draw hook runs every frame while bars exist. */
    private static final long SHOWN_NANOS = 250_000_000L;

    /**
     * Bar geometry in GUI pixels; BAR_W is also the narrowest the stack is ever measured, and the
     * placeholder's width.
     */
    private static final int BAR_W = 182;
    private static final int FIRST_BAR_Y = 12;
    private static final int NAME_H = 9;
    private static final int ROW_H = 19;
    private static final int BAR_H = 5;

    /** The toggle-key prefix this element claims, one toggle per boss bar. */
    private static final String SETTING_PREFIX = "BOSS_BAR_";
    /**
     * Stripped from the front of a toggle's name for its checkbox label, so "Boss Bar X" reads as
     * "X".
     */
    private static final String NAME_PREFIX = "Boss Bar ";

    /** Re-fetch the toggles every half minute so changes made elsewhere show up here. */
    private static final long FRESH_MS = 30_000L;

    private int naturalX; // top-left of the bar stack where vanilla would draw it
    private int naturalY;
    private int naturalW;
    private int naturalH; // 0 until the first draw: no bars to place yet
    /** When we last drew a frame (nanos). The hook runs every frame while bars exist, so this
     *  reads as "the bars are showing now". */
    private long drawnAt;

    @Nullable
    private ProfileSettingsPacket settings;
    /** Edits we just sent that the echo hasn't confirmed yet. */
    private final Map<String, Boolean> flipped = new HashMap<>();

    private BossBarHud() {
    }

    @Override public String id() { return "boss_bar"; }

    @Override public class_2561 label() { return class_2561.method_43471("hud.apexintegration.boss_bar"); }

    /** True while bars have been drawn recently enough to count as on screen. */
    private boolean shown() {
        // Compared as a difference of nanoTime readings, which stays right across wrap-around. A
        // 250 ms window keeps a few late frames from flipping the element between real and
        // placeholder geometry.
        return System.nanoTime() - drawnAt < SHOWN_NANOS;
    }

    /**
     * The bars' drawn box, or null when there is nothing to show: nothing drawn recently, or the
     * element is hidden in the hud editor.
     */
    @Nullable
    public HudRect drawnBox(int screenW, int screenH) {
        if (!shown() || HudLayout.hidden(this)) return null;
        return HudLayout.bounds(this, screenW, screenH);
    }

    /**
     * Off screen, the element sizes to the one-bar placeholder renderSample draws: 182 wide and 9
     * + 5 = 14 tall.
     */
    @Override public int width() { return shown() ? naturalW : BAR_W; }

    @Override public int height() { return shown() ? naturalH : NAME_H + BAR_H; }

    @Override public int naturalX(int screenW, int screenH, int w, int h) {
        // The placeholder sits where begin puts a real stack: centred, 3 from the top.
        return shown() ? naturalX : HudPlacement.centredX(screenW, w);
    }

    @Override public int naturalY(int screenW, int screenH, int w, int h) {
        return shown() ? naturalY : 3;
    }

    /**
     * As an overlay it is never auto-slotted or nudged clear of others; HudLayout drops auto
     * placements for it.
     */
    @Override public boolean overlays() { return true; }

    /**
     * Measure the bars about to be drawn and open the matrix that moves and scales their draws
     * into the element's box.
     *
     * @return whether the bars may draw this frame; false while the element is hidden outside
     *      the editor
     */
    public boolean begin(class_332 graphics, Collection<? extends class_1259> events) {
        class_327 font = class_310.method_1551().field_1772;
        int w = BAR_W;
        int rows = 0;
        // A bar is counted before the limit is tested, so the one that reaches a third is
        // included. On a 240-high screen the limit is 80, and the fourth bar (12 + 4 * 19 = 88) is
        // the last counted. Its name width counts too.
        for (class_1259 event : events) {
            w = Math.max(w, font.method_27525(event.method_5414()));
            rows++;
            // Vanilla stops drawing bars past a third of the screen height.
            if (FIRST_BAR_Y + rows * ROW_H >= graphics.method_51443() / 3) break;
        }
        naturalX = graphics.method_51421() / 2 - w / 2; // centred like vanilla
        naturalY = 3;
        naturalW = w;
        // One bar is 14 tall, and each further bar adds a 19-pixel row: three bars give 9 + 2 * 19
        // + 5 = 52.
        naturalH = NAME_H + (rows - 1) * ROW_H + BAR_H;
        // Stamped before the hidden check, so a hidden stack still reports its real geometry to
        // the editor; drawnBox applies hidden itself.
        drawnAt = System.nanoTime();
        // Hidden elements draw nothing outside the editor.
        if (!HudLayout.editing() && HudLayout.hidden(this)) return false;

        HudRect box = HudLayout.bounds(this, graphics.method_51421(), graphics.method_51443());
        // Pushed only on the true path and left pushed on return. The bar draws happen inside it,
        // so a true return must be paired with one pop.
        graphics.method_51448().method_22903();
        // Translate before scale, so a vanilla coordinate p lands at box + (p - natural) * scale.
        // With naturalX 149, scale 2 and box.x 10 the shift is -288, and x 149 draws at 10.
        graphics.method_51448().method_46416(box.x() - naturalX * box.scale(), box.y() - naturalY * box.scale(), 0.0F);
        graphics.method_51448().method_22905(box.scale(), box.scale(), 1.0F);
        return true;
    }

    /**
     * The editor-only stand-in drawn when no bars are on screen, so the element can still be
     * moved and resized.
     */
    void renderSample(class_332 graphics) {
        class_310 minecraft = class_310.method_1551();
        // Only in the editor, only while no real bars show, and not while the HUD is hidden.
        if (!HudLayout.editing() || shown() || minecraft.field_1690.field_1842) {
            return;
        }
        HudRect box = HudLayout.bounds(this, graphics.method_51421(), graphics.method_51443());
        graphics.method_51448().method_22903();
        // The sample draws from (0, 0), so unlike begin there is no natural offset to take back
        // out.
        graphics.method_51448().method_46416(box.x(), box.y(), 0.0F);
        graphics.method_51448().method_22905(box.scale(), box.scale(), 1.0F);
        graphics.method_27535(minecraft.field_1772, label(), (BAR_W - minecraft.field_1772.method_27525(label())) / 2, 0, 0xFFFFFFFF);
        graphics.method_25294(0, NAME_H, BAR_W, NAME_H + BAR_H, minecraft.field_1690.method_19345(0.4f));
        graphics.method_51448().method_22909();
    }

    // ------------------------------------------------------------------
    //  feature toggles, per boss bar
    // ------------------------------------------------------------------

    @Override
    public List<Toggle> toggles() {
        // No toggles at all until the settings packet has arrived.
        ProfileSettingsPacket answer = settings();
        if (answer == null) {
            return List.of();
        }
        return answer.toggles().stream()
                .filter(toggle -> toggle.toggle().startsWith(SETTING_PREFIX))
                .map(toggle -> new Toggle(
                        () -> class_5244.method_32700(
                                class_2561.method_43470(toggle.name().replaceFirst("^" + NAME_PREFIX, "")),
                                class_5244.method_36134(on(toggle.toggle()))),
                        () -> {
                            // Flips the effective value, pending edits included, so two presses
                            // before the echo land back where they started.
                            boolean on = !on(toggle.toggle());
                            // Recorded before sending, so the checkbox changes on the next frame
                            // instead of waiting for the echo.
                            flipped.put(toggle.toggle(), on); // honoured the instant it is pressed
                            ProfileNet.action(null, "TOGGLE", ProfileCache.SELF, toggle.toggle(),
                                    Boolean.toString(on));
                        }))
                .toList();
    }

    /** Current value: what we last sent, else the server's last word. */
    private boolean on(String setting) {
        // A pending edit beats the server's value until a new packet replaces it.
        Boolean flip = flipped.get(setting);
        if (flip != null) {
            return flip;
        }
        ProfileSettingsPacket answer = settings();
        // A toggle missing from the packet reads as off.
        return answer != null && answer.toggles().stream()
                .anyMatch(toggle -> toggle.toggle().equals(setting) && toggle.on());
    }

    /** The self profile's settings from the cache, re-requested when missing or stale. */
    @Nullable
    private ProfileSettingsPacket settings() {
        ProfileSettingsPacket cached = ProfileCache.get(ProfileCache.SELF, "settings",
                ProfileSettingsPacket.class);
        // Compared by identity: any new packet object from the cache counts as the server's answer
        // and drops every pending edit, not just the ones it covers.
        if (cached != null && cached != settings) {
            settings = cached;
            flipped.clear(); // the server has spoken for itself
        }
        // Missing or older than 30 s triggers a request, and only while connected. This runs on
        // every call, including each label read.
        if ((cached == null || ProfileCache.age(ProfileCache.SELF, "settings") > FRESH_MS)
                && ProfileClient.connected()) {
            ProfileNet.net().tick(class_156.method_658());
            ProfileNet.request(ProfileCache.SELF, "settings", "", true);
        }
        return settings;
    }
}
