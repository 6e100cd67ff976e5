package net.quarovo.apexintegration.modules.pwiki.ui;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.MenuPage;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.pwiki.PwikiDex;

/**
 * One tab of the wiki. Owns its layout, its widget handles and its own update logic.
 *
 * <p>Search works the same on every tab: pick a species and the screen shows it on the tab
 * you picked it from.
 */
@Environment(EnvType.CLIENT)
public abstract class PwikiPage extends MenuPage {

    /** Most species the search suggests. */
    private static final int SUGGESTIONS = 40;

    protected final PwikiScreen screen;
    public final String id;

    protected PwikiPage(PwikiScreen screen, String id) {
        // The registered key is prefixed, so id "moves" becomes "pwiki/moves"; the bare id is what
        // screen.show receives to pick the tab.
        super("pwiki/" + id);
        this.screen = screen;
        this.id = id;
    }

    protected abstract void bindPage(Ui ui);

    /** Push the current screen state into the widgets. */
    protected abstract void refresh();

    /** The selected species/form changed; pages with their own state reset here. */
    protected void speciesChanged() {}

    /** Only the selected form changed; states keyed by form reset here. */
    protected void formChanged() {}

    /** Home the 3D camera of the pane's model. */
    void resetModel() {
        // ui() is null until the tree is built, and the layout may have no model, so either case
        // does nothing.
        PokemonPreview model = ui() == null ? null
                : ui().lookup("pane-model", PokemonPreview.class);
        if (model != null) model.resetCamera();
    }

    @Override
    protected void bind(Ui ui) {
        SearchField search = ui.find("search", SearchField.class);
        // At most SUGGESTIONS (40) species are listed. Picking one clears the field, then shows
        // the species on this tab's id.
        search.suggest(typed -> PwikiDex.suggest(typed, SUGGESTIONS), "pwiki-suggest-row", (card, species) -> {
            card.find("dex", Label.class).text(PwikiDex.dex(species));
            card.find("name", Label.class).text(species.getTranslatedName());
            card.find("type", Icon.class)
                    .src(PwikiStyle.typeIcon(species.getStandardForm().getPrimaryType()));
        }, species -> {
            search.text("");
            screen.show(species, id);
        });
        search.onSubmit(typed -> {
            // Enter takes only the top match. With no match, the typed text and open popups stay
            // as they are.
            List<Species> found = PwikiDex.suggest(typed, 1);
            if (found.isEmpty()) return;
            search.text("");
            // Enter closes the open popups itself before switching species.
            ui.popups().closeAll();
            screen.show(found.getFirst(), id);
        });

        // The shared pane's handlers are bound on every tab's tree, before the page's own widgets.
        screen.pane().bind(ui);

        // A failed load shows the message plus a Retry that re-asks this tab's data.
        Link retry = ui.lookup("retry", Link.class);
        // Retry asks with true and a tab switch with false. The layout may have no Retry link.
        if (retry != null) retry.onClick(click -> screen.ask(true));

        bindPage(ui);
        refresh();
        // This runs last, once the tree exists, so status() can reach the status widget.
        screen.showPendingStatus();
    }

    /** The tab came into view: ask for its data and paint what is already known. */
    @Override
    protected void onShown() {
        again();
    }

    /** Fresh details landed while this tab is open: paint them, make no new request. */
    @Override
    protected void onDataChanged() {
        // This only repaints, so arriving data never triggers another request.
        redraw();
    }

    /** Ask for this tab's data again and paint what is already known (tab switch, loading). */
    void again() {
        screen.ask(false);
        redraw();
    }

    /** Paint the current state into the widgets; a no-op before the tree is built. */
    void redraw() {
        if (ui() != null) refresh();
    }

    /** Put a message in this tab's status area. False only before the tree exists. */
    boolean status(class_2561 text, boolean ok) {
        Status status = ui() == null ? null : ui().lookup("status", Status.class);
        if (status == null) return false;
        status.show(text, ok);
        return true;
    }

    /** Loading or failure line for the current load state; null once ready. */
    protected final class_2561 loadText() {
        // Any state other than READY and FAILED reads as loading.
        return switch (screen.load()) {
            case READY -> null;
            case FAILED -> class_2561.method_43471("menukit.load_failed");
            default -> class_2561.method_43471("pwiki.loading");
        };
    }

    /** Show Retry only when its tab's request failed. */
    protected final void showRetry() {
        // This needs a built tree: ui() is not null-checked here. Call it from refresh(), which
        // redraw() guards.
        Link retry = ui().lookup("retry", Link.class);
        if (retry != null) retry.visible(screen.load() == LoadState.FAILED);
    }
}
