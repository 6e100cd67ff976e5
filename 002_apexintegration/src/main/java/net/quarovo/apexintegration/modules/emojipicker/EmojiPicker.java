package net.quarovo.apexintegration.modules.emojipicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_423;
import net.minecraft.class_437;
import net.minecraft.class_4717;
import net.quarovo.apexintegration.mixins.accessors.ICommandSuggestions;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.theme.ThemeLoader;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeRequestPacket;
import net.quarovo.apexintegration.utils.FontUtils;
import org.lwjgl.glfw.GLFW;

/**
 * The chat-housed emoji picker: a button at the right end of the chat bar that opens a themed
 * panel over the chat screen, with a section rail, a search field, a scrolling emoji grid and a
 * preview footer.
 *
 * <p>Lifecycle: {@link #attach} {@literal ->} {@link #render} / {@link #covers} / {@link #mouseClicked} /
 * {@link #keyPressed} {@literal ->} {@link #detach}. The picker owns open state, scroll, preview and
 * layout.
 *
 * <p>Section headers other than the search results fold to a single line when their chevron is
 * clicked, and the fold is remembered. Sprites and colours resolve by name from the theme.
 */
@Environment(EnvType.CLIENT)
public final class EmojiPicker {

    private static final EmojiPicker INSTANCE = new EmojiPicker();

    // Grid and rows
    private static final int CELL = 20;            // grid cell in px
    private static final int RAIL = 22;            // rail width in px
    private static final int RAIL_GAP = 3;         // gap between the rail and the well
    private static final int RAIL_SLOT = 17;       // tallest rail slot; slots shrink so every section fits
    private static final int WALL = 13;            // frame border, where panel contents begin at x
    private static final int WALL_RIGHT = 15;      // right frame border
    private static final int CONTENT_TOP = 34;     // below header, matches rail top
    private static final int FOOTER_STRIP = 17;    // footer strip height along the bottom
    private static final int PREVIEW_HEIGHT = 24;  // preview row height
    private static final int SEARCH_HEIGHT = 12;   // search field height
    private static final int HEADER_HEIGHT = 12;   // section header row height
    private static final int SECTION_GAP = 2;      // space after each expanded section
    private static final int SCROLLBAR = 3;        // scrollbar strip between grid and well border, px
    private static final int MIN_THUMB = 10;       // thumb floor, so the bar stays grabbable
    private static final int MIN_COLUMNS = 6;      // fewest grid columns
    private static final int MAX_COLUMNS = 12;     // most grid columns
    private static final int PREFERRED_HEIGHT = 236;  // panel height when the screen has room
    private static final int CHAT_BAR = 14;        // height of the chat input bar
    private static final int BUTTON_WIDTH = 14;    // width of the picker button
    private static final int LOCK_SIZE = 11;       // lock badge size
    private static final int GLYPH_BOX = 16;       // centering box for emoji glyph
    private static final float MAX_GLYPH_SCALE = 2F;     // glyphs scale up at most twice
    private static final float GLYPH_MIDDLE = 3.5F;       // vertical centre of an unscaled glyph
    private static final int CHAT_LIMIT = 256;
    private static final int COUNTER_FROM = 200;
    private static final long SHAKE_MS = 300L;
    private static final long FLASH_MS = 600L;
    private static final float DENY_PITCH = 0.6F;  // pitch of the refusal sound
    private static final long FAVOURITE_GAP_MS = 300L;
    private static final int BED_BUTTON_TOP = 40;

    // Emoji codes as typed in chat
    private static final Pattern CODE = Pattern.compile(":([^:\\s]+):");

    // Fixed colours
    private static final int LOCKED_GLYPH_RGB = 0x9A9A9A;
    /**
     * 0x8C is 140 of 255, about 55% opacity for locked glyphs.
     */
    private static final int LOCKED_GLYPH_ALPHA = 0x8C000000;
    private static final int BUTTON_ON = 0x40FFFFFF;
    private static final int BUTTON_HOVER = 0x26FFFFFF;
    private static final int LINK = 0xFFFFD24A;
    private static final int COUNTER_FULL = 0xFFFF5555;
    private static final int TEXT = -1;

    // The theme that supplies the picker's sprites, colours and sounds
    private static final String THEME = "apex";

    // Chat bar button
    private static final TextureRef BUTTON_FACE =
            TextureRef.parse("apexintegration:textures/gui/emojipicker/button.png/10x10", null);
    private static final int BUTTON_FACE_SIZE = 10;                      // px
    private static final class_2561 BUTTON_TIP = class_2561.method_43471("emojipicker.button");

    // Header
    private static final TextureRef HEADER_ICON =
            TextureRef.parse("items:textures/icons_2/skull.png/16x16", null);
    private static final class_2561 TITLE = BUTTON_TIP.method_27661()
            .method_27694(style -> style.method_27704(
                    class_2960.method_60655("apexintegration", "menu_title")));
    private static final int ICON_BUTTON = 16;
    private static final class_2561 CLOSE_TIP = class_2561.method_43471("menukit.close");

    // Frame nine-slice insets, px
    private static final TextureRef FRAME =
            TextureRef.parse("apexintegration:textures/gui/emojipicker/frame.png/206x48", null);
    private static final int FRAME_TOP = 39;
    private static final int FRAME_RIGHT = 14;
    private static final int FRAME_BOTTOM = 4;
    private static final int FRAME_LEFT = 40;
    private static final int STRIP_END = 8;

    /**
     * top and height are in content pixels. from is the index of the row's first item, and -1
     * marks a section header.
     */
    private record Row(int top, int height, EmojiPickerData.Section section, int from) {
        boolean header() {
            return from < 0;
        }
    }

    private record Box(int x, int y, int width, int height) {
        boolean contains(double mouseX, double mouseY) {
            // Half-open on the right and bottom: a box covers x .. x + width - 1.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    // State kept across frames
    private final EmojiPickerData data = new EmojiPickerData();
    private final List<Row> rows = new ArrayList<>();
    private final Map<String, Integer> sectionTops = new HashMap<>();

    private List<EmojiPickerData.Section> sections = List.of();

    private class_408 screen;
    private class_342 input;           // the chat screen's own field, borrowed, never owned
    private class_4717 suggestions;
    private class_342 search;          // ours, added to the screen's widget list

    private boolean open;
    private boolean openAtClose;
    private double scroll;                     // pixels, 0 .. maxScroll
    private String jumped;                     // the rail section last jumped to
    /**
     * -1 means no jump is pending. Scroll is clamped to 0 or more, so it never equals it.
     */
    private double jumpedScroll = -1;
    private boolean dragging;                  // mouse held on the scrollbar thumb
    private double grabOffset;                 // thumb pixels between the mouse and thumb top
    private WardrobeCache.Item previewed;      // the emoji the footer shows

    private String shaking;
    private long shakeStart;
    private long flashStart;
    /**
     * Starts at 0, so the first favourite toggle is never refused.
     */
    private long lastFavourite;
    private int x;
    private int y;
    private int width;
    private int height;
    private int columns;
    private int gridX;
    private int gridY;
    private int gridWidth;
    private int gridHeight;
    private int contentHeight;     // total virtual height of the scrollable content
    private int previewTop;
    private Box field = new Box(0, 0, 0, 0);
    private Box rail = new Box(0, 0, 0, 0);
    private Box well = new Box(0, 0, 0, 0);
    private Box close = new Box(0, 0, 0, 0);
    private Box wardrobeLink;
    private Box retryLink;
    private static TextureRef clock;

    private EmojiPicker() {
    }

    public static EmojiPicker get() {
        return INSTANCE;
    }

    /** Whether the picker is enabled, connected to a server that serves the wardrobe, and has emojis. */
    public static boolean available() {
        if (!UserOptions.getMisc().emojiPicker()) {
            return false;
        }
        if (class_310.method_1551().method_1562() == null) {
            return false;
        }
        try {
            // Any IllegalStateException from this check counts as unavailable.
            if (!ClientPlayNetworking.canSend(WardrobeRequestPacket.TYPE)) {
                return false;
            }
        } catch (IllegalStateException ignored) {
            return false;
        }
        // A catalog not yet fetched still counts; an empty one hides the picker.
        WardrobeCache.Catalog catalog = EmojiPickerData.catalog();
        // A null catalog keeps the button showing while it loads.
        return catalog == null || !catalog.items.isEmpty();
    }

    /** Takes the chat fields; called on every init of the chat screen. */
    public void attach(class_408 screen, class_342 input, class_4717 suggestions, Consumer<class_342> addWidget) {
        // The same screen coming back means a re-init, such as a resize. Open state and the query
        // survive only that case.
        boolean newChat = this.screen != screen;
        this.screen = screen;
        this.input = input;
        this.suggestions = suggestions;

        // The search box is rebuilt on every init because it must be re-added to the screen's
        // widget list. Only its text is carried over.
        String kept = newChat || search == null ? "" : search.method_1882();
        search = new class_342(class_310.method_1551().field_1772, 0, 0, 10, 10,
                class_2561.method_43471("emojipicker.search"));
        search.method_1858(false);   // drawn manually, never the vanilla box
        search.method_1880(32);
        search.method_1868(TEXT);
        search.method_1852(kept);
        search.method_1863(text -> {        // a new query starts at the top
            scroll = 0;
            previewed = null;                // and restores the footer to the first emoji
        });
        addWidget.accept(search);

        // Without the picker the chat field keeps its full width, because the narrowing below is
        // skipped.
        if (!available()) {
            open = false;
            search.field_22764 = false;
            return;
        }
        if (newChat) {
            // A reopened chat restores however it was left at close, when that is allowed; anything
            // else starts closed. Fetches run once per screen, not on every init a resize re-runs.
            open = openAtClose && UserOptions.getMisc().emojiPickerReopenWithChat();
            if (open) {
                opened();
            } else {
                requestData(false);
            }
        }
        // The search box is shown only while the panel is open. setOpen keeps this in step later.
        search.field_22764 = open;
        // Narrow the chat field to make room for the picker button
        input.method_25358(input.method_25368() - CHAT_BAR - 2);
    }

    /** Clears only if it still belongs to {@code screen}: close can fire on a screen it no longer holds. */
    public void detach(class_408 screen) {
        if (this.screen != screen) {
            return;
        }
        // Remembered so the next chat can reopen the picker; see attach.
        openAtClose = open;
        this.screen = null;
        input = null;
        suggestions = null;
    }

    private void setOpen(boolean open) {
        this.open = open;
        dragging = false;
        search.field_22764 = open;
        if (open) {
            opened();
        } else {
            // Closing drops the query, so the next open starts unfiltered. Focus leaves the search
            // box only if it held focus.
            search.method_1852("");
            if (screen.method_25399() == search) {
                focus(input);
            }
        }
        click();
    }

    /** Per-open refresh: recents are snapshotted, the preview resets, and data is (re)requested. */
    private void opened() {
        data.snapshotRecent(UserOptions.getMisc().emojiPickerRecentCount());
        previewed = null;
        // Unlike requestData, a fresh open re-requests even after a failure. The state is always
        // re-requested on open, while the catalog is only fetched once.
        if (EmojiPickerData.catalog() == null) {
            WardrobeNet.request("catalog", WardrobeType.EMOJIS, WardrobeCache.SELF, "");
        }
        WardrobeNet.request("state", WardrobeType.EMOJIS, WardrobeCache.SELF, "");
    }

    /** Asks for whatever is missing; {@code retry} forgives a failed fetch (the Retry link). */
    private static void requestData(boolean retry) {
        // A request that FAILED is not repeated on its own. Only the Retry link, which passes
        // true, asks again.
        if (EmojiPickerData.catalog() == null && (retry || loadState("catalog") != LoadState.FAILED)) {
            WardrobeNet.request("catalog", WardrobeType.EMOJIS, WardrobeCache.SELF, "");
        }
        if (ownedState() == null && (retry || loadState("state") != LoadState.FAILED)) {
            WardrobeNet.request("state", WardrobeType.EMOJIS, WardrobeCache.SELF, "");
        }
    }

    private static LoadState loadState(String what) {
        return WardrobeNet.state(what, WardrobeType.EMOJIS, WardrobeCache.SELF, "");
    }

    private static WardrobeCache.TypeState ownedState() {
        return WardrobeCache.state(WardrobeCache.SELF, WardrobeType.EMOJIS);
    }

    /** Both the catalog and the owned state have arrived. */
    private static boolean loaded() {
        return EmojiPickerData.catalog() != null && ownedState() != null;
    }

    private static boolean loadFailed() {
        return EmojiPickerData.catalog() == null && loadState("catalog") == LoadState.FAILED
                || ownedState() == null && loadState("state") == LoadState.FAILED;
    }

    private void focus(class_342 box) {
        input.method_1856(box != input);
        screen.method_25395(box);
    }

    /** Whether a click belongs to the picker and should be kept from the chat screen beneath it. */
    public boolean covers(double mouseX, double mouseY) {
        if (screen == null || !available()) {
            return false;
        }
        // The button claims clicks whether or not the panel is open. The panel area claims them
        // only while open.
        return button().contains(mouseX, mouseY) || open && panel().contains(mouseX, mouseY);
    }

    /** Called when a chat line is sent: credits each owned emoji code in it as recently used. */
    public void sent(String message) {
        WardrobeCache.Catalog catalog = EmojiPickerData.catalog();
        // Without a colon there can be no code, so the regex is skipped.
        if (catalog == null || message.indexOf(':') < 0) {
            return;
        }
        List<String> ids = new ArrayList<>();
        Matcher matcher = CODE.matcher(message);
        // Each match consumes both of its colons, so ":a::b:" credits both a and b. A repeated
        // code is added once per occurrence. Unknown and locked codes are dropped.
        while (matcher.find()) {
            WardrobeCache.Item item = catalog.item(matcher.group(1));
            if (item != null && EmojiPickerData.owned(item)) {
                ids.add(item.entry().id());
            }
        }
        RecentEmojis.used(ids);
    }

    // Layout, recomputed on every frame and input

    private void layout() {
        int wanted = class_3532.method_15340(UserOptions.getMisc().emojiPickerColumns(), MIN_COLUMNS, MAX_COLUMNS);
        // Everything across the panel except the grid: 13 + 22 + 3 + 1 + 3 + 1 + 15 = 58 px.
        int chrome = WALL + RAIL + RAIL_GAP + 1 + SCROLLBAR + 1 + WALL_RIGHT;
        // For example, a 427 px wide screen gives (427 - 4 - 58) / 20 = 18 columns that fit.
        int fits = (screen.field_22789 - 4 - chrome) / CELL;      // two px off each screen edge
        // MIN_COLUMNS wins over fits. On a screen too narrow for six columns the panel stays six
        // wide, and x below goes under 2.
        columns = Math.max(MIN_COLUMNS, Math.min(wanted, fits));
        gridWidth = columns * CELL;
        width = chrome + gridWidth;
        int bottom = screen instanceof class_423
            ? screen.field_22790 - BED_BUTTON_TOP - 2   // above the bed screen's leave button
            : screen.field_22790 - CHAT_BAR - 2;
        // For example, a 240 px chat screen gives bottom = 240 - 14 - 2 = 224 and height =
        // min(236, 220) = 220, so y = 4.
        height = Math.min(PREFERRED_HEIGHT, bottom - 4);
        x = screen.field_22789 - 2 - width;
        y = bottom - height;
        close = new Box(x + width - CHAT_BAR - ICON_BUTTON, y + 7, ICON_BUTTON, ICON_BUTTON);

        int left = x + WALL;
        int contentTop = y + CONTENT_TOP;
        previewTop = y + height - FOOTER_STRIP - PREVIEW_HEIGHT;
        // The rail runs from the header down to 2 px above the preview row. The well below ends at
        // the same line.
        rail = new Box(left, contentTop, RAIL, previewTop - 2 - contentTop);
        int wellX = left + RAIL + RAIL_GAP;
        int wellWidth = 1 + gridWidth + SCROLLBAR + 1;   // borders + grid + scrollbar strip
        field = new Box(wellX, contentTop, wellWidth, SEARCH_HEIGHT);   // same rim as the well below
        well = new Box(wellX, contentTop + SEARCH_HEIGHT + RAIL_GAP,
                wellWidth, rail.y() + rail.height() - (contentTop + SEARCH_HEIGHT + RAIL_GAP));
        gridX = well.x() + 1;
        gridY = well.y() + 2;
        gridHeight = well.height() - 4;

        search.method_46421(field.x() + 14);   // text starts right of the drawn magnifier
        search.method_46419(field.y() + 2);
        search.method_25358(field.width() - 16);
        search.method_53533(9);   // one text line tall
        WardrobeCache.Catalog catalog = EmojiPickerData.catalog();
        search.method_47404(class_2561.method_43469("emojipicker.search.hint", catalog == null ? 0 : catalog.items.size())
                .method_54663(colour("foot-bot", 0xFF9DBFE4) & 0xFFFFFF));

        // Rows are rebuilt from the sections the search leaves
        sections = data.sections(search.method_1882());
        rows.clear();
        sectionTops.clear();
        // Row tops are virtual content pixels from the first header, not screen y. For example, 14
        // items in 6 columns take 12 + 3 × 20 + 2 = 74 px.
        int top = 0;
        for (EmojiPickerData.Section section : sections) {
            sectionTops.put(section.id(), top);
            rows.add(new Row(top, HEADER_HEIGHT, section, -1));
            top += HEADER_HEIGHT;
            // A folded section keeps only its header and gets no SECTION_GAP after it.
            if (collapsed(section)) {
                continue;
            }
            // A partial last row still takes a full CELL. itemAt and renderGrid bound the index by
            // the item count.
            for (int from = 0; from < section.items().size(); from += columns) {
                rows.add(new Row(top, CELL, section, from));
                top += CELL;
            }
            top += SECTION_GAP;
        }
        contentHeight = top;
        // Re-clamped after every rebuild, because a new query or a fold can shrink contentHeight
        // below the current scroll.
        scroll = class_3532.method_15350(scroll, 0, maxScroll());
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - gridHeight);
    }

    private boolean searching() {
        return !search.method_1882().isBlank();
    }

    private static boolean collapsed(EmojiPickerData.Section section) {
        return !section.id().equals("results") && RecentEmojis.collapsed(section.id());
    }

    /** The 14×12 picker button at the right end of the chat bar. */
    private Box button() {
        return new Box(screen.field_22789 - 2 - CHAT_BAR, screen.field_22790 - CHAT_BAR, CHAT_BAR, SEARCH_HEIGHT);
    }

    private Box panel() {
        return new Box(x, y, width, height);
    }

    private Box grid() {
        return new Box(gridX, gridY, gridWidth, gridHeight);
    }

    private int railSlot() {
        // The slot height shrinks so every section fits, and is capped at 17 and floored at 1. For
        // example, a 150 px rail with 10 sections gives (150 - 4) / 10 = 14.
        return Math.max(1, Math.min(RAIL_SLOT, (rail.height() - 4) / Math.max(1, sections.size())));
    }

    private EmojiPickerData.Section railAt(double mouseX, double mouseY) {
        if (searching() || !rail.contains(mouseX, mouseY)) {
            return null;
        }
        // Floor keeps points just above the first slot at -1, which returns null instead of slot
        // 0.
        int index = (int) Math.floor((mouseY - (rail.y() + 2)) / railSlot());
        return index >= 0 && index < sections.size() ? sections.get(index) : null;
    }

    /** The grid row under {@code mouseY}, scroll applied. */
    private Row rowAt(double mouseY) {
        // Gaps between sections and space past the content fall in no row and return null.
        double contentY = mouseY - gridY + scroll;
        for (Row row : rows) {
            if (contentY >= row.top() && contentY < row.top() + row.height()) {
                return row;
            }
        }
        return null;
    }

    private WardrobeCache.Item itemAt(double mouseX, double mouseY) {
        if (!grid().contains(mouseX, mouseY)) {
            return null;
        }
        Row row = rowAt(mouseY);
        if (row == null || row.header()) {
            return null;
        }
        int index = row.from() + (int) ((mouseX - gridX) / CELL);
        // Both bounds are needed: the last row of a section may hold fewer than columns items.
        return index < row.section().items().size() && index < row.from() + columns
                ? row.section().items().get(index)
                : null;
    }

    /** Which section the grid shows: what the rail highlights. */
    private String activeSection() {
        if (sections.isEmpty()) {
            return null;
        }
        // A rail click wins until the grid actually moves, even when the jump could not scroll
        // its section to the top.
        if (jumped != null && scroll == jumpedScroll && sectionTops.containsKey(jumped)) {
            return jumped;
        }
        if (maxScroll() > 0 && scroll >= maxScroll()) {
            return sections.get(sections.size() - 1).id();  // at the bottom, the last section,
        }                                        // which a short tail could otherwise never light
        String active = sections.get(0).id();
        for (EmojiPickerData.Section section : sections) {
            // One pixel of slack lets a section light once its header is at the top, even with a
            // fractional scroll just short of it.
            if (sectionTops.get(section.id()) <= scroll + 1) {
                active = section.id();
            }
        }
        return active;
    }

    // Rendering

    public void render(class_332 graphics, int mouseX, int mouseY) {
        if (screen == null) {
            return;
        }
        // Ticked before the availability check, so it runs whenever a chat screen is attached,
        // even with the picker hidden.
        WardrobeNet.net().tick();
        if (!available()) {
            return;
        }
        renderButton(graphics, mouseX, mouseY);
        if (!open) {
            if (button().contains(mouseX, mouseY)) {
                graphics.method_51438(class_310.method_1551().field_1772, BUTTON_TIP, mouseX, mouseY);
            }
            return;
        }
        layout();
        class_327 font = class_310.method_1551().field_1772;

        renderFrame(graphics, font, mouseX, mouseY);

        // The rail: a rimmed, sunken pocket with a shadow along its bottom
        fill(graphics, rail, colour("nav-rim", 0xFF1B83D2));
        graphics.method_25294(rail.x() + 1, rail.y() + 1, rail.x() + rail.width() - 1,
                rail.y() + rail.height() - 1, colour("nav-well", 0xFF062F57));
        graphics.method_25294(rail.x() + 1, rail.y() + rail.height() - 2, rail.x() + rail.width() - 1,
                rail.y() + rail.height() - 1, colour("nav-shadow", 0xFF04223F));

        // Search row: its own boxed field, rimmed cyan while typing, with the drawn magnifier left of the text
        boolean typing = screen.method_25399() == search;
        fill(graphics, field, typing ? colour("cyan", 0xFF3CCDFC) : colour("field-in1", 0xFF0B4F8F));
        graphics.method_25294(field.x() + 1, field.y() + 1, field.x() + field.width() - 1,
                field.y() + field.height() - 1, colour("field-in2", 0xFF062F57));
        blit(graphics, texture("magnifier"), field.x() + 3, field.y() + 2, 8, 8);
        search.method_25394(graphics, mouseX, mouseY, 0.0F);

        fill(graphics, well, colour("well-edge-bot", 0xFF094B9C));
        graphics.method_25294(well.x() + 1, well.y() + 1, well.x() + well.width() - 1, well.y() + well.height() - 1,
                colour("well-bot", 0xFF0061B0));
        graphics.method_25294(well.x() + 1, well.y() + 1, well.x() + well.width() - 1, well.y() + 2,
                colour("well-edge-top", 0xFF0E64B8));

        WardrobeCache.Item hovered = renderGrid(graphics, font, mouseX, mouseY);
        // The footer keeps the last hovered emoji after the mouse leaves the grid, until a new
        // query resets it.
        if (hovered != null) {
            previewed = hovered;
        }
        renderScrollbar(graphics, mouseX, mouseY);
        EmojiPickerData.Section railHovered = renderRail(graphics, mouseX, mouseY);
        renderFooter(graphics, font, mouseX, mouseY);

        // Only one tooltip is drawn per frame, in the priority order grid, rail, close, button.
        if (hovered != null) {
            graphics.method_51434(font, tooltip(hovered), mouseX, mouseY);
        } else if (railHovered != null) {
            graphics.method_51434(font, List.of(railHovered.title()), mouseX, mouseY);
        } else if (close.contains(mouseX, mouseY)) {
            graphics.method_51438(font, CLOSE_TIP, mouseX, mouseY);
        } else if (button().contains(mouseX, mouseY)) {
            graphics.method_51438(font, BUTTON_TIP, mouseX, mouseY);
        }
    }

    private void renderFrame(class_332 graphics, class_327 font, int mouseX, int mouseY) {
        nineSlice(graphics, FRAME, x, y, width, height - FOOTER_STRIP,
                FRAME_TOP, FRAME_RIGHT, FRAME_BOTTOM, FRAME_LEFT);
        // The footer strip runs along the bottom, inset a little from the frame's sides
        TextureRef strip = texture("frame-strip");
        nineSlice(graphics, strip, x + 3, y + height - FOOTER_STRIP,
                width - 6, FOOTER_STRIP, 0, STRIP_END, 0, STRIP_END);

        blit(graphics, HEADER_ICON, x + 7, y + 7, ICON_BUTTON, ICON_BUTTON);
        graphics.method_51439(font, TITLE, x + WALL + ICON_BUTTON + 8, y + 11, colour("header-title", TEXT), false);

        if (close.contains(mouseX, mouseY)) {
            fill(graphics, close, 0x4DFFFFFF);
        }
        blit(graphics, texture("exit"), close.x(), close.y(), ICON_BUTTON, ICON_BUTTON);
    }

    private void renderButton(class_332 graphics, int mouseX, int mouseY) {
        Box button = button();
        if (open || button.contains(mouseX, mouseY)) {
            graphics.method_25294(button.x(), button.y(), button.x() + button.width(), button.y() + button.height(),
                    open ? BUTTON_ON : BUTTON_HOVER);
        }
        // Centred in the button
        blit(graphics, BUTTON_FACE, button.x() + (button.width() - BUTTON_FACE_SIZE) / 2,
                button.y() + (button.height() - BUTTON_FACE_SIZE) / 2, BUTTON_FACE_SIZE, BUTTON_FACE_SIZE);
    }

    private WardrobeCache.Item renderGrid(class_332 graphics, class_327 font, int mouseX, int mouseY) {
        int label = colour("foot-top", 0xFFBEDAF6);
        retryLink = null;
        if (!loaded()) {
            // Still fetching; once the server has declined a request, offer Retry.
            boolean failed = loadFailed();
            centredLine(graphics, font,
                    class_2561.method_43471(failed ? "emojipicker.failed" : "emojipicker.loading"),
                    gridY + gridHeight / 2 - 10, label);
            if (failed) {
                class_2561 retry = class_2561.method_43471("emojipicker.retry");
                int retryWidth = font.method_27525(retry);
                retryLink = new Box(gridX + (gridWidth - retryWidth) / 2, gridY + gridHeight / 2 + 2, retryWidth, 9);
                link(graphics, font, retry, retryLink, mouseX, mouseY);
            }
            return null;
        }
        if (sections.isEmpty()) {
            class_2561 empty = searching()
                    ? class_2561.method_43469("emojipicker.noMatch", search.method_1882().trim())
                    : class_2561.method_43471("emojipicker.empty");
            centredLine(graphics, font, empty, gridY + gridHeight / 2 - 4, label);
            return null;
        }

        // Rows outside the grid are skipped; the scissor clips the ones that straddle its edge
        boolean mouseInGrid = grid().contains(mouseX, mouseY);
        WardrobeCache.Item hovered = null;
        long now = System.currentTimeMillis();
        // Every path after this point reaches the matching pop below, so nothing may return from
        // inside the loop.
        graphics.method_44379(gridX, gridY, gridX + gridWidth, gridY + gridHeight);
        for (Row row : rows) {
            
            // Scroll is truncated to whole pixels for drawing. rowAt uses the unrounded value, so
            // hit tests can differ by under a pixel.
            int rowY = gridY + row.top() - (int) scroll;
            // Rows wholly outside the grid are skipped. Rows that straddle an edge are drawn and
            // clipped by the scissor.
            if (rowY + row.height() < gridY || rowY > gridY + gridHeight) {
                continue;
            }
            if (row.header()) {
                renderHeader(graphics, font, row.section(), rowY,
                        mouseInGrid && mouseY >= rowY && mouseY < rowY + HEADER_HEIGHT);
                continue;
            }
            List<WardrobeCache.Item> items = row.section().items();
            for (int i = row.from(); i < Math.min(row.from() + columns, items.size()); i++) {
                int cellX = gridX + (i - row.from()) * CELL;
                boolean over = mouseInGrid && mouseX >= cellX && mouseX < cellX + CELL
                        && mouseY >= rowY && mouseY < rowY + CELL;
                if (over) {
                    hovered = items.get(i);
                }
                renderTile(graphics, items.get(i), cellX, rowY, over, now);
            }
        }
        graphics.method_44380();
        return hovered;
    }

    private void renderHeader(class_332 graphics, class_327 font, EmojiPickerData.Section section, int rowY,
            boolean hovered) {
        int colour = hovered ? TEXT : colour("foot-top", 0xFFBEDAF6);
        boolean folds = !section.id().equals("results");
        int textX = gridX + 1;
        if (folds) {
            chevron(graphics, gridX + 1, rowY + 3, !collapsed(section), colour);
            textX += 8;
        }
        // Counted sections read owned/total, for example "3/14". The others show only the total.
        class_2561 count = section.counted()
                ? class_2561.method_43470(section.owned() + "/" + section.items().size())
                : class_2561.method_43470(String.valueOf(section.items().size()));
        int countWidth = font.method_27525(count);
        graphics.method_51439(font, count, gridX + gridWidth - countWidth - 1, rowY + 2,
                colour("foot-bot", 0xFF9DBFE4), false);
        graphics.method_51430(font, DrawContext.ellipsize(section.title(), gridX + gridWidth - countWidth - 6 - textX),
                textX, rowY + 2, colour, false);
    }

    private void renderTile(class_332 graphics, WardrobeCache.Item item, int cellX, int cellY, boolean hovered,
            long now) {
        boolean owned = EmojiPickerData.owned(item);
        // Hover borrows the rail's highlight: a filled cell with a cyan outline
        if (hovered) {
            graphics.method_25294(cellX + 1, cellY + 1, cellX + CELL - 1, cellY + CELL - 1,
                    colour("nav-on", 0xFF0F78CC));
            graphics.method_49601(cellX + 1, cellY + 1, CELL - 2, CELL - 2, colour("cyan", 0xFF3CCDFC));
        } else if (!owned) {
            // Locked emojis sit on a dim wash
            graphics.method_25294(cellX + 1, cellY + 1, cellX + CELL - 1, cellY + CELL - 1,
                    colour("locked-dim", 0x730A3A6E));
        }

        // The glyph sways up to ±2 px for 300 ms. sin(t / 25) has a period of about 157 ms, so
        // that is about two swings.
        int shake = item.entry().id().equals(shaking) && now - shakeStart < SHAKE_MS
                ? Math.round((float) Math.sin((now - shakeStart) / 25.0) * 2)
                : 0;
        drawGlyph(graphics, item.entry().glyph(), cellX + CELL / 2 + shake, cellY + CELL / 2,
                GLYPH_BOX, owned ? 0xFFFFFF : LOCKED_GLYPH_RGB,
                owned ? 0xFF000000 : LOCKED_GLYPH_ALPHA);
        if (!owned) {
            blit(graphics, texture("locked"), cellX + CELL - LOCK_SIZE, cellY, LOCK_SIZE, LOCK_SIZE);
        }
    }

    private void renderScrollbar(class_332 graphics, int mouseX, int mouseY) {
        int trackX = gridX + gridWidth;
        graphics.method_25294(trackX, gridY, trackX + SCROLLBAR, gridY + gridHeight,
                colour("scroll-track", 0xFF062F57));
        if (maxScroll() <= 0) {
            return;                             // everything fits: no thumb
        }
        boolean lit = dragging || scrollbar().contains(mouseX, mouseY)
                && mouseY >= thumbY() && mouseY < thumbY() + thumbHeight();
        int thumb = lit ? colour("scroll-thumb-hover", 0xFFB8F1FF) : colour("scroll-thumb", 0xFF3CCDFC);
        graphics.method_25294(trackX, thumbY(), trackX + SCROLLBAR, thumbY() + thumbHeight(), thumb);
    }

    /** The wider-than-the-strip grab area, so the thumb is clickable without pixel-hunting. */
    private Box scrollbar() {
        return new Box(gridX + gridWidth - 1, gridY, SCROLLBAR + 2, gridHeight);
    }

    private int thumbHeight() {
        // Proportional to the visible share of the content, for example 120 × 120 / 480 = 30. It
        // is floored at MIN_THUMB and never taller than the track.
        return Math.min(gridHeight, Math.max(MIN_THUMB, gridHeight * gridHeight / Math.max(1, contentHeight)));
    }

    private int thumbY() {
        // Maps scroll 0 .. maxScroll to 0 .. track height minus thumb height. The guard avoids
        // dividing by zero when nothing scrolls.
        return gridY + (int) ((gridHeight - thumbHeight())
                * (maxScroll() <= 0 ? 0.0 : scroll / maxScroll()));
    }

    /** Maps the thumb's position back to scroll, keeping the grab offset. */
    private void dragTo(double mouseY) {
        // Nothing to map when the thumb fills the track.
        int travel = gridHeight - thumbHeight();
        if (travel <= 0) {
            return;
        }
        // For example, a 90 px travel with the thumb top 45 px down and maxScroll 360 gives scroll
        // 180.
        scroll = class_3532.method_15350((mouseY - grabOffset - gridY) / travel * maxScroll(), 0, maxScroll());
    }

    /**
     * The navigation rail: the active section carries a cyan bar on a highlighted cell, the hovered
     * one a lighter cell. Hidden while searching.
     */
    private EmojiPickerData.Section renderRail(class_332 graphics, int mouseX, int mouseY) {
        if (searching()) {
            return null;
        }
        int slot = railSlot();
        String active = activeSection();
        EmojiPickerData.Section hovered = railAt(mouseX, mouseY);
        for (int i = 0; i < sections.size(); i++) {
            EmojiPickerData.Section section = sections.get(i);
            int slotY = rail.y() + 2 + i * slot;
            if (section.id().equals(active)) {
                // Left-anchored cyan bar on an inset cell
                graphics.method_25294(rail.x() + 3, slotY, rail.x() + RAIL - 2, slotY + slot - 1,
                        colour("nav-on", 0xFF0F78CC));
                graphics.method_25294(rail.x() + 1, slotY + 2, rail.x() + 3, slotY + slot - 3,
                        colour("cyan", 0xFF3CCDFC));
            } else if (section == hovered) {
                graphics.method_25294(rail.x() + 3, slotY, rail.x() + RAIL - 2, slotY + slot - 1,
                        colour("nav-hover", 0xFF0B4F8F));
            }
            int centreX = rail.x() + 1 + RAIL / 2;
            int centreY = slotY + (slot - 1) / 2;
            // For example, a 17 px slot gives 12 px icons and a 10 px slot gives 6 px icons.
            int iconSize = Math.min(12, slot - 4);
            if (section.favourites()) {
                blit(graphics, texture("star"), centreX - iconSize / 2, centreY - iconSize / 2, iconSize, iconSize);
            } else if (section.recent()) {
                blit(graphics, clock(), centreX - iconSize / 2, centreY - iconSize / 2, iconSize, iconSize);
            } else {
                drawGlyph(graphics, icon(section), centreX, centreY, Math.min(12, slot - 4),
                        0xFFFFFF, 0xFF000000);
            }
        }
        return hovered;
    }

    private void renderFooter(class_332 graphics, class_327 font, int mouseX, int mouseY) {
        int top = previewTop + 2;
        int right = well.x() + well.width();
        wardrobeLink = null;

        int length = input.method_1882().length();
        boolean flashing = System.currentTimeMillis() - flashStart < FLASH_MS;
        int counterWidth = 0;
        // The counter appears only past 200 characters, or for 600 ms after a refused insert. It
        // turns red at the limit or while flashing.
        if (length > COUNTER_FROM || flashing) {
            class_2561 counter = class_2561.method_43470(length + "/" + CHAT_LIMIT);
            counterWidth = font.method_27525(counter) + 4;
            // The counter is right-aligned to the well's edge. counterWidth reserves that width
            // plus 4 px, so the code text below stops short of it.
            graphics.method_51439(font, counter, right - font.method_27525(counter), top + 2,
                    flashing || length >= CHAT_LIMIT ? COUNTER_FULL : TEXT, false);
        }

        WardrobeCache.Item item = footerItem();
        if (item == null) {
            return;
        }
        boolean owned = EmojiPickerData.owned(item);
        drawGlyph(graphics, item.entry().glyph(), gridX + GLYPH_BOX / 2, top + 9, GLYPH_BOX,
                owned ? 0xFFFFFF : LOCKED_GLYPH_RGB,
                owned ? 0xFF000000 : LOCKED_GLYPH_ALPHA);

        int textX = gridX + GLYPH_BOX + 4;
        int textWidth = right - textX;
        graphics.method_51430(font, DrawContext.ellipsize(code(item), textWidth - counterWidth), textX,
                owned ? top + 6 : top + 2, TEXT, false);
        if (owned) {
            return;
        }
        class_2561 open = class_2561.method_43471("emojipicker.footer.openWardrobe");
        wardrobeLink = new Box(textX, top + 10, Math.min(font.method_27525(open), textWidth), 10);
        link(graphics, font, open, wardrobeLink, mouseX, mouseY);
    }

    private WardrobeCache.Item footerItem() {
        if (!loaded()) {
            return null;    // loading has no glyph to preview: the grid shows the state, the corner stays bare
        }
        if (previewed != null) {
            return previewed;
        }
        // With nothing hovered or clicked yet, the first item of the first section is previewed.
        return !sections.isEmpty() && !sections.get(0).items().isEmpty() ? sections.get(0).items().get(0) : null;
    }

    private static class_2561 code(WardrobeCache.Item item) {
        return class_2561.method_43470(":" + item.entry().id() + ":");
    }

    /** The wardrobe tooltip, cut to its first two lines. */
    private static List<class_2561> tooltip(WardrobeCache.Item item) {
        // Needs at least two tooltip lines. subList throws otherwise.
        return TypeView.tooltip(item, WardrobeCache.SELF, code(item), false, List.of()).subList(0, 2);
    }

    private void link(class_332 graphics, class_327 font, class_2561 text, Box box, int mouseX, int mouseY) {
        boolean hovered = box.contains(mouseX, mouseY);
        class_2561 styled = text.method_27661()
                .method_54663((hovered ? TEXT : LINK) & 0xFFFFFF)
                .method_27694(style -> style.method_30938(hovered));
        graphics.method_51430(font, DrawContext.ellipsize(styled, box.width()), box.x(), box.y() + 1, TEXT, false);
    }

    private void centredLine(class_332 graphics, class_327 font, class_2561 text, int lineY, int colour) {
        graphics.method_51430(font, DrawContext.ellipsize(text, gridWidth),
                gridX + Math.max(0, (gridWidth - font.method_27525(text)) / 2), lineY, colour, false);
    }

    /** A small triangle drawn pixel by pixel: pointing down when expanded, right when folded. */
    private static void chevron(class_332 graphics, int left, int top, boolean down, int colour) {
        for (int i = 0; i < 3; i++) {
            if (down) {
                graphics.method_25294(left + i, top + i, left + 5 - i, top + i + 1, colour);
            } else {
                graphics.method_25294(left + i, top + i, left + i + 1, top + 5 - i, colour);
            }
        }
    }

    /** Draws an emoji glyph scaled up to fill {@code box} pixels, centred on {@code (centreX, centreY)}. */
    private static void drawGlyph(class_332 graphics, String glyph, int centreX, int centreY, int box, int rgb,
            int alpha) {
        if (glyph == null || glyph.isEmpty()) {
            return;
        }
        class_327 font = class_310.method_1551().field_1772;
        // Sized from the measured advance, less the one-pixel spacing it includes
        class_2561 text = class_2561.method_43470(glyph)
                .method_27696(FontUtils.SERVER_ICONS_STYLE.method_36139(rgb));
        // The advance includes one pixel of spacing, so one is taken off. It is floored at 1 to
        // keep the scale finite.
        int glyphWidth = Math.max(1, font.method_27525(text) - 1);
        // For example, a glyph 8 px wide with a 9 px font height in a 16 px box scales by 16 / 9 ≈
        // 1.78. It never scales above 2.
        float scale = Math.min(MAX_GLYPH_SCALE, (float) box / Math.max(glyphWidth, font.field_2000));

        // Translate to the glyph's top-left, then scale about it
        graphics.method_51448().method_22903();
        // Offsets by half the scaled width and by the scaled glyph middle, so the glyph's centre
        // lands on (centreX, centreY).
        graphics.method_51448().method_46416(centreX - glyphWidth * scale / 2.0f, centreY - GLYPH_MIDDLE * scale,
                0.0F);
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        // rgb must carry no alpha bits. For example, a locked glyph draws as 0x8C9A9A9A, about 55%
        // opaque.
        graphics.method_51439(font, text, 0, 0, alpha | rgb, false);
        graphics.method_51448().method_22909();
    }

    private static void fill(class_332 graphics, Box box, int colour) {
        graphics.method_25294(box.x(), box.y(), box.x() + box.width(), box.y() + box.height(), colour);
    }

    /** Nine-slice: corners drawn as they are, edges and centre stretched between them. */
    private static void nineSlice(class_332 graphics, TextureRef texture, int left, int top, int w, int h,
            int edgeTop, int edgeRight, int edgeBottom, int edgeLeft) {
        if (texture == null || !texture.present()) {
            return;
        }
        // Four cut lines per axis, starting at the top / left
        int[] sourceX = {texture.u(), texture.u() + edgeLeft,
                texture.u() + texture.w() - edgeRight, texture.u() + texture.w()};
        int[] sourceY = {texture.v(), texture.v() + edgeTop,
                texture.v() + texture.h() - edgeBottom, texture.v() + texture.h()};
        int[] boxX = {left, left + edgeLeft, left + w - edgeRight, left + w};
        int[] boxY = {top, top + edgeTop, top + h - edgeBottom, top + h};
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        for (int column = 0; column < 3; column++) {
            for (int row = 0; row < 3; row++) {
                int boxW = boxX[column + 1] - boxX[column];
                int boxH = boxY[row + 1] - boxY[row];
                int sourceW = sourceX[column + 1] - sourceX[column];
                int sourceH = sourceY[row + 1] - sourceY[row];
                // Zero-sized pieces are skipped. The footer strip, with 0 top and bottom edges,
                // draws only its middle row.
                if (boxW <= 0 || boxH <= 0 || sourceW <= 0 || sourceH <= 0) {
                    continue;
                }
                graphics.method_25293(texture.id(), boxX[column], boxY[row], boxW, boxH,
                        sourceX[column], sourceY[row], sourceW, sourceH,
                        texture.sheetW(), texture.sheetH());
            }
        }
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    private static void blit(class_332 graphics, TextureRef texture, int left, int top, int w, int h) {
        if (texture == null || !texture.present()) {
            return;
        }
        // The sprites carry transparent texels, so blending is enabled around the draw
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        graphics.method_25293(texture.id(), left, top, w, h,
                texture.u(), texture.v(), texture.w(), texture.h(), texture.sheetW(), texture.sheetH());
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    private static String icon(EmojiPickerData.Section section) {
        for (WardrobeCache.Item item : section.items()) {
            if (EmojiPickerData.owned(item)) {
                return item.entry().glyph();
            }
        }
        // The section icon is the first owned glyph, else the first glyph. An empty section yields
        // "", which drawGlyph skips.
        return section.items().isEmpty() ? "" : section.items().get(0).entry().glyph();
    }

    // Input: false means the chat screen gets the click

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (screen == null || !available()) {
            return false;
        }
        if (button().contains(mouseX, mouseY)) {
            setOpen(!open);
            return true;
        }
        if (!open) {
            return false;
        }
        layout();   // click handling can come before the first render of this frame
        if (!panel().contains(mouseX, mouseY)) {
            if (screen.method_25399() == search) {
                focus(input);   // clicking elsewhere pops focus out of the emoji search
            }
            return false;   // click falls through to the chat field
        }
        if (close.contains(mouseX, mouseY)) {
            setOpen(false);
            return true;
        }
        if (field.contains(mouseX, mouseY)) {
            focus(search);
            search.method_25402(mouseX, mouseY, button);
            return true;
        }
        // The rail is tested before the scrollbar and the grid. While searching, railAt returns
        // null, so the hidden rail claims nothing.
        EmojiPickerData.Section rail = railAt(mouseX, mouseY);
        if (rail != null) {
            // A section near the end clamps to maxScroll and may not reach the top. jumpedScroll
            // records the clamped value, so the rail keeps lighting this section even though the
            // grid can show an earlier one at the top.
            scroll = class_3532.method_15340(sectionTops.get(rail.id()), 0, maxScroll());
            jumped = rail.id();       // the rail wins until the grid moves
            jumpedScroll = scroll;
            click();
            return true;
        }
        // Checked before the grid because the grab box starts one pixel left of the track and so
        // overlaps the grid's last pixel column. Only the left button drags, and only when there
        // is something to scroll.
        if (button == 0 && maxScroll() > 0 && scrollbar().contains(mouseX, mouseY)) {
            int thumbTop = thumbY();
            grabOffset = mouseY >= thumbTop && mouseY < thumbTop + thumbHeight()
                    ? mouseY - thumbTop
                    : thumbHeight() / 2.0;      // a press off the thumb moves it to the click
            dragging = true;
            dragTo(mouseY);
            return true;
        }
        if (grid().contains(mouseX, mouseY)) {
            Row row = rowAt(mouseY);
            // Results headers never fold. A click on one falls through to itemAt, which returns
            // null for header rows.
            if (row != null && row.header() && !row.section().id().equals("results")) {
                RecentEmojis.toggleCollapsed(row.section().id());
                click();
                return true;
            }
            WardrobeCache.Item item = itemAt(mouseX, mouseY);
            if (item != null) {
                clicked(item, button);
            }
            return true;                // inside the picker is the picker's, miss or no
        }
        WardrobeCache.Item footer = footerItem();
        if (wardrobeLink != null && footer != null && wardrobeLink.contains(mouseX, mouseY)) {
            openInWardrobe(footer);
            return true;
        }
        // Consumed even when it misses the link; see the return below.
        if (retryLink != null && retryLink.contains(mouseX, mouseY)) {
            requestData(true);
            click();
        }
        return true;    // the whole picker belongs to it: a click on the panel must not reach the chat log
    }

    /** Drag motion: scrolls while the thumb is held, wherever the cursor wanders. */
    public boolean mouseDragged(double mouseY) {
        if (!dragging) {
            return false;
        }
        if (screen == null || !open) {
            // Resetting here means a release lost to a closed screen cannot leave the drag stuck
            // on.
            dragging = false;           // nothing left to drag (chat closed or picker shut mid-grab)
            return false;
        }
        layout();
        dragTo(mouseY);
        return true;
    }

    public void mouseReleased() {
        dragging = false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (screen == null || !open || !available()) {
            return false;
        }
        layout();
        if (!panel().contains(mouseX, mouseY)) {
            return false;
        }
        // Each wheel notch moves one grid row, 20 px.
        scroll = class_3532.method_15350(scroll - scrollY * CELL, 0, maxScroll());
        return true;
    }

    /** @return whether the key belongs to the picker (so the chat's own Enter handling must not also run) */
    public boolean keyPressed(int key) {
        if (screen == null || !available()) {
            return false;
        }
        // This toggle works whether the panel is open or not, and before Escape handling.
        if (key == GLFW.GLFW_KEY_E && class_437.method_25441()) {
            setOpen(!open);
            return true;
        }
        if (!open) {
            return false;
        }
        // An open suggestion list takes escape first
        boolean suggestionsOpen = suggestions != null && ((ICommandSuggestions) suggestions).suggestions() != null;
        boolean inSearch = screen.method_25399() == search;
        // Escape is left to an open suggestion list. Otherwise the first press clears a non-empty
        // query and the next one closes the panel.
        if (key == GLFW.GLFW_KEY_ESCAPE && !suggestionsOpen) {
            if (inSearch && !search.method_1882().isEmpty()) {
                search.method_1852("");    // first escape clears the query
            } else {
                setOpen(false);
            }
            return true;
        }
        // Outside the search box every other key goes to the chat.
        if (!inSearch) {
            return false;
        }
        // Enter inserts the first owned match, and the arrows are claimed so vanilla's history
        // cycling doesn't run while searching
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            if (!searching()) {
                focus(input);   // nothing to insert: the box gives the keystroke back
                return false;   // the screen's own enter handling runs
            }
            // With no owned match Enter is still consumed, so nothing is sent.
            WardrobeCache.Item first = firstOwnedResult();
            if (first != null) {
                clicked(first, GLFW.GLFW_MOUSE_BUTTON_LEFT);
            }
            return true;
        }
        // The arrow and page keys are claimed but do nothing, so vanilla's history cycling does
        // not run while searching.
        return key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN
                || key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN;
    }

    private WardrobeCache.Item firstOwnedResult() {
        // Sections are rebuilt from the current query rather than taken from the last layout,
        // which may predate this keystroke.
        for (EmojiPickerData.Section section : data.sections(search.method_1882())) {
            for (WardrobeCache.Item item : section.items()) {
                if (EmojiPickerData.owned(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    // Clicks: insert, favourite, or shake

    private void clicked(WardrobeCache.Item item, int button) {
        previewed = item;
        String id = item.entry().id();
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            long now = System.currentTimeMillis();
            // Throttled at 300 ms. A refused toggle does not reset lastFavourite, so the wait runs
            // from the last accepted one.
            if (now - lastFavourite < FAVOURITE_GAP_MS) {
                deny();   // favourite toggles too close together are refused
                return;
            }
            lastFavourite = now;
            // Optimistic: flip it locally, then tell the server
            boolean favourite = !data.favourite(item);
            data.favourite(item, favourite);
            WardrobeNet.action(null, "FAVOURITE", WardrobeType.EMOJIS, id, "", 0, favourite);
            click();
            return;
        }
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return;
        }
        if (!EmojiPickerData.owned(item)) {
            shaking = id;
            shakeStart = System.currentTimeMillis();
            deny();
            return;
        }
        // Read before inserting, so a refused insert never sends.
        boolean send = class_437.method_25442() && UserOptions.getMisc().emojiPickerShiftSends();
        if (!insert(":" + id + ":")) {
            return;
        }
        click();
        if (send) {
            // Shift-click sends the line at once and closes the chat
            class_408 chat = screen;
            chat.method_44056(input.method_1882(), true);
            if (class_310.method_1551().field_1755 == chat) {
                class_310.method_1551().method_1507(null);
            }
        }
    }

    /** Inserts a code at the cursor with spacing around it; {@code false} when the 256 limit refuses it. */
    private boolean insert(String code) {
        String value = input.method_1882();
        int cursor = input.method_1881();
        // A space goes before the code unless the cursor is at the start or after a space, and one
        // always goes after. For example, "hi" with the cursor at 2 gets " :smile: ".
        String text = (cursor > 0 && value.charAt(cursor - 1) != ' ' ? " " : "") + code + " ";
        // Counts the whole current line plus the insertion, for example 250 + 9 > 256. A refused
        // insert leaves the line unchanged.
        if (value.length() + text.length() > CHAT_LIMIT) {
            flashStart = System.currentTimeMillis();    // flash the counter and refuse
            deny();
            return false;
        }
        input.method_1867(text);
        return true;
    }

    /** The footer link: the in-game wardrobe on this emoji's page, or else the server's emojis command. */
    private static void openInWardrobe(WardrobeCache.Item item) {
        class_310 minecraft = class_310.method_1551();
        if (WardrobeClient.isAvailable()) {
            WardrobeScreen wardrobe = new WardrobeScreen(WardrobeType.EMOJIS.nav, WardrobeCache.SELF, "");
            wardrobe.showOnPage(item);
            minecraft.method_1507(wardrobe);
        } else if (minecraft.method_1562() != null) {
            minecraft.method_1507(null);
            // With no in-game wardrobe the chat closes and the command is sent instead. Without a
            // connection the link does nothing.
            minecraft.method_1562().method_45730("emojis");
        }
    }

    // Theme lookups, by name

    private static Theme theme() {
        try {
            return ThemeLoader.get(THEME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int colour(String name, int fallback) {
        Theme theme = theme();
        // Theme colours are forced opaque. Only the fallbacks can carry alpha, such as the locked
        // wash.
        return theme != null && theme.hasColour(name) ? DrawContext.opaque(theme.colour(name)) : fallback;
    }

    private static TextureRef texture(String name) {
        Theme theme = theme();
        try {
            return theme == null ? null : theme.texture(name);
        } catch (IllegalArgumentException e) {
            return null;        // the theme exists but the entry does not: same fallback as a missing texture
        }
    }

    private static TextureRef clock() {
        // Parsed once on first use and cached for every later frame.
        if (clock == null) {
            clock = TextureRef.parse("menus:textures/font/icons/clock_icon.png/10x10", null);
        }
        return clock;
    }

    private static void click() {
        Theme theme = theme();
        if (theme != null) {
            theme.soundOrNone("click").play();
        }
    }

    private static void deny() {
        // A low-pitched vanilla UI sound for a refused action
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_47978(class_3417.field_14624, DENY_PITCH));
    }
}
