/*
 * Shows a wardrobe title in the detail pane and lets the player edit its formatting before
 * applying it. The selected method keeps one look per title id across redraws and starts a new one
 * only when a different id arrives. Colour and owned-gradient picks write into that look, while an
 * unowned gradient is held apart and merged only for drawing. The detail method runs after
 * TypeView.show has filled the shared pane parts, and its checkboxes change the look and fire
 * changed. The ownedButton method then chooses between a disabled apply, removal, or apply with
 * the look's formatting.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.views;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.popup.ConfirmDialog;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.Glyph;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.TitleLook;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeProfilePacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeTitlesPacket;

/**
 * Titles: the plate of the selected title, plus an editor for its look
 * (colour or gradient, bold and italic).
 */
@Environment(EnvType.CLIENT)
public final class TitleView extends TypeView {
    /**
     * The look being edited. Picks and checkboxes change it in place; it is replaced only by
     * selected or by reset.
     */
    private TitleLook look = new TitleLook();
    /** The id {@link #look} was read for, so re-selecting it keeps edits. */
    private String lookFor;
    /**
     * An unowned gradient under preview. It is kept out of look, so the apply button never sends
     * it. Any colour, owned gradient, reset or newly selected title clears it.
     */
    private WardrobeTitlesPacket.GradientDef trying;
    /** Whether the detail pane shows the gradient's trophy amount. */
    private boolean gradients;

    public TitleView(WardrobeScreen screen) {
        super(screen, WardrobeType.TITLES);
    }

    public TitleLook look() {
        return look;
    }

    public WardrobeTitlesPacket.GradientDef trying() {
        return trying;
    }

    public void gradients(boolean gradients) {
        this.gradients = gradients;
    }

    /**
     * A look holds either a colour or a gradient. Setting a colour nulls the gradient and ends any
     * preview.
     */
    public void colour(WardrobeProfilePacket.NamedColor colour) {
        look.colour = colour;
        look.gradient = null;
        trying = null;
        changed.run();
    }

    /** An owned gradient goes onto the look; an unowned one is only previewed. */
    public void gradient(WardrobeTitlesPacket.GradientDef gradient, boolean owned) {
        // Previewing leaves look untouched, so once the preview is cleared the earlier colour or
        // gradient shows again.
        trying = owned ? null : gradient;
        if (owned) {
            look.gradient = gradient;
            look.colour = null;
        }
        changed.run();
    }

    /** The look as drawn: a previewed gradient replaces the look's own colour or gradient. */
    private TitleLook drawn() {
        if (trying == null) {
            return look;
        }
        // Working on a copy keeps the preview out of look, while the look's current bold and
        // italic still show.
        TitleLook tried = look.copy();
        tried.gradient = trying;
        tried.colour = null;
        return tried;
    }

    /** Whether the item is the title currently held. */
    private static boolean current(WardrobeCache.Item item) {
        WardrobeTitlesPacket titles = WardrobeCache.titles();
        // With no titles packet cached, no title counts as held.
        return titles != null && titles.currentTitle().equals(item.entry().id());
    }

    /** The held title's stored look, or a blank look for any other title. */
    private static TitleLook stored(WardrobeCache.Item item) {
        // Used both to seed the editor and, in ownedButton, to tell whether the held title's look
        // has been changed.
        return current(item) ? TitleLook.parse(WardrobeCache.titles().currentFormatting()) : new TitleLook();
    }

    /** The look editor is per title: edits stay while the same title is selected. */
    public void selected(WardrobeCache.Item item) {
        String id = item == null ? null : item.entry().id();
        // The detail method calls selected on every redraw, so without this early return each
        // redraw would wipe the edits. A null item never matches and always yields a blank look.
        if (id != null && id.equals(lookFor)) {
            return;
        }
        lookFor = id;
        look = item == null ? new TitleLook() : stored(item);
        trying = null;
    }

    @Override
    public boolean owned(WardrobeCache.Item item) {
        WardrobeTitlesPacket titles = WardrobeCache.titles();
        // In view mode the titles packet is skipped, and ownership comes only from the screen
        // target's cache through super.
        if (titles != null && !screen.viewMode()) {
            for (WardrobeTitlesPacket.OwnedTitle title : titles.owned()) {
                if (title.name().equals(item.entry().id())) {
                    return true;
                }
            }
        }
        return super.owned(item);
    }

    @Override
    public String pane() {
        return "pane-title";
    }

    /** The entry's first line, or its name when it has no lines. */
    public static class_2561 plate(WardrobeCache.Item item) {
        return item.entry().lines().isEmpty() ? item.entry().name() : item.entry().lines().get(0);
    }

    @Override
    protected void cardContent(Card card, WardrobeCache.Item item) {
        Label plate = card.find("plate", Label.class);
        class_2561 text = plate(item);
        plate.text(text).visible(true);
        // The scale is 48 divided by the font's result for the text (raised to at least 1 to avoid
        // dividing by zero), capped at 1. For example, 96 gives 0.5 and 30 gives 1.
        plate.scale(Math.min(1F, 48F / Math.max(1, DrawContext.font().method_27525(text))));
    }

    @Override
    protected void detail(Widget pane, WardrobeCache.Item item) {
        selected(item);
        // This is computed after selected, so it reflects this item's look and not the one left
        // over from the previous item.
        TitleLook drawn = drawn();

        Label plate = Ui.findIn(pane, "plate", Label.class);
        class_2561 text = item == null ? class_2561.method_43473() : plate(item);
        plate.text(drawn.apply(text));
        // The styled plate stands in for the name that show filled in.
        Ui.findIn(pane, "name", Label.class).visible(false);
        if (trying != null) {
            // A previewed gradient is not owned, so the pane reads as locked.
            Ui.findIn(pane, "status-pill", Glyph.class).name("pill:locked");
            // The unlock date and trophies filled by show describe the title itself, not the
            // previewed gradient.
            Ui.findIn(pane, "dates", Widget.class).visible(false);
            Ui.findIn(pane, "trophies", Widget.class).visible(false);
        }

        WardrobeTitlesPacket.GradientDef gradient = drawn().gradient;
        // When the flag is set, the trophy amount shows the gradient's value instead of the
        // entry's. It is hidden when there is no gradient or its value is zero.
        if (gradients) {
            Amount trophies = Ui.findIn(pane, "trophies", Amount.class);
            trophies.visible(gradient != null && gradient.trophies() > 0);
            if (gradient != null) {
                trophies.value(gradient.trophies());
            }
        }

        // A null item short-circuits here, so the categoryId lookup below is never reached for it.
        boolean editable = item != null && owned(item) && !screen.viewMode();

        // Only custom titles can be deleted.
        IconButton delete = Ui.findIn(pane, "delete", IconButton.class);
        delete.visible(editable && item.entry().categoryId().equals("custom"));
        // Confirming sends TITLE_DELETE with no source widget and the title id.
        delete.onClick(click -> ConfirmDialog.open(pane.ui,
                class_2561.method_43469("wardrobe.titles.delete", item.entry().id()),
                class_2561.method_43471("wardrobe.button.confirm"),
                () -> WardrobeNet.action(null, "TITLE_DELETE", type, item.entry().id(), "", 0, false)));

        Ui.findIn(pane, "look", Swatch.class).stops(drawn.stops());
        Ui.findIn(pane, "look-name", Label.class).text(WardrobeText.unbold(drawn.name()));

        IconButton reset = Ui.findIn(pane, "reset", IconButton.class);
        // Reset gives a blank look, not the stored one.
        reset.visible(editable);
        reset.onClick(click -> {
            look = new TitleLook();
            trying = null;
            changed.run();
        });

        // The checkbox reads look rather than drawn. Both hold the same bold flag, because drawn
        // only swaps the gradient and colour.
        Ui.findIn(pane, "bold", Checkbox.class).checked(look.bold)
                .onChange(value -> {
                    look.bold = value;
                    changed.run();
                })
                .enabled(editable);
        Ui.findIn(pane, "italic", Checkbox.class).checked(look.italic)
                .onChange(value -> {
                    look.italic = value;
                    changed.run();
                })
                .enabled(editable);
    }

    @Override
    protected void ownedButton(Button main, WardrobeCache.Item item) {
        // The no-op handler replaces whatever click action an earlier redraw attached to the
        // shared button.
        if (trying != null) {
            // A previewed gradient cannot be applied.
            main.colour("gray")
                    .label(class_2561.method_43471("wardrobe.button.applyTitle"))
                    .onClick(click -> {})
                    .enabled(false);
            return;
        }

        // The held title with its stored look unchanged offers removal instead.
        if (current(item) && look.same(stored(item))) {
            main.colour("red")
                .label(class_2561.method_43471("wardrobe.button.removeTitle"))
                .onClick(click -> WardrobeNet.action(main, "TITLE_CLEAR", type, "", "", 0, false));
            return;
        }

        // This sends look.formatting(), never the preview, so only owned styling is applied.
        main.colour("green")
            .label(class_2561.method_43471("wardrobe.button.applyTitle"))
            .onClick(click -> WardrobeNet.action(main, "TITLE_APPLY", type, item.entry().id(), look.formatting(), 0, false));
    }
}
