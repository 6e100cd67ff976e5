/*
 * Shows the screen target's trinkets as two card grids, keys and charms, with a detail pane and a
 * footer action for one selected trinket. refresh reads the cached ProfileTrinketsPacket, resolves
 * the selection, rebuilds both grids and then fills the pane. Picking a card in bindPage writes
 * the chosen id into the screen's shared memory and redraws, so the selection lasts through every
 * rebuild. The pane maps the trinket's state to a footer button that sends a TRINKET action
 * through act, and with no cached packet refresh empties everything and disables the footer.
 */
package net.quarovo.apexintegration.modules.profile.ui.pages;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Glyph;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ui.ProfilePage;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.packets.profile.ProfileTrinketsPacket;

/** Trinkets - keys and charms; pane states EQUIPPED / CARRIED / MISSING for keys, ON / OFF / LOCKED for charms. The footer button sends TRINKET with the trinket id and ON, OFF, EQUIP or UNEQUIP. */
@Environment(EnvType.CLIENT)
public final class TrinketsPage extends ProfilePage {

    public TrinketsPage(ProfileScreen screen) { super(screen, "trinkets", "trinkets"); }

    /**
     * Requests the "trinkets" section as a ProfileTrinketsPacket; data() reads the same cache key,
     * so the two strings must stay in step.
     */
    @Override protected void request() { ask("trinkets", "", 0L, ProfileTrinketsPacket.class); }

    /**
     * Returns null until a packet for the current target is cached; refresh checks for that before
     * touching any trinket.
     */
    private ProfileTrinketsPacket data() { return ProfileCache.get(screen.target(), "trinkets", ProfileTrinketsPacket.class); }

    @Override public class_2561 crumb() { return class_2561.method_43471("profile.crumb.trinkets"); }

    @Override protected void bindPage(Ui ui) {
        // Both grids share one handler, so a pick in either grid replaces the single remembered
        // trinket id; redraw then runs refresh, which moves the highlight and repaints the pane.
        for (String grid : List.of("keys", "charms"))
            ui.find(grid, CardGrid.class)
              .onSelect((ProfileTrinketsPacket.Trinket trinket) -> { screen.memory().trinket = trinket.trinket(); redraw(); });
    }

    private ProfileTrinketsPacket.Trinket selected(ProfileTrinketsPacket data) {
        // When the remembered id is absent (nothing chosen yet, or that trinket is no longer
        // sent), the first trinket in packet order is used; null comes back only for an empty
        // list, and the fallback may belong to a group neither grid shows.
        for (var trinket : data.trinkets()) if (trinket.trinket().equals(screen.memory().trinket)) return trinket;
        return data.trinkets().isEmpty() ? null : data.trinkets().getFirst();
    }

    private static class_2561 name(ProfileTrinketsPacket.Trinket trinket) {
        // Hidden trinkets get a translated placeholder, so the name carried in the packet is never
        // shown for them.
        return trinket.hidden() ? class_2561.method_43471("profile.trinkets.hidden").method_54663(0xFF8FB3D9)
                                : class_2561.method_43470(trinket.name().getString()).method_54663(0xFFFFFF55);
    }

    /** Tint for a trinket state read off the grid / pane - EQUIPPED reads gold, ON green, CARRIED plain, anything else muted. */
    private static int chipColour(String state) {
        return switch (state) {
            case "EQUIPPED" -> 0xFFFFD84A;
            case "ON" -> 0xFF55FF55;
            case "CARRIED" -> 0xFFFFFFFF;
            default -> 0xFF8FB3D9;
        };
    }

    /** A trinket shows either its tag glyph OR a state chip: a non-empty tag takes the field, no tag falls back to the state word. */
    private static void tag(Ui ui, Glyph tag, WidgetGroup chip, Label text, ProfileTrinketsPacket.Trinket trinket) {
        String state = trinket.state();
        tag.text(trinket.tag()).visible(!trinket.tag().isEmpty());
        chip.visible(trinket.tag().isEmpty());
        // EQUIPPED and ON share the highlighted "chip(on)" painter; every other state, CARRIED and
        // OFF included, gets the plain chip.
        chip.paint = Painters.parse(state.equals("EQUIPPED") || state.equals("ON") ? "chip(on)" : "chip", ui.theme());
        // The translation key is built from the raw state: a "CARRIED" trinket reads
        // profile.trinkets.state.CARRIED.
        text.text(class_2561.method_43471("profile.trinkets.state." + state).method_54663(chipColour(state)));
    }

    @Override protected void refresh() {
        Ui ui = ui();
        ProfileTrinketsPacket data = data();
        ui.find("t-pane", Widget.class).visible(data != null);
        // With no packet the grids, note and footer are reset explicitly, so nothing from an
        // earlier packet or target stays on screen.
        if (data == null) {
            for (String grid : List.of("keys", "charms")) ui.find(grid, CardGrid.class).items(List.of(), ProfileTrinketsPacket.Trinket::trinket, (card, t) -> {});
            ui.find("t-note", Label.class).text("");
            footer(null, "gray", false, null, null);
            square(null, null, false, null);
            return;
        }

        // Trinkets are split by group in packet order; one whose group is neither KEY nor CHARM
        // appears in neither grid.
        var keys = data.trinkets().stream().filter(trinket -> trinket.group().equals("KEY")).toList();
        var charms = data.trinkets().stream().filter(trinket -> trinket.group().equals("CHARM")).toList();
        ui.find("t-note", Label.class).text(data.inert() ? class_2561.method_43471("profile.trinkets.inert").method_54663(0xFFFF5555)
                                                  : class_2561.method_43471("profile.trinkets.note"));

        // The id is written back so the fallback sticks: select below and later refreshes
        // highlight the same trinket.
        var chosen = selected(data);
        if (chosen != null) screen.memory().trinket = chosen.trinket();

        for (String grid : List.of("keys", "charms")) {
            CardGrid cards = ui.find(grid, CardGrid.class);
            var items = grid.equals("keys") ? keys : charms;
            cards.items(items, ProfileTrinketsPacket.Trinket::trinket, (card, trinket) -> {
                card.find("icon", ItemView.class).stack(trinket.icon());
                card.find("name", Label.class).text(name(trinket));
                tag(ui, card.find("tag", Glyph.class), card.find("chip", WidgetGroup.class), card.find("chip-text", Label.class), trinket);
                String state = trinket.state();
                // CARRIED, OFF and any other state fall through to IDLE, which is dimmed but has
                // no lock; MISSING, for instance, gives LOCKED with both dim and lock shown.
                boolean active = state.equals("EQUIPPED") || state.equals("ON"), unheld = state.equals("MISSING") || state.equals("LOCKED") || state.equals("DISABLED");
                card.state(active ? CardState.EQUIPPED : unheld ? CardState.LOCKED : CardState.IDLE);
                card.find("dim", Widget.class).visible(!active);
                card.find("lock", Icon.class).visible(unheld);
            });
            // Selection runs after items so the remembered id is matched against the cards just
            // built.
            cards.select(screen.memory().trinket);
        }

        pane(ui, chosen);
        // The square button opens help; clicking it posts the same help text to the screen's
        // status line.
        square("menus:textures/font/gui/overlays/info.png", class_2561.method_43471("profile.help.trinkets"), true, () -> screen.status(class_2561.method_43471("profile.help.trinkets"), true));
    }

    private void pane(Ui ui, ProfileTrinketsPacket.Trinket trinket) {
        ui.find("t-pane", Widget.class).visible(trinket != null);
        // No trinket means an empty trinket list, so the pane is hidden and the footer is a
        // disabled grey button.
        if (trinket == null) { footer(null, "gray", false, null, null); return; }
        String state = trinket.state();
        boolean key = trinket.group().equals("KEY");
        ui.find("tp-icon", ItemView.class).stack(trinket.icon());
        ui.find("tp-name", Label.class).text(name(trinket));
        tag(ui, ui.find("tp-tag", Glyph.class), ui.find("tp-chip", WidgetGroup.class), ui.find("tp-chip-text", Label.class), trinket);

        // A LOCKED trinket with unlock lines shows the unlock prefix followed by those lines,
        // anything else its description; the label is hidden when the result reads as empty text.
        class_2561 desc = state.equals("LOCKED") && !trinket.unlock().isEmpty()
                ? class_2561.method_43471("profile.trinkets.unlock").method_27693(" ").method_10852(BadgesPage.joined(trinket.unlock()))
                : BadgesPage.joined(trinket.description());
        ui.find("tp-desc", Label.class).text(desc).visible(!desc.getString().isEmpty());

        String effectKey = "profile.trinket.effect." + trinket.trinket();
        class_2561 effect = class_2561.method_43473();
        // Keys carry no number: their effect line appears only when a translation exists for
        // profile.trinket.effect.<id>. A charm with a negative effect keeps the empty text, which
        // hides tp-effect.
        if (key) { if (class_1074.method_4663(effectKey)) effect = class_2561.method_43471(effectKey); }
        else if (trinket.effect() >= 0) {
            // OVAL_CHARM's effect is shown as sent; the other charms' fractions are scaled to percent
            double shown = trinket.trinket().equals("OVAL_CHARM") ? trinket.effect() : trinket.effect() * 100.0;
            effect = class_2561.method_43469(effectKey, ProfileStyle.trimmed(shown));
        }
        ui.find("tp-effect", Label.class).text(effect).visible(!effect.getString().isEmpty());

        // MISSING shares the carry note with CARRIED; in the fallback, keys also get the carry
        // note while charms get the charm note.
        ui.find("tp-note", Label.class).text(class_2561.method_43471(switch (state) {
            case "EQUIPPED" -> "profile.trinkets.note.equipped";
            case "CARRIED", "MISSING" -> "profile.trinkets.note.carry";
            default -> key ? "profile.trinkets.note.carry" : "profile.trinkets.note.charm";
        }));

        // Only EQUIPPED, CARRIED, ON and OFF produce an enabled button; MISSING shows a disabled
        // button with a carry hint, and LOCKED, DISABLED or any unknown state a disabled locked
        // one.
        switch (state) {
            case "EQUIPPED" -> trinketButton("profile.button.unequip", "red", trinket, "UNEQUIP");
            case "CARRIED" -> trinketButton("profile.button.equip", "green", trinket, "EQUIP");
            case "MISSING" -> footer(class_2561.method_43471("profile.button.not_carried"), "gray", false, class_2561.method_43471("profile.trinkets.carry"), null);
            case "ON" -> trinketButton("profile.button.deactivate", "red", trinket, "OFF");
            case "OFF" -> trinketButton("profile.button.activate", "green", trinket, "ON");
            default -> footer(class_2561.method_43471("profile.button.locked"), "gray", false, null, null);
        }
    }

    private void trinketButton(String label, String colour, ProfileTrinketsPacket.Trinket trinket, String mode) {
        // footer returns the button it has just set up, and the click handler passes that same
        // button to act along with the id and mode; a CARRIED key, for instance, sends EQUIP.
        Button button = footer(class_2561.method_43471(label), colour, true, null, null);
        button.onClick(click -> act(button, "TRINKET", trinket.trinket(), mode));
    }
}
