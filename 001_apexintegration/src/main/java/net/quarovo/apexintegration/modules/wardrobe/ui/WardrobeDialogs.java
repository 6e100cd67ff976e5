package net.quarovo.apexintegration.modules.wardrobe.ui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Grid;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.menukit.widgets.TextField;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.WearableView;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeOutfitsPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeProfilePacket;

/**
 * The Wardrobe's own dialogs: the colour picker and the rename box. Each opens through
 * {@link WardrobeScreen#popups()}.
 */
@Environment(EnvType.CLIENT)
public final class WardrobeDialogs {

    /**
     * Caps the dots shown per foil group. Larger groups become several numbered paints.
     */
    private static final int FOILS_PER_GROUP = 26;

    private WardrobeDialogs() {}

    /** The paints on offer: the named palettes first, the foil groups after, and the canvas foils are shown on. */
    private record PaintChoices(List<WardrobeProfilePacket.Palette> palettes, int foilsFrom,
            Map<String, String> foilNames, class_1799 foilCanvas) {

        /** Whether {@code group} is a foil group. */
        boolean isFoils(int group) {
            // Palette indices below foilsFrom are named palettes. This holds only because foil
            // groups are appended after the palettes are sorted.
            return group >= foilsFrom;
        }
    }

    /* ---- Colour maths. ---- */

    /** The HSL lightness of a colour, 0 to 1. */
    private static float lightness(int rgb) {
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        // HSL lightness is (max + min) / 510. For example, 0xFF8000 gives (255 + 0) / 510 = 0.5.
        return (Math.max(r, Math.max(g, b)) + Math.min(r, Math.min(g, b))) / 510f;
    }

    /** The CIELAB coordinates of an sRGB colour (D65 white). */
    private static double[] lab(int rgb) {
        double[] linear = new double[3];
        for (int i = 0; i < 3; i++) {
            // Channels are taken in order: red (shift 16), green (8), blue (0). Each is turned
            // from sRGB into linear light.
            double c = ((rgb >> (16 - 8 * i)) & 255) / 255.0;
            linear[i] = c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
        }
        // X and Z are divided by the D65 white point so that white maps to 1 on each axis.
        double[] xyz = {(0.4124 * linear[0] + 0.3576 * linear[1] + 0.1805 * linear[2]) / 0.95047,
                (0.2126 * linear[0] + 0.7152 * linear[1] + 0.0722 * linear[2]),
                (0.0193 * linear[0] + 0.1192 * linear[1] + 0.9505 * linear[2]) / 1.08883};
        for (int i = 0; i < 3; i++)
            xyz[i] = xyz[i] > 0.008856 ? Math.cbrt(xyz[i]) : 7.787 * xyz[i] + 16.0 / 116.0;
        return new double[] {116 * xyz[1] - 16, 500 * (xyz[0] - xyz[1]), 200 * (xyz[1] - xyz[2])};
    }

    /** The shades sorted lightest first, by perceived lightness. */
    private static List<String> lightToDark(List<String> hexes) {
        List<String> shades = new ArrayList<>(hexes);
        // Negating L* sorts descending, so the lightest comes first. A negative colour value is
        // clamped to 0 and sorts as black.
        shades.sort(Comparator.comparingDouble(hex -> -lab(Math.max(0, WardrobeText.rgb(hex)))[0]));
        return shades;
    }

    /* ---- Foils. ---- */

    private static String plain(String hex) {
        // Strips one leading # and lowercases, so "#AABBCC" and "aabbcc" compare equal.
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        return h.toLowerCase();
    }

    private static boolean sameHex(String a, String b) {
        return plain(a).equals(plain(b));
    }

    /** The profile's foil with this hex, or null. */
    public static WardrobeProfilePacket.Foil foil(String hex) {
        WardrobeProfilePacket profile = WardrobeCache.profile();
        if (profile == null) return null;
        for (var group : profile.foils())
            for (var candidate : group.foils()) if (sameHex(candidate.hex(), hex)) return candidate;
        return null;
    }

    /** The foil canvas dyed in this hex, or an empty stack when the hex is not a foil. */
    public static class_1799 foilCanvas(String hex) {
        WardrobeProfilePacket profile = WardrobeCache.profile();
        // Empty stack when no profile is cached or the hex is not a foil.
        return profile == null || foil(hex) == null ? class_1799.field_8037
                : WardrobeText.dyed(profile.foilCanvas(), hex);
    }

    /* ---- Colour ---- */

    /**
     * Opens the colour picker for an item: a row of paints (palettes by hue, then the foil groups)
     * and, under the one chosen, its shades, with a preview of the result. Default returns to the
     * item's default colour. Confirm sends the chosen hex, or an empty string for the default,
     * and only closes when the colour is the one already worn.
     */
    public static void colour(WardrobeScreen screen, WardrobeCache.Item item, String startHex, String wornHex,
                              Consumer<String> onConfirm) {
        WardrobeProfilePacket profile = WardrobeCache.profile();
        List<WardrobeProfilePacket.Palette> palettes = new ArrayList<>();
        // Palettes are rebuilt with their shades sorted light to dark. The packet's lists are not
        // reordered.
        for (WardrobeProfilePacket.Palette palette : profile == null ? List.<WardrobeProfilePacket.Palette>of() : profile.palettes())
            palettes.add(new WardrobeProfilePacket.Palette(palette.name(), palette.primaryHex(), lightToDark(palette.shades())));
        palettes.sort(Comparator.comparingDouble(p -> {
            int rgb = Math.max(0, WardrobeText.rgb(p.primaryHex()));
            float[] hsb = Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
            // By hue, with the near-greys after all hues, lightest first.
            return hsb[1] < 0.15f ? 2 - lightness(rgb) : hsb[0];
        }));
        // Taken after the sort and before the foils are appended. Swapping these steps breaks
        // isFoils.
        int foilsFrom = palettes.size();
        Map<String, String> foilNames = new HashMap<>();
        // A larger foil group is split into numbered parts of at most FOILS_PER_GROUP foils.
        for (WardrobeProfilePacket.FoilGroup group : profile == null ? List.<WardrobeProfilePacket.FoilGroup>of() : profile.foils()) {
            // Ceiling division. For example, 60 foils give (60 + 25) / 26 = 3 parts of 26, 26 and
            // 8, named "<group> 1" to "<group> 3".
            int parts = (group.foils().size() + FOILS_PER_GROUP - 1) / FOILS_PER_GROUP;
            for (int p = 0; p < parts; p++) {
                List<WardrobeProfilePacket.Foil> part = group.foils().subList(
                        p * FOILS_PER_GROUP, Math.min(group.foils().size(), (p + 1) * FOILS_PER_GROUP));
                palettes.add(new WardrobeProfilePacket.Palette(
                        parts > 1 ? group.name() + " " + (p + 1) : group.name(),
                        part.get(0).hex(),
                        part.stream().map(WardrobeProfilePacket.Foil::hex).toList()));
            }
            // Names are keyed by the normalised hex. A hex repeated across groups keeps the last
            // name.
            for (WardrobeProfilePacket.Foil foil : group.foils()) foilNames.put(plain(foil.hex()), foil.name());
        }
        final PaintChoices choices = new PaintChoices(palettes, foilsFrom, foilNames,
                profile == null ? class_1799.field_8037 : profile.foilCanvas());
        String defaultHex = item.entry().defaultHex();
        String[] chosen = {startHex.isEmpty() ? defaultHex : startHex};
        // Which paint is open: the last one holding the chosen shade.
        int[] paint = {0};
        // The last paint holding the chosen shade opens. With no match, paint 0 opens.
        for (int i = 0; i < palettes.size(); i++)
            for (String hex : palettes.get(i).shades()) if (sameHex(hex, chosen[0])) paint[0] = i;
        screen.popups().openCentred("wardrobe/dialogs#colour", ui -> {
            ui.find("colour-crumb", Label.class).text(class_2561.method_43470("/  " + item.entry().name().getString()));
            ui.find("colour-close", IconButton.class).onClick(c -> ui.popups().close());
            ui.find("colour-cancel", Button.class).onClick(c -> ui.popups().close());
            ui.find("colour-name", Label.class).text(WardrobeText.unbold(item.entry().name()));
            // The preview is turned according to the item's kind.
            PlayerPreview colourPreview = ui.find("colour-preview", PlayerPreview.class);
            screen.skin(colourPreview);
            colourPreview.yaw(item.type() == WardrobeType.BODYWEAR ? 155f
                    : item.type() == WardrobeType.HELD_ITEMS ? -50f : 25f);
            ui.find("now-item", ItemView.class).stack(
                    WardrobeText.dyed(item.entry().icon(), wornHex.isEmpty() ? defaultHex : wornHex));
            // Default changes only the chosen shade; the open paint stays as it is.
            ui.find("colour-default", Button.class).onClick(c -> {
                chosen[0] = defaultHex;
                showColour(ui, screen, item, choices, paint, chosen, wornHex, onConfirm);
            });

            Grid paints = ui.find("paints", Grid.class);
            for (int i = 0; i < palettes.size(); i++) {
                final int index = i;
                // Swatches are added in palette order, so child i is palette i. showColour's
                // selection relies on this.
                Swatch swatch = (Swatch) ui.expand("wardrobe-paint", Map.of());
                swatch.colour(Math.max(0, WardrobeText.rgb(palettes.get(i).primaryHex())))
                        .tooltip(class_2561.method_43470(palettes.get(i).name()));
                // A foil group shows the foil canvas in its colour.
                if (choices.isFoils(i)) swatch.stack(
                        WardrobeText.dyed(choices.foilCanvas(), palettes.get(i).primaryHex()));
                swatch.onClick(c -> {
                    paint[0] = index;
                    showColour(ui, screen, item, choices, paint, chosen, wornHex, onConfirm);
                });
                paints.add(swatch);
            }
            showColour(ui, screen, item, choices, paint, chosen, wornHex, onConfirm);
        });
    }

    /** Fills the shade row of {@code paint[0]} and the preview of {@code chosen[0]}, and marks both. */
    private static void showColour(Ui ui, WardrobeScreen screen, WardrobeCache.Item item, PaintChoices choices,
                                   int[] paint, String[] chosen, String wornHex,
                                   Consumer<String> onConfirm) {
        List<WardrobeProfilePacket.Palette> palettes = choices.palettes();
        String defaultHex = item.entry().defaultHex();
        // The default is sent as an empty string, never as its hex.
        boolean isDefault = sameHex(chosen[0], defaultHex);
        String sent = isDefault ? "" : chosen[0];
        boolean isFoils = choices.isFoils(paint[0]);

        Grid paints = ui.find("paints", Grid.class);
        // Marks the swatch whose index equals the open paint.
        for (int i = 0; i < paints.children().size(); i++)
            ((Swatch) paints.children().get(i)).selected(i == paint[0]);
        String paintName = palettes.isEmpty() ? "" : palettes.get(paint[0]).name();
        // A chosen foil in the open group adds its own name.
        String foilName = choices.foilNames().get(plain(chosen[0]));
        // The foil name is added only when the chosen shade is in the open group.
        if (isFoils && foilName != null && palettes.get(paint[0]).shades().stream()
                .anyMatch(hex -> sameHex(hex, chosen[0]))) paintName += ": " + foilName;
        ui.find("paint-name", Label.class).text(paintName);
        ui.find("shade-label", Label.class).text(class_2561.method_43471(isFoils
                ? "wardrobe.colour.foil" : "wardrobe.colour.shade"));

        Grid shades = ui.find("shades", Grid.class);
        // The shade row is rebuilt on every call, so it always reflects the current paint and
        // choice.
        shades.clear();
        for (String shade : palettes.isEmpty() ? List.<String>of() : palettes.get(paint[0]).shades()) {
            // A foil dot shows the foil canvas in its shade.
            Swatch dot = (Swatch) ui.expand(isFoils ? "wardrobe-foil" : "wardrobe-shade", Map.of());
            dot.colour(Math.max(0, WardrobeText.rgb(shade))).selected(sameHex(shade, chosen[0]));
            if (isFoils) {
                // The tooltip lines are built once per dot. The supplier returns that same list
                // each time.
                List<class_2561> lines = List.of(
                        class_2561.method_43470(choices.foilNames().getOrDefault(plain(shade), shade)),
                        class_2561.method_43470(shade.toUpperCase()));
                dot.stack(WardrobeText.dyed(choices.foilCanvas(), shade)).tooltip((Supplier<List<class_2561>>) () -> lines);
            } else {
                dot.tooltip(class_2561.method_43470(shade));
            }
            dot.onClick(c -> {
                chosen[0] = shade;
                showColour(ui, screen, item, choices, paint, chosen, wornHex, onConfirm);
            });
            shades.add(dot);
        }
        ui.markDirty();

        // The preview and the new item show the chosen colour.
        WearableView.dress(ui.find("colour-preview", PlayerPreview.class), screen.target, item, chosen[0]);
        ui.find("new-item", ItemView.class).stack(WardrobeText.dyed(item.entry().icon(), chosen[0]));
        ui.find("colour-default", Button.class).enabled(!isDefault);

        // Confirming the colour already worn only closes the dialog.
        boolean changed = wornHex.isEmpty() || !sameHex(wornHex, chosen[0]);
        Button confirm = ui.find("colour-confirm", Button.class);
        confirm.label(class_2561.method_43471(changed ? "menukit.confirm" : "wardrobe.button.done"));
        confirm.onClick(c -> {
            // The dialog closes before the callback runs.
            ui.popups().close();
            if (changed) onConfirm.accept(sent);
        });
    }

    /* ---- Rename ---- */

    /**
     * Renames an outfit slot. The length cap comes from the Outfits packet, or 24 when none has
     * arrived.
     */
    public static void rename(WardrobeScreen screen, int slot, String name) {
        WardrobeOutfitsPacket outfits = WardrobeCache.outfits(screen.target);
        // Falls back to a cap of 24 when no Outfits packet is cached for the target.
        int max = outfits == null ? 24 : outfits.maxNameLength();
        screen.popups().openCentred("wardrobe/dialogs#rename", ui -> {
            TextField field = ui.find("rename-field", TextField.class);
            Label count = ui.find("rename-count", Label.class);
            Button confirm = ui.find("rename-confirm", Button.class);
            Runnable counted = () -> {
                // The counter turns red past the cap, and confirm only takes a non-empty name within it.
                int length = field.text().trim().length();
                count.text(length + " / " + max);
                count.colour(length > max ? 0xFF5555 : 0x8FB3D9);
                confirm.enabled(length > 0 && length <= max);
            };
            field.text(name).onChange(value -> counted.run())
                    .onSubmit(value -> confirm.click(new Click(0, 0, 0, false, false, false)));
            counted.run();
            ui.focus(field);
            ui.find("rename-cancel", Button.class).onClick(c -> ui.popups().close());
            confirm.onClick(c -> {
                String typed = field.text().trim();
                // Re-checked here because Enter reaches this handler through click().
                if (typed.isEmpty() || typed.length() > max) return;
                ui.popups().close();
                // The trimmed name is sent.
                WardrobeNet.action(null, "OUTFIT_RENAME", null, "", typed, slot, false);
            });
        });
    }

    /* ---- Pills ---- */

    /** Registers the Wardrobe's pill glyphs, leaving any already set untouched. */
    public static void registerPills() {
        Map<String, String> pills = Map.ofEntries(
                Map.entry("headwear", "\ue203"), Map.entry("bodywear", "\ue200"), Map.entry("handheld", "\ue202"),
                Map.entry("balloon", "\ue1ff"), Map.entry("cosmetic", "\ue025"),
                Map.entry("equipped", "\ue032"), Map.entry("locked", "\ue033"), Map.entry("unlocked", "\ue035"),
                Map.entry("limited", "\ue205"), Map.entry("seasonal", "\ue207"),
                Map.entry("earnable", "\ue263"), Map.entry("exclusive", "\ue17d"),
                Map.entry("rewards", "\ueb35"), Map.entry("free", "\ue262"), Map.entry("donor", "\ue264"),
                Map.entry("common", "\ue02a"), Map.entry("uncommon", "\ue02b"), Map.entry("rare", "\ue02c"),
                Map.entry("epic", "\ue02d"), Map.entry("legendary", "\ue02e"),
                Map.entry("new", "\uf2ac"));
        for (Map.Entry<String, String> pill : pills.entrySet())
            if (MenuGlyphs.get("pill:" + pill.getKey()).isEmpty()) MenuGlyphs.set("pill:" + pill.getKey(), pill.getValue());
    }
}
