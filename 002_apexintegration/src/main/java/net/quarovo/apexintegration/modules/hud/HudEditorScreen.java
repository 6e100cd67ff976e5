/*
 * Lets the user place HUD elements over a dimmed screen: pick one with the mouse, drag it with
 * snapping to screen and neighbour edges, nudge it with the arrow keys, or rescale it with the
 * wheel or buttons, while HudLayout supplies each element's bounds and stores every change. The
 * selection drives a toolbar whose enabled state and toggle buttons refreshToolbar rebuilds; when
 * those toggles are too wide, they float beside the element and render repositions them each frame
 * through placeToggles. Two settings rows step the UI scale option and the stored menu size, each
 * opening a timed menu preview. refreshRows must run before the rows are drawn or hovered, because
 * it sets rowLabelX and rowValueX. The layout is saved through HudLayout.save in method_25432.
 */
package net.quarovo.apexintegration.modules.hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_5481;
import net.quarovo.apexintegration.modules.menukit.core.Canvas;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.theme.ThemeLoader;
import net.quarovo.apexintegration.modules.menukit.theme.WellPainter;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Placement editor: select an element by clicking it, drag it or nudge it with the arrow keys (shift
 * for larger steps), scale it with the mouse wheel or the on-screen buttons. The selected element's
 * own toggles are offered next to them.
 */
@Environment(EnvType.CLIENT)
public class HudEditorScreen extends class_437 {
    /**
     * HINT_H is the space kept above the UI scale row for the title, the two hint lines and the
     * status line, which render draws at guiRowY() - 48, -36, -24 and -12.
     */
    private static final int BUTTON_H = 20, STEP_W = 20, BUTTON_W = 70, TOGGLE_W = 90, TOGGLE_PAD = 16,
            FLOAT_COLUMNS = 3, GAP = 4, HINT_H = 50, TOOLTIP_W = 220, ROW_BOTTOM = 30;
    /**
     * SCALE_STEP is what the on-screen - and + buttons add to an element's scale; WHEEL_STEP is
     * the smaller amount each wheel notch adds.
     */
    private static final float SCALE_STEP = 0.1F, WHEEL_STEP = 0.05F;
    /**
     * SNAP is the largest distance in pixels that nearest still snaps across; NUDGE_FAST is the
     * arrow-key step while shift is held, against 1 without it.
     */
    private static final int SNAP = 6, MARGIN = 4, NUDGE_FAST = 10;
    /**
     * TAG_H and TAG_GAP size an element's name tag and its offset from the box; VALUE_W is the
     * space for a row's value between its two step buttons.
     */
    private static final int DASH = 3, TAG_H = 11, TAG_GAP = 2, VALUE_W = 48, ROW_RESET_W = 50;
    /**
     * How long in milliseconds the menu preview stays up after a scale or size change; hovering a
     * row can extend it.
     */
    private static final long PREVIEW_MS = 2500;
    /**
     * Header band height handed to WellPainter and used to place the preview heading.
     */
    private static final int PREVIEW_HEADER_H = 20;
    private static final int PREVIEW_VEIL = 0xB0101014, DIM = 0xAA101014, TAG_BACK = 0xD0101014, GUIDE = 0xC0B8F1FF,
            IDLE_OUTLINE = 0x80C0D8F0, HIDDEN_VEIL = 0x90101014, SELECTED = 0xFFFFD84A,
            HOVERED = 0xFF3CCDFC, TEXT = 0xFFFFFFFF, TEXT_DIM = 0xFFA8B8C8;

    /**
     * Screen handed back on close; it may be null.
     */
    private final @Nullable class_437 parent;
    /**
     * dragging is set only between a press on an element and the release; while it is set, it
     * counts as hovered even if the pointer leaves the box.
     */
    private @Nullable HudElement selected, dragging;
    /**
     * Pointer position minus the element's top-left at the press, so a drag keeps the same point
     * of the element under the pointer.
     */
    private int grabOffsetX, grabOffsetY;
    /**
     * Snap guide lines for the current drag; moveTo refills them on every move, the release clears
     * them, and render draws them.
     */
    private final List<Integer> guidesX = new ArrayList<>();
    private final List<Integer> guidesY = new ArrayList<>();
    /**
     * The selected element's toggle buttons, in the same order as its toggles() list; render
     * relies on that order to relabel them by index.
     */
    private final List<class_4185> toggleButtons = new ArrayList<>();
    /**
     * Set by refreshToolbar when the toggles cannot fit on the toolbar row; render then places
     * them under or over the selected element instead.
     */
    private boolean floatingToggles;
    private class_4185 smallerButton, biggerButton, visibilityButton, resetButton;
    private class_4185 smallerGuiButton, biggerGuiButton, guiResetButton;
    private class_4185 smallerMenuButton, biggerMenuButton, menuResetButton;
    /**
     * Left edge of the settings rows' labels and of their value column, set by refreshRows and
     * read by overRow and renderRowText.
     */
    private int rowLabelX, rowValueX;
    /** Until when the menu preview shows after a size change. */
    private long previewUntil;

    /**
     * selected may be given up front so the editor opens with that element already chosen.
     */
    public HudEditorScreen(@Nullable HudElement selected, @Nullable class_437 parent) {
        super(class_2561.method_43471("hud.apexintegration.editor"));
        this.selected = selected;
        this.parent = parent;
    }

    /**
     * Returns to the parent screen; the Done button and anything else that calls this method end
     * up here.
     */
    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    /**
     * Builds every widget, then places them with refreshToolbar and refreshRows; the deferred
     * scale change in stepGuiScale brings the screen through here again.
     */
    @Override
    protected void method_25426() {
        // refreshToolbar removes every button in this list, so buttons from an earlier pass must
        // not still be listed when it runs.
        toggleButtons.clear();
        // Make a sample available even when no score is live
        ScoreboardHud.INSTANCE.tickSample(field_22787);
        // The element step buttons get only a size here; refreshToolbar positions them and enables
        // them only while something is selected.
        smallerButton = method_37063(class_4185.method_46430(class_2561.method_43470("-"),
                button -> changeScale(-SCALE_STEP)).method_46437(STEP_W, BUTTON_H).method_46431());
        biggerButton = method_37063(class_4185.method_46430(class_2561.method_43470("+"),
                button -> changeScale(SCALE_STEP)).method_46437(STEP_W, BUTTON_H).method_46431());
        // Flips the selected element's hidden state and relabels the button between the show and
        // hide keys to match.
        visibilityButton = method_37063(class_4185.method_46430(visibilityLabel(), button -> {
            HudLayout.setHidden(selected, !HudLayout.hidden(selected), field_22789, field_22790);
            button.method_25355(visibilityLabel());
        }).method_46437(BUTTON_W, BUTTON_H).method_46431());
        // After a reset, the element may no longer be hidden, so the visibility label is refreshed
        // too.
        resetButton = method_37063(class_4185.method_46430(class_2561.method_43471("hud.apexintegration.reset"), button -> {
            HudLayout.reset(selected);
            visibilityButton.method_25355(visibilityLabel());
        }).method_46437(BUTTON_W, BUTTON_H).method_46431());
        // Reset-all and Done sit at fixed centred spots on the top row: reset-all ends 2 px left
        // of centre, Done starts 2 px right of it. refreshToolbar runs afterwards because
        // resetting can change the selected element's state.
        method_37063(class_4185
                .method_46430(class_2561.method_43471("hud.apexintegration.reset_all"), button -> {
                    HudLayout.resetAll();
                    refreshToolbar();
                }).method_46434(field_22789 / 2 - 2 - BUTTON_W, topRowY(), BUTTON_W, BUTTON_H).method_46431());
        method_37063(class_4185.method_46430(class_5244.field_24334, button -> method_25419())
                .method_46434(field_22789 / 2 + 2, topRowY(), BUTTON_W, BUTTON_H).method_46431());
        // UI scale and menu size rows; refreshRows places them
        smallerGuiButton = method_37063(class_4185.method_46430(class_2561.method_43470("-"),
                button -> stepGuiScale(-1)).method_46437(STEP_W, BUTTON_H).method_46431());
        // The + step in stepGuiScale clamps at the largest scale the window allows, so extra
        // presses stay at that scale.
        biggerGuiButton = method_37063(class_4185.method_46430(class_2561.method_43470("+"),
                button -> stepGuiScale(1)).method_46437(STEP_W, BUTTON_H).method_46431());
        // Passing 0 sets the option back to auto rather than stepping it.
        guiResetButton = method_37063(class_4185.method_46430(class_2561.method_43471("hud.apexintegration.reset"),
                button -> stepGuiScale(0)).method_46437(ROW_RESET_W, BUTTON_H).method_46431());
        smallerMenuButton = method_37063(class_4185.method_46430(class_2561.method_43470("-"),
                button -> stepMenuSize(-1)).method_46437(STEP_W, BUTTON_H).method_46431());
        biggerMenuButton = method_37063(class_4185.method_46430(class_2561.method_43470("+"),
                button -> stepMenuSize(1)).method_46437(STEP_W, BUTTON_H).method_46431());
        // Passing 0 returns the menu size to 100%.
        menuResetButton = method_37063(class_4185.method_46430(class_2561.method_43471("hud.apexintegration.reset"),
                button -> stepMenuSize(0)).method_46437(ROW_RESET_W, BUTTON_H).method_46431());
        // Toolbar first, then rows; both must run before the first frame, because render and
        // overRow read the positions they set.
        refreshToolbar();
        refreshRows();
    }

    /**
     * Rows are stacked upward from the bottom edge, each 20 high with 4 between. With a height of
     * 240: toolbar row at 190, top row at 166, menu row at 142, UI scale row at 118.
     */
    private int rowY() {
        return field_22790 - ROW_BOTTOM - BUTTON_H;
    }

    private int topRowY() {
        return rowY() - BUTTON_H - GAP;
    }

    private int menuRowY() {
        return topRowY() - BUTTON_H - GAP;
    }

    private int guiRowY() {
        return menuRowY() - BUTTON_H - GAP;
    }

    /** Place the two settings rows - centred as a pair - and grey out steps that would go no further. */
    private void refreshRows() {
        // Both rows share the wider label's width, so their buttons line up
        int labelW = Math.max(field_22793.method_27525(class_2561.method_43471("hud.apexintegration.gui_scale")),
                field_22793.method_27525(class_2561.method_43471("hud.apexintegration.menu_size"))) + 6;
        // Row width is label, minus, value, plus, gap, reset. With the wider label at 60 px,
        // labelW is 66 and rowW is 66+20+48+20+4+50 = 208; on a 400-wide screen, rowLabelX is 96
        // and rowValueX is 182.
        int rowW = labelW + STEP_W + VALUE_W + STEP_W + GAP + ROW_RESET_W;
        rowLabelX = field_22789 / 2 - rowW / 2;
        rowValueX = rowLabelX + labelW + STEP_W;
        // Continuing the example, minus sits at 162, plus at 230 and reset at 254, so the row ends
        // at 304 = 96 + 208.
        smallerGuiButton.method_48229(rowValueX - STEP_W, guiRowY());
        biggerGuiButton.method_48229(rowValueX + VALUE_W, guiRowY());
        guiResetButton.method_48229(rowValueX + VALUE_W + STEP_W + GAP, guiRowY());
        smallerMenuButton.method_48229(rowValueX - STEP_W, menuRowY());
        biggerMenuButton.method_48229(rowValueX + VALUE_W, menuRowY());
        menuResetButton.method_48229(rowValueX + VALUE_W + STEP_W + GAP, menuRowY());

        // The upper bound here is the same one stepGuiScale clamps to, so + greys out exactly when
        // another step would not change anything.
        int guiScale = (int) field_22787.method_22683().method_4495();
        smallerGuiButton.field_22763 = guiScale > 1;
        biggerGuiButton.field_22763 = guiScale < field_22787.method_22683().method_4476(0, field_22787.method_1573());
        // A stored option of 0 means auto (see stepGuiScale), so reset is enabled only when a
        // fixed scale is set.
        guiResetButton.field_22763 = (Integer) field_22787.field_1690.method_42474().method_41753() != 0;
        List<Integer> sizes = menuSizes();
        // The stored menu size is first mapped by Canvas.size onto one of the offered sizes, and
        // its position in that list decides which steps are still possible.
        int index = sizes.indexOf(Canvas.size(sizes, UserOptions.getClientMenus().menuSize()));
        smallerMenuButton.field_22763 = index > 0;
        biggerMenuButton.field_22763 = index < sizes.size() - 1;
        menuResetButton.field_22763 = sizes.get(index) != 100;
    }

    /** The menu sizes on offer at the current window size and scale. */
    private List<Integer> menuSizes() {
        // The offered sizes depend on the window's pixel size, the UI scale option and the scale
        // in use, so the list can change when any of them changes.
        class_1041 window = field_22787.method_22683();
        return Canvas.sizes(window.method_4489(), window.method_4506(),
                (Integer) field_22787.field_1690.method_42474().method_41753(), window.method_4495());
    }

    /** One step of UI scale; 0 puts the option back to auto. */
    private void stepGuiScale(int direction) {
        // Steps from the scale in use, not from the stored option, so stepping from auto starts at
        // the scale actually shown. With a current scale of 3 and an upper bound of 4, +1 gives 4,
        // and another +1 clamps back to 4.
        int option = direction == 0 ? 0
                : class_3532.method_15340((int) field_22787.method_22683().method_4495() + direction, 1,
                        field_22787.method_22683().method_4476(0, field_22787.method_1573()));
        // The preview timer starts now, even though the option only changes on the deferred task.
        previewUntil = class_156.method_658() + PREVIEW_MS;
        // Deferred: changing the scale re-initialises this screen
        field_22787.method_18858(() -> {
            // Writes the option, saves the options, then runs method_15993 so the new scale takes
            // effect; the screen is built again afterwards.
            field_22787.field_1690.method_42474().method_41748(option);
            field_22787.field_1690.method_1640();
            field_22787.method_15993();
        });
    }

    /** One step along the offered menu sizes; 0 puts it back to 100%. */
    private void stepMenuSize(int direction) {
        List<Integer> sizes = menuSizes();
        // With sizes [75, 100, 125] and a stored size that maps to 100, the index is 1: direction
        // +1 stores 125, -1 stores 75, and the clamp keeps further steps at the ends.
        int index = sizes.indexOf(Canvas.size(sizes, UserOptions.getClientMenus().menuSize()));
        UserOptions.getClientMenus().setMenuSize(direction == 0 ? 100
                : sizes.get(class_3532.method_15340(index + direction, 0, sizes.size() - 1)));
        // Saved right away, then refreshRows re-greys the step buttons for the new index.
        UserOptions.save(false);
        previewUntil = class_156.method_658() + PREVIEW_MS;
        refreshRows();
    }

    /** Whether the pointer is over the whole row - labels included, so hovering the words counts too. */
    private boolean overRow(double mouseX, double mouseY, int rowY) {
        // The hit area runs from rowLabelX to the right edge of the reset button: rowValueX + 48 +
        // 20 + 4 + 50. In the refreshRows example, that is 96 to 304.
        return mouseY >= rowY && mouseY < rowY + BUTTON_H && mouseX >= rowLabelX
                && mouseX < rowValueX + VALUE_W + STEP_W + GAP + ROW_RESET_W;
    }

    // Rebuilds the selected element's toggle buttons and lays out the toolbar row
    private void refreshToolbar() {
        // The old buttons are removed from the screen before the list is rebuilt, so switching
        // selection leaves no stray toggles behind.
        toggleButtons.forEach(this::method_37066);
        toggleButtons.clear();
        if (selected != null)
            for (HudElement.Toggle toggle : selected.toggles()) {
                // Each button is at least TOGGLE_W wide, or wider if its label plus TOGGLE_PAD
                // needs more. Its action flips the toggle and relabels the button from the
                // toggle's new label.
                class_2561 label = toggle.label().get();
                toggleButtons.add(method_37063(
                        class_4185.method_46430(label, button -> {
                            toggle.flip().run();
                            button.method_25355(toggle.label().get());
                        }).method_46437(Math.max(TOGGLE_W,
                                field_22793.method_27525(label) + TOGGLE_PAD), BUTTON_H).method_46431()));
            }
        boolean hasSelection = selected != null;
        smallerButton.field_22763 = hasSelection;
        biggerButton.field_22763 = hasSelection;
        // External elements cannot be hidden from here, so their visibility button stays greyed
        // even when selected.
        visibilityButton.field_22763 = hasSelection && !(selected instanceof HudElement.External);
        resetButton.field_22763 = hasSelection;
        visibilityButton.method_25355(visibilityLabel());
        // A wide panel's options can out-run the screen: only then do they leave the toolbar and
        // float beside whichever element is selected, so they all stay on screen
        List<class_4185> row = new ArrayList<>(List.of(
                smallerButton, biggerButton, visibilityButton, resetButton));
        // Floating is chosen only when there are toggles and the full row, with a GAP between
        // every pair of buttons, is wider than the screen minus 8. Example: 20+20+70+70 = 180 for
        // the fixed buttons, three 90-wide toggles add 270, and six gaps add 24, giving 474
        // against 392 on a 400-wide screen, so the toggles float.
        floatingToggles = !toggleButtons.isEmpty()
                && row.stream().mapToInt(class_339::method_25368).sum()
                + toggleButtons.stream().mapToInt(class_339::method_25368).sum()
                + GAP * (row.size() + toggleButtons.size() - 1) > field_22789 - 8;
        // Floating toggles are left out of the row; placeToggles positions them later instead.
        if (!floatingToggles) row.addAll(toggleButtons);
        if (floatingToggles) {
            // Floating options all take the widest one's width, so wrapped lines form columns
            int cell = toggleButtons.stream().mapToInt(class_339::method_25368).max().orElse(TOGGLE_W);
            // Widening every floating button to the widest one makes the wrapped lines in
            // placeToggles form even columns.
            toggleButtons.forEach(button -> button.method_25358(cell));
        }
        // The row is centred: its total width, including gaps, is halved and measured from the
        // screen's centre.
        int rowW = row.stream().mapToInt(class_339::method_25368).sum() + GAP * (row.size() - 1);
        int x = field_22789 / 2 - rowW / 2;
        for (class_4185 button : row) {
            button.method_48229(x, rowY());
            x += button.method_25368() + GAP;
        }
    }

    /** Lay out the floating options directly under the element, wrapped if one line would not fit. */
    private void placeToggles() {
        // Called only while floatingToggles is set, which requires at least one toggle button, so
        // getFirst has an element to return.
        HudRect box = HudLayout.bounds(selected, field_22789, field_22790);
        // The wrap width is the element's width, or at least room for FLOAT_COLUMNS buttons,
        // capped at the screen minus 8. With 90-wide buttons: 3*(90+4)-4 = 278. Three buttons fill
        // exactly 90+4+90+4+90 = 278, so the fourth starts a new line.
        int room = Math.min(field_22789 - 8, Math.max(box.w(), FLOAT_COLUMNS * (toggleButtons.getFirst().method_25368() + GAP) - GAP));
        List<List<class_4185>> lines = new ArrayList<>();
        List<class_4185> line = new ArrayList<>();
        int lineW = 0;
        for (class_4185 button : toggleButtons) {
            // A button goes on a new line only if the current line already has one; a button wider
            // than room still gets a line of its own.
            if (!line.isEmpty() && lineW + GAP + button.method_25368() > room) {
                lines.add(line);
                line = new ArrayList<>();
                lineW = 0;
            }
            lineW += (line.isEmpty() ? 0 : GAP) + button.method_25368();
            line.add(button);
        }
        lines.add(line);
        // Block height is lines × 24 minus the trailing gap; two lines give 44.
        int blockH = lines.size() * (BUTTON_H + GAP) - GAP;
        // Under the element and its tag when that stays clear of the hint lines, else above both
        int tagY = tagY(selected, box, field_22793.method_27525(tagText(selected, true)) + 6);
        int below = Math.max(box.bottom(), tagY + TAG_H) + GAP;
        int y;
        // Goes below when the block ends at least HINT_H above the UI scale row; otherwise it goes
        // above the higher of the box and its tag, but never above the top of the screen.
        if (below + blockH <= guiRowY() - HINT_H) y = below;
        else y = Math.max(0, Math.min(box.y(), tagY) - GAP - blockH);
        for (List<class_4185> buttons : lines) {
            int buttonsW = buttons.stream().mapToInt(class_339::method_25368).sum() + GAP * (buttons.size() - 1);
            // Each line is centred on the element, then kept 4 px inside both screen edges. The
            // Math.max keeps the clamp range valid when a line is wider than the screen.
            int x = class_3532.method_15340(box.x() + box.w() / 2 - buttonsW / 2, GAP,
                    Math.max(GAP, field_22789 - GAP - buttonsW));
            for (class_4185 button : buttons) {
                button.method_48229(x, y);
                x += button.method_25368() + GAP;
            }
            y += BUTTON_H + GAP;
        }
    }

    private class_2561 visibilityLabel() {
        return class_2561.method_43471(selected != null && HudLayout.hidden(selected)
                ? "hud.apexintegration.show" : "hud.apexintegration.hide");
    }

    private void select(@Nullable HudElement element) {
        // Selecting the element that is already selected does nothing, so its toggle buttons are
        // not rebuilt on every click.
        if (selected == element) return;
        selected = element;
        refreshToolbar();
    }

    private void changeScale(float delta) {
        // Without a selection, the - and + buttons do nothing.
        if (selected != null)
            HudLayout.setScale(selected, HudLayout.scale(selected) + delta, field_22789, field_22790);
    }

    /**
     * Elements with zero width or height are left out of drawing, hit testing, snapping and tag
     * placement. The list order is the drawing order.
     */
    private List<HudElement> placeable() {
        return HudLayout.elements().stream()
                .filter(element -> element.width() > 0 && element.height() > 0).toList();
    }

    /** The topmost element under the pointer - later elements are drawn on top. */
    private @Nullable HudElement elementAt(double mouseX, double mouseY) {
        // Walks the list backwards, so where boxes overlap, the last one drawn is the one that
        // gets picked.
        List<HudElement> elements = placeable();
        for (int i = elements.size() - 1; i >= 0; i--)
            if (HudLayout.bounds(elements.get(i), field_22789, field_22790).contains(mouseX, mouseY))
                return elements.get(i);
        return null;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // No background: the editor draws its own veil around the elements
    }

    /**
     * Each frame draws the veil, the frames and tags, the guides, the hint text, the widgets, then
     * the preview and the tooltip. The later steps are lifted in depth so they stay on top.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Elements and their boxes are built as parallel lists, so index i of each refers to the
        // same element.
        List<HudElement> elements = placeable();
        List<HudRect> boxes = elements.stream().map(element -> HudLayout.bounds(element, field_22789, field_22790)).toList();
        // Everything but the elements goes dark
        dimAround(context, boxes);

        // While dragging, the dragged element stays highlighted even if the pointer has slipped
        // off it.
        HudElement hovered = dragging != null ? dragging : elementAt(mouseX, mouseY);
        for (int i = 0; i < elements.size(); i++) {
            HudElement element = elements.get(i);
            HudRect box = boxes.get(i);
            boolean active = element == selected || element == hovered;
            // A hidden element is shown rather than secretly placed - dimmed, and named as hidden
            if (HudLayout.hidden(element))
                context.method_25294(box.x(), box.y(), box.right(), box.bottom(), HIDDEN_VEIL);
            // The selected element and the one under the pointer get a dashed frame, the rest a faint one
            if (active) dashedOutline(context, box, element == selected ? SELECTED : HOVERED);
            else outline(context, box, IDLE_OUTLINE);
            drawTag(context, element, box, active);
        }
        for (int x : guidesX) context.method_25294(x, 0, x + 1, field_22790, GUIDE);
        for (int y : guidesY) context.method_25294(0, y, field_22789, y + 1, GUIDE);

        // Title, hint lines and status sit 12 px apart in the HINT_H space above the UI scale row.
        context.method_27534(field_22793, field_22785, field_22789 / 2, guiRowY() - 48, SELECTED);
        context.method_27534(field_22793,
                class_2561.method_43471("hud.apexintegration.hint"), field_22789 / 2, guiRowY() - 36, TEXT_DIM);
        context.method_27534(field_22793,
                class_2561.method_43471("hud.apexintegration.hint_keys"), field_22789 / 2, guiRowY() - 24, TEXT_DIM);
        // The status line shows either a prompt to select something, or the selected element's
        // name and size.
        class_2561 status = selected == null ? class_2561.method_43471("hud.apexintegration.select_hint")
                : class_2561.method_43469("hud.apexintegration.selected", selected.label(), percent(selected));
        context.method_27534(field_22793, status, field_22789 / 2, guiRowY() - 12, TEXT);

        if (selected != null) {
            // Rebuild the row when the element's toggles change in number, and keep each button's
            // label in step with its toggle every frame
            List<HudElement.Toggle> toggles = selected.toggles();
            // If a toggle list grows or shrinks while the element is selected, the buttons no
            // longer line up by index, so the toolbar is rebuilt.
            if (toggles.size() != toggleButtons.size()) refreshToolbar();
            for (int i = 0; i < Math.min(toggles.size(), toggleButtons.size()); i++)
                toggleButtons.get(i).method_25355(toggles.get(i).label().get());
            // Runs every frame, so the floating buttons follow the element while it is dragged,
            // nudged or scaled.
            if (floatingToggles) placeToggles();
        }

        super.method_25394(context, mouseX, mouseY, delta);
        // Row labels and values are drawn as text, not widgets, so they need their own call after
        // the widgets.
        renderRowText(context);
        // After a scale or size change, preview the menu at the size it will have
        if (class_156.method_658() < previewUntil) {
            // Hovering a row keeps the preview on screen
            if (overRow(mouseX, mouseY, guiRowY()) || overRow(mouseX, mouseY, menuRowY()))
                previewUntil = Math.max(previewUntil, class_156.method_658() + PREVIEW_MS / 2);
            // The preview is drawn lifted by 400 in depth; the rows are then drawn again at 500 so
            // they stay visible and usable on top of it.
            renderMenuPreview(context);
            // The rows are drawn again above the preview so they stay usable
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, 0, 500);
            for (class_4185 button : List.of(smallerGuiButton, biggerGuiButton, guiResetButton,
                    smallerMenuButton, biggerMenuButton, menuResetButton))
                button.method_25394(context, mouseX, mouseY, delta);
            renderRowText(context);
            context.method_51448().method_22909();
        }
        // The tooltip is built fresh each frame: the description wrapped to TOOLTIP_W, then the
        // offered sizes as, say, "75%, 100%, 125%" in the SELECTED colour. It is lifted by 200 in
        // depth.
        if (overRow(mouseX, mouseY, menuRowY())) {
            // The offered sizes are added as their own lines after the description
            List<class_5481> tooltip = new ArrayList<>(field_22793.method_1728(
                    class_2561.method_43471("hud.apexintegration.menu_size_tooltip"), TOOLTIP_W));
            tooltip.addAll(field_22793.method_1728(class_2561.method_43469("hud.apexintegration.menu_size_offered",
                    menuSizes().stream().map(size -> size + "%").collect(Collectors.joining(", "))
                    ).method_54663(SELECTED), TOOLTIP_W));
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, 0, 200);
            context.method_51447(field_22793, tooltip, mouseX, mouseY);
            context.method_51448().method_22909();
        }
    }

    private void renderRowText(class_332 context) {
        int guiScale = (int) field_22787.method_22683().method_4495();
        // When the option is 0 (auto), the value reads as auto along with the scale in use;
        // otherwise it shows just the number.
        class_2561 guiValue = (Integer) field_22787.field_1690.method_42474().method_41753() == 0
                ? class_2561.method_43469("hud.apexintegration.gui_scale_auto", guiScale)
                : class_2561.method_43470(String.valueOf(guiScale));
        String menuValue = Canvas.size(menuSizes(), UserOptions.getClientMenus().menuSize()) + "%";
        // Text centred vertically on the buttons
        int guiTextY = guiRowY() + (BUTTON_H - 8) / 2;
        int menuTextY = menuRowY() + (BUTTON_H - 8) / 2;
        context.method_27535(field_22793, class_2561.method_43471("hud.apexintegration.gui_scale"),
                rowLabelX, guiTextY, TEXT_DIM);
        // Values are centred in the VALUE_W gap between the two step buttons.
        context.method_27535(field_22793, guiValue,
                rowValueX + (VALUE_W - field_22793.method_27525(guiValue)) / 2, guiTextY, SELECTED);
        context.method_27535(field_22793, class_2561.method_43471("hud.apexintegration.menu_size"),
                rowLabelX, menuTextY, TEXT_DIM);
        context.method_25303(field_22793, menuValue,
                rowValueX + (VALUE_W - field_22793.method_1727(menuValue)) / 2, menuTextY, SELECTED);
    }

    // The menu panel at the size it would open with, centred over a dark veil
    private void renderMenuPreview(class_332 context) {
        class_1041 window = field_22787.method_22683();
        // A fresh Canvas is given the same inputs as menuSizes plus the stored menu size, so the
        // panel has the dimensions the menu would open with.
        Canvas canvas = new Canvas();
        canvas.update(window.method_4489(), window.method_4506(), (Integer) field_22787.field_1690.method_42474().method_41753(),
                window.method_4495(), UserOptions.getClientMenus().menuSize(), null);
        float scale = canvas.poseScale();
        int w = canvas.menuWidth(), h = canvas.menuHeight();
        Theme theme = ThemeLoader.get("apex");
        context.method_51448().method_22903();
        // Above the screen's widgets; the rows are lifted above this again
        context.method_51448().method_46416(0, 0, 400);
        context.method_25294(0, 0, field_22789, field_22790, PREVIEW_VEIL);
        // Translates to the screen's centre and scales, so painting from -w/2, -h/2 centres the
        // scaled panel on screen.
        context.method_51448().method_46416(field_22789 / 2F, field_22790 / 2F, 0);
        context.method_51448().method_22905(scale, scale, 1);
        // Painted as a well with a header band, so the preview reads as a panel
        new WellPainter(theme, List.of(String.valueOf(PREVIEW_HEADER_H))).paint(new DrawContext(context, null, 0, 0, 0L, 0F),
                -w / 2, -h / 2, w, h);
        class_2561 heading = class_2561.method_43471("hud.apexintegration.menu_preview");
        // The heading is centred horizontally and placed in the header band using
        // DrawContext.inkY.
        context.method_51439(field_22793, heading, -field_22793.method_27525(heading) / 2,
              DrawContext.inkY(-h / 2, PREVIEW_HEADER_H), theme.colour("header-title"), true);
        // The size shown is the offered size Canvas.size picks, which matches what the settings
        // row shows.
        String percent = Canvas.size(menuSizes(), UserOptions.getClientMenus().menuSize()) + "%";
        context.method_51433(field_22793, percent, -field_22793.method_1727(percent) / 2, -4, theme.colour("pale"), true);
        context.method_51448().method_22909();
    }

    /** The size shown beside an element's label - an external element reports its own. */
    private String percent(HudElement element) {
        // Other elements show HudLayout's percentage for the current screen size, followed by "%".
        return element instanceof HudElement.External external
                ? external.size() : HudLayout.percent(element, field_22789, field_22790) + "%";
    }

    /** Veil everything but the placed boxes, leaving each one in natural brightness - per band. */
    private void dimAround(class_332 context, List<HudRect> boxes) {
        // The screen is cut into horizontal bands at every box's top and bottom, clamped to the
        // screen. Because every box edge is a cut, each band is either fully covered by a box or
        // not covered by it at all. Example: height 240 with one box at x 10–110, y 20–60 gives
        // edges {0, 20, 60, 240}.
        TreeSet<Integer> edges = new TreeSet<>(List.of(0, field_22790));
        for (HudRect box : boxes) {
            // An element can be dragged past an edge, half off-screen - its band is the part inside
            edges.add(class_3532.method_15340(box.y(), 0, field_22790));
            edges.add(class_3532.method_15340(box.bottom(), 0, field_22790));
        }
        // pollFirst takes the first edge out, so the loop below runs once per band, from each edge
        // to the next.
        int bandTop = edges.pollFirst();
        for (int bandBottom : edges) {
            int top = bandTop;
            int x = 0;
            // A box with y -10 still covers the band that starts at 0, because the check uses the
            // unclamped box edges.
            List<HudRect> covering = boxes.stream()
                    .filter(box -> box.y() <= top && box.bottom() >= bandBottom)
                    .sorted(Comparator.comparingInt(HudRect::x)).toList();
            // Boxes are walked left to right, dimming the gap before each one. Taking the max of x
            // and each right edge keeps overlapping boxes from re-dimming space. In the example
            // band 20–60, 0–10 and 110–400 are dimmed.
            for (HudRect box : covering) {
                if (box.x() > x) context.method_25294(x, bandTop, box.x(), bandBottom, DIM);
                x = Math.max(x, box.right());
            }
            if (x < field_22789) context.method_25294(x, bandTop, field_22789, bandBottom, DIM);
            bandTop = bandBottom;
        }
    }

    /** A plain frame for an idle element. */
    private static void outline(class_332 context, HudRect box, int color) {
        // The frame sits one pixel outside the box on every side.
        context.method_49601(box.x() - 1, box.y() - 1, box.w() + 2, box.h() + 2, color);
    }

    /** A dashed frame for the selected or hovered element. */
    private static void dashedOutline(class_332 context, HudRect box, int color) {
        // Dashes are 3 px long with 3 px gaps, starting at -DASH and clamped to the box span. For
        // a width of 10: the first dash clamps to nothing, then 3–6, then 9–10. Top dashes run one
        // pixel above the box, bottom dashes along its bottom edge.
        for (int i = -DASH; i < box.w() + DASH; i += DASH * 2) {
            int x0 = class_3532.method_15340(box.x() + i, box.x(), box.right());
            int x1 = class_3532.method_15340(box.x() + i + DASH, box.x(), box.right());
            context.method_25294(x0, box.y() - 1, x1, box.y(), color);
            context.method_25294(x0, box.bottom(), x1, box.bottom() + 1, color);
        }
        // The sides are dashed the same way: the left one pixel outside the box, the right along
        // its right edge.
        for (int i = -DASH; i < box.h() + DASH; i += DASH * 2) {
            int y0 = class_3532.method_15340(box.y() + i, box.y(), box.bottom());
            int y1 = class_3532.method_15340(box.y() + i + DASH, box.y(), box.bottom());
            context.method_25294(box.x() - 1, y0, box.x(), y1, color);
            context.method_25294(box.right(), y0, box.right() + 1, y1, color);
        }
    }

    // The text an element's tag shows: marked as hidden, the bare name for an idle element at 100%,
    // else the name with its size
    private class_2561 tagText(HudElement element, boolean active) {
        // Hidden always wins. Otherwise, only an idle, non-external element at exactly 100% gets
        // its bare name; a selected or hovered element always shows its size.
        return HudLayout.hidden(element)
                ? class_2561.method_43469("hud.apexintegration.hidden", element.label())
                : !active && !(element instanceof HudElement.External)
                        && HudLayout.percent(element, field_22789, field_22790) == 100 ? element.label()
                        : class_2561.method_43469("hud.apexintegration.selected", element.label(), percent(element));
    }

    private void drawTag(class_332 context, HudElement element, HudRect box, boolean active) {
        class_2561 text = tagText(element, active);
        // The tag is 3 px of padding on each side of the text.
        int tagW = field_22793.method_27525(text) + 6;
        int tagY = tagY(element, box, tagW);
        // Inside keeps a two-pixel margin from the edge; outside sits flush to it
        boolean inside = tagY >= box.y() && tagY < box.bottom();
        // Clamped so the tag never runs off either side of the screen. tagY checks for clear space
        // over the same span, since tags placed above are outside the box and get no offset.
        int tagX = class_3532.method_15340(box.x() + (inside ? TAG_GAP : 0), 0, Math.max(0, field_22789 - tagW));
        context.method_25294(tagX, tagY, tagX + tagW, tagY + TAG_H, TAG_BACK);
        context.method_27535(field_22793, text, tagX + 3, tagY + TAG_GAP, active ? SELECTED : TEXT_DIM);
    }

    /** Where the tag sits: above the box when that is on screen and clear of other elements, else
     * inside the top of a tall box or under a short one.
     *
     * <p>{@code tagW} is the width {@link #drawTag} will use. */
    private int tagY(HudElement element, HudRect box, int tagW) {
        // The spot above is TAG_H + TAG_GAP = 13 px above the box, so a box at y 5 has no room up
        // there.
        int over = box.y() - TAG_H - TAG_GAP;
        int x = class_3532.method_15340(box.x(), 0, Math.max(0, field_22789 - tagW));
        boolean room = over >= 0;
        // Stops at the first other element whose box overlaps the tag's spot. Each test is a plain
        // rectangle-overlap check against that element's bounds.
        for (HudElement other : placeable()) {
            if (!room) break;
            if (other == element) continue;
            HudRect taken = HudLayout.bounds(other, field_22789, field_22790);
            room = x >= taken.right() || x + tagW <= taken.x()
                    || over >= taken.bottom() || over + TAG_H <= taken.y();
        }
        if (room) return over;
        // Without room above, a box at least 33 px tall holds the tag 2 px inside its top edge; a
        // shorter box gets it 2 px below its bottom edge.
        return box.h() >= TAG_H * 3 ? box.y() + TAG_GAP : box.bottom() + TAG_GAP;
    }

    /**
     * Widgets get the press first. Then only button 0 acts: it selects whatever is under the
     * pointer, which may be nothing, and clears the selection. It returns true even on empty
     * space.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        HudElement hit = elementAt(mouseX, mouseY);
        select(hit);
        if (hit != null) {
            HudRect box = HudLayout.bounds(hit, field_22789, field_22790);
            dragging = hit;
            // The grab offset is stored so the drag handler can turn pointer positions back into
            // box positions.
            grabOffsetX = (int) mouseX - box.x();
            grabOffsetY = (int) mouseY - box.y();
        }
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // With no element being dragged, drags go to the default handling, which keeps widget
        // dragging working.
        if (dragging == null) return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        // Drags snap; arrow-key nudges call moveTo without snapping, so a 1 px step is never
        // pulled back by a nearby target.
        moveTo(dragging, (int) mouseX - grabOffsetX, (int) mouseY - grabOffsetY, true);
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Ends the drag and removes the guides, so they only show while a drag is in progress.
        dragging = null;
        guidesX.clear();
        guidesY.clear();
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Wheeling over a settings row steps that setting
        if (vertical != 0 && overRow(mouseX, mouseY, guiRowY())) {
            stepGuiScale(vertical > 0 ? 1 : -1);
            return true;
        }
        if (vertical != 0 && overRow(mouseX, mouseY, menuRowY())) {
            stepMenuSize(vertical > 0 ? 1 : -1);
            return true;
        }
        // Over an element the wheel scales that element; elsewhere it keeps scaling the selection
        // (handy once the cursor has drifted off the element)
        HudElement target = elementAt(mouseX, mouseY);
        if (target == null) target = selected;
        // A notch up adds 0.05 to the scale, a notch down subtracts it. Horizontal-only scrolling
        // falls through to the default handling.
        if (target != null && vertical != 0) {
            HudLayout.setScale(target, HudLayout.scale(target) + (vertical > 0 ? WHEEL_STEP : -WHEEL_STEP),
                    field_22789, field_22790);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Without a selection, every key goes to the default handling, so keys like closing the
        // screen keep working.
        if (selected == null) return super.method_25404(keyCode, scanCode, modifiers);
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        int step = shift ? NUDGE_FAST : 1;
        int dx = keyCode == GLFW.GLFW_KEY_RIGHT ? step : keyCode == GLFW.GLFW_KEY_LEFT ? -step : 0;
        int dy = keyCode == GLFW.GLFW_KEY_DOWN ? step : keyCode == GLFW.GLFW_KEY_UP ? -step : 0;
        // Keys other than the four arrows fall through to the default handling.
        if (dx == 0 && dy == 0) return super.method_25404(keyCode, scanCode, modifiers);
        HudRect box = HudLayout.bounds(selected, field_22789, field_22790);
        // Moves from the element's current bounds, so each press shifts it by exactly the step
        // unless the screen-edge clamp in moveTo stops it.
        moveTo(selected, box.x() + dx, box.y() + dy, false);
        return true;
    }

    private void moveTo(HudElement element, int x, int y, boolean snap) {
        HudRect box = HudLayout.bounds(element, field_22789, field_22790);
        guidesX.clear();
        guidesY.clear();
        if (snap) {
            // Screen targets go in before element targets. nearest keeps the earlier target on a
            // tie, so screen edges and centre win an equal-distance tie.
            List<SnapTarget> targetsX = new ArrayList<>(), targetsY = new ArrayList<>();
            screenTargets(targetsX, box.w(), field_22789);
            screenTargets(targetsY, box.h(), field_22790);
            for (HudElement other : placeable()) {
                if (other == element) continue;
                HudRect otherBox = HudLayout.bounds(other, field_22789, field_22790);
                elementTargets(targetsX, box.w(), otherBox.x(), otherBox.right());
                elementTargets(targetsY, box.h(), otherBox.y(), otherBox.bottom());
            }
            // Each axis snaps on its own, so an element can snap horizontally without snapping
            // vertically.
            SnapTarget snapX = nearest(targetsX, x), snapY = nearest(targetsY, y);
            if (snapX != null) {
                x = snapX.position();
                guidesX.add(snapX.guide());
            }
            if (snapY != null) {
                y = snapY.position();
                guidesY.add(snapY.guide());
            }
        }
        // The final clamp keeps the whole box on screen. Math.max(0, …) pins a box wider or taller
        // than the screen at 0 instead of producing a negative range.
        x = class_3532.method_15340(x, 0, Math.max(0, field_22789 - box.w()));
        y = class_3532.method_15340(y, 0, Math.max(0, field_22790 - box.h()));
        HudLayout.moveTo(element, x, y, field_22789, field_22790);
    }

    // A snap point: where the box sits if it snaps there and where the guide line runs
    private record SnapTarget(int position, int guide) {}

    /**
     * Screen targets: flush to the start, 4 px in, centred, 4 px in from the far edge, and flush
     * to it. Example: a 100-wide box on a 400-wide screen at x 293 is 3 from 296, so it snaps to
     * 296 and gets a guide at 396.
     */
    private static void screenTargets(List<SnapTarget> targets, int size, int screenSize) {
        targets.add(new SnapTarget(0, 0));
        targets.add(new SnapTarget(4, 4));
        targets.add(new SnapTarget(HudPlacement.centredX(screenSize, size), screenSize / 2));
        targets.add(new SnapTarget(screenSize - size - 4, screenSize - 4));
        targets.add(new SnapTarget(screenSize - size, screenSize));
    }

    /**
     * Targets against another element: same start, same end, same centre, just beyond its far
     * side, or just before its near side, with 4 px spacing. The guide runs along the other
     * element's edge or centre.
     */
    private static void elementTargets(List<SnapTarget> targets, int size, int otherStart, int otherEnd) {
        int otherCentre = (otherStart + otherEnd) / 2;
        targets.add(new SnapTarget(otherStart, otherStart));
        targets.add(new SnapTarget(otherEnd - size, otherEnd));
        targets.add(new SnapTarget(otherCentre - size / 2, otherCentre));
        targets.add(new SnapTarget(otherEnd + 4, otherEnd));
        targets.add(new SnapTarget(otherStart - 4 - size, otherStart));
    }

    private static @Nullable SnapTarget nearest(List<SnapTarget> targets, int position) {
        // The range starts at SNAP + 1, and only strictly closer targets are taken, so anything
        // within 6 px snaps and the closest target wins. Null means nothing is in range.
        int snapRange = SNAP + 1;
        SnapTarget best = null;
        for (SnapTarget target : targets) {
            int distance = Math.abs(position - target.position());
            if (distance < snapRange) {
                snapRange = distance;
                best = target;
            }
        }
        return best;
    }

    /**
     * The layout is saved when this screen goes away, not on each individual change.
     */
    @Override
    public void method_25432() {
        HudLayout.save();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
