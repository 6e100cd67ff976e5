/*
 * Builds a name-to-template table from a layout file and every file it imports, then rewrites
 * lists of body nodes into plain nodes with conditions, `<use>`, `<fill>` and `<slot>` resolved.
 * The constructor runs `load` depth first, so imported templates are registered before the
 * importing file's own, and same-named local templates replace them. `expand` walks a node list
 * and drops nodes whose `when`/`unless` fail. It hands each `<use>` to `expandUse`, which copies
 * the template body with parameters substituted and expands that copy one depth level deeper, with
 * the use's fills as the slot map. Problems are appended to the caller's shared error list instead
 * of being thrown, and every imported file id is added to the caller's shared file set.
 */
package net.quarovo.apexintegration.modules.menukit.xml;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2960;

/**
 * Resolves every {@code <import>} / {@code <template>} / {@code <use>} / {@code <fill>} /
 * {@code <slot/>} inside one layout file.
 *
 * <p>Imports are transitive: each file preloads the files it imports, so a template resolves
 * from any file in the chain. Expansion is a pure copy with parameter substitution, so two
 * menus using the same template never share state.
 */
public final class TemplateExpander {

    /**
     * Group 1 is the parameter name, so "{{ size }}" and "{{size}}" both yield "size"; only
     * letters, digits, underscores and hyphens form a name.
     */
    private static final Pattern PARAM = Pattern.compile("\\{\\{\\s*([A-Za-z0-9_-]+)\\s*}}");
    /**
     * Bounds nested `<use>` expansion, so a template that uses itself stops with an error at depth
     * 32 instead of recursing without end.
     */
    private static final int MAX_DEPTH = 32;

    /** One declared template: its body and the parameters callers may pass. */
    private record Template(XmlNode node, LinkedHashMap<String, String> params,
                            Set<String> slots) {
    }

    /**
     * Keyed by template name; a later put replaces an earlier one, so a file's own templates
     * override imported ones of the same name.
     */
    private final Map<String, Template> templates = new HashMap<>();
    private final Conditions conditions;
    /**
     * Owned by the caller and shared with it; this class only appends, so callers detect failure
     * by comparing sizes before and after.
     */
    private final List<MenuXmlException> errors;
    private final Set<class_2960> files;

    /** Builds from a file's root node (its {@code <menukit>}), loading its imports first. */
    public TemplateExpander(XmlNode root, Conditions conditions,
                            List<MenuXmlException> errors, Set<class_2960> files) {
        this.conditions = conditions;
        this.errors = errors;
        this.files = files;
        // The deque is the stack of files whose loading is in progress, used to detect import
        // cycles.
        load(root, new ArrayDeque<>());
    }

    /** Loads one file: its imports first, then its own templates (so its own win). */
    private void load(XmlNode root, ArrayDeque<class_2960> chain) {
        // Pushing the current file before reading its imports lets a file that imports itself,
        // directly or through others, hit the cycle check.
        chain.push(root.file());
        for (XmlNode node : root.children()) {
            if (!node.name().equals("import")) {
                continue;
            }
            String id = node.attribute("file");
            if (id == null) {
                errors.add(new MenuXmlException(node, "<import> needs the attribute 'file'"));
                continue;
            }
            class_2960 file = MenuFiles.layout(id);
            // Recorded before the cycle check and before loading, so the caller's file set
            // includes an import even when it cycles or fails to load.
            files.add(file);
            // Only files on the current import path count, so a file reached twice through
            // separate branches is loaded twice without an error.
            if (chain.contains(file)) {
                errors.add(new MenuXmlException(node,
                        "Import cycle: '" + id + "' is already being imported"));
                continue;
            }
            try {
                load(MenuFiles.get(file), chain);
            } catch (MenuXmlException e) {
                // An exception that already points into the imported file is kept as is; one
                // without a location is rewrapped at the `<import>` element.
                if (e.file != null && e.line > 0) {
                    errors.add(e);
                } else {
                    errors.add(new MenuXmlException(node,
                            "Cannot import '" + id + "': " + e.getMessage()));
                }
            }
        }
        // Second pass, after all imports have loaded, so the templates defined here overwrite
        // imported ones.
        for (XmlNode node : root.children()) {
            // `layout` and `class` elements are valid at the top level but handled elsewhere, so
            // they are skipped without an error.
            if (node.name().equals("import") || node.name().equals("layout")
                    || node.name().equals("class")) {
                continue;
            }
            if (!node.name().equals("template")) {
                errors.add(new MenuXmlException(node, "Unknown element <" + node.name()
                        + "> at the top of a file; expected import, template or layout"));
                continue;
            }
            String name = node.attribute("name");
            if (name == null) {
                errors.add(new MenuXmlException(node, "<template> needs the attribute 'name'"));
                continue;
            }
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // For params="label, size=8": label is required (null) and size defaults to "8".
            // Splitting on commas means a default cannot contain a comma; a missing attribute
            // gives one blank part, which is skipped.
            for (String part : node.attributes().getOrDefault("params", "").split(",")) {
                if (part.isBlank()) {
                    continue;
                }
                int equals = part.indexOf('=');
                if (equals < 0) {
                    // A null default marks the parameter as required; `expandUse` reports a
                    // `<use>` that omits it.
                    params.put(part.trim(), null);   // required parameter
                } else {
                    params.put(part.substring(0, equals).trim(),
                            part.substring(equals + 1).trim());   // with default
                }
            }
            Set<String> slots = new HashSet<>();
            // The declared slot names let `expandUse` reject a `<fill>` that targets a slot the
            // template lacks.
            collectSlots(node, slots);
            templates.put(name, new Template(node, params, slots));
        }
        // Popping restores the path, so a sibling import of the parent file does not see this file
        // as still in progress.
        chain.pop();
    }

    /** Finds every {@code <slot>} a template body declares, however deeply nested. */
    private void collectSlots(XmlNode node, Set<String> slots) {
        for (XmlNode child : node.children()) {
            if (child.name().equals("slot")) {
                // An unnamed `<slot/>` is recorded as "", the key that loose `<use>` content
                // fills.
                slots.add(child.attributes().getOrDefault("name", ""));
            }
            // Recursion also enters `<slot>` elements, so slots nested in another slot's default
            // content are found too.
            collectSlots(child, slots);
        }
    }

    /** The names of every template this file sees, including imports. */
    public Set<String> templateNames() {
        // Returns the map's live key set, not a copy.
        return templates.keySet();
    }

    /** Expands a list of body nodes, resolving conditions, {@code <use>} and {@code <slot/>}. */
    public List<XmlNode> expand(List<XmlNode> nodes) {
        // A null slot map marks the top level, where a `<slot>` is reported as misplaced.
        return expand(nodes, null, 0);
    }

    /**
     * Expands one template by name — the same machinery {@code <use>} uses, for callers that
     * need a template outside the tree.
     */
    public List<XmlNode> expandTemplate(String name, Map<String, String> params, XmlNode at) {
        // The caller's parameters become the synthesized `<use>` attributes; "template" is put
        // last, so it overrides any parameter of that name.
        LinkedHashMap<String, String> attributes = new LinkedHashMap<>(params);
        attributes.put("template", name);
        // The synthetic `<use>` has no children, so only an unnamed-slot default or named-slot
        // defaults apply; it carries the file and position of `at` so errors point there.
        return expandUse(new XmlNode("use", attributes, List.of(), "", at.file(), at.line(),
                at.column(), List.of()), null, 0);
    }

    /**
     * The attributes that survive condition resolution: {@code when}/{@code unless} are
     * dropped, {@code name.<class>} variants pick their winner by class, untargeted
     * attributes pass.
     */
    public LinkedHashMap<String, String> attributes(XmlNode node) {
        // Variants are applied after the plain pass, so with label="A" and label.wide="B", a
        // winning class "wide" sets label to "B". If no class wins, "A" stays.
        LinkedHashMap<String, String> plain = new LinkedHashMap<>();
        Map<String, Map<String, String>> variants = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : node.attributes().entrySet()) {
            String name = entry.getKey();
            // Only the first dot splits, so "a.b.c" becomes base "a" with class "b.c".
            int dot = name.indexOf('.');
            if (name.equals("when") || name.equals("unless")) {
                continue;
            }
            if (dot < 0) {
                plain.put(name, entry.getValue());
                continue;
            }
            String clazz = name.substring(dot + 1);
            // An unknown class is reported and its attribute dropped, so it cannot override the
            // plain value.
            if (!conditions.isClass(clazz)) {
                errors.add(new MenuXmlException(node, "Unknown class '" + clazz
                        + "' in attribute '" + name + "'."
                        + MenuXmlException.suggest(clazz, conditions.classNames())));
                continue;
            }
            variants.computeIfAbsent(name.substring(0, dot), k -> new HashMap<>())
                    .put(clazz, entry.getValue());
        }
        for (Map.Entry<String, Map<String, String>> entry : variants.entrySet()) {
            String winner = conditions.winner(entry.getValue().keySet());
            // A null winner means no variant applies; any plain attribute of that name is kept.
            if (winner != null) {
                plain.put(entry.getKey(), entry.getValue().get(winner));
            }
        }
        return plain;
    }

    /**
     * A node is kept when `when` is absent or true and `unless` is absent or false; a malformed
     * expression is reported and the node dropped.
     */
    private boolean kept(XmlNode node) {
        try {
            String when = node.attribute("when");
            String unless = node.attribute("unless");
            return (when == null || conditions.test(when))
                    && (unless == null || !conditions.test(unless));
        } catch (IllegalArgumentException e) {
            errors.add(new MenuXmlException(node, "Bad condition: " + e.getMessage()));
            return false;
        }
    }

    /**
     * @param slots what the enclosing {@code <use>} filled its template's {@code <slot>}s with,
     *              or {@code null} at the top level where a {@code <slot/>} is misplaced
     */
    private List<XmlNode> expand(List<XmlNode> nodes, Map<String, List<XmlNode>> slots, int depth) {
        List<XmlNode> out = new ArrayList<>();
        for (XmlNode node : nodes) {
            if (!kept(node)) {
                continue;
            }
            switch (node.name()) {
                // One `<use>` can yield zero, one or many nodes, which are spliced in at its
                // position.
                case "use" -> out.addAll(expandUse(node, slots, depth));
                // `expandUse` consumes `<fill>` elements among a use's direct children, so any
                // `<fill>` reaching this point is misplaced.
                case "fill" -> errors.add(new MenuXmlException(node,
                        "<fill> belongs directly inside a <use>"));
                case "slot" -> {
                    if (slots == null) {
                        errors.add(new MenuXmlException(node,
                                "<slot> belongs inside a <template>"));
                        break;
                    }
                    // Unnamed slots look up "". A slot the use left unfilled falls back to its own
                    // children as default content, expanded with the same slot map.
                    List<XmlNode> given = slots.get(node.attributes().getOrDefault("name", ""));
                    // Filled content was already expanded in the caller's context, so it is added
                    // as is and not expanded again.
                    out.addAll(given != null ? given : expand(node.children(), slots, depth));
                }
                // An ordinary element keeps its tag, text and template chain, and gets resolved
                // attributes and expanded children.
                default -> out.add(node.with(attributes(node), expand(node.children(), slots, depth),
                        node.text(), node.templates()));
            }
        }
        return out;
    }

    /**
     * Expands one {@code <use>}: substitutes the parameters into the body, fills its slots
     * with the filler's own (already condition-resolved) content, then expands the result —
     * so {@code when} and nested templates work inside as well.
     */
    private List<XmlNode> expandUse(XmlNode use, Map<String, List<XmlNode>> slots, int depth) {
        // Attributes are resolved first, so the template name and parameter values may themselves
        // be class variants; `when`/`unless` were already tested by `kept`.
        LinkedHashMap<String, String> given = attributes(use);
        // Removing "template" leaves only parameter entries in `given`.
        String name = given.remove("template");
        if (name == null) {
            errors.add(new MenuXmlException(use, "<use> needs the attribute 'template'"));
            return List.of();
        }
        Template template = templates.get(name);
        if (template == null) {
            errors.add(new MenuXmlException(use, "Unknown template '" + name + "'."
                    + MenuXmlException.suggest(name, templates.keySet())));
            return List.of();
        }
        // Checked after the lookup, so an unknown template is reported as such rather than as too
        // deep.
        if (depth >= MAX_DEPTH) {
            errors.add(new MenuXmlException(use,
                    "Templates nest too deep; does '" + name + "' use itself?"));
            return List.of();
        }

        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, String> param : template.params().entrySet()) {
            // Each supplied value is removed, so leftovers are unknown parameters. A supplied
            // value beats the default. A missing required parameter stays out of `values`, so a
            // later {{param}} in the body also reports and becomes "".
            String value = given.containsKey(param.getKey())
                    ? given.remove(param.getKey()) : param.getValue();
            if (value == null) {
                errors.add(new MenuXmlException(use, "Template '" + name
                        + "' needs the parameter '" + param.getKey() + "'"));
                continue;
            }
            values.put(param.getKey(), value);
        }
        for (String extra : given.keySet()) {
            errors.add(new MenuXmlException(use, "'" + extra + "' is not a parameter of template '"
                    + name + "'." + MenuXmlException.suggest(extra, template.params().keySet())));
        }

        Map<String, List<XmlNode>> fills = new HashMap<>();
        List<XmlNode> loose = new ArrayList<>();
        // Non-fill children are loose content for the unnamed slot; their conditions are tested
        // later in `expand`, while a fill's own `when`/`unless` is tested here.
        for (XmlNode child : use.children()) {
            if (!child.name().equals("fill")) {
                loose.add(child);
                continue;
            }
            if (!kept(child)) {
                continue;
            }
            String slot = child.attribute("slot");
            if (slot == null) {
                errors.add(new MenuXmlException(child, "<fill> needs the attribute 'slot'"));
                continue;
            }
            if (!template.slots().contains(slot)) {
                errors.add(new MenuXmlException(child, "Template '" + name
                        + "' has no slot '" + slot + "'."
                        + MenuXmlException.suggest(slot, template.slots())));
                continue;
            }
            // Fill content is expanded with the enclosing slot map and depth, so a `<slot>` inside
            // a fill refers to the outer template's slots. A second fill for the same slot
            // replaces the first.
            fills.put(slot, expand(child.children(), slots, depth));
        }
        if (!loose.isEmpty()) {
            if (template.slots().contains("")) {
                fills.put("", expand(loose, slots, depth));
            } else {
                // Reported at the first loose child, the nearest location to the stray content.
                errors.add(new MenuXmlException(loose.get(0), "Template '" + name
                        + "' has no unnamed <slot/> for this content; wrap it in a <fill slot=\"...\">"));
            }
        }

        // Records the template names this content came through, outermost first, copied per use so
        // sibling expansions do not share one list.
        List<String> chain = new ArrayList<>(use.templates());
        chain.add(name);
        List<XmlNode> body = new ArrayList<>();
        // Substitution happens before expansion, so parameters inside `when`, `unless` and `<use>`
        // attributes are filled in before they are evaluated.
        for (XmlNode child : template.node().children()) {
            body.add(substitute(child, values, chain, name));
        }
        // The fills become the slot map for the body's `<slot>` elements, one level deeper for the
        // `MAX_DEPTH` check.
        return expand(body, fills, depth + 1);
    }

    /** Copies a body node with parameter substitution applied to its attributes and text. */
    private XmlNode substitute(XmlNode node, Map<String, String> values,
                               List<String> chain, String template) {
        // Only attribute values and text are substituted; attribute and element names are copied
        // unchanged.
        LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : node.attributes().entrySet()) {
            attributes.put(entry.getKey(), replace(entry.getValue(), values, node, template));
        }
        List<XmlNode> children = new ArrayList<>();
        for (XmlNode child : node.children()) {
            children.add(substitute(child, values, chain, template));
        }
        return node.with(attributes, children, replace(node.text(), values, node, template), chain);
    }

    private String replace(String text, Map<String, String> values, XmlNode node, String template) {
        // Null text and text without "{{" return unchanged without running the regex.
        if (text == null || text.indexOf("{{") < 0) {
            return text;
        }
        Matcher matcher = PARAM.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            if (value == null) {
                errors.add(new MenuXmlException(node, "Template '" + template
                        + "' has no parameter '" + matcher.group(1) + "'"));
                value = "";
            }
            // `quoteReplacement` keeps any $ or \ in a value literal. With who=Bob, "Hi {{ who }}"
            // becomes "Hi Bob"; an unknown name is reported and becomes "".
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
