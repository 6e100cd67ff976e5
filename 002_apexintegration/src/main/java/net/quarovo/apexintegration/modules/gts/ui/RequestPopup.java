/*
 * Shows one request's details in a popup and asks for confirmation before removing a request. open
 * fills the request dialog from a row. Flag 4 of the row decides the footer painter and whether
 * the remove button shows. Either a species model or an item icon is shown. The dialog also fills
 * in the name, the buyer and elapsed time, the offer, a state line, and one line per attribute.
 * remove builds a two-line message, and on confirm it first runs the caller's callback and then
 * sends a REMOVE_REQUEST action for the row id. value trims the leading wording from a criterion's
 * text for display.
 */
package net.quarovo.apexintegration.modules.gts.ui;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.gts.GtsFormat;
import net.quarovo.apexintegration.modules.gts.GtsNet;
import net.quarovo.apexintegration.modules.menukit.core.Column;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.packets.gts.Criterion;
import net.quarovo.apexintegration.packets.gts.GtsActionPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestsPacket;

/**
 * The request detail popup and the confirmation for removing a request.
 */
@Environment(EnvType.CLIENT)
public final class RequestPopup {

    private RequestPopup() {
    }

    /** Asks to confirm removing a request, then sends the removal. */
    public static void remove(GtsScreen host, GtsRequestsPacket.Row row, Button anchor,
                              Runnable onRemoved) {
        class_2561 message = GtsDialogs.lines(
                class_2561.method_43469("gts.confirm.remove_request1", row.buyerName(),
                        GtsDialogs.name(GtsUi.cardName(GtsUi.rowName(row)))),
                class_2561.method_43471("gts.confirm.remove_request2"), null);
        GtsDialogs.confirm(host, false, message,
                () -> {
                    // The callback runs before the action is sent. When called from open, it
                    // closes the detail popup.
                    onRemoved.run();
                    // The anchor is handed to GtsNet.action unchanged. When called from the detail
                    // popup it is null.
                    GtsNet.action(anchor,
                            GtsActionPacket.of("REMOVE_REQUEST").target(row.id().toString()));
                });
    }

    /** Opens the request detail popup. */
    public static void open(GtsScreen host, GtsRequestsPacket.Row row) {
        host.popups().openCentred("gts/dialogs#request", ui -> {
            ui.find("r-close", Button.class).onClick(c -> host.popups().close());
            boolean ours = row.flag(4);
            ui.find("r-footer", WidgetGroup.class).paint =
                    Painters.parse(ours ? "footer(8,70,242,70)" : "footer(8,70)", ui.theme());
            Button remove = ui.find("r-remove", Button.class);
            remove.visible(ours);
            remove.tooltip(class_2561.method_43471("gts.tip.remove_request"));
            // The confirm dialog opens on the same host, and its callback closes the host's
            // current popup.
            remove.onClick(c -> remove(host, row, null, () -> host.popups().close()));
            Species species = GtsUi.species(row.species());
            PokemonPreview model = ui.find("r-model", PokemonPreview.class);
            // A species that cannot be resolved hides the model and shows the row's item icon
            // instead, so exactly one of the two is visible.
            model.visible(species != null);
            if (species != null) model.pokemon(species, new HashSet<>(row.aspects()));
            ui.find("r-icon", ItemView.class).stack(row.icon()).visible(species == null);
            class_2561 name = GtsUi.cardName(GtsUi.rowName(row));
            ui.find("r-name", Label.class).text(name).tooltip(name);
            // The elapsed time is the current time minus createdAt, formatted by
            // GtsFormat.duration and shown after the buyer name.
            ui.find("r-buyer", Label.class).text(
                    class_2561.method_43469("gts.requests.by", row.buyerName()).method_27693(" · ")
                            .method_10852(class_2561.method_43469("gts.time.ago",
                                    GtsFormat.duration(System.currentTimeMillis()
                                            - row.createdAt()))));
            // The unit offer is rounded to the nearest whole amount.
            ui.find("r-offer", Amount.class).value(Math.round(row.unitOffer()));
            // A quantity above 1 always shows the filled count, whatever the status. For example,
            // quantity 3 gives "COUNT", while quantity 1 with status "filled" gives "FILLED". Any
            // status not listed falls to the default branch.
            String effective = row.quantity() > 1 ? "COUNT" : row.status().toUpperCase(Locale.ROOT);
            class_2561 state = switch (effective) {
                case "COUNT" -> class_2561.method_43469("gts.request.filled", row.filled(),
                        row.quantity()).method_54663(0x8FB3D9);
                case "ACTIVE" -> class_2561.method_43469("gts.requests.left",
                        GtsFormat.left(row.expiresAt())).method_54663(0x8FB3D9);
                case "FILLED" -> class_2561.method_43471("gts.my.filled").method_54663(0x55FF55);
                case "REMOVED" -> class_2561.method_43471("gts.my.removed").method_54663(0xFF5555);
                case "CANCELLED" -> class_2561.method_43471("gts.my.cancelled").method_54663(0x8FB3D9);
                default -> class_2561.method_43471("gts.my.expired").method_54663(0x8FB3D9);
            };
            ui.find("r-state", Label.class).text(state);
            // One line per requested attribute.
            List<Criterion> attributes = row.attributes();
            ui.find("r-count", Label.class).text(GtsFormat.full(attributes.size()));
            Column rows = ui.find("r-rows", Column.class);
            for (int i = 0; i < attributes.size(); i++) {
                Criterion c = attributes.get(i);
                Widget line = ui.expand("gts-attribute-line", Map.of());
                // The stripe shows on odd rows only: the second line, the fourth, and so on.
                Ui.findIn(line, "stripe", Widget.class).visible(i % 2 == 1);
                Ui.findIn(line, "icon", Icon.class).src(GtsUi.criterionIcon(ui, c.type()));
                Ui.findIn(line, "label", Label.class)
                        .text(class_2561.method_43471("gts.criterion." + c.type()));
                class_2561 value;
                // Species, item and cosmetic lines show the request's card name. Other lines take
                // the criterion text at the same index when one exists, and otherwise join the raw
                // values, so ["a","b"] becomes "a, b".
                if (List.of("species", "item", "cosmetic").contains(c.type())) {
                    value = name;
                } else if (i < row.criteria().size()) {
                    value = value(c.type(), row.criteria().get(i));
                } else {
                    value = class_2561.method_43470(String.join(", ", c.values()));
                }
                // A cosmetic line with matching criterion text adds that text after the name, in
                // parentheses and a separate colour.
                if (c.type().equals("cosmetic") && i < row.criteria().size()) {
                    value = class_2561.method_43473().method_10852(value)
                            .method_10852(class_2561.method_43470(" (")
                                    .method_10852(row.criteria().get(i))
                                    .method_27693(")").method_54663(0x8FB3D9));
                }
                Ui.findIn(line, "value", Label.class).text(value).tooltip(value);
                rows.add(line);
            }
        });
    }

    /** A criterion line's value with its leading wording removed. */
    private static class_2561 value(String type, class_2561 full) {
        // Each prefix pattern is anchored at the start of the text, and text without the prefix
        // passes through unchanged. For example, "Level 50" becomes "50", and "Knows Surf" becomes
        // "Surf".
        String text = full.getString();
        return switch (type) {
            // The line counts as shiny only when the text is exactly "★ Shiny"; any other text
            // shows the no key.
            case "shiny" -> class_2561.method_43471(text.equals("★ Shiny") ? "gts.yes" : "gts.no");
            // A hidden_ability line always shows the yes key, whatever its text.
            case "hidden_ability" -> class_2561.method_43471("gts.yes");
            case "form" -> class_2561.method_43470(text.replaceFirst("^Form: ", ""));
            case "move" -> class_2561.method_43470(text.replaceFirst("^Knows ", ""));
            case "held_item" -> class_2561.method_43470(text.replaceFirst("^Holding ", ""));
            case "size" -> class_2561.method_43470(text.replaceFirst("^Size ", ""));
            case "level" -> class_2561.method_43470(text.replaceFirst("^Level ", ""));
            case "iv_total" -> class_2561.method_43470(text.replaceFirst("^IVs ", ""));
            // For the stat types, only the middle word is removed, so "Attack IV 31" becomes
            // "Attack 31".
            case "iv_stat" -> class_2561.method_43470(text.replace(" IV ", " "));
            case "ev_stat" -> class_2561.method_43470(text.replace(" EV ", " "));
            case "durability" -> class_2561.method_43470(text.replaceFirst("^Durability ", ""));
            // Unknown types keep the original text, with its styling.
            default -> full;
        };
    }
}
