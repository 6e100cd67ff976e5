/*
 * Lists the player's settings toggles in five fixed groups plus a last group for the staff toggle
 * and anything unmapped, with a detail pane for the selected toggle. refresh reads the cached
 * ProfileSettingsPacket, resolves the selection through the screen's shared memory, fills every
 * group list and then the pane, and selecting a row in any list stores its id and redraws. A
 * toggle flips from three places (its row's click area, activating the row, and the pane's footer
 * button), and each sends a TOGGLE action for ProfileCache.SELF carrying the negated current
 * value.
 */
package net.quarovo.apexintegration.modules.profile.ui.pages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.profile.ui.ProfilePage;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.packets.profile.ProfileSettingsPacket;

/** Settings - the client toggles, grouped, with the selected toggle in a pane that toggles it. */
@Environment(EnvType.CLIENT)
public final class SettingsPage extends ProfilePage {

    /** Where each known toggle sorts; anything unlisted and not staff folds into "Other" so new server-sent toggles never vanish. */
    private static final Map<String, List<String>> GROUPS = new LinkedHashMap<>();
    /**
     * STAFF counts as known, so it never falls into "Other"; refresh still places it in the last
     * group, under the staff heading.
     */
    private static final String STAFF = "RESOURCE_PACK";
    static {
        // The LinkedHashMap keeps this insertion order, which is the order refresh fills the
        // groups in; an id listed under two groups would show in both.
        GROUPS.put("grp-interface", List.of("HUD", "BOSS_BAR_INFO"));
        GROUPS.put("grp-alerts", List.of("EVENT", "SHINY", "BOSS", "ULTRA_BEAST", "KIT_REMINDERS", "TRIVIA", "COIN_FLIP_ALERTS"));
        GROUPS.put("grp-social", List.of("GUILD", "GUILD_TAG", "TELEPORT_REQUEST"));
        GROUPS.put("grp-trading", List.of("CHESTSHOP_PURCHASE", "CHESTSHOP_SALE"));
        GROUPS.put("grp-gameplay", List.of("FISHING_AUTO_BATTLE", "RELEASE_CONFIRMATION"));
    }

    public SettingsPage(ProfileScreen screen) { super(screen, "settings", "settings"); }

    @Override protected void request() { ask("settings", "", 60_000L, ProfileSettingsPacket.class); }

    private ProfileSettingsPacket data() { return ProfileCache.get(screen.target(), "settings", ProfileSettingsPacket.class); }

    @Override public class_2561 crumb() { return class_2561.method_43471("profile.crumb.settings"); }

    @Override protected void bindPage(Ui ui) {
        // The footer is repainted for a single 128-wide main button and the square button is
        // hidden, because turning the selected toggle on or off is the only footer action here.
        ui.find("foot", WidgetGroup.class).paint = Painters.parse("footer(6,128)", ui.theme());   // [ Turn On/Off ] alone
        ui.find("foot-main", Button.class).width = Size.fixed(128);
        ui.find("foot-square", Button.class).visible(false);

        // These list ids must match the ones refresh clears and fills, grp-last included;
        // activating a row flips it with no source button.
        for (String group : List.of("grp-interface", "grp-alerts", "grp-social", "grp-trading", "grp-gameplay", "grp-last")) {
            ui.find(group, ListRows.class)
              .onSelect((ProfileSettingsPacket.Toggle toggle) -> { screen.memory().toggle = toggle.toggle(); redraw(); })
              .onActivate((ProfileSettingsPacket.Toggle toggle) -> flip(null, toggle));
        }
    }

    /**
     * A toggle is unknown when it is neither the staff toggle nor in any group list, and refresh
     * sends such toggles to grp-last.
     */
    private static boolean known(String toggle) {
        if (toggle.equals(STAFF)) return true;
        for (List<String> members : GROUPS.values()) if (members.contains(toggle)) return true;
        return false;
    }

    private ProfileSettingsPacket.Toggle selected(ProfileSettingsPacket data) {
        // Uses the remembered id, otherwise the first toggle in packet order; null comes back only
        // when the packet has no toggles.
        for (var toggle : data.toggles()) if (toggle.toggle().equals(screen.memory().toggle)) return toggle;
        return data.toggles().isEmpty() ? null : data.toggles().getFirst();
    }

    private static void flip(Button source, ProfileSettingsPacket.Toggle toggle) {
        // The value is the opposite of what the packet last reported, sent as text: a toggle that
        // is on sends "false".
        ProfileNet.action(source, "TOGGLE", ProfileCache.SELF, toggle.toggle(), Boolean.toString(!toggle.on()));
    }

    @Override protected void refresh() {
        Ui ui = ui();
        ProfileSettingsPacket data = data();
        boolean loaded = data != null;
        ui.find("s-pane", Widget.class).visible(loaded);
        // Without a packet all six lists, the last heading and the footer are cleared, so nothing
        // from an earlier packet remains.
        if (!loaded) {
            for (String group : List.of("grp-interface", "grp-alerts", "grp-social", "grp-trading", "grp-gameplay", "grp-last"))
                ui.find(group, ListRows.class).items(List.of(), ProfileSettingsPacket.Toggle::toggle, (card, toggle) -> {});
            ui.find("grp-last-head", Label.class).text("");
            footer(null, "gray", false, null, null);
            return;
        }

        var chosen = selected(data);
        // Writing the resolved id back keeps the highlight on the same toggle through later
        // refreshes.
        if (chosen != null) screen.memory().toggle = chosen.toggle();

        for (var group : GROUPS.entrySet()) {
            // Rows keep packet order, not the group list's order: if the packet sends SHINY before
            // EVENT, SHINY is listed first under alerts.
            var rows = data.toggles().stream().filter(toggle -> group.getValue().contains(toggle.toggle())).toList();
            rows(ui, group.getKey(), rows);
        }
        // The last group holds the staff toggle and any toggle the server sends without a mapping here.
        var last = new ArrayList<ProfileSettingsPacket.Toggle>();
        boolean staff = false, other = false;
        for (var toggle : data.toggles()) {
            if (toggle.toggle().equals(STAFF)) { staff = true; last.add(toggle); }
            else if (!known(toggle.toggle())) { other = true; last.add(toggle); }
        }
        // The staff heading wins: with RESOURCE_PACK and an unmapped toggle both present the
        // heading reads staff while the list holds both, and with neither the heading is empty.
        ui.find("grp-last-head", Label.class).text(staff ? class_2561.method_43471("profile.settings.group.staff")
                                           : other ? class_2561.method_43471("profile.settings.group.other") : class_2561.method_43473());
        rows(ui, "grp-last", last);

        pane(ui, chosen);
    }

    private void rows(Ui ui, String group, List<ProfileSettingsPacket.Toggle> rows) {
        ListRows<ProfileSettingsPacket.Toggle> list = ui.find(group, ListRows.class);
        // Icon, label colour and click area all follow toggle.on(); the tooltip is set to null
        // when no description translation exists.
        list.items(rows, ProfileSettingsPacket.Toggle::toggle, (card, toggle) -> {
            card.find("icon", Icon.class).src(ProfileStyle.texture(toggle.on() ? "items:textures/icons_2/check_green.png"
                                                                        : "items:textures/icons_2/cross_red.png"));
            card.find("flip", ClickArea.class).onClick(click -> flip(null, toggle));
            card.find("label", Label.class).text(toggle.name()).colour(toggle.on() ? 0xFFFFFFFF : 0xFF8FB3D9);
            String desc = "profile.settings." + toggle.toggle() + ".desc";
            card.tooltip(class_1074.method_4663(desc) ? class_2561.method_43471(desc) : null);
        });
        // Selection runs after items so the remembered id is matched against the rows just built.
        list.select(screen.memory().toggle);
    }

    private void pane(Ui ui, ProfileSettingsPacket.Toggle toggle) {
        ui.find("s-pane", Widget.class).visible(toggle != null);
        // A null toggle occurs only when the packet has no toggles, and then the pane is hidden
        // and the footer disabled.
        if (toggle == null) { footer(null, "gray", false, null, null); return; }
        ui.find("sp-icon", Icon.class).src(ProfileStyle.texture(toggle.on() ? "items:textures/icons_2/check_green.png"
                                                                     : "items:textures/icons_2/cross_red.png"));
        ui.find("sp-name", Label.class).text(toggle.name());
        ui.find("sp-state", Label.class).text(ProfileStyle.tag(toggle.on() ? "on" : "off",
                class_2561.method_43471(toggle.on() ? "profile.settings.on" : "profile.settings.off").method_54663(toggle.on() ? 0xFF55FF55 : 0xFF8FB3D9)));
        // The description and note come from profile.settings.<id>.desc and .note and stay empty
        // when those keys are not translated.
        String key = "profile.settings." + toggle.toggle();
        ui.find("sp-desc", Label.class).text(class_1074.method_4663(key + ".desc") ? class_2561.method_43471(key + ".desc") : class_2561.method_43473());
        ui.find("sp-note", Label.class).text(class_1074.method_4663(key + ".note") ? class_2561.method_43471(key + ".note") : class_2561.method_43473());
        // Label and colour name the action, not the current state: a toggle that is on gets a red
        // turn-off button.
        Button button = footer(class_2561.method_43471(toggle.on() ? "profile.button.turn_off" : "profile.button.turn_on"),
                toggle.on() ? "red" : "green", true, null, null);
        // Unlike row flips, which pass null, this passes the clicked button to ProfileNet.action.
        button.onClick(click -> flip(button, toggle));
    }
}
