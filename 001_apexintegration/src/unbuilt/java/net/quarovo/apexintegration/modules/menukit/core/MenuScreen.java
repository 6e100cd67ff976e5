package net.quarovo.apexintegration.modules.menukit.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.anim.Animator;
import net.quarovo.apexintegration.modules.menukit.anim.Motion;
import net.quarovo.apexintegration.modules.menukit.dev.DevMode;
import net.quarovo.apexintegration.modules.menukit.dev.ErrorBanner;
import net.quarovo.apexintegration.modules.menukit.dev.FileWatcher;
import net.quarovo.apexintegration.modules.menukit.dev.Inspector;
import net.quarovo.apexintegration.modules.menukit.dev.ScaleToggle;
import net.quarovo.apexintegration.modules.menukit.dev.SizeCycler;
import net.quarovo.apexintegration.modules.menukit.net.MenuNet;
import net.quarovo.apexintegration.modules.menukit.popup.Popup;
import net.quarovo.apexintegration.modules.menukit.popup.PopupLayer;
import net.quarovo.apexintegration.modules.menukit.popup.Tooltips;
import net.quarovo.apexintegration.modules.menukit.preview.RenderSafety;
import net.quarovo.apexintegration.modules.menukit.theme.ThemeLoader;
import net.quarovo.apexintegration.modules.menukit.widgets.EditField;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.TextArea;
import net.quarovo.apexintegration.modules.menukit.xml.Conditions;
import net.quarovo.apexintegration.modules.menukit.xml.MenuFiles;
import net.quarovo.apexintegration.modules.menukit.xml.MenuXmlException;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.utils.ChatUtils;
import org.lwjgl.glfw.GLFW;

/**
 * A menu screen built from a layout file. Subclasses wire behaviour to the built tree in
 * {@link #bind} and may refresh data in {@link #onShown} and {@link #onDataChanged}. The framework
 * handles layout, {@link Popup popups} through an owned {@link PopupLayer}, {@link Tooltips
 * tooltips}, input routing and scaling.
 * <p>
 * Layouts rebuild when a tracked file or a size condition changes, keeping widget state by id; a
 * failed rebuild keeps the previous menu up and reports the errors. In dev mode, {@code
 * ctrl+shift+I} toggles the inspector, {@code ctrl+shift+T} toggles {@code DevMode.packMissing},
 * {@code ctrl+shift+S} cycles canvas sizes, {@code ctrl+shift+R} reloads files and themes and
 * rebuilds, and {@code ctrl+shift+M} flips motion.
 */
@Environment(EnvType.CLIENT)
public abstract class MenuScreen extends class_437 {
private static final long DOUBLE_CLICK_MS = 300;
private static final java.util.Set<String> LOGGED = new java.util.HashSet<>();
public static int reportedErrors;

private record Saved(Class<?> type, Object state) {}

private final String layout;
private final Canvas canvas = new Canvas();

private String theme;
private Ui ui;
private MenuPage page;
private Insets margin = Insets.ZERO;
private Dim max = Dim.ZERO;
private Conditions.Env env;
private final PopupLayer popups = new PopupLayer(this);
private final Animator animator = new Animator(() -> ui.theme());
public final Animator animator() {
    return animator;
}
private final List<IntSupplier> watched = new ArrayList<>();
private final List<Integer> watchedSeen = new ArrayList<>();
private final List<MenuNet> nets = new ArrayList<>();
private boolean shown;
private boolean layoutDirty;

private java.util.Set<class_2960> files = java.util.Set.of();
private java.util.Set<class_2960> pageFiles = java.util.Set.of();
private java.util.Map<String, Boolean> conditions = java.util.Map.of();
private java.util.Map<String, Boolean> pageConditions = java.util.Map.of();
private List<MenuXmlException> errors = List.of();
private List<MenuXmlException> pageErrors = List.of();
private final List<MenuXmlException> runtimeErrors = new ArrayList<>();
private final java.util.Set<String> runtimeSeen = new java.util.HashSet<>();

private final List<Widget> underMouse = new ArrayList<>();
private Widget captured;
private int capturedButton;
private Widget focused;
private Widget lastClicked;
private long lastClickTime;
private double mouseX;
private double mouseY;
private class_342 typing;

private int builds;
private final ArrayDeque<Long> layoutTimes = new ArrayDeque<>();
private int leakedClips;
private String classes = "";

protected MenuScreen(class_2561 title, String layout) {
    super(title);
    this.layout = layout;
}

protected abstract void bind(Ui ui);

/** Called once, when the screen is first shown. */
protected void onShown() {}

/** Called when a {@link #watch watched} version changed. */
protected void onDataChanged() {}

/**
 * Called on Escape when no popup is open and the page declined. Return true to consume the key,
 * false to let the screen close.
 */
protected boolean onBack() {
    return false;
}

/**
 * Refresh this screen when a version changes: {@code version} is read each frame and
 * {@link #onDataChanged} runs when it moves.
 */
protected final void watch(IntSupplier version) {
    watched.add(version);
    // The baseline is read at registration, so a version that is merely present does not fire
    // onDataChanged on the first frame.
    watchedSeen.add(version.getAsInt());
}

/** Registers a {@link MenuNet} that is ticked every frame while the screen renders. */
protected final void net(MenuNet net) {
    nets.add(net);
}

protected boolean onKey(int key, int scanCode, int modifiers) { return false; }

/** Called by the info button. */
protected void onInfo() {}

/** The lines of an info popup (title + blank-spaced paragraphs + optional wiki line). */
protected static List<net.minecraft.class_2561> infoLines(boolean hasWiki,
        net.minecraft.class_2561... paragraphs) {
    List<net.minecraft.class_2561> lines = new ArrayList<>();
    lines.add(net.minecraft.class_2561.method_43471("menukit.info.title")
            .method_27695(net.minecraft.class_124.field_1075, net.minecraft.class_124.field_1067));
    for (net.minecraft.class_2561 paragraph : paragraphs) {
        lines.add(net.minecraft.class_2561.method_43473());
        lines.add(paragraph.method_27661().method_27692(net.minecraft.class_124.field_1080));
    }
    if (hasWiki) {
        lines.add(net.minecraft.class_2561.method_43473());
        lines.add(net.minecraft.class_2561.method_43471("menukit.info.wiki")
                .method_27692(net.minecraft.class_124.field_1080));
    }
    return lines;
}

/** One-line chat hint pointing at the client menus category of our settings. */
protected static void classicHint() {
    ChatUtils.sendWithPrefix(net.minecraft.class_2561.method_43469("menukit.classic.hint",
            "GGPlays Integration", net.minecraft.class_2561
                    .method_43471("text.autoconfig.apexintegration.category.clientMenus")));
}

protected void onRemoved() {}

/** Called by the settings button: opens our options screen with this screen as parent. */
protected void onSettings() {
    class_310.method_1551().method_1507(UserOptions
            .getScreen(this));
}

public final Ui ui() { return ui; }
public final PopupLayer popups() { return popups; }
public final Widget focused() { return focused; }

/**
 * Build a popup layout against this screen's theme and conditions. Returns null when the build
 * fails; the errors are then recorded as runtime errors.
 */
public final Ui buildPopup(String layout) {
    WidgetFactory.Result result = WidgetFactory.build(layout, theme, env, this, null);
    if (result.ui() == null)
        runtimeErrors.addAll(report(result.errors()));
    return result.ui();
}

/** Bookkeeping when a popup opens or closes: clear hover and press tracking, optionally focus. */
public final void layerChanged(boolean strip) {
    dropInputState(strip);
    layoutDirty = true;
}

public final Canvas canvas() { return canvas; }
public final String theme() { return theme; }

/** Switch the theme and rebuild if the screen is shown. */
public final void theme(String family) {
    this.theme = family;
    if (shown) rebuild();
}

public final void showPage(MenuPage next) {
    // Showing the current page again does nothing. Before the first build only the page is stored;
    // rebuild builds it later.
    if (next == page) return;
    if (page != null && shown) page.onHidden();
    page = next;
    // Clear overlays and stale input state, then build the new page into the menu.
    if (ui != null) {
        popups.closeAll();
        dropInputState(true);
        installPage(page == null ? null : WidgetFactory.build(
                page.layout, theme, env, this, ui));
    }
    // Before the screen is shown, the page's onShown is left to the first show.
    if (shown && next != null) next.onShown();
}

/** A page asks for a relayout (content changed). */
public final void markLayoutDirty() { layoutDirty = true; }

/** A tracked file changed - rebuild in place. */
public final void filesChanged(java.util.Collection<class_2960> changed) {
    for (class_2960 file : changed) {
        // One rebuild covers the whole batch of changed files.
        if (files.contains(file) || pageFiles.contains(file)) {
            rebuild();
            return;
        }
    }
}

/** Build (or rebuild) the tree and run bind, keeping the old menu if the build fails. */
public final void rebuild() {
    updateCanvas();
    WidgetFactory.Result full = WidgetFactory.build(layout, theme,
            new Conditions.Env(canvas.menuWidth(), canvas.menuHeight(), canvas.scaledDown(), null), this, null);
    files = full.files();
    conditions = full.conditions();
    if (full.ui() == null) {
        errors = report(full.errors());
        return; // keep the current (good) menu up
    }
    // The page is built into the new tree before anything is swapped; if it fails while a menu
    // is already up, that menu stays.
    WidgetFactory.Result pageResult = page == null ? null
            : WidgetFactory.build(page.layout, theme, full.env(), this, full.ui());
    // The page failed while a menu is up: the menu stays, but the page's files and conditions are
    // recorded so a later file change or condition flip retries the build. On the first build (ui
    // still null) the failure falls through and installPage reports it.
    if (pageResult != null && pageResult.ui() == null && ui != null) {
        pageFiles = pageResult.files();
        pageConditions = pageResult.conditions();
        errors = List.of();
        pageErrors = report(pageResult.errors());
        return;
    }

    // State is preserved by widget id.
    java.util.Map<String, Saved> saved = new java.util.HashMap<>();
    // Only widgets with an id and a non-null saved state are kept. When two widgets share an id,
    // the last one found overwrites the earlier entry.
    if (ui != null) for (Widget w : ui.findAll(Widget.class)) {
        Object state = w.id != null ? w.saveState() : null;
        if (state != null) saved.put(w.id, new Saved(w.getClass(), state));
    }
    String focusedId = focused != null ? focused.id : null;
    // Popups and running animations belong to the old tree and are ended before the swap; if bind
    // fails below, the old menu returns without them.
    popups.closeAll();
    animator.finishAll();

    Ui previous = ui;
    ui = full.ui();
    try {
        IconButton close = ui.lookup("close", IconButton.class);
        IconButton help = ui.lookup("info", IconButton.class);
        IconButton settings = ui.lookup("settings", IconButton.class);
        if (close != null) close.onClick(c -> method_25419());
        if (help != null) help.onClick(c -> onInfo());
        if (settings != null) settings.onClick(c -> onSettings());
        bind(ui);
    } catch (RuntimeException e) {
        // A half-wired tree must not render: fall back to the old menu and surface an error.
        ui = previous;
        errors = report(List.of(asError(e)));
        return;
    }
    // Focus is dropped here and then given back by id in the restore loop, after the page is
    // installed.
    dropInputState(true);
    margin = full.margin();
    max = full.max();
    env = full.env();
    errors = List.of();
    runtimeErrors.clear();
    runtimeSeen.clear();
    layoutDirty = true;
    builds++;
    ThemeLoader.checkPack(ui.theme());
    if (DevMode.enabled())
        classes = String.join(", ", new Conditions(env, new java.util.HashSet<>()).active());

    // The page is installed only after env, margin and max belong to the new tree.
    installPage(pageResult);

    // Restore saved state and focus by id.
    for (Widget w : ui.findAll(Widget.class)) {
        Saved s = w.id != null ? saved.get(w.id) : null;
        // State is restored only into a widget of exactly the same class, so an id that now names
        // a different widget type starts fresh.
        if (s != null && s.type() == w.getClass()) w.restoreState(s.state());
        if (w.id != null && w.id.equals(focusedId) && w.focusable()) focus(w);
    }
}

/** Mount a built page into the menu's page-host and attach its controller. */
private void installPage(WidgetFactory.Result pageResult) {
    pageFiles = pageResult == null ? java.util.Set.of() : pageResult.files();
    pageConditions = pageResult == null ? java.util.Map.of() : pageResult.conditions();
    pageErrors = List.of();
    layoutDirty = true;
    // Only the first page-host receives the page.
    List<PageHost> hosts = ui.findAll(PageHost.class);
    if (pageResult == null) {
        if (!hosts.isEmpty()) hosts.get(0).show(null);
        return;
    }
    if (hosts.isEmpty()) {
        pageErrors = report(List.of(new MenuXmlException(((Widget) ui.root()).source,
                "This layout has no <page-host> to show a page in")));
        return;
    }
    if (pageResult.ui() == null) {
        hosts.get(0).show(null);
        pageErrors = report(pageResult.errors());
        return;
    }
    page.ui = pageResult.ui();
    hosts.get(0).show(page.ui.root());
    try {
        page.bind(page.ui);
    } catch (RuntimeException e) {
        hosts.get(0).show(null);
        pageErrors = report(List.of(asError(e)));
    }
}

/** Report an exception thrown from inside an event handler or tick. */
public final void report(RuntimeException e) {
    // Deduplicated by the exception's string form and capped at 8 entries. A dropped error is
    // still marked seen, so it stays hidden until a successful rebuild clears both collections.
    if (runtimeSeen.add(e.toString()) && runtimeErrors.size() < 8)
        runtimeErrors.addAll(report(List.of(asError(e))));
}

private static MenuXmlException asError(RuntimeException e) {
    // Layout errors pass through unchanged; any other exception is logged with its stack trace and
    // wrapped without a source position.
    if (e instanceof MenuXmlException known) return known;
    ServerIntegrationMod.getLogger().error("[GGPLAYS] menukit: bind failed", e);
    return new MenuXmlException(null, 0, 0, "bind() failed: " + e);
}

/**
 * Counts the errors into {@link #reportedErrors} and logs them. Outside dev mode each message is
 * logged only once per session.
 */
private static List<MenuXmlException> report(List<MenuXmlException> found) {
    // This counter grows with every reported error, including repeats that are not logged again.
    reportedErrors += found.size();
    for (MenuXmlException error : found)
        if (DevMode.enabled() || LOGGED.add(error.display()))
            ServerIntegrationMod.getLogger().error("[GGPLAYS] menukit: " + error.display());
    return found;
}

private void updateCanvas() {
    class_310 client = class_310.method_1551();
    class_1041 window = client.method_22683();
    canvas.update(window.method_4489(), window.method_4506(),
            (Integer) client.field_1690.method_42474().method_41753(),
            window.method_4495(), DevMode.enabled() ? SizeCycler.forced() : null);
}

/** Re-derive the canvas and scale factor; rebuild if conditions flipped. */
private void reflow() {
    updateCanvas();
    if (ui == null) return;
    boolean flipped;
    try {
        Conditions now = new Conditions(new Conditions.Env(
                canvas.menuWidth(), canvas.menuHeight(), canvas.scaledDown(), null).capped(max, margin),
                new java.util.HashSet<>());
        // The current size is capped by the layout's max and margin before comparing, and both the
        // menu's and the page's conditions are checked. Any flip forces a full rebuild; otherwise
        // only a relayout happens.
        flipped = now.changed(conditions) || now.changed(pageConditions);
    } catch (RuntimeException e) {
        // A failing check counts as a flip so that rebuild reports the error.
        flipped = true; // let a rebuild surface the error
    }
    if (flipped) rebuild();
    else layoutDirty = true;
}

/** Hover and press tracking and focus - on popup stack changes and across rebuilds. */
private void dropInputState(boolean dropFocus) {
    for (Widget widget : underMouse) {
        widget.hovered = false;
        widget.containsMouse = false;
    }
    underMouse.clear();
    captured = null;
    lastClicked = null;
    if (dropFocus) focus(null);
}

/** The widget under the mouse in the top layer - the top popup when one is open. */
private Widget hitTop(double x, double y) {
    if (ui == null) return null;
    Popup top = popups.top();
    // Only the top layer is hit-tested, so widgets under an open popup never receive the mouse.
    return top != null ? top.root.hit(x, y) : ui.root().hit(x, y);
}

/**
 * Set keyboard focus, toggling {@code focused} and calling {@link Widget#focusChanged()} on both
 * widgets, and keeping the hidden editor focused while an edit field or text area has focus.
 */
public final void focus(Widget widget) {
    if (focused == widget) return;
    if (focused != null) {
        focused.focused = false;
        focused.focusChanged();
    }
    focused = widget;
    if (widget != null) {
        widget.focused = true;
        widget.focusChanged();
    }
    // The hidden editor is created lazily on first focus change. It is focused only for edit
    // fields and text areas, and unfocused for anything else, including null.
    if (typing == null)
        typing = new class_342(DrawContext.font(), 0, 0, 0, 0, net.minecraft.class_2561.method_43473());
    typing.method_25365(widget instanceof EditField || widget instanceof TextArea);
}

private Click click(double x, double y, int button) {
    return new Click(canvas.toVirtualX(x), canvas.toVirtualY(y), button,
            method_25442(), method_25441(), method_25443());
}

@Override
public final void method_49589() {
    if (DevMode.enabled()) FileWatcher.start();
    if (ui == null) rebuild();
    // shown is never reset here, so onShown runs at most once for the screen's lifetime.
    if (!shown) {
        shown = true;
        onShown();
        if (page != null) page.onShown();
    }
}

@Override
protected final void method_25426() {
    reflow();
}

@Override
public final void method_25432() {
    // Animations are cancelled here, whereas a rebuild finishes them.
    popups.closeAll();
    animator.cancelAll();
    captured = null;
    onRemoved();
}

@Override
public final void method_25393() {
    if (ui == null) return;
    for (Widget w : ui.findAll(Widget.class)) w.tick();
    Popup top = popups.top();
    // Only the top popup's widgets tick besides the menu tree; popups beneath it do not.
    if (top != null) for (Widget w : Ui.all(top.root, Widget.class)) w.tick();
}

@Override
public final boolean method_25422() { return false; }

@Override
public final boolean method_25421() { return false; }

@Override
public final void method_25394(class_332 graphics, int guiMouseX, int guiMouseY, float partialTick) {
    method_25420(graphics, guiMouseX, guiMouseY, partialTick);
    class_310 client = class_310.method_1551();
    class_1041 window = client.method_22683();
    long now = class_156.method_658();

    RenderSafety.frame(now);

    for (var n : nets) n.tick();

    // Watched versions: run onDataChanged when any of them moved since the last frame.
    boolean dataChanged = false;
    for (int i = 0; i < watched.size(); i++) {
        int version = watched.get(i).getAsInt();
        // Every supplier is read and its baseline updated on each frame, even after one has
        // already moved, so one change fires onDataChanged once and not again on the next frame.
        dataChanged |= version != watchedSeen.get(i);
        watchedSeen.set(i, version);
    }
    if (dataChanged && ui != null) {
        onDataChanged();
        // The page gets the same notification.
        if (page != null && page.ui != null) page.onDataChanged();
    }

    if (ui != null) animator.advance(now);

    // The raw cursor position is scaled by the ratio between the two window sizes before it is
    // mapped onto the virtual canvas.
    mouseX = canvas.toVirtualX(client.field_1729.method_1603() * window.method_4486() / window.method_4480());
    mouseY = canvas.toVirtualY(client.field_1729.method_1604() * window.method_4502() / window.method_4507());
    // The fake position overrides the real cursor whenever it is set.
    if (DevMode.fakeMouse != null) { // dev-mode fake mouse position
        mouseX = DevMode.fakeMouse[0];
        mouseY = DevMode.fakeMouse[1];
    }

    if (ui != null && layoutDirty) {
        layoutDirty = false;
        ui.layout(canvas.width(), canvas.height(), margin,
                new Dim(Math.min(max.w(), canvas.menuWidth() - margin.horizontal()),
                        Math.min(max.h(), canvas.menuHeight() - margin.vertical())));
        popups.layout(canvas, ui.root());
        layoutTimes.add(now);
    }
    while (!layoutTimes.isEmpty() && now - layoutTimes.peek() > 1000) layoutTimes.poll();

    // Hover + hierarchy :hover flags within the top layer only; under an open popup the
    // page underneath gets neither.
    for (Widget w : underMouse) w.hovered = w.containsMouse = false;
    underMouse.clear();
    Widget top = hitTop(mouseX, mouseY);
    // containsMouse is set on the whole chain up to the root, while hovered is set only on the
    // innermost widget.
    for (Widget w = top; w != null; w = w.parent) {
        w.containsMouse = true;
        underMouse.add(w);
    }
    if (top != null) top.hovered = true;

    var pose = graphics.method_51448();
    pose.method_22903();
    pose.method_46416(canvas.poseOriginX(), canvas.poseOriginY(), 0);
    pose.method_22905(canvas.poseScale(), canvas.poseScale(), 1);

    DrawContext ctx = new DrawContext(graphics, canvas, mouseX, mouseY, now, partialTick);
    if (canvas.forced()) {  // shade the real screen area around the smaller canvas
        // The bands read as x, y, width, height. Each is 10000 deep and meets the canvas edge, so
        // together they frame the canvas without covering it.
        ctx.fill(-10000, -10000, 20000 + canvas.width(), 10000, 0xC0000000);   // top
        ctx.fill(-10000, canvas.height(), 20000 + canvas.width(), 10000, 0xC0000000);   // bottom
        ctx.fill(-10000, 0, 10000, canvas.height(), 0xC0000000);  // left
        ctx.fill(canvas.width(), 0, 10000, canvas.height(), 0xC0000000);   // right
    }

    if (ui != null) {
        ui.root().render(ctx);
        popups.draw(ctx, ui.theme().colour("dim-overlay"));

        // Tooltips draw in their own z band above every popup. While a widget is captured only
        // that widget's own tooltip shows.
        if (captured == null || captured == top && captured.tooltipCard() != null) {
            pose.method_22903();
            // The offset grows by 2000 for each open popup. With two popups, tooltips sit at z
            // 5500 and the scale toggle at 7000.
            pose.method_46416(0, 0, 2000 * popups.count() + 1500.0F);
            Tooltips.draw(ctx, top);
            pose.method_22909();
        }
    } else {
        class_2561 failed = net.minecraft.class_2561.method_43471("menukit.failed");
        ctx.text(failed, (canvas.width() - DrawContext.font().method_27525(failed)) / 2,
                canvas.height() / 2 - 4, 0xFFFFFFFF, true);
    }

    if (ScaleToggle.shown()) {
        // Above the popup and tooltip bands.
        pose.method_22903();
        pose.method_46416(0, 0, 2000 * popups.count() + 3000.0F);
        ScaleToggle.draw(ctx, canvas, mouseX, mouseY);
        pose.method_22909();
    }
    // The count of clips left open by this frame is kept for the inspector line.
    leakedClips = canvas.endFrame(graphics);

    if (DevMode.enabled()) {
        if (DevMode.inspector && ui != null)
            Inspector.draw(ctx, ui.root(), top,
                    "canvas " + canvas.width() + "x" + canvas.height() + "  s" + canvas.scale()
                    + "  k" + String.format("%.3f", canvas.poseScale())
                    + "  classes: " + (classes.isEmpty() ? "none" : classes)
                    + "  layouts/s: " + layoutTimes.size() + "  builds: " + builds,
                    leakedClips);
        java.util.List<MenuXmlException> all = new java.util.ArrayList<>(errors);
        all.addAll(pageErrors);
        all.addAll(runtimeErrors);
        ErrorBanner.draw(ctx, all);
    }
    pose.method_22909();
}

@Override
public final boolean method_25402(double guiX, double guiY, int button) {
    Click click = click(guiX, guiY, button);
    // The scale toggle is checked before the ui-null test, so it stays usable when no menu could
    // be built.
    if (button == 0 && ScaleToggle.shown() && ScaleToggle.click(canvas, click.x(), click.y()))
        return true;
    if (ui == null) return true;
    Widget hit = hitTop(click.x(), click.y());
    Popup top = popups.top();

    // With the inspector on, alt+click dumps the clicked widget.
    if (DevMode.enabled() && DevMode.inspector && click.alt() && hit != null) {
        Inspector.dump(hit);
        return true;
    }

    // Clicking outside a non-modal popup dismisses it; the click is absorbed either way.
    if (top != null && hit == null) {
        if (!top.modal) popups.close(top);
        return true;
    }

    // The press lands on the nearest enabled widget that accepts it; release and drag route
    // back to that widget regardless of where the cursor goes.
    Widget target = hit;
    // Disabled widgets are skipped without calling mouseDown. If no ancestor accepts the press,
    // nothing is captured.
    while (target != null && !(target.enabled && target.mouseDown(click)))
        target = target.parent;
    captured = target;
    capturedButton = button;

    // The nearest enabled focusable ancestor takes focus; over a non-modal popup a press on
    // nothing focusable keeps the current focus.
    Widget initial = hit;
    while (initial != null && !(initial.enabled && initial.focusable()))
        initial = initial.parent;
    // A press on nothing focusable clears focus, except over a non-modal popup, where the current
    // focus is kept.
    if (initial != null || top == null || top.modal) focus(initial);
    return true;
}

@Override
public final boolean method_25406(double guiX, double guiY, int button) {
    Widget target = captured;
    // A release of a different button leaves the capture in place for its own button.
    if (target == null || button != capturedButton || ui == null) return true; // uncaptured drag end
    captured = null;
    Click click = click(guiX, guiY, button);
    target.mouseUp(click);

    // Only a release over the captured widget counts as a click.
    boolean dry = false;
    Widget up = hitTop(click.x(), click.y());
    // The release counts only when the widget under the cursor is the captured widget or one of
    // its descendants.
    while (up != null && !dry) {
        dry = up == target;
        up = up.parent;
    }
    if (!dry) return true;

    if (button == 1) target.rightClick(click);
    else if (button == 2) target.middleClick(click);
    else if (button == 0) {
        long now = class_156.method_658();
        // A second left click on the same target within DOUBLE_CLICK_MS is a double click.
        // lastClicked is then reset, so a third quick click starts a new pair instead of firing
        // another double.
        boolean dbl = target.sameTarget(lastClicked) && now - lastClickTime <= DOUBLE_CLICK_MS;
        lastClicked = dbl ? null : target;
        lastClickTime = now;
        // click always fires, and on a double click doubleClick follows it.
        target.click(click);
        if (dbl) target.doubleClick(click);
    }
    return true;
}

@Override
public final boolean method_25403(double guiX, double guiY, int button, double dx, double dy) {
    if (captured != null && button == capturedButton)
        captured.mouseDrag(click(guiX, guiY, button), canvas.toVirtualDelta(dx), canvas.toVirtualDelta(dy));
    return true;
}

@Override
public final boolean method_25401(double guiX, double guiY, double scrollX, double scrollY) {
    if (ui == null) return true;
    double x = canvas.toVirtualX(guiX), y = canvas.toVirtualY(guiY);
    Widget target = hitTop(x, y);
    // Wheel targets the hovered widget: climb the parent chain until one takes it.
    while (target != null && !(target.enabled && target.wheel(x, y, scrollY)))
        target = target.parent;
    return true;
}

@Override
public final boolean method_25404(int key, int scanCode, int modifiers) {
    // Dev-mode shortcuts on ctrl+shift.
    boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    if (DevMode.enabled() && shift && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
        if (key == GLFW.GLFW_KEY_I) { DevMode.inspector = !DevMode.inspector; return true; }
        if (key == GLFW.GLFW_KEY_T) {
            DevMode.packMissing = !DevMode.packMissing;
            return true;
        }
        if (key == GLFW.GLFW_KEY_S) {
            SizeCycler.next();
            reflow();
            return true;
        }
        if (key == GLFW.GLFW_KEY_R) {
            MenuFiles.clear();
            ThemeLoader.clear();
            rebuild();
            return true;
        }
        if (key == GLFW.GLFW_KEY_M) {
            Motion.flip();
            return true;
        }
    }

    // The top popup, then the focused widget, get the key first.
    Popup top = popups.top();
    if (top != null && top.key(key, scanCode, modifiers)) return true;
    if (focused != null && focused.keyPressed(key, scanCode, modifiers)) return true;

    // Page up/down go to the enabled widgets under the mouse.
    if (key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN)
        for (Widget w : underMouse)
            if (w != focused && w.enabled && w.keyPressed(key, scanCode, modifiers)) return true;

    if (key == GLFW.GLFW_KEY_ESCAPE) {
        // Escape closes the top popup, modal or not, unless the popup consumed the key itself.
        if (top != null) { popups.close(top); return true; }
        // Ask the page, then the subclass; otherwise play the theme's back sound and close.
        if ((page != null && page.onBack()) || onBack()) return true;
        if (ui != null) ui.theme().soundOrNone("back").play();
        method_25419();
        return true;
    }

    // Tab / shift+tab: cycle focus through the visible, enabled, focusable widgets of the top
    // popup (or the whole menu).
    if (key == GLFW.GLFW_KEY_TAB && ui != null) {
        java.util.List<Widget> order = new java.util.ArrayList<>();
        for (Widget w : Ui.all(top != null ? top.root : ui.root(), Widget.class))
            if (w.focusable() && w.visible && w.enabled && w.w > 0) order.add(w);
        if (!order.isEmpty()) {
            int at = order.indexOf(focused);
            int step = shift ? -1 : 1;
            // With nothing focused, Tab starts at the first widget and shift+Tab at the last.
            // Otherwise it wraps: index 0 stepping back among 5 widgets lands on 4.
            focus(order.get(at < 0 ? (step > 0 ? 0 : order.size() - 1)
                    : Math.floorMod(at + step, order.size())));
        }
        return true;
    }

    // A modal popup swallows the remaining keys.
    if (top != null && top.modal) return true;
    // Page keys before the subclass.
    return (page != null && page.onKey(key, scanCode, modifiers)) || onKey(key, scanCode, modifiers);
}

@Override
public final boolean method_25400(char chr, int modifiers) {
    // Typed characters go to the focused widget.
    return focused != null && focused.charTyped(chr, modifiers);
}
}
