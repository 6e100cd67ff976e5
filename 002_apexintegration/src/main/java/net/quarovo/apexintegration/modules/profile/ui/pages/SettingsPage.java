package net.quarovo.apexintegration.modules.profile.ui.pages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.profile.ui.ProfilePage;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.packets.profile.ProfileSettingsPacket;

// Player Settings. Master/detail with up to four tabs: General, Boss Bar,
// Fishing and Leader. Tab membership is derived from the toggle id prefix
// (GYM_* -> Leader, BOSS_BAR_* -> Boss Bar, FISHING_* -> Fishing, everything
// else -> General).
//
// Every toggle arrives with a `name`; its description / note come from a lang
// key derived from the toggle id (`profile.settings.<TOGGLE>.desc` / `.note`,
// or `.GYM_OPEN_ONE.*` for the per-gym toggles, which arrive as
// GYM_OPEN:<gym>). A missing key means "show no text". The last group collects
// the staff toggle and any toggle no known group lists.
@Environment(EnvType.CLIENT)
public final class SettingsPage extends ProfilePage {

    private static final Map<String, List<String>> GROUPS = new LinkedHashMap<>();

    static {
        GROUPS.put("grp-interface", List.of(
            "HUD"));
        GROUPS.put("grp-bossbar-bar", List.of(
            "BOSS_BAR_INFO", "BOSS_BAR_AREA", "BOSS_BAR_TIME", "BOSS_BAR_WEATHER"));
        GROUPS.put("grp-bossbar-balances", List.of(
            "BOSS_BAR_BALANCES", "BOSS_BAR_DOLLARS", "BOSS_BAR_BATTLE_POINTS",
            "BOSS_BAR_EVENT_POINTS", "BOSS_BAR_VOTE_POINTS", "BOSS_BAR_BITS",
            "BOSS_BAR_ANGLER_CREDITS"));
        GROUPS.put("grp-alerts", List.of(
            "EVENT", "SHINY", "BOSS", "ULTRA_BEAST", "KIT_REMINDERS", "TRIVIA", "COIN_FLIP_ALERTS"));
        GROUPS.put("grp-social", List.of(
            "GUILD", "GUILD_TAG", "CHAT_PING", "TELEPORT_REQUEST"));
        GROUPS.put("grp-trading", List.of(
            "CHESTSHOP_PURCHASE", "CHESTSHOP_SALE"));
        GROUPS.put("grp-gameplay", List.of(
            "RELEASE_CONFIRMATION", "HIDE_CHESTPLATE", "HIDE_LEGGINGS", "HIDE_BOOTS",
            "HELD_COSMETIC_FIRST_PERSON"));
        GROUPS.put("grp-fishing-catches", List.of(
            "FISHING_PEARLS", "FISHING_ESSENCE", "FISHING_TREASURE"));
        GROUPS.put("grp-fishing-pokemon", List.of(
            "FISHING_POKEMON", "FISHING_BOSSES", "FISHING_SHINIES", "FISHING_AUTO_BATTLE"));
        GROUPS.put("grp-leader-profile",  List.of("GYM_STATS"));
        GROUPS.put("grp-leader-all",      List.of("GYM_OPEN"));
    }
    // Every row list on the page: the GROUPS lists, the per-gym list and the
    // last group. Each is bound in bindPage() and cleared while loading.
    private static final List<String> LISTS = List.of(
        "grp-interface", "grp-alerts", "grp-social", "grp-trading", "grp-gameplay",
        "grp-bossbar-bar", "grp-bossbar-balances", "grp-fishing-catches", "grp-fishing-pokemon",
        "grp-leader-profile", "grp-leader-all", "grp-leader-gyms",
        "grp-last"
    );
    // RESOURCE_PACK goes in the staff group; GYM_OPEN:<gym> ids are the
    // per-gym toggles.
    private static final String STAFF = "RESOURCE_PACK";
    private static final String GYM = "GYM_OPEN:";
    private static final String BOSS_BAR = "BOSS_BAR_";

    public SettingsPage(ProfileScreen screen) {
        super(screen, "settings", "settings");
    }

    @Override protected void request() { ask("settings", "", 60_000L, ProfileSettingsPacket.class); }

    private ProfileSettingsPacket data() {
        return ProfileCache.get(screen.target(), "settings", ProfileSettingsPacket.class);
    }

    @Override public class_2561 crumb() { return class_2561.method_43471("profile.crumb.settings"); }

    @Override protected void bindPage(Ui ui) {
        ui.find("foot", WidgetGroup.class).paint = Painters.parse("footer(6,128)", ui.theme());
        ui.find("foot-main", Button.class).width = Size.fixed(128);  // detail footer is single-button
        // The square footer button is hidden to match the single 128-wide footer painted above.
        ui.find("foot-square", Button.class).visible(false);
        ui.find("mod-options", Link.class)
                .onClick(c -> class_310.method_1551().method_1507(UserOptions.getScreen(screen)));
        // The tab is kept in screen memory so it survives redraws and data reloads.
        ui.find("tabs", Tabs.class).onChange(t -> { screen.memory().settingsTab = t; redraw(); });
        for (String list : LISTS) {
            // Selecting a row opens it in the detail pane; activating it flips it.
            ui.find(list, ListRows.class)
                    .onSelect((ProfileSettingsPacket.Toggle t) -> { screen.memory().toggle = t.toggle(); redraw(); })
                    .onActivate((ProfileSettingsPacket.Toggle t) -> flip(null, t));
        }
    }

    /** Which tab a toggle belongs to, derived from its id prefix. */
    private static String tab(ProfileSettingsPacket.Toggle t) {
        // Any GYM_ id goes to Leader, including GYM_STATS, GYM_OPEN and every GYM_OPEN:<gym>
        // per-gym toggle. The prefixes don't overlap, so the order of these checks doesn't matter.
        if (t.toggle().startsWith("GYM_")) return "leader";
        if (t.toggle().startsWith("BOSS_BAR_")) return "bossbar";
        if (t.toggle().startsWith("FISHING_")) return "fishing";
        return "general";
    }

    private static boolean known(String toggle) {
        // Per-gym ids count as known so they land only in grp-leader-gyms and never in the last
        // group. STAFF is counted here too, but refresh() tests for it before calling this.
        if (toggle.equals(STAFF) || toggle.startsWith(GYM)) return true;
        for (List<String> g : GROUPS.values()) if (g.contains(toggle)) return true;
        return false;
    }

    // The open toggle, falling back to the tab's first row.
    private ProfileSettingsPacket.Toggle selected(List<ProfileSettingsPacket.Toggle> tab) {
        for (ProfileSettingsPacket.Toggle x : tab) {
            if (x.toggle().equals(screen.memory().toggle)) return x;
        }
        // An empty tab gives null, which hides the detail pane and greys the footer.
        return tab.isEmpty() ? null : tab.getFirst();
    }

    private static class_2561 name(ProfileSettingsPacket.Toggle t) {
        // Tested before the prefix check, because BOSS_BAR_INFO would otherwise get the generic
        // "show" wording.
        if (t.toggle().equals("BOSS_BAR_INFO")) return class_2561.method_43471("profile.settings.boss_bar.show_bar");
        // For example, "Boss Bar Dollars" becomes "Dollars"; the anchored pattern leaves names
        // without that leading text unchanged.
        if (t.toggle().startsWith("BOSS_BAR_")) {
            // Strip the "Boss Bar " prefix so the key's placeholder holds the
            // item name alone.
            return class_2561.method_43469("profile.settings.boss_bar.show",
                new Object[]{t.name().replaceFirst("^Boss Bar ", "")});
        }
        return class_2561.method_43470(t.name());
    }

    private static void flip(Button button, ProfileSettingsPacket.Toggle t) {
        // Sends the opposite of the state this toggle held when it was drawn, as "true" or
        // "false". The action always targets ProfileCache.SELF, even though the data is read for
        // screen.target(). Row paths pass a null button.
        ProfileNet.action(button, "TOGGLE", ProfileCache.SELF, t.toggle(), Boolean.toString(!t.on()));
    }

    /**
     * Translated text for one part of a toggle; null if no translation exists.
     *
     * Per-gym toggles arrive as <code>GYM_OPEN:&lt;gym name&gt;</code> and
     * share the <code>GYM_OPEN_ONE</code> keys, with the gym name as argument.
     */
    private static class_2561 line(ProfileSettingsPacket.Toggle t, String part) {
        boolean perGym = t.toggle().startsWith(GYM);
        // For example, SHINY with "note" gives profile.settings.SHINY.note, and GYM_OPEN:<gym>
        // with "desc" gives profile.settings.GYM_OPEN_ONE.desc.
        String key = "profile.settings." + (perGym ? "GYM_OPEN_ONE" : t.toggle()) + "." + part;
        // A key with no translation yields null rather than showing the raw key; callers turn null
        // into empty text.
        if (!class_1074.method_4663(key)) return null;  // null = blank
        return perGym ? class_2561.method_43469(key, new Object[]{t.name()}) : class_2561.method_43471(key);
    }

    @Override protected void refresh() {
        Ui ui = ui();
        ProfileSettingsPacket d = data();
        // No data yet: clear every list and hide the detail pane.
        ui.find("s-pane", Widget.class).visible(d != null);
        // Leaving early also hides the tab bar and disables the footer, so no stale toggle can be
        // flipped while loading.
        if (d == null) {
            for (String list : LISTS) rows(ui, list, List.of());
            ui.find("grp-last-head", Label.class).text("");
            ui.find("tabs", Tabs.class).visible(false);
            footer(null, "gray", false, null, null);
            return;
        }
        // A tab other than General is shown only when some toggle belongs to it.
        List<String> visible = new ArrayList<>(List.of("general"));
        for (String candidate : List.of("bossbar", "fishing", "leader")) {
            if (d.toggles().stream().anyMatch(x -> tab(x).equals(candidate))) visible.add(candidate);
        }
        // The remembered tab can vanish when the new data has no toggle for it, so it falls back
        // to General, which is always present.
        if (!visible.contains(screen.memory().settingsTab)) screen.memory().settingsTab = "general";
        String open = screen.memory().settingsTab;

        List<Tabs.Tab> tabs = new ArrayList<>();
        for (String candidate : visible) {
            tabs.add(new Tabs.Tab(candidate, class_2561.method_43471("profile.settings.tab." + candidate)));
        }
        // The tab bar is shown only when there is a second tab to switch to.
        ui.find("tabs", Tabs.class).set(tabs).active(open).visible(visible.size() > 1);
        ui.find("general-view", Widget.class).visible(open.equals("general"));
        ui.find("bossbar-view", Widget.class).visible(open.equals("bossbar"));
        ui.find("fishing-view", Widget.class).visible(open.equals("fishing"));
        ui.find("leader-view", Widget.class).visible(open.equals("leader"));

        // The detail pane follows the active tab.
        ProfileSettingsPacket.Toggle chosen =
            selected(d.toggles().stream().filter(x -> tab(x).equals(open)).toList());
        // Storing the fallback choice before the lists are filled matters because rows()
        // highlights the row named by screen.memory().toggle; without this, a tab switch would
        // open the first row while highlighting none.
        if (chosen != null) screen.memory().toggle = chosen.toggle();

        for (var g : GROUPS.entrySet()) {
            List<ProfileSettingsPacket.Toggle> rows = d.toggles().stream()
                .filter(x -> g.getValue().contains(x.toggle())).toList();
            rows(ui, g.getKey(), rows);
        }
        // Plain GYM_OPEN lacks the colon, so it stays in grp-leader-all and never appears in this
        // list as well.
        rows(ui, "grp-leader-gyms", d.toggles().stream()
            .filter(x -> x.toggle().startsWith(GYM)).toList());
        // Last group: the staff toggle and any toggle the known groups don't cover.
        List<ProfileSettingsPacket.Toggle> fresh = new ArrayList<>();
        boolean haveStaff = false, haveNew = false;
        for (var x : d.toggles()) {
            // STAFF is tested first so it sets haveStaff rather than haveNew; when both are set,
            // the staff heading wins.
            if (x.toggle().equals(STAFF)) { fresh.add(x); haveStaff = true; }
            else if (!known(x.toggle())) { fresh.add(x); haveNew = true; }
        }
        // With neither flag set the heading is blank, and rows() hides the empty box anyway.
        ui.find("grp-last-head", Label.class).text(haveStaff ? class_2561.method_43471("profile.settings.group.staff") :
            haveNew ? class_2561.method_43471("profile.settings.group.other") : class_2561.method_43473());
        rows(ui, "grp-last", fresh);
        pane(ui, chosen);
    }

    /** Fill one row list; its box is hidden when the list is empty. */
    private void rows(Ui ui, String group, List<ProfileSettingsPacket.Toggle> rows) {
        // Each list's container widget is looked up by the list id plus "-box".
        ui.find(group + "-box", Widget.class).visible(!rows.isEmpty());
        ListRows list = ui.find(group, ListRows.class);
        // Rows are keyed by toggle id, which is the same value select() is given below.
        list.items(rows, ProfileSettingsPacket.Toggle::toggle, (card, t) -> {
            card.find("icon", Icon.class).src(ProfileStyle.texture(t.on() ? "items:textures/icons_2/check_green.png" : "items:textures/icons_2/cross_red.png"));
            // Row click selects (opens the pane); the flip area toggles directly.
            card.find("flip", ClickArea.class)
                .onClick(c -> flip(null, t));
            card.find("label", Label.class).text(name(t))
                .colour(t.on() ? -1 : -7359527);
            card.tooltip(line(t, "desc"));
        });
        list.select(screen.memory().toggle);
    }

    private void pane(Ui ui, ProfileSettingsPacket.Toggle s) {
        ui.find("s-pane", Widget.class).visible(s != null);
        // Resetting the footer here keeps a turn on/off button from an earlier toggle from staying
        // live.
        if (s == null) { footer(null, "gray", false, null, null); return; }
        ui.find("sp-icon", Icon.class).src(ProfileStyle.texture(s.on() ? "items:textures/icons_2/check_green.png" : "items:textures/icons_2/cross_red.png"));
        ui.find("sp-name", Label.class).text(name(s));
        ui.find("sp-state", Label.class).text(ProfileStyle.tag(s.on() ? "on" : "off",
            class_2561.method_43471(s.on() ? "profile.settings.on" : "profile.settings.off").method_54663(
                s.on() ? -11141291 : -7359527)));
        class_2561 desc = line(s, "desc");
        ui.find("sp-desc", Label.class).text(desc == null ? class_2561.method_43473() : desc);
        class_2561 note = line(s, "note");
        ui.find("sp-note", Label.class).text(note == null ? class_2561.method_43473() : note);
        Button tg = footer(class_2561.method_43471(s.on() ? "profile.button.turn_off" : "profile.button.turn_on"), s.on() ? "red" : "green", true, null, null);
        // s is the toggle as it was at this refresh, so the click sends the inverse of the state
        // shown.
        tg.onClick(c -> flip(tg, s));
    }
}
