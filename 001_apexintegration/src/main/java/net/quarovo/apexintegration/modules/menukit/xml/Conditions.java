/*
 * Evaluates boolean layout conditions such as "w >= 600 and not (h below 400 or scaled-down)"
 * against an Env snapshot. Named classes are read from the shared classes file when the object is
 * built, and a class name used in an expression evaluates that class's own condition recursively.
 * Parsing is recursive descent (or, then and, then term) over a token list and position held in
 * fields, which evaluate saves and restores around every nested call. test records each result in
 * evaluated, and changed later re-evaluates such a record against this instance's Env.
 */
package net.quarovo.apexintegration.modules.menukit.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2960;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.Insets;

public final class Conditions {

    /** Everything a condition may look at: the size, whether the screen is scaled down, and classes forced to a value. */
    public record Env(int w, int h, boolean scaledDown, Map<String, Boolean> forced) {

        /** This environment with {@code w} and {@code h} capped at {@code cap} plus the margin {@code grown}. */
        public Env capped(Dim cap, Insets grown) {
            // With cap.w() = 600 and grown.horizontal() = 20, a width of 1000 becomes 620, while a
            // width of 500 stays 500.
            return new Env(Math.min(w, cap.w() + grown.horizontal()), Math.min(h, cap.h() + grown.vertical()),
                    scaledDown, forced);
        }
    }

    /**
     * Tokens are parentheses, ">=", ">", words that start with a letter and may contain digits or
     * '-', digit runs, and any other single non-space character. "w>=600" therefore splits into w,
     * >=, 600, and a '<' becomes its own token, which is then rejected as an unknown operator.
     */
    private static final Pattern TOKEN = Pattern.compile("\\(|\\)|>=|>|[A-Za-z][A-Za-z0-9-]*|\\d+|\\S");

    private final Env env;
    private final LinkedHashMap<String, String> classes = new LinkedHashMap<>();

    /** The value every tested expression evaluated to. */
    private final LinkedHashMap<String, Boolean> evaluated = new LinkedHashMap<>();

    /**
     * Parser state shared by next, accept, or, and and term; it is valid only while evaluate is
     * running.
     */
    private List<String> tokens;
    private int position;
    private int depth;

    /**
     * The classes file is added to files so the caller can track it. A broken file throws from
     * MenuFiles.get, and any child that is not a well-formed class element throws here.
     */
    public Conditions(Env env, Set<class_2960> files) {
        this.env = env;
        class_2960 file = MenuFiles.layout("shared/classes");
        files.add(file);
        for (XmlNode node : MenuFiles.get(file).children()) {
            String name = node.attribute("name");
            String when = node.attribute("when");
            if (!node.name().equals("class") || name == null || when == null) {
                throw new MenuXmlException(node, "Expected <class name=\"...\" when=\"...\"/>");
            }
            // A duplicate name replaces the earlier condition but keeps the earlier position in
            // file order.
            classes.put(name, when);
        }
    }

    public boolean isClass(String name) {
        return classes.containsKey(name);
    }

    public Set<String> classNames() {
        return classes.keySet();
    }

    /** The classes whose conditions hold, in file order. */
    public List<String> active() {
        List<String> active = new ArrayList<>();
        for (String name : classes.keySet()) {
            // This uses evaluate, not test, so the active list is not recorded in evaluated.
            if (evaluate(name)) active.add(name);
        }
        return active;
    }

    /** The last matching class in the given set, in file order, so later rules win. */
    public String winner(Collection<String> names) {
        String won = null;
        for (String name : classes.keySet()) {
            // Each candidate is checked through test, so it is recorded; the last true one in file
            // order wins, and the result is null when none hold.
            if (names.contains(name) && test(name)) won = name;
        }
        return won;
    }

    /** Evaluates a condition and records the result. */
    public boolean test(String expression) {
        boolean result = evaluate(expression);
        evaluated.put(expression, result);
        return result;
    }

    public Map<String, Boolean> evaluated() {
        return evaluated;
    }

    /** True when any expression evaluates differently now than when it was recorded. */
    public boolean changed(Map<String, Boolean> recorded) {
        for (Map.Entry<String, Boolean> shot : recorded.entrySet()) {
            if (evaluate(shot.getKey()) != shot.getValue()) return true;
        }
        return false;
    }

    private boolean evaluate(String expression) {
        // Saved because a class reference evaluates its condition through this same method;
        // restoring afterwards lets the outer parse carry on where it stopped.
        List<String> outerTokens = tokens;
        int outerPosition = position;
        tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(expression);
        while (matcher.find()) tokens.add(matcher.group());
        position = 0;
        try {
            if (tokens.isEmpty()) throw new IllegalArgumentException("the condition is empty");
            boolean result = or();
            // Leftover tokens are an error, e.g. "w >= 600 600".
            if (position < tokens.size()) {
                throw new IllegalArgumentException("unexpected '" + tokens.get(position) + "'");
            }
            return result;
        } finally {
            tokens = outerTokens;
            position = outerPosition;
        }
    }

    private String next() {
        if (position >= tokens.size()) throw new IllegalArgumentException("the condition ends too soon");
        return tokens.get(position++);
    }

    private boolean accept(String token) {
        if (position < tokens.size() && tokens.get(position).equals(token)) {
            position++;
            return true;
        }
        return false;
    }

    private boolean or() {
        boolean result = and();
        while (accept("or")) result |= and();
        return result;
    }

    private boolean and() {
        boolean result = term();
        while (accept("and")) result &= term();
        return result;
    }

    private boolean term() {
        String token = next();
        // not applies to a single term, so "not a and b" means (not a) and b.
        if (token.equals("not")) return !term();
        if (token.equals("scaled-down")) return env.scaledDown();
        if (token.equals("(")) {
            boolean result = or();
            if (!accept(")")) throw new IllegalArgumentException("a ')' is missing");
            return result;
        }
        // The operator must be >=, >, below or atmost; "w below 400" is true when env.w() < 400.
        // The number is parsed before the operator is checked.
        if (token.equals("w") || token.equals("h")) {
            int value = token.equals("w") ? env.w() : env.h();
            String operator = next();
            int number;
            try {
                number = Integer.parseInt(next());
            } catch (NumberFormatException noNumber) {
                throw new IllegalArgumentException("a number must follow '" + token + " " + operator + "'");
            }
            switch (operator) {
                case ">=": return value >= number;
                case ">": return value > number;
                case "below": return value < number;
                case "atmost": return value <= number;
                default: throw new IllegalArgumentException("unknown operator '" + operator + "'; use >=, >, below or atmost");
            }
        }

        String condition = classes.get(token);
        if (condition == null) {
            throw new IllegalArgumentException("unknown class '" + token + "'." + MenuXmlException.suggest(token, classes.keySet()));
        }
        // A forced class takes its fixed value instead of its condition.
        if (env.forced() != null && env.forced().containsKey(token)) return env.forced().get(token);
        // Nesting is capped by count, not by detecting a cycle: nine nested class references
        // evaluate, and the tenth throws with the self-reference message even when there is no
        // loop.
        if (depth > 8) throw new IllegalArgumentException("class '" + token + "' refers to itself");
        depth++;
        try {
            return evaluate(condition);
        } finally {
            depth--;
        }
    }
}
