package net.quarovo.apexintegration.modules.wardrobe.ui.views;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeDialogs;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeProfilePacket;

/**
 * View for the wearable cosmetic types: hex lookup, dressing the preview with worn items, the pane wiring
 * and the equip/unequip button.
 */
@Environment(EnvType.CLIENT)
public final class WearableView extends TypeView {
  /**
   * The preview, pane name and card behaviour come from the overrides below; the constructor only
   * hands the screen and type to TypeView.
   */
  public WearableView(WardrobeScreen screen, WardrobeType type) { super(screen, type); }

  /** The hex an item should show for the target: its worn recolour if equipped, else the item's default. */
  public static String hex(UUID target, WardrobeCache.Item item) {
    // flag 1 marks a dyeable item
    if (!item.flag(1)) {
      // Non-dyeable items get an empty hex, which callers pass straight to dyed, so their icons
      // are not recoloured.
      return "";
    }
    WardrobeCache.TypeState state = WardrobeCache.state(target, item.type());
    // The recolour counts only when this exact item is the one equipped and a hex was recorded; an
    // equipped item with an empty recorded hex falls back to its default hex.
    boolean worn = state != null && state.packet.equipped().equals(item.entry().id()) && !state.packet.equippedHex().isEmpty();
    return worn ? state.packet.equippedHex() : item.entry().defaultHex();
  }

  /** The worn icon of a given type for the target, or null if nothing is worn. */
  public static class_1799 worn(UUID target, WardrobeType type) {
    WardrobeCache.TypeState state = WardrobeCache.state(target, type);
    WardrobeCache.Catalog catalog = WardrobeCache.catalog(type);
    // Null when the target's state or the type's catalog has not arrived yet, or nothing is
    // equipped; an equipped id missing from the catalog also yields null below.
    if (state == null || catalog == null || state.packet.equipped().isEmpty()) {
      return null;
    }
    WardrobeCache.Item item = catalog.item(state.packet.equipped());
    return item == null ? null : WardrobeText.dyed(item.entry().icon(), hex(target, item));
  }

  /**
   * Dress a preview with the target's worn cosmetics, swapping in the given item for its own slot.
   */
  public static void dress(PlayerPreview preview, UUID target, WardrobeCache.Item swapped, String swappedHex) {
    // Slot order is fixed: 0 head, 1 body, 2 held. It must match both the types array and the
    // chain on line 71.
    class_1799[] slots = new class_1799[3];
    WardrobeType[] types = {WardrobeType.HEADWEAR, WardrobeType.BODYWEAR, WardrobeType.HELD_ITEMS};
    for (int i = 0; i < types.length; i++) {
      // The swapped item replaces only the slot of its own type, and the other slots keep what the
      // target wears. With a null swapped item the preview shows worn items only.
      slots[i] = swapped != null && swapped.type() == types[i]
          ? WardrobeText.dyed(swapped.entry().icon(), swappedHex)
          : worn(target, types[i]);
    }
    preview.head(slots[0]).body(slots[1]).held(slots[2]);
  }

  @Override
  public String pane() {
    return "pane-wearable";
  }

  @Override
  public void built(Widget pane) {
    // The preview yaw depends on the type: 155 for bodywear, -50 for held items, 25 for headwear
    // and any other type.
    Ui.findIn(pane, "preview", PlayerPreview.class).yaw(type == WardrobeType.BODYWEAR ? 155 : type == WardrobeType.HELD_ITEMS ? -50 : 25);
  }

  @Override
  protected void cardContent(Card card, WardrobeCache.Item item) {
    // Only the equipped item's card shows the worn recolour; other cards pass an empty hex.
    card.find("icon", ItemView.class).stack(WardrobeText.dyed(item.entry().icon(), equipped(item) ? hex(screen.target, item) : "")).visible(true);
  }

  @Override
  protected void detail(Widget pane, WardrobeCache.Item item) {
    // With no item selected, the hex is empty and dress shows only what the target already wears.
    String hex = item == null ? "" : hex(screen.target, item);
    PlayerPreview preview = Ui.findIn(pane, "preview", PlayerPreview.class);
    screen.skin(preview);
    dress(preview, screen.target, item, hex);
    // The "shown" eye toggles whether this slot is rendered; it shows only where there is something
    // to hide (the slot is hidden or carrying an item), and never in view mode.
    WardrobeCache.TypeState state = WardrobeCache.state(screen.target, type);
    IconButton shown = Ui.findIn(pane, "shown", IconButton.class);
    shown.visible(!screen.viewMode() && state != null && (state.packet.hidden() || !state.packet.equipped().isEmpty()));
    if (state != null) {
      boolean on = !state.packet.hidden();
      shown.alpha(on ? 1f : 0.45f);
      shown.tooltip(class_2561.method_43471(on ? "wardrobe.shown.on" : "wardrobe.shown.off"));
      // The shown state is captured when the pane is built, not read at click time.
      shown.onClick(click -> WardrobeNet.action(null, "HIDE_TYPE", type, "", "", 0, on));
    }
    // The swatch is hidden for a null item, a non-dyeable item, or a hex that rgb answers with a
    // negative value.
    boolean dyeable = item != null && item.flag(1) && WardrobeText.rgb(hex) >= 0;
    Swatch colour = Ui.findIn(pane, "colour", Swatch.class);
    colour.visible(dyeable);
    if (!dyeable) {
      return;
    }
    boolean worn = equipped(item);
    // Recolouring is offered only for the equipped item and never in view mode; otherwise the
    // swatch is not selectable.
    boolean recolour = worn && !screen.viewMode();
    int rgb = WardrobeText.rgb(hex);
    WardrobeProfilePacket.Foil foil = WardrobeDialogs.foil(hex);
    // The tooltip names what the swatch shows: a foil by its own name, a flat colour by its hex.
    List<class_2561> tip = new ArrayList<>();
    tip.add(class_2561.method_43469(worn ? "wardrobe.colour.current" : "wardrobe.colour.default",
        foil != null ? class_2561.method_43470(foil.name()) : class_2561.method_43470(String.format("#%06X", rgb)).method_54663(rgb)));
    if (recolour) {
      tip.add(class_2561.method_43471("wardrobe.colour.change").method_27692(class_124.field_1080));
    }
    // The tooltip list is built once, and the supplier returns that same list on every call.
    colour.colour(rgb).stack(WardrobeDialogs.foilCanvas(hex)).tooltip((Supplier<List<class_2561>>) () -> tip);
    colour.selectable(recolour);
    // The recolour dialog gets the shown hex for both hex arguments, unlike the equip path, which
    // passes the default hex and an empty string.
    colour.onClick(click -> WardrobeDialogs.colour(screen, item, hex, hex,
        picked -> WardrobeNet.action(null, "RECOLOUR", item.type(), item.entry().id(), picked, 0, false)));
  }

  @Override
  protected void ownedButton(Button main, WardrobeCache.Item item) {
    // An equipped item gets a red unequip button; any other owned item gets a green equip button.
    if (equipped(item)) {
      main.colour("red").label(class_2561.method_43471("wardrobe.button.unequip"))
          .onClick(click -> WardrobeNet.action(main, "UNEQUIP", item.type(), item.entry().id(), "", 0, false));
    } else {
      // Equipping a dyeable cosmetic first opens the colour dialog; the request goes out once a colour is picked.
      main.colour("green").label(class_2561.method_43471("wardrobe.button.equip")).onClick(click -> {
        if (!item.flag(1)) {
          // Non-dyeable items equip at once with an empty hex and no dialog.
          WardrobeNet.action(main, "EQUIP", item.type(), item.entry().id(), "", 0, false);
          return;
        }
        // The dialog starts from the item's default hex; nothing is sent if no colour is picked.
        WardrobeDialogs.colour(screen, item, item.entry().defaultHex(), "",
            picked -> WardrobeNet.action(main, "EQUIP", item.type(), item.entry().id(), picked, 0, false));
      });
    }
  }
}
