// Stand-in for Minecraft's Identifier (intermediary class_2960): parses, validates and compares namespace:path ids.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Ids are made only through the static factories, which check every character, so a namespace
 * outside [a-z0-9_.-] or a path outside [a-z0-9/._-] throws. A string with no colon, or one that
 * starts with a colon, gets the minecraft namespace. method_12829 gives null instead of throwing,
 * and method_45136 checks the new path again. Ids sort by path first, then by namespace.
 */
public final class class_2960 implements Comparable<class_2960> {
    private static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Identifier.of(namespace, path); throws on characters the game does not allow. */
    public static class_2960 method_60655(String namespace, String path) {
        if (!method_20209(namespace)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!isPathValid(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    /** Same as {@link #method_60655}; kept under both names the mod uses. */
    public static class_2960 method_43902(String namespace, String path) {
        return method_60655(namespace, path);
    }

    /** Identifier.of("ns:path"); a missing namespace means "minecraft". Throws on bad ids. */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return method_60655(DEFAULT_NAMESPACE, id);
        }
        String namespace = colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
        return method_60655(namespace, id.substring(colon + 1));
    }

    /** Identifier.tryParse: like {@link #method_60654} but null for a bad id. */
    @Nullable
    public static class_2960 method_12829(String id) {
        if (id == null) {
            return null;
        }
        try {
            return method_60654(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean method_20209(String namespace) {
        if (namespace == null) {
            return false;
        }
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isPathValid(String path) {
        if (path == null) {
            return false;
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    /** withPath: the same namespace with another path. */
    public class_2960 method_45136(String newPath) {
        return method_60655(namespace, newPath);
    }

    /** toTranslationKey: "namespace.path". */
    public String method_42094() {
        return namespace + "." + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public int compareTo(class_2960 other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }
}
