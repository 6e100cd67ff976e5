// Stand-in for Minecraft's Text (intermediary class_2561): a text node with content, style and siblings.
// getString() resolves translation keys through class_2477 (the lang files on the classpath).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public interface class_2561 extends class_5348 {
    /** getStyle. */
    class_2583 method_10866();

    /** getContent. */
    class_7417 method_10851();

    /** getSiblings. */
    List<class_2561> method_10855();

    /** copy: content, style and siblings (the sibling list is copied, the siblings shared). */
    default class_5250 method_27661() {
        return new class_5250(method_10851(), new ArrayList<>(method_10855()), method_10866());
    }

    /** asOrderedText. */
    default class_5481 method_30937() {
        return class_2477.method_10517().method_30934(this);
    }

    @Override
    default <T> Optional<T> method_27657(class_5348.class_5245<T> visitor) {
        Optional<T> result = method_10851().method_27659(visitor);
        if (result.isPresent()) {
            return result;
        }
        for (class_2561 sibling : method_10855()) {
            result = sibling.method_27657(visitor);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 style) {
        class_2583 merged = method_10866().method_27702(style);
        Optional<T> result = method_10851().method_27660(visitor, merged);
        if (result.isPresent()) {
            return result;
        }
        for (class_2561 sibling : method_10855()) {
            result = sibling.method_27658(visitor, merged);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /** literal. */
    static class_5250 method_43470(String string) {
        return class_5250.method_43477(class_8828.method_54155(string));
    }

    /** translatable. */
    static class_5250 method_43471(String key) {
        return class_5250.method_43477(new class_2588(key, null, new Object[0]));
    }

    /** translatable with arguments. */
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.method_43477(new class_2588(key, null, args));
    }

    /** translatableWithFallback: the fallback shows when the key has no translation. */
    static class_5250 method_48321(String key, String fallback) {
        return class_5250.method_43477(new class_2588(key, fallback, new Object[0]));
    }

    /** empty. */
    static class_5250 method_43473() {
        return class_5250.method_43477(class_8828.field_46625);
    }
}
