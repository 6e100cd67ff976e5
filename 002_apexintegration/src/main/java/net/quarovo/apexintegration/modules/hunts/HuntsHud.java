/*
 * Turns the hunt entries from HuntsHudClient into a panel the HUD layout can place, size and draw.
 * layout() builds the groups, rows and panel size, and keeps them until the feed revision, the
 * wall-clock second, the editor state or the detail toggle changes. width() and height() both call
 * layout(), so the layout always sizes the current content. render() decides whether the panel
 * shows, moves and scales the pose onto the laid-out rect, and draw() then paints from the fields
 * layout() filled, so layout() must run before draw().
 */
package net.quarovo.apexintegration.modules.hunts;

import com.cobblemon.mod.common.client.CobblemonClient;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5244;
import net.minecraft.class_5481;
import net.quarovo.apexintegration.modules.hud.HudConfig;
import net.quarovo.apexintegration.modules.hud.HudElement;
import net.quarovo.apexintegration.modules.hud.HudLayout;
import net.quarovo.apexintegration.modules.hud.HudRect;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.theme.ThemeLoader;
import net.quarovo.apexintegration.modules.menukit.theme.WellPainter;

/**
 * The active hunts as a movable HUD panel, grouped by hunt group with a countdown bar per group.
 * Drawn through the menu kit's {@link WellPainter} rather than as a bare rect.
 */
@Environment(EnvType.CLIENT)
public final class HuntsHud implements HudElement {

    /**
     * The one instance, shared by the renderer, the HUD layout and the editor.
     */
    public static final HuntsHud INSTANCE = new HuntsHud();

    private static final int PAD = 5;
    private static final int HEADER_H = 13;
    private static final int GROUP_H = 12;
    private static final int GROUP_GAP = 3;
    private static final float ICON_SCALE = 1.25f;
    // A 16px item at ICON_SCALE, plus a 1px border on each side.
    private static final int SLOT = Math.round(16 * ICON_SCALE) + 2;
    private static final int ICON_GAP = 4;
    private static final int LINE_H = 9;
    private static final int BAR_H = 2;
    private static final int ROW_GAP = 4;
    private static final int COUNTDOWN_GAP = 8;

    /**
     * Bounds the content width; with PAD on both sides a panel is 100 to 210 pixels wide.
     */
    private static final int MIN_CONTENT_W = 90;
    private static final int MAX_CONTENT_W = 200;
    /**
     * Below one minute left, the countdown text and the bar fill switch to the theme's "bad"
     * colour, but only for groups whose feed gave a window.
     */
    private static final long URGENT_MILLIS = 60000L;
    /**
     * The natural spot is the bottom-right corner; on a 480x270 screen a 110x60 panel sits at
     * 366,166.
     */
    private static final int NATURAL_MARGIN_X = 4;
    private static final int NATURAL_MARGIN_Y = 44;

    private record Row(class_2561 title, class_1799 icon, List<class_5481> details) {}

    /**
     * {@code remaining} is the fraction of the group's window still left, or -1 when the feed gave
     * no window.
     */
    private record Group(class_2561 label, int accent, class_2561 countdown, boolean urgent,
                         float remaining, List<Row> rows) {}

    /**
     * Written only by layout() and read by draw(); empty until the first layout.
     */
    private List<Group> groups = List.of();
    private int panelW;
    private int panelH;

    // Re-laid out only when the data, the second, the editor state or the detail toggle changes.
    private int laidOutRevision = -1;
    private long laidOutSecond = -1;
    private boolean laidOutEditing;
    private boolean laidOutDetails;

    /**
     * Rebuilt together with the well whenever ThemeLoader hands back a different theme object.
     */
    private Theme theme;
    private WellPainter well;

    private HuntsHud() {
    }

    @Override
    public String id() {
        return "hunts";
    }

    @Override
    public class_2561 label() {
        return class_2561.method_43471("hunts.apexintegration.hud.title");
    }

    @Override
    public int width() {
        // Cheap on repeat calls, since layout() returns early while its cache keys match.
        layout();
        return panelW;
    }

    @Override
    public int height() {
        layout();
        return panelH;
    }

    @Override
    public int naturalX(int screenW, int screenH, int w, int h) {
        return screenW - NATURAL_MARGIN_X - w;
    }

    @Override
    public int naturalY(int screenW, int screenH, int w, int h) {
        return screenH - NATURAL_MARGIN_Y - h;
    }

    @Override
    public boolean growsDown() {
        return true;
    }

    @Override
    public List<Toggle> toggles() {
        // The label reads the config each time it is shown, and flipping huntDetails makes the
        // next layout() rebuild through laidOutDetails.
        return List.of(new Toggle(
                () -> class_5244.method_32700(class_2561.method_43471("hunts.apexintegration.hud.details"),
                        class_5244.method_36134(HudConfig.get().huntDetails)),
                () -> HudConfig.get().huntDetails = !HudConfig.get().huntDetails));
    }

    void render(class_332 graphics) {
        class_310 minecraft = class_310.method_1551();
        // Nothing is drawn without a world or while the HUD is hidden.
        if (minecraft.field_1690.field_1842 || minecraft.field_1687 == null) return;
        // In the editor the panel always draws so it can be placed; otherwise it hides with no
        // hunts, when hidden in the layout, during a Cobblemon battle or under a menu kit screen.
        if (!HudLayout.editing() && (HuntsHudClient.entries().isEmpty()
                || HudLayout.hidden(this)
                || CobblemonClient.INSTANCE.getBattle() != null
                || minecraft.field_1755 instanceof MenuScreen)) return;

        layout();
        // A zero width means layout() found no entries to show.
        if (panelW == 0) return;
        HudRect box = HudLayout.bounds(this, graphics.method_51421(), graphics.method_51443());
        // The push here and the pop below keep the translation and scale from leaking into later
        // HUD drawing.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(box.x(), box.y(), 0.0F);
        graphics.method_51448().method_22905(box.scale(), box.scale(), 1.0F);

        draw(graphics, minecraft.field_1772);

        graphics.method_51448().method_22909();
    }

    private void draw(class_332 graphics, class_327 font) {
        well.paint(new DrawContext(graphics, null, 0, 0, 0, 0f), 0, 0, panelW, panelH);

        // Centres the title: a 40 px title in a 120 px panel starts at x 40.
        graphics.method_51439(font, label(), (panelW - font.method_27525(label())) / 2,
                DrawContext.inkY(0, HEADER_H), theme.colour("header-title"), true);

        int y = HEADER_H + PAD;
        for (Group group : groups) {
            // A group without a name gets no header line.
            if (!group.label().getString().isBlank()) {
                graphics.method_51439(font, group.label(), PAD, y, group.accent(), true);
                int countdownW = font.method_27525(group.countdown());
                int countdownX = panelW - PAD - countdownW;
                graphics.method_51439(font, group.countdown(), countdownX, y,
                        theme.colour(group.urgent() ? "bad" : "dim"), true);

                // What is left of the window, as a bar between the label and the countdown (or the edge).
                int ruleX = PAD + font.method_27525(group.label()) + ICON_GAP;
                // With no countdown text the bar runs on to the right padding.
                int ruleEnd = countdownW == 0 ? panelW - PAD : countdownX - ICON_GAP;
                if (ruleX < ruleEnd) {
                    int barY = y + (LINE_H - BAR_H) / 2;
                    graphics.method_25294(ruleX, barY, ruleEnd, barY + BAR_H, theme.colour("nav-well"));
                    // A share of -1 clamps to 0, so no fill; a 60 px bar at 0.25 fills 15 px.
                    int filled = Math.round((ruleEnd - ruleX) * Math.max(0f, group.remaining()));
                    if (filled > 0) {
                        graphics.method_25294(ruleX, barY, ruleX + filled, barY + BAR_H,
                                group.urgent() ? theme.colour("bad") : group.accent());
                    }
                }

                y += GROUP_H;
            }
            for (Row row : group.rows()) {
                int body = bodyHeight(row);
                int nameX = PAD;
                if (!row.icon().method_7960()) {
                    // A recessed slot behind the item.
                    int slotY = y + (body - SLOT) / 2;
                    graphics.method_25294(PAD, slotY, PAD + SLOT, slotY + SLOT, theme.colour("well-edge-bot"));
                    graphics.method_25294(PAD + 1, slotY + 1, PAD + SLOT - 1, slotY + SLOT - 1,
                            theme.colour("nav-well"));
                    graphics.method_51448().method_22903();
                    graphics.method_51448().method_46416(PAD + 1, slotY + 1, 0.0F);
                    graphics.method_51448().method_22905(ICON_SCALE, ICON_SCALE, 1.0F);
                    graphics.method_51427(row.icon(), 0, 0);
                    graphics.method_51448().method_22909();
                    nameX += SLOT + ICON_GAP;
                }
                // Title and details are centred together against the icon.
                int textY = y + (body - textHeight(row)) / 2;
                // The title is shortened to the width left after the icon and the right padding.
                graphics.method_51430(font, DrawContext.ellipsize(row.title(), panelW - PAD - nameX),
                        nameX, textY, theme.colour("text"), true);
                int detailY = textY + LINE_H;
                for (class_5481 detail : row.details()) {
                    graphics.method_51430(font, detail, nameX, detailY, theme.colour("pale"), true);
                    detailY += LINE_H;
                }
                // rowHeight adds ROW_GAP, so the next row starts below the gap.
                y += rowHeight(row);
            }
            y += GROUP_GAP;
        }
    }

    private void layout() {
        // Read once so every countdown and share in this pass uses the same instant.
        long now = System.currentTimeMillis();
        boolean editing = HudLayout.editing();
        boolean details = HudConfig.get().huntDetails;
        if (laidOutRevision == HuntsHudClient.revision()
                && laidOutSecond == now / 1000
                && laidOutEditing == editing
                && laidOutDetails == details) return;
        laidOutRevision = HuntsHudClient.revision();
        laidOutSecond = now / 1000;
        laidOutEditing = editing;
        laidOutDetails = details;

        // Looked up on each rebuild, so a theme change shows within a second.
        Theme current = ThemeLoader.get("apex");
        if (current != theme) {
            theme = current;
            well = new WellPainter(theme, List.of(String.valueOf(HEADER_H)));
        }

        List<HuntsHudClient.Entry> entries = HuntsHudClient.entries();
        // Sample data while editing with no hunts, so there is something to place.
        if (entries.isEmpty() && editing) entries = List.of(sample());

        if (entries.isEmpty()) {
            groups = List.of();
            panelW = 0;
            panelH = 0;
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        // The header title plus a gap each side is the narrowest the content may need.
        int widest = font.method_27525(label()) + ICON_GAP * 2;
        for (HuntsHudClient.Entry entry : entries) {
            int nameX = entry.icon().method_7960() ? 0 : SLOT + ICON_GAP;
            int countdownW = font.method_27525(countdown(entry, now));
            widest = Math.max(widest, nameX + font.method_27525(entry.title(details)));
            widest = Math.max(widest,
                    font.method_27525(entry.group()) + ICON_GAP * 2 + (countdownW == 0 ? 0 : COUNTDOWN_GAP + countdownW));
            if (details) for (class_2561 detail : entry.details())
                widest = Math.max(widest, nameX + font.method_27525(detail));
        }
        // A widest of 250 clamps to 200, giving panelW 210.
        int contentW = class_3532.method_15340(widest, MIN_CONTENT_W, MAX_CONTENT_W);
        panelW = contentW + 2 * PAD;

        // A new group starts whenever the group name changes between consecutive entries.
        List<Group> laidOut = new ArrayList<>();
        int height = HEADER_H + PAD;
        for (HuntsHudClient.Entry entry : entries) {
            // Names are compared as strings, so matching names in separate runs of entries still
            // form separate groups.
            if (laidOut.isEmpty() || !laidOut.getLast().label().getString().equals(entry.group().getString())) {
                if (!laidOut.isEmpty()) height += GROUP_GAP;
                // With no window from the feed the share is -1, so the bar gets no fill.
                long remaining = Math.max(0L, entry.deadline() - now);
                // A 600000 ms window with 150000 ms left gives a share of 0.25.
                float share = entry.totalMillis() <= 0 ? -1f
                        : class_3532.method_15363((float) remaining / entry.totalMillis(), 0f, 1f);
                // OR-ing in the alpha byte makes the accent colour opaque whatever the feed sent.
                laidOut.add(new Group(entry.group(), 0xFF000000 | entry.accent(), countdown(entry, now),
                        entry.totalMillis() > 0 && remaining < URGENT_MILLIS,
                        share, new ArrayList<>()));
                // No header line for a group without a name.
                if (!entry.group().getString().isBlank()) height += GROUP_H;
            }

            int nameX = entry.icon().method_7960() ? 0 : SLOT + ICON_GAP;
            // Details are cut to the content width after the icon, and left out entirely when the
            // toggle is off.
            List<class_5481> lines = details
                    ? entry.details().stream()
                            .map(line -> DrawContext.ellipsize(line, contentW - nameX)).toList()
                    : List.of();
            Row row = new Row(entry.title(details), entry.icon(), lines);
            laidOut.getLast().rows().add(row);
            height += rowHeight(row);
        }

        groups = laidOut;
        // The last row's gap is replaced by the bottom padding.
        panelH = height - ROW_GAP + PAD;
    }

    private static HuntsHudClient.Entry sample() {
        // The empty group name skips the group header and the empty item stack skips the icon
        // slot, leaving just a title and one detail line.
        return new HuntsHudClient.Entry(class_2561.method_43473(), 0,
                class_2561.method_43471("hunts.apexintegration.hud.sample_title"), class_2561.method_43473(),
                class_1799.field_8037,
                List.of(class_2561.method_43471("hunts.apexintegration.hud.sample_detail")),
                0, 0);
    }

    private static class_2561 countdown(HuntsHudClient.Entry entry, long now) {
        // No window from the feed, so no countdown.
        if (entry.totalMillis() <= 0) return class_2561.method_43473();
        // Minutes round up, so 90 s shows "2m" and 3660 s shows "1h 1m"; a minute stays on screen
        // until the very end.
        long remaining = Math.max(0L, entry.deadline() - now) / 1000;
        // Under one whole second left counts as expired.
        if (remaining == 0) return class_2561.method_43471("hunts.apexintegration.hud.expired");
        long minutes = (remaining + 59) / 60;
        return class_2561.method_43470(minutes >= 60 ? (minutes / 60) + "h " + (minutes % 60) + "m" : minutes + "m");
    }

    private static int textHeight(Row row) {
        return LINE_H * (1 + row.details().size());
    }

    private static int bodyHeight(Row row) {
        // The body is the taller of text and icon slot: a lone title (9) beside an icon becomes
        // 22, and with two details (27) the text wins.
        return Math.max(textHeight(row), row.icon().method_7960() ? 0 : SLOT);
    }

    private static int rowHeight(Row row) {
        return bodyHeight(row) + ROW_GAP;
    }
}
