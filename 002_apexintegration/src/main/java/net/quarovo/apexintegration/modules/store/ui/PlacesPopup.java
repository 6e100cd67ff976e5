/*
 * Builds a leaderboard card from the "store-places" template. It shows up to five leader rows,
 * each with a place glyph, a coloured place label, a name and an optional score. The viewer's row
 * is lit when their place is among the rows shown. Otherwise, when scores are on and their place
 * is positive, their place and score appear in a line below a rule. ordinal formats that place
 * with an English suffix.
 */
package net.quarovo.apexintegration.modules.store.ui;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Column;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.packets.store.StoreCratePacket;

@Environment(EnvType.CLIENT)
public final class PlacesPopup {

    /**
     * Both arrays are indexed by place minus one and cover places 1 to 3. Later places use the
     * cross glyph and the colour 0x8FB3D9.
     */
    private static final String[] TROPHIES = {"trophy-gold", "trophy-silver", "trophy-bronze"};
    private static final int[] PLACE_COLOURS = {0xFFFF55, 0x8B93AF, 0xFFAA00};

    /**
     * Only static helpers, so no instances are made.
     */
    private PlacesPopup() {}

    /**
     * yourPlace is 1-based, and any value of 0 or below means the viewer has no place. With scores
     * false, scores are blanked, no row is lit and the viewer's line stays hidden.
     */
    public static Widget card(Ui ui, class_2561 title, class_2561 sub,
                              List<StoreCratePacket.Leader> leaders,
                              int yourPlace, int yourScore, boolean scores) {
        Widget card = ui.expand("store-places", Map.of());

        // The title is hidden when its string is empty.
        Ui.findIn(card, "places-title", Label.class).text(title).visible(!title.getString().isEmpty());
        Ui.findIn(card, "places-sub", Label.class).text(sub);

        Column list = Ui.findIn(card, "places-rows", Column.class);
        boolean shown = false;
        // At most five leaders are shown, however many are passed.
        for (int i = 0; i < leaders.size() && i < 5; i++) {
            StoreCratePacket.Leader leader = leaders.get(i);
            Widget row = ui.expand("store-place-row", Map.of());

            // yourPlace 3 lights the third row, provided scores are on.
            boolean you = scores && yourPlace == i + 1;
            shown |= you;
            Ui.findIn(row, "lit", Widget.class).visible(you);

            // the first three get a trophy glyph, the rest a cross
            String glyph = i < 3 ? MenuGlyphs.get(TROPHIES[i]) : MenuGlyphs.get("place-cross");
            // An empty glyph string becomes empty text rather than styled text.
            Ui.findIn(row, "glyph", Label.class).text(glyph.isEmpty() ? class_2561.method_43473() : MenuGlyphs.styled(glyph));

            // The key is "store.place." followed by the place, and the place number is also passed
            // as the argument. Places 1 to 3 take their colour from PLACE_COLOURS.
            Ui.findIn(row, "place", Label.class)
                    .text(class_2561.method_43469("store.place." + Math.min(i + 1, 6), i + 1)
                            .method_54663(i < 3 ? PLACE_COLOURS[i] : 0x8FB3D9));
            Ui.findIn(row, "name", Label.class).text(class_2561.method_43470(leader.name()));
            // scores are shown only when asked for
            Ui.findIn(row, "score", Label.class).text(scores
                    ? class_2561.method_43470(StoreFormat.full(leader.score()))
                    : class_2561.method_43473());
            list.add(row);
        }
        // The placeholder fills only its name label; its glyph, place and score labels are left
        // unset.
        if (leaders.isEmpty()) {
            // a placeholder row when there are no leaders
            Widget row = ui.expand("store-place-row", Map.of());
            Ui.findIn(row, "lit", Widget.class).visible(false);
            Ui.findIn(row, "name", Label.class).text(class_2561.method_43471("store.leaderboard.none").method_54663(0x8FB3D9));
            list.add(row);
        }

        // the viewer's own line sits under the rule when they are off the list
        boolean you = scores && !shown && yourPlace > 0;
        Ui.findIn(card, "places-rule", Widget.class).visible(you);
        Ui.findIn(card, "places-you", Widget.class).visible(you);
        if (you) {
            Ui.findIn(card, "you-place", Label.class)
                    .text(class_2561.method_43469("store.leaderboard.you", ordinal(yourPlace)));
            Ui.findIn(card, "you-score", Label.class)
                    .text(class_2561.method_43469("store.leaderboard.opened", StoreFormat.full(yourScore)));
        }
        return card;
    }

    // English ordinal suffix
    static String ordinal(int place) {
        return place + switch (place % 100 >= 11 && place % 100 <= 13 ? 0 : place % 10) {
            case 1 -> "st";
            case 2 -> "nd";
            case 3 -> "rd";
            default -> "th";
        };
    }
}
