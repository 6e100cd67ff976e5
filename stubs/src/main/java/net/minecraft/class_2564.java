// Stand-in for Minecraft's Texts (intermediary class_2564): joining texts and filling in a style.
package net.minecraft;

import java.util.Collection;

public final class class_2564 {
    private class_2564() {
    }

    /** join: the texts in order with the separator between them. */
    public static class_5250 method_37112(Collection<? extends class_2561> texts, class_2561 separator) {
        class_5250 out = class_2561.method_43473();
        boolean first = true;
        for (class_2561 text : texts) {
            if (!first) {
                out.method_10852(separator);
            }
            out.method_10852(text);
            first = false;
        }
        return out;
    }

    /** setStyleIfAbsent: the style fills whatever the text's own style leaves unset. */
    public static class_5250 method_10889(class_5250 text, class_2583 style) {
        if (style.method_10967()) {
            return text;
        }
        class_2583 own = text.method_10866();
        if (own.method_10967()) {
            return text.method_10862(style);
        }
        return own.equals(style) ? text : text.method_10862(own.method_27702(style));
    }
}
