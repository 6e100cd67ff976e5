package net.quarovo.apexintegration.modules.menukit.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.anim.Animator;
import net.quarovo.apexintegration.modules.menukit.dev.DevMode;
import net.quarovo.apexintegration.modules.menukit.popup.PopupLayer;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.MenuXmlException;
import net.quarovo.apexintegration.modules.menukit.xml.TemplateExpander;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/**
 * One screen's worth of built widgets: the tree, its templates, the id map and the errors collected
 * while building them.
 *
 * <p>A {@code Ui} may have a parent: ids it does not know are looked up there.
 */
@Environment(EnvType.CLIENT)
public final class Ui {

    /** Problems already logged, so each one is logged only once. */
    private static final Set<String> LOGGED = new HashSet<>();

    /** The screen this tree belongs to; receives errors and layout requests. */
    private final MenuScreen screen;
    /** The active theme. */
    private final Theme theme;
    /** The tree to fall back to for ids this one does not hold. */
    private final Ui parent;
    /** The root of the tree. */
    private final Widget root;
    /** The widgets of this tree by id. */
    private final Map<String, Widget> ids;
    /** The templates the tree defines. */
    private final TemplateExpander templates;
    /** Every build problem gathered so far. */
    private final List<MenuXmlException> errors;

    public Ui(MenuScreen screen, Ui parent, Theme theme, Widget root, Map<String, Widget> ids,
              TemplateExpander templates, List<MenuXmlException> errors) {
        this.screen = screen;
        this.parent = parent;
        this.theme = theme;
        this.root = root;
        this.ids = ids;
        this.templates = templates;
        this.errors = errors;
    }

    /** The root of the tree. */
    public Widget root() { return root; }

    /** The active skin theme, available for building styled runtime {@code Gfx} surfaces. */
    public Theme theme() { return theme; }

    /** The screen's canvas. */
    public Canvas canvas() { return screen.canvas(); }

    /** The widget carrying {@code id} if it is of {@code type}; an id this tree does not hold is looked up in the parent. Null otherwise. */
    public <W extends Widget> W lookup(String id, Class<W> type) {
        Widget hit = ids.get(id);
        if (type.isInstance(hit)) return type.cast(hit);
        // Only an id missing here falls back to the parent. An id held here by a widget of another
        // type gives null without asking the parent.
        return hit == null && parent != null ? parent.lookup(id, type) : null;
    }

    /** The widget with {@code id} of {@code type}; a miss goes through {@link #missing(String, Class)}. */
    public <W extends Widget> W find(String id, Class<W> type) {
        W hit = lookup(id, type);
        if (hit != null) return hit;
        return missing("No <" + type.getSimpleName() + "> with id '" + id
                + "' in " + MenuXmlException.where(root.source), type);
    }

    /**
     * Handles a widget that is not there: throws while {@link DevMode dev mode} is on; otherwise
     * logs the problem once and returns an invisible widget of {@code type}, so the screen goes on
     * drawing.
     */
    public static <W extends Widget> W missing(String problem, Class<W> type) {
        if (DevMode.enabled()) throw new IllegalStateException(problem);
        // Set.add returns false for a problem already seen, which skips the log line.
        if (LOGGED.add(problem)) ServerIntegrationMod.getLogger().error("[SAMPLENET] menukit: " + problem);
        try {
            // The replacement is invisible, so it takes no room and is not drawn. It is also not
            // attached to any tree or this Ui.
            W replacement = type.getDeclaredConstructor().newInstance();
            replacement.visible = false;
            return replacement;
        } catch (ReflectiveOperationException e) {
            // A widget without an empty constructor is not one we can carry on past
            throw new IllegalStateException(problem, e);
        }
    }

    /** The templates the tree defines, expandable again later with {@code expand(...)}. */
    public TemplateExpander templates() { return templates; }

    /** The screen this tree belongs to. */
    public MenuScreen screen() { return screen; }

    /** Every built widget of the given type, in tree order. */
    public <W extends Widget> List<W> findAll(Class<W> type) { return all(root, type); }

    /** Every widget of {@code type} under {@code root}, root included. */
    public static <W extends Widget> List<W> all(Widget root, Class<W> type) {
        List<W> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    /** The first widget of {@code type} with {@code id} in the tree under {@code root}, root included; null if there is none. */
    public static <W extends Widget> W search(Widget root, String id, Class<W> type) {
        // The id must not be null here. The search is depth-first in tree order, and the first
        // match wins.
        if (id.equals(root.id) && type.isInstance(root)) return type.cast(root);
        if (root instanceof WidgetGroup group) {
            for (Widget child : group.children()) {
                W hit = search(child, id, type);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** {@code search} which treats not finding it as an error. */
    public static <W extends Widget> W findIn(Widget root, String id, Class<W> type) {
        W hit = search(root, id, type);
        return hit != null ? hit
                : missing("No <" + type.getSimpleName() + "> with id '" + id
                + "' under " + MenuXmlException.where(root.source), type);
    }

    /** The screen's popup layer. */
    public PopupLayer popups() { return screen.popups(); }

    /** The screen's animator. */
    public Animator animator() { return screen.animator(); }

    /** Moves the screen's focus to {@code widget}, if there is a screen. */
    public void focus(Widget widget) { if (screen != null) screen.focus(widget); }

    private static <W extends Widget> void collect(Widget widget, Class<W> type, List<W> found) {
        if (type.isInstance(widget)) found.add(type.cast(widget));
        if (widget instanceof WidgetGroup group) {
            for (Widget child : group.children()) collect(child, type, found);
        }
    }

    /** Expands {@code template} with {@code params} and builds its single root from code; the first build error is thrown. */
    public Widget expand(String template, Map<String, String> params) {
        // Builds report into the shared errors list, so only entries added after this count belong
        // to this call. The first one is thrown and stays in the list.
        int before = errors.size();
        List<XmlNode> tree = templates.expandTemplate(template, params, root.source);
        if (errors.size() > before) throw errors.get(before);
        Widget widget = instantiate(tree);
        // Instantiate gives null when the expansion does not hold exactly one root element.
        if (widget == null) throw new MenuXmlException(root.source,
                "Template '" + template + "' must hold exactly one root element to be expanded from code");
        return widget;
    }

    /** Expands template {@code name} without parameters; the first error is thrown. */
    public List<XmlNode> template(String name) {
        int before = errors.size();
        List<XmlNode> tree = templates.expandTemplate(name, Map.of(), root.source);
        if (errors.size() > before) throw errors.get(before);
        return tree;
    }

    /** Builds a tree detached from the document; the first build error is thrown. */
    public Widget instantiate(List<XmlNode> tree) {
        // This snapshots the error count, as in expand, so only this build's errors are thrown.
        int before = errors.size();
        Widget widget = WidgetFactory.detached(this, tree, errors);
        if (errors.size() > before) throw errors.get(before);
        return widget;
    }

    /** Hands {@code e} to the screen that owns this; without a screen it is thrown. */
    public void report(RuntimeException e) {
        if (screen != null) screen.report(e);
        else throw e;
    }

    /** Lays the tree out inside a {@code canvasW}x{@code canvasH} canvas, honouring {@code margin} and {@code maxSize}. */
    public void layout(int canvasW, int canvasH, Insets margin, Dim maxSize) {
        // Starting a new pass makes every memoised measurement from the previous pass stale.
        Widget.newLayoutPass();
        int availW = canvasW - margin.horizontal();
        int availH = canvasH - margin.vertical();
        // maxSize caps the area the root resolves against, but centring below uses the full
        // available space.
        int areaW = Math.min(availW, maxSize.w());
        int areaH = Math.min(availH, maxSize.h());
        int w = root.resolveWidth(areaW, areaH);
        // Height resolves against the width just chosen.
        int h = root.resolveHeight(areaH, w);
        // For example, a 320-wide canvas with margins of 10 on each side gives availW 300. A
        // 200-wide root then lands at x = 10 + 50 = 60.
        root.layout(margin.left() + (availW - w) / 2, margin.top() + (availH - h) / 2, w, h);
    }

    /** Asks the screen to rebuild, if there is one. */
    public void rebuild() { if (screen != null) screen.rebuild(); }

    /** Layout invalidation from widget mutations. */
    public void markDirty() { if (screen != null) screen.markLayoutDirty(); }
}
