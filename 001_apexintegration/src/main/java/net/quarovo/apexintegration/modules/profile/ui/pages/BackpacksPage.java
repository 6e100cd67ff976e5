/*
 * Builds the client-side backpacks page of a profile screen from a backpacks packet held in
 * ProfileCache. request asks for the data, and refresh reads it back through data(). When the data
 * is missing or disabled, refresh hides the content and shows the reason. Otherwise it fills three
 * card grids from the packet's sizes by position, along with the upgrade-step icons, the detail
 * pane and the footer. The chosen slot key lives in screen.memory().backpack, which the grid
 * handlers in bindPage write and refresh reads, falling back to the first owned pack when no match
 * is found.
 */
package net.quarovo.apexintegration.modules.profile.ui.pages;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ui.ProfilePage;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.packets.profile.ProfileBackpacksPacket;
import net.quarovo.apexintegration.packets.profile.ProfileBackpacksPacket.Backpack;
import net.quarovo.apexintegration.packets.profile.ProfileBackpacksPacket.Size;

/**
 * The Backpacks page shows up to three backpack sizes side by side, each with its owned packs
 * followed by locked slots up to the size's cap. Picking a pack opens a pane with its details;
 * the footer claims backpacks or upgrades the chosen one.
 */
@Environment(EnvType.CLIENT)
public final class BackpacksPage extends ProfilePage {

    /** One displayed slot: the pack it holds (or nothing, when still locked) and its size. */
    private record Slot(String key, Size size, Backpack backpack) { }

    public BackpacksPage(ProfileScreen screen) {
        super(screen, "backpacks", "backpacks");
    }

    /**
     * Asks for "backpacks" with an empty argument and zero; data() reads the cache for the
     * screen's target under the same "backpacks" name.
     */
    @Override protected void request() { ask("backpacks", "", 0L, ProfileBackpacksPacket.class); }

    private ProfileBackpacksPacket data() {
        // Can yield null before anything is cached; refresh treats null as not loaded, showing no
        // reason and a footer without a label.
        return ProfileCache.get(screen.target(), "backpacks", ProfileBackpacksPacket.class);
    }

    @Override public class_2561 crumb() { return class_2561.method_43471("profile.crumb.backpacks"); }

    @Override protected void bindPage(Ui ui) {
        for (int line = 0; line < 3; line++) {
            // The grids bp-0 to bp-2 are the three size lines filled in refresh; a pick stores the
            // slot's key, either a pack id or an "empty:" key, and then redraws.
            ui.find("bp-" + line, CardGrid.class).onSelect((Slot slot) -> {
                screen.memory().backpack = slot.key();
                redraw();
            });
        }
    }

    /// Every slot of a size's line: the owned packs, then the locked remainder up to the cap.

    private static List<Slot> slots(Size size) {
        List<Slot> out = new ArrayList<>();
        for (Backpack backpack : size.owned()) out.add(new Slot(backpack.id(), size, backpack));
        // For example, a size with two owned packs and a max of 5 yields the two packs keyed by
        // id, then locked slots keyed empty:<size>:2, :3 and :4; when owned is at or above max, no
        // locked slots are added.
        for (int locked = size.owned().size(); locked < size.max(); locked++) {
            out.add(new Slot("empty:" + size.size() + ":" + locked, size, null));
        }
        return out;
    }

    @Override protected void refresh() {
        Ui ui = ui();
        ProfileBackpacksPacket data = data();
        // Both a missing packet and a disabled one take the early-return path below, but the
        // reason label only appears when a packet exists.
        boolean enabled = data != null && data.enabled();
        ui.find("bp-content", Widget.class).visible(enabled);
        // The pane starts hidden on every refresh; pane() shows it again only for an owned chosen
        // pack.
        ui.find("bp-pane", Widget.class).visible(false);
        Label reason = ui.find("bp-reason", Label.class);
        reason.visible(data != null && !enabled);
        square("menus:textures/font/gui/overlays/info.png",
                class_2561.method_43471("profile.help.backpacks"), true,
                () -> screen.status(class_2561.method_43471("profile.help.backpacks"), true));
        if (!enabled) {
            if (data != null) reason.text(data.reason());
            for (int line = 0; line < 3; line++) {
                // Emptying each grid clears cards left over from an earlier enabled refresh.
                ui.find("bp-" + line, CardGrid.class).items(List.of(), Slot::key, (card, slot) -> { });
            }
            // A null packet gives a null label; a disabled one gives a gray, disabled claim
            // button.
            footer(data == null ? null : class_2561.method_43471("profile.button.claim"),
                    "gray", false, null, null);
            return;
        }
        /// Each upgrade step's icon comes from the size it names.
        String[] lines = {"SMALL", "MEDIUM", "MEDIUM", "LARGE"};
        // Each of the four step views bp-up-0 to bp-up-3 takes the icon of the first size whose
        // name matches; a size the packet lacks leaves the same fallback stack that locked cards
        // use.
        for (int line = 0; line < lines.length; line++) {
            String wanted = lines[line];
            ui.find("bp-up-" + line, ItemView.class).stack(data.sizes().stream()
                    .filter(size -> size.size().equals(wanted))
                    .findFirst().map(Size::icon).orElse(class_1799.field_8037));
        }
        ui.find("bp-up-small", Widget.class)
                .tooltip(class_2561.method_43471("profile.backpacks.upgrade_small"));
        ui.find("bp-up-medium", Widget.class)
                .tooltip(class_2561.method_43471("profile.backpacks.upgrade_medium"));
        Slot chosen = null;
        List<Slot> all = new ArrayList<>();
        for (int line = 0; line < 3; line++) {
            Size size = line < data.sizes().size() ? data.sizes().get(line) : null;
            CardGrid grid = ui.find("bp-" + line, CardGrid.class);
            ui.find("bp-" + line + "-name", Label.class).text(size == null ? class_2561.method_43473() :
                    size.name());
            ui.find("bp-" + line + "-each", Label.class).text(size == null ? class_2561.method_43473()
                    : class_2561.method_43469("profile.backpacks.slots_each", size.rows() * 9));
            if (size == null) {
                grid.items(List.of(), Slot::key, (card, slot) -> { });
                continue;
            }
            Label count = ui.find("bp-" + line + "-count", Label.class);
            count.text(class_2561.method_43469("profile.backpacks.count",
                    size.owned().size(), size.max()));
            // The count turns gold once owned reaches the cap, as in 3/3, and stays white for 2/3.
            count.colour(size.owned().size() >= size.max() ? 0xFFFFD84A : 0xFFFFFFFF);
            List<Slot> slots = slots(size);
            all.addAll(slots);
            // Locked slots get the fallback icon, no number, the LOCKED state and a hidden corner
            // dot; owned slots show "#" and the pack number.
            grid.items(slots, Slot::key, (card, slot) -> {
                card.find("icon", ItemView.class).stack(slot.backpack() == null
                        ? class_1799.field_8037 : slot.size().icon());
                card.find("number", Label.class).text(slot.backpack() == null ? ""
                        : "#" + slot.backpack().number());
                card.state(slot.backpack() == null ? CardState.LOCKED : CardState.IDLE);
                Icon carriedDot = card.find("carried", Icon.class);
                carriedDot.visible(slot.backpack() != null);
                /// The corner dot only shows where a pack actually sits.
                if (slot.backpack() == null) {
                    card.tooltip(class_2561.method_43469("profile.backpacks.empty",
                            slot.size().name().getString()));
                } else {
                    carriedDot.src(ProfileStyle.texture(slot.backpack().carried()
                            ? "items:textures/icons_2/check_green.png"
                            : "items:textures/icons_2/cross_red.png"));
                    card.tooltip(class_2561.method_43471(slot.backpack().carried()
                            ? "profile.backpacks.carried" : "profile.backpacks.not_carried"));
                }
            });
            // Every grid is given the same remembered key, so the selection follows the key across
            // lines.
            grid.select(screen.memory().backpack);
        }
        // Matches the remembered key against the slots of all lines; a key absent from this packet
        // leaves chosen null, while a locked slot's key can still be chosen.
        for (Slot slot : all) if (slot.key().equals(screen.memory().backpack)) chosen = slot;
        /// With no remembered choice, the first owned pack stands in and is remembered and selected.
        if (chosen == null) {
            // Only owned packs are eligible as the fallback; with no packs at all, chosen stays
            // null, the pane stays hidden and the footer upgrades from SMALL.
            chosen = all.stream().filter(slot -> slot.backpack() != null).findFirst().orElse(null);
            if (chosen != null) {
                screen.memory().backpack = chosen.key();
                for (int line = 0; line < 3; line++) {
                    ui.find("bp-" + line, CardGrid.class).select(chosen.key());
                }
            }
        }
        pane(ui, chosen);
        footer(data, chosen);
    }

    /// The detail pane for the chosen pack: icon, name and number, size and description.

    private void pane(Ui ui, Slot slot) {
        // A locked slot can be chosen in a grid, but it never opens the pane.
        boolean shown = slot != null && slot.backpack() != null;
        ui.find("bp-pane", Widget.class).visible(shown);
        if (!shown) return;
        Size size = slot.size();
        ui.find("bpp-icon", ItemView.class).stack(size.icon());
        ui.find("bpp-name", Label.class).text(class_2561.method_43469("profile.backpacks.name",
                size.name().getString(), slot.backpack().number()));
        ui.find("bpp-size", Label.class).text(class_2561.method_43469("profile.backpacks.size",
                size.rows(), size.rows() * 9));
        ui.find("bpp-desc", Label.class).text(class_2561.method_43469("profile.backpacks.desc",
                size.name().getString()));
    }

    /// The bar: a claim button until claimed, then the upgrade from the chosen pack's size.

    private void footer(ProfileBackpacksPacket data, Slot slot) {
        // Until the packet reports claimed, the only action offered is the green claim button,
        // whatever pack is chosen.
        if (!data.claimed()) {
            Button claim = footer(class_2561.method_43471("profile.button.claim"), "green", true,
                    null, null);
            claim.onClick(click -> act(claim, "BACKPACK_CLAIM", "", ""));
            return;
        }
        // With no chosen slot, the size is taken as SMALL; any size other than MEDIUM or LARGE
        // upgrades into MEDIUM, and MEDIUM upgrades into LARGE.
        String size = slot == null ? "SMALL" : slot.size().size();
        if (size.equals("LARGE")) {
            footer(class_2561.method_43471("profile.button.max_size"), "gray", false,
                    class_2561.method_43471("profile.backpacks.max"), null);
            return;
        }
        String into = size.equals("MEDIUM") ? "LARGE" : "MEDIUM";
        Size target = data.sizes().stream().filter(each -> each.size().equals(into))
                .findFirst().orElse(null);
        // When the target size is missing from the packet, the button is gray with no note; when
        // it exists but cannot be made, the note comes from makeNote.
        boolean canMake = target != null && target.canMake();
        Button upgrade = footer(class_2561.method_43471("profile.button.upgrade"),
                canMake ? "green" : "gray", canMake,
                canMake || target == null ? null : target.makeNote(), null);
        // The click sends the target size name, such as MEDIUM for a SMALL pack, not the chosen
        // pack's id.
        upgrade.onClick(click -> act(upgrade, "BACKPACK_UPGRADE", into, ""));
    }
}
