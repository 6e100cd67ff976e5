package net.quarovo.apexintegration.modules.wardrobe.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.MenuPage;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;

/** A wardrobe tab: declares its data, handles push updates by rebuilding. */
@Environment(EnvType.CLIENT)
public abstract class WardrobePage extends MenuPage {

    /**
     * Something a page needs: a typed cache entry to load — and, when
     * that is null, the request that fetches it.
     */
    private record Need(String what, WardrobeType type, UUID target, String arg) {

        /** Whether the answer has arrived. */
        boolean present() {
            // Each kind reads the cache by its own key: catalog by type, state by target and type,
            // outfits and collections by target, profile and titles by nothing, balloon by arg. An
            // unknown kind counts as present, so it never blocks loading and is never requested.
            return switch (what) {
                case "catalog" -> WardrobeCache.catalog(type) != null;
                case "state" -> WardrobeCache.state(target, type) != null;
                case "outfits" -> WardrobeCache.outfits(target) != null;
                case "collections" -> WardrobeCache.collections(target) != null;
                case "profile" -> WardrobeCache.profile() != null;
                case "titles" -> WardrobeCache.titles() != null;
                case "balloon" -> WardrobeCache.balloon(arg) != null;
                default -> true;
            };
        }
    }

    protected final WardrobeScreen screen;
    public final String id;

    private final List<Need> needs = new ArrayList<>();

    /** Set while a retry re-declares needs, so settled failures are re-asked. */
    private boolean retrying;

    protected WardrobePage(WardrobeScreen screen, String id, String layout) {
        super(layout);
        this.screen = screen;
        this.id = id;
    }

    public String nav() {
        return id;
    }

    /** Sends the queries this page needs. Called on entry and on every data change. */
    protected abstract void request();

    protected abstract void refresh();

    /**
     * Declares a need — the single way a page loads data. A missing
     * answer is fetched; a failed load is only asked again on a retry.
     */
    protected final void ask(String what, WardrobeType type, UUID target, String arg) {
        var need = new Need(what, type, target, arg);
        // Needs compare by all four fields, so request() running on every data change adds no
        // duplicates.
        if (!needs.contains(need)) {
            needs.add(need);
        }
        // A need is recorded even when its answer is cached, so load() keeps watching it if the
        // cache later drops it.
        if (need.present()) {
            return;
        }
        // While retrying, an entry that already failed is asked anyway
        if (!retrying && WardrobeNet.state(what, type, target, arg) == LoadState.FAILED) {
            return; // settled failure — not re-asked on every refresh
        }
        WardrobeNet.request(what, type, target, arg);
    }

    /** The need, defaulting the target by kind: view-mode pages look at the viewed player. */
    protected final void ask(String what, WardrobeType type) {
        // Only these kinds follow the viewed player. Catalog, profile, titles and balloon always
        // use SELF, with an empty arg.
        var other = what.equals("state") || what.equals("outfits") || what.equals("collections");
        ask(what, type, other ? screen.target : WardrobeCache.SELF, "");
    }

    /** The declared needs, summed: still loading, or the first failure settles it. */
    protected final LoadState load() {
        // With no needs, the result is READY. Present needs are skipped, and any failure wins at
        // once even while others still load.
        var worst = LoadState.READY;
        for (var need : needs) {
            if (need.present()) {
                continue;
            }
            var state = WardrobeNet.state(need.what(), need.type(), need.target(), need.arg());
            if (state == LoadState.FAILED) {
                return LoadState.FAILED;
            }
            worst = LoadState.LOADING;
        }
        return worst;
    }

    /** The loading overlay text, or null once ready. */
    protected final class_2561 loadText() {
        return switch (load()) {
            case FAILED -> class_2561.method_43471("menukit.load_failed");
            case READY -> null;
            default -> class_2561.method_43471("menukit.loading");
        };
    }

    /** Forgets every declared need and asks again. */
    public final void again() {
        // Clearing first lets needs that request() no longer declares drop out, for example after
        // open() changes the subcategory.
        needs.clear();
        // The flag is set only around request(), so only the ask() calls made by this retry
        // re-send settled failures.
        retrying = true;
        request();
        retrying = false;
        // Before the page is bound there is nothing to rebuild.
        if (ui() != null) {
            refresh();
        }
    }

    /** Re-asks what the page declared, then shows the right content over it. */
    @Override
    protected void onShown() {
        again();
    }

    /** Re-requests what the page asks for, then rebuilds. */
    @Override
    protected void onDataChanged() {
        // request() runs before refresh() so that load() inside the rebuild already sees the
        // current needs.
        request();
        refresh();
    }

    /** Shows a transient status line in the page's status box. */
    public final void status(class_2561 message, boolean ok) {
        if (ui() == null) {
            return;
        }
        var box = ui().lookup("status", Status.class);
        if (box != null) {
            box.show(message, ok);
        }
    }
}
