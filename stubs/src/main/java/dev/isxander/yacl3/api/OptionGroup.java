// Stand-in for YACL's OptionGroup: a named, collapsible list of options inside a category.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2561;

/**
 * Carries no description, unlike YACL's OptionGroup, whose builder also takes an
 * OptionDescription.
 */
public final class OptionGroup {
    private final class_2561 name;
    private final List<Option<?>> options;
    private final boolean collapsed;
    private final boolean root;

    OptionGroup(class_2561 name, List<Option<?>> options, boolean collapsed, boolean root) {
        this.name = name;
        this.options = List.copyOf(options);
        this.collapsed = collapsed;
        this.root = root;
    }

    public class_2561 name() {
        return name;
    }

    public List<Option<?>> options() {
        return options;
    }

    public boolean collapsed() {
        return collapsed;
    }

    /** The nameless group a category's loose options go into. */
    public boolean isRoot() {
        return root;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private class_2561 name;
        private final List<Option<?>> options = new ArrayList<>();
        private boolean collapsed;

        private Builder() {
        }

        public Builder name(class_2561 name) {
            this.name = name;
            return this;
        }

        public Builder option(Option<?> option) {
            options.add(option);
            return this;
        }

        public Builder options(Collection<? extends Option<?>> options) {
            this.options.addAll(options);
            return this;
        }

        public Builder collapsed(boolean collapsed) {
            this.collapsed = collapsed;
            return this;
        }

        /**
         * Builds a group even with no options, while YACL's builder refuses an empty option list.
         */
        public OptionGroup build() {
            if (name == null) throw new IllegalStateException("Cannot build OptionGroup without a name");
            return new OptionGroup(name, options, collapsed, false);
        }
    }
}
