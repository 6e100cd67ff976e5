/*
 * Loads every file from MenuFiles.all and gathers error messages into an insertion-ordered set, so
 * a message repeated across files or condition combinations is logged and returned once. Theme
 * files under menukit/themes/ are parsed and also loaded through ThemeLoader. For every other
 * file, each layout child is built by WidgetFactory under every true/false assignment of the
 * condition class names. All errors are logged first, then one summary line with counts.
 */
package net.quarovo.apexintegration.modules.menukit.dev;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.theme.ThemeLoader;
import net.quarovo.apexintegration.modules.menukit.xml.Conditions;
import net.quarovo.apexintegration.modules.menukit.xml.MenuFiles;
import net.quarovo.apexintegration.modules.menukit.xml.MenuXmlException;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/**
 * Checks every menu file for wrongness — malformed XML, broken themes and broken widget
 * definitions — without opening a menu, and logs each problem found.
 */
public final class Validator {

    private Validator() {}

    /** Checks everything and returns each error once. */
    public static Set<String> run() {
        List<class_2960> files = MenuFiles.all();
        Set<String> errors = new LinkedHashSet<>();
        List<String> names = new ArrayList<>();
        // If the condition names cannot be read, the error is recorded and names stays empty. Each
        // layout is then built once, with an empty forced map.
        try {
            // Every condition class, so each layout can be built under every combination of them.
            names.addAll(new Conditions(new Conditions.Env(640, 360, false, null), new HashSet<>())
                    .classNames());
        } catch (MenuXmlException e) {
            errors.add(e.display());
        }
        for (class_2960 file : files) {
            String path = file.method_12832();
            boolean themesFile = path.startsWith("menukit/themes/");
            // A themes file in another namespace is reported and skipped without being parsed.
            if (!file.method_12836().equals("apexintegration") && themesFile) {
                errors.add(new MenuXmlException(file, 0, 0,
                        "Themes are only read from apexintegration; this one is never used").display());
                continue;
            }
            XmlNode root;
            try {
                root = MenuFiles.get(file);
                if (themesFile) {
                    // The theme name is the path between "menukit/themes/" and ".xml", so
                    // menukit/themes/dark.xml loads "dark".
                    ThemeLoader.get(path.substring("menukit/themes/".length(),
                            path.length() - ".xml".length()));
                }
            } catch (MenuXmlException e) {
                errors.add(e.display());
                // A file that fails to parse or load is reported once, and its layouts are not
                // built.
                continue;
            }
            if (themesFile) continue;
            // The id drops "menukit/layouts/" (or else just "menukit/") and ".xml". In
            // apexintegration, menukit/layouts/shop/main.xml gives shop/main; in namespace x,
            // menukit/foo.xml gives x:foo.
            boolean own = file.method_12836().equals("apexintegration");
            // Layouts outside apexintegration keep their namespace in the id.
            String fileId = (own ? "" : file.method_12836() + ":")
                    + path.substring((path.startsWith("menukit/layouts/") ? "menukit/layouts/" : "menukit/").length(),
                            path.length() - ".xml".length());
            for (XmlNode node : root.children()) {
                if (!node.name().equals("layout")) continue;
                // A layout with an id attribute is addressed as fileId#id, for example
                // shop/main#wide.
                String layout = node.attribute("id") == null ? fileId : fileId + "#" + node.attribute("id");
                // Build the layout under every combination of the condition classes.
                for (int mask = 0; mask < (1 << names.size()); mask++) {
                    Map<String, Boolean> forced = new HashMap<>();
                    // Bit i of mask sets condition i. With names [a, b], mask 2 forces a to false
                    // and b to true. n names mean 2^n builds per layout.
                    for (int i = 0; i < names.size(); i++) forced.put(names.get(i), (mask & (1 << i)) != 0);
                    // The built result is dropped, and only its errors() are kept.
                    for (MenuXmlException error : WidgetFactory.build(layout, null,
                            new Conditions.Env(640, 360, false, forced), null, null).errors()) {
                        errors.add(error.display());
                    }
                }
            }
        }
        for (String error : errors) {
            ServerIntegrationMod.getLogger().error("[ACMENET] menukit: " + error);
        }
        // The file count includes the files that were skipped or failed.
        ServerIntegrationMod.getLogger().info("[ACMENET] menukit: checked " + files.size()
                + " files, " + errors.size() + " errors");
        return errors;
    }
}
