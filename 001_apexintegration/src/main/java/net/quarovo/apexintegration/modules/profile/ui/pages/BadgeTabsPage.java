package net.quarovo.apexintegration.modules.profile.ui.pages;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.profile.ui.ProfilePage;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.packets.profile.ProfileBadgesPacket;

/**
 * What the badge pages have in common: a category tab strip, the category's packet read from
 * the cache, and a category change that clears the selected badge.
 */
@Environment(EnvType.CLIENT)
abstract class BadgeTabsPage extends ProfilePage {

    protected BadgeTabsPage(ProfileScreen screen, String name, String layoutName) {
        super(screen, name, layoutName);
    }

    /// The current category's packet, read from the cache.

    protected final ProfileBadgesPacket category() {
        // Null until this category's packet is cached.
        return ProfileCache.get(screen.target(), ProfileNet.key("badges", screen.memory().category),
                ProfileBadgesPacket.class);
    }

    /// Called once a tab has changed the category.

    protected abstract void onCategory();

    /// Wires the category strip: a change stores the category, clears the badge and calls onCategory.

    protected final void bindTabs(Ui ui) {
        ui.find("tabs", Tabs.class).onChange(id -> {
            screen.memory().category = id;
            // The badge is cleared before onCategory, so the redraw never looks up the old
            // category's badge.
            screen.memory().badge = "";
            onCategory();
        });
    }

    /// The display name of a category, or the id itself when it is not known.

    protected final class_2561 categoryName(String id) {
        ProfileBadgesPacket data = category();
        // Without the packet the raw id is shown as literal text.
        if (data == null) return class_2561.method_43470(id);
        for (ProfileBadgesPacket.Category each : data.categories()) {
            if (each.id().equals(id)) return class_2561.method_43470(each.name().getString());
        }
        return class_2561.method_43470(id);
    }

    /// Fills the category strip with the server's categories (translated where a key exists, marked
    /// when new) and sets the active tab.

    protected final void showTabs(Ui ui, ProfileBadgesPacket data) {
        Tabs tabs = ui.find("tabs", Tabs.class);
        List<Tabs.Tab> list = new ArrayList<>();
        for (ProfileBadgesPacket.Category category : data.categories()) {
            String key = "profile.badges.tab." + category.id();
            // A local translation for the category id wins over the server's name.
            class_5250 name = class_1074.method_4663(key) ? class_2561.method_43471(key)
                    : class_2561.method_43470(category.name().getString());
            // The "new" pill is appended to the same mutable name used for the tab.
            if (category.hasNew()) name.method_27693(" ").method_10852(MenuGlyphs.text("pill:new"));
            list.add(new Tabs.Tab(category.id(), name));
        }
        // The tab matching the remembered category becomes active.
        tabs.set(list).active(screen.memory().category);
    }

    /// The tier's name and the phase as a numeral, tinted by the tier's name.

    protected static class_2561 tierLine(ProfileBadgesPacket.Tier tier, int phase) {
        return ProfileStyle.tinted(class_2561.method_43469("profile.badges.tier",
                tier.name().getString(), ProfileStyle.roman(phase)).getString(), tier.name());
    }

    /// The tier a phase sits on, or null when the phase is off the tiers' end.

    protected static ProfileBadgesPacket.Tier tier(List<ProfileBadgesPacket.Tier> tiers, int phase) {
        // Phases count from 1. With 3 tiers, phase 3 gives the third tier, while phase 0 or 4
        // gives null.
        return phase >= 1 && phase <= tiers.size() ? tiers.get(phase - 1) : null;
    }

    /// On the viewer's own sheet the footer is laid out with room for the pin square.

    protected final void pinWell(Ui ui) {
        if (!screen.self()) return;
        ui.find("foot", WidgetGroup.class).paint = Painters.parse("footer(6,84,94,19,114,19)", ui.theme());
        // Keep this fixed width in step with the painter spec on the line above.
        ui.find("foot-main", Button.class).width = Size.fixed(84);
    }

    /// The pin square, shown only on the viewer's own sheet: it unpins a pinned badge, or pins one
    /// once a phase is reached and a pin slot is free; otherwise it is disabled with the reason as
    /// its tooltip.

    protected final void pinSquare(String id, int phase, int pinSlots, List<String> pinned) {
        Button pin = ui().find("foot-square2", Button.class);
        // Visibility is set before the early return, so the square hides on other players' sheets.
        pin.visible(screen.self());
        if (!screen.self()) return;
        pin.icon(TextureRef.parse("items:textures/icons_2/pinpoint.png", ui().theme()));
        // A pinned badge is checked first, so it can always be unpinned, even with slots full or
        // no phase.
        if (pinned.contains(id)) {
            pin.alpha(1.0f);
            pin.enabled(true);
            pin.tooltip(class_2561.method_43471("profile.pin.unpin_tip"));
            pin.onClick(click -> act(pin, "UNPIN", id, ""));
            return;
        }
        // Pinning needs a reached phase and a free slot. With 3 slots and 3 pinned it is full.
        boolean canPin = phase >= 1 && pinned.size() < pinSlots;
        pin.alpha(canPin ? 1.0f : 0.55f);
        pin.enabled(canPin);
        // A missing phase is reported ahead of full slots.
        pin.tooltip(class_2561.method_43471(phase < 1 ? "profile.pin.need_phase"
                : (canPin ? "profile.pin.pin_tip" : "profile.pin.full")));
        pin.onClick(click -> act(pin, "PIN", id, ""));
    }

    /// The bar's square that opens the skill leaderboard.

    protected final void leaderboardSquare() {
        Button board = square("items:textures/icons_2/trophy_red.png",
                class_2561.method_43471("profile.leaderboard.skill"), true, null);
        board.onClick(click -> act(board, "LEADERBOARD", "crown", ""));
    }
}
