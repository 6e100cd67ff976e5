/*
 * Turns a layout reference into a built widget tree. `build` loads the file and picks the
 * `<layout>`, then settles the margin and max caps that bound the environment. It next creates
 * `Conditions` and a `TemplateExpander`, loads the theme, expands the layout body and builds its
 * single root through `widget`. `widget` looks up the tag in the static registry, applies
 * attributes through the widget's `AttrTable`, records its id, passes this factory to
 * `buildChildren`, and then calls `onBuild` with the theme. Each factory instance keeps the
 * widgets it built and the ids it saw; once a `Ui` exists, every built widget is pointed at it.
 * All errors go to one list, and any error leaves `Result.ui()` null.
 */
package net.quarovo.apexintegration.modules.menukit.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.quarovo.apexintegration.modules.menukit.core.Column;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.Grid;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.PageHost;
import net.quarovo.apexintegration.modules.menukit.core.Row;
import net.quarovo.apexintegration.modules.menukit.core.Spacer;
import net.quarovo.apexintegration.modules.menukit.core.Stack;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.preview.ItemPreview;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.theme.ThemeLoader;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Chart;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.Dropdown;
import net.quarovo.apexintegration.modules.menukit.widgets.Expander;
import net.quarovo.apexintegration.modules.menukit.widgets.Glyph;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.menukit.widgets.Nav;
import net.quarovo.apexintegration.modules.menukit.widgets.NavRow;
import net.quarovo.apexintegration.modules.menukit.widgets.NumberField;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Pager;
import net.quarovo.apexintegration.modules.menukit.widgets.Pill;
import net.quarovo.apexintegration.modules.menukit.widgets.Reel;
import net.quarovo.apexintegration.modules.menukit.widgets.ScrollBox;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Slider;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.menukit.widgets.Stepper;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.menukit.widgets.Table;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.menukit.widgets.TextArea;
import net.quarovo.apexintegration.modules.menukit.widgets.TextField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tint;

/**
 * Turns a file's parsed tree into a built widget tree: element names are looked up in the
 * tag registry, attributes are applied through each widget's {@link AttrTable}, the theme
 * is loaded, {@code id}s are checked, and built-ins receive their children.
 */
public final class WidgetFactory {

    /** The widget tag registry — built-ins here, more through {@link #register}. */
    private static final Map<String, Supplier<? extends Widget>> TAGS = new HashMap<>();

    /**
     * Fallback margin, used when a top-level layout gives none or gives one that fails to parse.
     */
    private static final Insets DEFAULT_MARGIN = new Insets(6, 8, 6, 8);
    /**
     * Fallback maximum size, 960 by 540, used the same way as the default margin.
     */
    private static final Dim DEFAULT_MAX = new Dim(960, 540);
    /** The layout-level attributes; anything else on {@code <layout>} is an error. */
    private static final Set<String> LAYOUT_ATTRIBUTES = Set.of("id", "theme", "margin", "max");

    /** How deep per-item builds may nest before a template is assumed to build itself. */
    private static final int MAX_NESTING = 8;

    /**
     * A tag registered again replaces the earlier supplier, including a built-in one.
     */
    public static void register(String tag, Supplier<? extends Widget> widget) {
        TAGS.put(tag, widget);
    }

    static {
        // Built-in tags; each supplier creates a fresh widget per element, so no two elements
        // share an instance.
        register("row", Row::new);
        register("column", Column::new);
        register("stack", Stack::new);
        register("grid", Grid::new);
        register("spacer", Spacer::new);
        register("page-host", PageHost::new);
        register("label", Label::new);
        register("icon", Icon::new);
        register("glyph", Glyph::new);
        register("item", ItemView::new);
        register("amount", Amount::new);
        register("pill", Pill::new);
        register("bar", Bar::new);
        register("swatch", Swatch::new);
        register("tint", Tint::new);
        register("button", Button::new);
        register("icon-button", IconButton::new);
        register("link", Link::new);
        register("click-area", ClickArea::new);
        register("checkbox", Checkbox::new);
        register("cycle-chip", CycleChip::new);
        register("tabs", Tabs::new);
        register("pager", Pager::new);
        register("nav", Nav::new);
        register("nav-row", NavRow::new);
        register("separator", Nav.Separator::new);
        register("status", Status::new);
        register("text-field", TextField::new);
        register("text-area", TextArea::new);
        register("search", SearchField::new);
        register("cards", CardGrid::new);
        register("list", ListRows::new);
        register("scroll", ScrollBox::new);
        register("dropdown", Dropdown::new);
        register("number-field", NumberField::new);
        register("stepper", Stepper::new);
        register("slider", Slider::new);
        register("option-group", OptionGroup::new);
        register("table", Table::new);
        register("expander", Expander::new);
        register("chart", Chart::new);
        register("reel", Reel::new);
        register("item-preview", ItemPreview::new);
        register("pokemon-preview", PokemonPreview::new);
        register("player-preview", PlayerPreview::new);
    }

    /**
     * Everything one build produced: the built layout, the environment with the layout's
     * content caps applied, the files behind it, the condition assignments the build saw,
     * and any validation errors.
     */
    public record Result(Ui ui, Conditions.Env env, Insets margin, Dim max,
                         Set<class_2960> files, Map<String, Boolean> conditions,
                         List<MenuXmlException> errors) {
    }

    /**
     * Ids seen by this factory only; factories created by `perItem` and `detached` keep their own
     * maps, and a parent `Ui` is checked separately.
     */
    private final Map<String, Widget> ids = new LinkedHashMap<>();
    /**
     * Every widget made through this instance's `widget`, each added after its children are built
     * and `onBuild` returns, so `build` and `detached` can set their `ui` afterwards.
     */
    private final List<Widget> built = new ArrayList<>();
    private final Theme theme;
    private final List<MenuXmlException> errors;
    private final Ui parent;
    /** Expands templates for widgets built per item. */
    private final TemplateExpander expander;
    /**
     * How many per-item generations deep this factory is; 0 for `build` and `detached`.
     */
    private final int nesting;

    private WidgetFactory(Theme theme, List<MenuXmlException> errors, Ui parent,
                          TemplateExpander expander, int nesting) {
        this.theme = theme;
        this.errors = errors;
        this.parent = parent;
        this.expander = expander;
        this.nesting = nesting;
    }

    /**
     * Builds the layout a reference names ({@code file} for a file's only layout,
     * {@code file#id} for a named one). The theme, conditions and templates are resolved;
     * {@code <slot/>} was resolved at expansion. Any error anywhere leaves
     * {@link Result#ui()} null.
     *
     * @param env    conditions and viewport
     * @param screen the screen supplying time and input
     * @param parent the host when this layout builds a page, else null
     */
    public static Result build(String layout, String themeOverride, Conditions.Env env,
                               MenuScreen screen, Ui parent) {
        List<MenuXmlException> errors = new ArrayList<>();
        Set<class_2960> files = new LinkedHashSet<>();
        Map<String, Boolean> evaluated = Map.of();
        Insets margin = DEFAULT_MARGIN;
        Dim max = DEFAULT_MAX;
        Ui ui = null;
        // For "shop#main" the file comes from "shop" and the layout id is "main"; for "shop" the
        // id is null.
        int hash = layout.indexOf('#');
        String layoutId = hash < 0 ? null : layout.substring(hash + 1);
        class_2960 file = MenuFiles.layout(hash < 0 ? layout : layout.substring(0, hash));
        files.add(file);
        try {
            XmlNode root = MenuFiles.get(file);
            if (!root.name().equals("menukit")) {
                throw new MenuXmlException(root, "A layout file starts with <menukit>");
            }
            XmlNode node = null;
            int layouts = 0;
            for (XmlNode child : root.children()) {
                if (!child.name().equals("layout")) {
                    continue;
                }
                layouts++;
                // Without an id the first `<layout>` is chosen; with an id, a later `<layout>`
                // with the same id replaces an earlier one. All layouts are counted either way.
                if (layoutId == null ? node == null : layoutId.equals(child.attribute("id"))) {
                    node = child;
                }
            }
            if (node == null) {
                throw new MenuXmlException(root, layoutId == null
                        ? "This file has no <layout>"
                        : "This file has no <layout id=\"" + layoutId + "\">");
            }
            // Without an id, a file with several layouts is an error even though the first was
            // picked.
            if (layoutId == null && layouts > 1) {
                throw new MenuXmlException(root, "This file holds " + layouts
                        + " layouts; name one as < file>#<layout id>");
            }
            // content caps decide width breakpoints, so they settle before anything picks a
            // when.* variant. A nested layout builds inside its host's content area, which
            // the host's own layout already capped.
            if (parent == null) {
                // First read of the caps, from the raw attributes, because `Conditions` needs the
                // capped environment before any class variant can be resolved.
                margin = node.attribute("margin") == null ? DEFAULT_MARGIN :
                        parse(node, "margin", Insets::parse, DEFAULT_MARGIN, errors);
                max = node.attribute("max") == null ? DEFAULT_MAX :
                        parse(node, "max", Dim::parse, DEFAULT_MAX, errors);
                env = env.capped(max, margin);
            }
            // Built from the capped environment, so width-based classes see the content area, not
            // the whole viewport.
            Conditions conditions = new Conditions(env, files);
            evaluated = conditions.evaluated();
            TemplateExpander expander = new TemplateExpander(root, conditions, errors, files);

            // The layout's own attributes with class variants resolved; these are used for the
            // unknown-attribute check and a second read of the caps.
            XmlNode settled = node.with(expander.attributes(node), node.children(),
                    node.text(), node.templates());
            for (String name : settled.attributes().keySet()) {
                if (!LAYOUT_ATTRIBUTES.contains(name)) {
                    errors.add(new MenuXmlException(node, "Unknown attribute '" + name
                            + "' on <layout>." + MenuXmlException.suggest(name, LAYOUT_ATTRIBUTES)));
                }
            }
            // A variant such as margin.x can change the reported margin and max, but `env` stays
            // capped by the first-pass values.
            if (parent == null) {
                if (settled.attribute("margin") != null) {
                    margin = parse(settled, "margin", Insets::parse, margin, errors);
                }
                if (settled.attribute("max") != null) {
                    max = parse(settled, "max", Dim::parse, max, errors);
                }
            }
            // The theme comes from the caller's override, else the layout's theme attribute, else
            // "apex"; its file and the theme's own files are tracked.
            String themeId = themeOverride != null ? themeOverride
                    : settled.attributes().getOrDefault("theme", "apex");
            files.add(MenuFiles.theme(themeId));
            Theme theme = ThemeLoader.get(themeId);
            files.addAll(theme.files());

            List<XmlNode> roots = expander.expand(node.children());
            if (roots.size() != 1) {
                // The root-count error is added only when nothing else failed, since an earlier
                // error, such as an unknown template, can explain a wrong count.
                if (errors.isEmpty()) {
                    errors.add(new MenuXmlException(node,
                            "A <layout> holds exactly one root widget; this one has " + roots.size()));
                }
            } else {
                WidgetFactory factory = new WidgetFactory(theme, errors, parent, expander, 0);
                Widget rootWidget = factory.widget(roots.get(0));
                // A `Ui` is created only when the whole build, including expansion, produced no
                // errors.
                if (rootWidget != null && errors.isEmpty()) {
                    ui = new Ui(screen, parent, theme, rootWidget, factory.ids, expander, errors);
                    // Widgets exist before their `Ui`, so the link is set afterwards on every
                    // widget this factory built.
                    for (Widget widget : factory.built) {
                        widget.ui = ui;
                    }
                }
            }
        } catch (MenuXmlException e) {
            // Thrown errors end the build; the file the error points to is added to the tracked
            // files.
            errors.add(e);
            if (e.file != null) {
                files.add(e.file);
            }
        }
        return new Result(errors.isEmpty() ? ui : null, env, margin, max, files, evaluated, errors);
    }

    /** Reads one layout attribute, recording a located error and keeping the fallback on failure. */
    private static <T> T parse(XmlNode node, String attribute, Parser<T> parser, T fallback,
                               List<MenuXmlException> errors) {
        // Only `IllegalArgumentException` from the parser is turned into a located error with the
        // fallback; other exceptions propagate.
        try {
            return parser.parse(node.attribute(attribute));
        } catch (IllegalArgumentException e) {
            errors.add(new MenuXmlException(node, "Bad " + attribute + "=\"" + node.attribute(attribute)
                    + "\" on <layout>: " + e.getMessage()));
            return fallback;
        }
    }

    private interface Parser<T> {
        T parse(String source);
    }

    /**
     * Builds a single widget from already-expanded nodes, for templates instantiated per item
     * inside a built tree.
     */
    public static Widget detached(Ui ui, List<XmlNode> nodes, List<MenuXmlException> errors) {
        // Anything but exactly one node returns null without recording an error. The factory has
        // no parent, so duplicate ids are checked only within this build.
        if (nodes.size() != 1) {
            return null;
        }
        WidgetFactory factory = new WidgetFactory(ui.theme(), errors, null, ui.templates(), 0);
        Widget widget = factory.widget(nodes.get(0));
        for (Widget made : factory.built) {
            made.ui = ui;
        }
        return widget;
    }

    /** The theme this build resolved. */
    public Theme theme() {
        return theme;
    }

    /**
     * Expands one template into the nodes a construct builds per item; null when the
     * expansion or the per-item check fails.
     */
    public List<XmlNode> template(String name, XmlNode at) {
        // Comparing the error count detects only errors this expansion added, not earlier ones in
        // the shared list.
        int before = errors.size();
        List<XmlNode> nodes = expander.expandTemplate(name, Map.of(), at);
        if (errors.size() > before) {
            return null;   // the expansion already explained itself
        }
        return perItem(nodes, at, "Template '" + name + "'");
    }

    /**
     * Validates a widget to build per item: exactly one root, not nested deeper than
     * {@link #MAX_NESTING} generations. The nodes are built once here to surface their
     * errors and come back unbuilt.
     */
    public List<XmlNode> perItem(List<XmlNode> nodes, XmlNode at, String what) {
        if (nodes.size() != 1) {
            error(at, what + " must hold exactly one root element to be built per item;"
                    + " it has " + nodes.size());
            return null;
        }
        if (nesting >= MAX_NESTING) {
            error(at, what + " is nested too deep; does it build itself?");
            return null;
        }
        // A throwaway factory one level deeper builds the node once to surface its errors; the
        // widget and its ids are discarded. A per-item construct checked through that factory's
        // `perItem` sees the higher nesting, so self-building templates stop at `MAX_NESTING`.
        new WidgetFactory(theme, errors, null, expander, nesting + 1).widget(nodes.get(0));
        return nodes;
    }

    public void error(XmlNode at, String message) {
        errors.add(new MenuXmlException(at, message));
    }

    public Widget widget(XmlNode node) {
        // An unknown tag is reported with a suggestion and yields null, which callers must handle.
        Supplier<? extends Widget> supplier = TAGS.get(node.name());
        if (supplier == null) {
            error(node, "Unknown element <" + node.name() + ">."
                    + MenuXmlException.suggest(node.name(), TAGS.keySet()));
            return null;
        }
        Widget widget = supplier.get();
        // Tag and source are stored so a later duplicate-id report can name this widget's element
        // and location.
        widget.tag = node.name();
        widget.source = node;
        ((AttrTable) widget.attrs()).apply(widget, node, this);
        // The id is read after the attribute table is applied.
        if (widget.id != null) {
            Widget other = ids.get(widget.id);
            // The parent layer is consulted only when the id is not found locally, which keeps ids
            // unique across nested layers.
            if (other == null && parent != null) {
                other = parent.lookup(widget.id, Widget.class);   // unique across nested layers
            }
            // On a duplicate, the first widget keeps the id and the second is reported.
            if (other != null) {
                error(node, "Duplicate id '" + widget.id + "': <" + other.tag + "> at "
                        + MenuXmlException.where(other.source) + " has it too");
            } else {
                ids.put(widget.id, widget);
            }
        }
        // This factory is passed on, so children share its id map, built list, theme and nesting
        // level.
        widget.buildChildren(node, this);
        try {
            // A rejected build is reported at the element, but the widget is still recorded and
            // returned.
            widget.onBuild(theme);
        } catch (IllegalArgumentException e) {
            error(node, "<" + node.name() + ">: " + e.getMessage());
        }
        built.add(widget);
        return widget;
    }
}
