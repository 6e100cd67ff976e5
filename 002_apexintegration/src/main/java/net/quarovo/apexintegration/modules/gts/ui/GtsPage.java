package net.quarovo.apexintegration.modules.gts.ui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.gts.GtsCache;
import net.quarovo.apexintegration.modules.gts.GtsNet;
import net.quarovo.apexintegration.modules.menukit.core.MenuPage;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Stack;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemList;
import net.quarovo.apexintegration.modules.menukit.widgets.Pager;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;
import net.quarovo.apexintegration.packets.gts.GtsResultPacket;

/**
 * Base for the GTS menu pages; see {@link GtsScreen}.
 *
 * <p>The base owns the common behaviour: binding the shared frame pieces, tracking the
 * requests a page waits on, the periodic auto-refresh and the footer layout. The body
 * widgets and their actions are up to each page.
 */
@Environment(EnvType.CLIENT)
public abstract class GtsPage extends MenuPage {

    private static final int REFRESH_TICKS = 600; // 30s at 20 ticks per second

    protected final GtsScreen screen;
    /** The nav key this page is shown under. */
    public final String id;
    /** Per-page memory kept by the screen. */
    protected final GtsScreen.Memory memory;

    /** The responses this page waits on before it counts as loaded. */
    private final List<String> needs = new ArrayList<>();
    /** Set while a refresh re-asks; cached replies then have to be fresh enough to count. */
    private boolean refreshing;
    /**
     * Counts from zero each time the page is shown, so auto-refresh fires at 600, 1200 and later
     * ticks.
     */
    private int shownTicks;

    protected GtsPage(GtsScreen screen, String id, String layout) {
        super(layout);
        this.screen = screen;
        this.id = id;
        this.memory = screen.memory(id);
    }

    /** The key the screen files this page under. Usually {@link #id}. */
    public String nav() {
        return id;
    }

    /** The nav key the back button returns to, or {@code null} when Back does not navigate. */
    public String parent() {
        return null;
    }

    /** The slot category this page works with. Defaults to Pokémon. */
    public String slotsCategory() {
        return "POKEMON";
    }

    /** Whether this menu auto-refreshes every 30 seconds while it shows. */
    protected boolean autoRefresh() {
        return true;
    }

    /** Binds the shared frame pieces, then asks the subclass for the body. */
    @Override
    protected final void bind(Ui ui) {
        Pager pager = ui.lookup("pager", Pager.class);
        if (pager != null) {
            // Every item list on the page shares the one pager, and this is wired before the
            // subclass binds its body.
            for (ItemList list : Ui.all(ui.root(), ItemList.class)) list.pager(pager);
        }
        bindPage(ui);
        // Runs after bindPage so the subclass's widgets exist when it first renders.
        refresh(); // populate from whatever the cache already holds
    }

    /** Assemble this page's widgets into the freshly loaded frame: look up the body, attach
     *  providers, and wire every closure. Called once per load; re-render via {@link #refresh()}. */
    protected abstract void bindPage(Ui ui);

    /** Ask the server for whatever this page displays. */
    protected abstract void request();

    /** Re-render this page's body from the cache into the live {@link #ui()} in place —
     *  no rebuild. Null-guard {@code ui()}: a data reply may land before this page binds. */
    protected abstract void refresh();

    /** Ask, and make {@link #load()} (hence {@link #loadText()}) wait for it. */
    protected final String ask(GtsRequestPacket request) {
        return ask(request, 0L);
    }

    /** As {@link #ask(GtsRequestPacket)}, but during a refresh a cached reply only counts
     *  while it is younger than {@code freshMillis} — otherwise the request goes out again.
     *  Outside a refresh the usual cache hit is honoured. */
    protected final String ask(GtsRequestPacket request, long freshMillis) {
        return ask(request, freshMillis, true);
    }

    /** As {@link #ask(GtsRequestPacket, long)}, with the wait made explicit: a
     *  non-essential request is fetched and cached, but does not hold up {@link #load()}.
     *  A failed request is only retried during a refresh. */
    protected final String ask(GtsRequestPacket request, long freshMillis, boolean essential) {
        String key = request.key();
        // Each essential key is recorded once, however often it is asked for.
        if (essential && !needs.contains(key)) needs.add(key);
        // Outside a refresh any cached reply is used. During one it must be younger than
        // freshMillis. With the default 0 the age is never below 0, so the request always goes out
        // again. With 5000, a reply 8000 ms old is refetched.
        if (GtsCache.has(key) && (!refreshing || GtsCache.age(key) < freshMillis)) return key;
        // A failed request is not retried on every call, only during a refresh.
        if (refreshing || GtsNet.state(key) != LoadState.FAILED) GtsNet.request(request);
        return key;
    }

    /** READY once everything asked for holds, LOADING while anything still travels,
     *  FAILED when something failed — the three answers {@link #loadText} words. */
    protected final LoadState load() {
        // With nothing needed the page counts as ready.
        LoadState state = LoadState.READY;
        for (String key : needs) {
            if (GtsCache.has(key)) continue;
            // One failure outweighs any number of keys still loading.
            if (GtsNet.state(key) == LoadState.FAILED) return LoadState.FAILED;
            state = LoadState.LOADING;
        }
        return state;
    }

    /** The caption for the page's load state: a failure or loading text, or null once ready. */
    protected final class_2561 loadText() {
        return switch (load()) {
            case FAILED -> class_2561.method_43471("gts.load_failed");
            case READY -> null;
            default -> class_2561.method_43471("gts.loading");
        };
    }

    /** Forget what was asked and ask again, treating cached data as a refresh would. */
    public final void again() {
        // Cleared so only what request() asks for now holds up load().
        needs.clear();
        // The flag covers only the request() call, so later asks honour the cache as usual.
        refreshing = true;
        request();
        refreshing = false;
        if (ui() != null) refresh();
    }

    /** Override to react to a {@link GtsResultPacket} when it lands. */
    protected void onResult(GtsResultPacket packet) {}

    /** Routes ticks: the 30-second refresh, then the subclass's own {@link #onTick()}. */
    void tick() {
        shownTicks++;
        // Unlike again(), the periodic refresh keeps the existing needs and does not re-render.
        // The body updates when replies arrive.
        if (autoRefresh() && shownTicks % REFRESH_TICKS == 0
                && class_310.method_1551().method_1569()) {
            refreshing = true;
            request();
            refreshing = false;
        }
        onTick();
    }

    /** Called every client tick; override for polling. */
    protected void onTick() {}

    @Override
    protected void onShown() {
        // Reset before again() so the first auto-refresh comes a full interval after showing.
        shownTicks = 0;
        again();
    }

    @Override
    protected void onDataChanged() {
        // Not flagged as a refresh, so cached replies are honoured here.
        request();
        refresh();
    }

    /** Returns to the parent page when there is one. */
    @Override
    protected boolean onBack() {
        if (parent() == null) return false;
        screen.go(parent());
        return true;
    }

    /** Narrows the main footer button to leave room for the visible square buttons,
     *  and sets the footer's paint to match. */
    protected final void footer() {
        Ui ui = ui();
        Stack footer = ui.find("footer", Stack.class);
        Button main = ui.find("main", Button.class);
        boolean funcs = ui.find("square", Button.class).visible;
        boolean trade = ui.find("square2", Button.class).visible;
        boolean rod = ui.find("square3", Button.class).visible;
        // The widest visible square wins: 128 with none, then 104, 84 and 64 as square, square2
        // and square3 show.
        int width = rod ? 64 : trade ? 84 : funcs ? 104 : 128;
        String paints = rod ? "footer(6,64,74,19,94,19,114,19)"
                : trade ? "footer(6,84,94,19,114,19)"
                : funcs ? "footer(6,104,114,19)"
                : "footer(6,128)";
        // Without the main button only the first square's paint stays, and only when that square
        // shows.
        if (!main.visible) paints = funcs ? "footer(114,19)" : null;
        footer.paint = paints == null ? null : Painters.parse(paints, ui.theme());
        // The paint is reset on every call, but layout is marked dirty only when the width
        // actually changes.
        if (main.width.equals(Size.fixed(width))) return;
        main.width = Size.fixed(width);
        ui.markDirty();
    }

    /** Show text in the page's {@code status} widget, if it has one. */
    public final void status(class_2561 text, boolean ok) {
        // Null until the page binds, so an early status is dropped.
        if (ui() == null) return;
        Status status = ui().lookup("status", Status.class);
        if (status != null) status.show(text, ok);
    }
}
