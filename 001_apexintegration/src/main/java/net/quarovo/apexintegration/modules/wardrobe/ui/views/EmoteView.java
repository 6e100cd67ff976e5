/*
 * Drives the emote tab. Cards show the type's icon, and the detail pane previews the entry's two
 * chat lines, with the player's chat name in the source slot and a chosen name in the target slot.
 * The target and nearby fields live on the view, so they survive repeated detail calls and are
 * read when the send button is clicked. Each edit of the target field, or each pick from the
 * online-player suggestions, updates the target and redraws the chat boxes through boxes. The same
 * filled lines feed body, with an empty line placed between them.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.views;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;

/** View for emotes: two chat lines with source and target name slots. */
@Environment(EnvType.CLIENT)
public final class EmoteView extends TypeView {

    /**
     * This holds the typed or picked target name, trimmed on edit. When it is empty, the preview
     * shows the placeholder Steve and the send action gets an empty string.
     */
    private String target = "";
    /**
     * This is the nearby checkbox state, passed as the last argument of the send action.
     */
    private boolean nearby;

    public EmoteView(WardrobeScreen screen) {
        super(screen, WardrobeType.EMOTES);
    }

    @Override
    public String pane() {
        return "pane-emote";
    }

    @Override
    protected void cardContent(Card card, WardrobeCache.Item item) {
        card.find("art", Icon.class).src(type.icon).visible(true);
    }

    /** Online players whose name starts with {@code typed} - the suggestion source. */
    private static List<String> online(String typed) {
        List<String> names = new ArrayList<>();
        // Returns no suggestions when nothing has been typed or when method_1562 returns null.
        if (typed.isEmpty() || class_310.method_1551().method_1562() == null) return names;
        for (class_640 player : class_310.method_1551().method_1562().method_2880()) {
            String name = player.method_2966().getName();
            // The match is a case-insensitive prefix test, so typing st matches both Steve and
            // STORM. The names are then sorted ignoring case.
            if (name.toLowerCase(Locale.ROOT)
                    .startsWith(typed.toLowerCase(Locale.ROOT))) names.add(name);
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    @Override
    protected void detail(Widget pane, WardrobeCache.Item item) {
        // The boxes are drawn once with the stored target, so the preview is correct before any
        // edit happens.
        boxes(pane, item);
        // Optional target: type any name, or pick an online player from the suggestions
        SearchField field = Ui.findIn(pane, "emote-target", SearchField.class);
        field.visible(!screen.viewMode());
        // The stored target is written back only when it differs from the field text, so an equal
        // value is not set again.
        if (!field.text().equals(target)) field.text(target);
        // These handlers are registered again on every detail call and capture this call's pane
        // and item.
        field.onChange(typed -> {
            target = typed.trim();
            boxes(pane, item);
        });
        field.suggest(EmoteView::online, "wardrobe-suggestion",
                (row, name) -> row.find("label", Label.class).text(name), name -> {
            // A picked suggestion is stored untrimmed and also written into the field before the
            // boxes are redrawn.
            target = name;
            field.text(name);
            boxes(pane, item);
        });
        // The checkbox shows the stored flag, updates it on change, and is hidden in view mode.
        Ui.findIn(pane, "nearby", Checkbox.class).checked(nearby)
                .onChange(checked -> nearby = checked)
                .visible(!screen.viewMode());
    }

    /** Substitutions for the name slots in the chat lines. */
    private Map<String, class_2561> names() {
        // %source% gets the player's chat-name pill, and %target% gets the typed name, or Steve
        // when nothing has been typed.
        return Map.of(
                "%source%", WardrobeText.chatName("", screen.playerName()),
                "%target%", class_2561.method_43470(target.isEmpty() ? "Steve" : target));
    }

    /** The emote's two chat lines, with name slots filled; empty when the entry has none. */
    private List<class_2561> said(WardrobeCache.Item item) {
        // Entries with fewer than two lines produce no preview. When an entry has more than two
        // lines, only the first two are used.
        if (item == null || item.entry().lines().size() < 2) return List.of();
        Map<String, class_2561> names = names();
        return List.of(
                WardrobeText.fill(item.entry().lines().get(0), names),
                WardrobeText.fill(item.entry().lines().get(1), names));
    }

    private void boxes(Widget pane, WardrobeCache.Item item) {
        List<class_2561> said = said(item);
        // There are always two boxes. A missing line hides its box, empties its label and sets a
        // null tooltip.
        for (int i = 0; i < 2; i++) {
            class_2561 line = i < said.size() ? said.get(i) : null;
            Ui.findIn(pane, "chat-" + (i + 1) + "-box", Widget.class).visible(line != null);
            Ui.findIn(pane, "chat-" + (i + 1), Label.class)
                    .text(line == null ? class_2561.method_43473() : line).tooltip(line);
        }
    }

    @Override
    protected List<class_2561> body(WardrobeCache.Item item) {
        List<class_2561> said = said(item);
        // An empty preview stays empty. Otherwise the result has three elements: the first line,
        // an empty line, then the second line.
        return said.isEmpty() ? said : List.of(said.get(0), class_2561.method_43473(), said.get(1));
    }

    @Override
    protected void ownedButton(Button main, WardrobeCache.Item item) {
        // The lambda reads target and nearby when clicked, so the values sent are the ones current
        // at click time, not at button setup.
        main.colour("green").label(class_2561.method_43471("wardrobe.button.sendChat"))
                .onClick(click -> WardrobeNet.action(main, "SEND_EMOTE", type,
                        item.entry().id(), target, 0, nearby));
    }
}
