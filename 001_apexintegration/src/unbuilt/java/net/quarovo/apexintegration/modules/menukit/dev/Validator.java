/*
 * Reports menu problems across every file from MenuFiles.all(). It checks the condition class list
 * and each file's parse, loads a theme for each file under menukit/themes/, and runs
 * WidgetFactory.build on every layout element for each on/off assignment of the condition classes.
 * Problems are collected as display strings in first-seen order. Each is logged as an error, then
 * a summary line with the file and problem counts is logged, and the same set is returned.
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
 * Checks every menu file: that it parses, and that each layout builds without errors
 * for every combination of the condition classes.
 */
public final class Validator {

    private Validator() {}

    /** Returns one line per problem. Empty means everything is fine. */
    public static Set<String> run() {
        List<class_2960> files = MenuFiles.all();
        // A LinkedHashSet keeps first-seen order and drops duplicate messages, since the same
        // error can come up in many class combinations.
        Set<String> problems = new LinkedHashSet<>();

        // Every condition class; each one is tried both on and off.
        List<String> classes = new ArrayList<>();
        try {
            // This Conditions object, built with a 640 by 360 Env and no forced values, is used
            // only to read classNames(). If it throws, the class list stays empty and each layout
            // is built once, with mask 0.
            Conditions probe = new Conditions(new Conditions.Env(640, 360, false, null), new HashSet<>());
            classes.addAll(probe.classNames());
        } catch (MenuXmlException e) {
            problems.add(e.display());
        }

        for (class_2960 file : files) {
            String path = file.method_12832();

            XmlNode root;
            try {
                root = MenuFiles.get(file);
                if (path.startsWith("menukit/themes/")) {
                    // The theme name is the path between "menukit/themes/" and ".xml", so
                    // "menukit/themes/dark.xml" loads "dark".
                    ThemeLoader.get(path.substring("menukit/themes/".length(), path.length() - ".xml".length()));
                }
            } catch (MenuXmlException e) {
                problems.add(e.display());
                // A file that fails to parse or load is reported once, and none of its layouts are
                // built.
                continue;
            }

            // Theme files hold no layouts.
            if (path.startsWith("menukit/themes/")) continue;

            // Strips "menukit/layouts/" (or else "menukit/") and ".xml":
            // "menukit/layouts/shop.xml" gives "shop", and a layout with id "main" in it becomes
            // "shop#main".
            String fileId = path.substring((path.startsWith("menukit/layouts/")
                    ? "menukit/layouts/" : "menukit/").length(), path.length() - ".xml".length());

            for (XmlNode node : root.children()) {
                if (!node.name().equals("layout")) continue;
                String layout = node.attribute("id") == null ? fileId : fileId + "#" + node.attribute("id");

                // Try every combination of the classes.
                for (int mask = 0; mask < (1 << classes.size()); mask++) {
                    // Bit i of mask turns class i on or off, so n classes cost 2^n builds per
                    // layout; with classes a and b, mask 2 forces a off and b on.
                    Map<String, Boolean> forced = new HashMap<>();
                    for (int i = 0; i < classes.size(); i++) forced.put(classes.get(i), (mask & (1 << i)) != 0);

                    // Every build uses the same fixed 640 by 360 size and false third argument, so
                    // only the forced classes vary.
                    Conditions.Env env = new Conditions.Env(640, 360, false, forced);
                    // Only the errors the build collects are used; the built result is otherwise
                    // discarded.
                    for (MenuXmlException e : WidgetFactory.build(layout, null, env, null, null).errors()) {
                        problems.add(e.display());
                    }
                }
            }
        }

        for (String problem : problems) {
            ServerIntegrationMod.getLogger().error("[GGPLAYS] menukit: " + problem);
        }
        ServerIntegrationMod.getLogger().info("[GGPLAYS] menukit: checked " + files.size()
                + " files, " + problems.size() + " errors");
        return problems;
    }
}
