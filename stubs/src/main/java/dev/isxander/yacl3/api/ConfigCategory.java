// Stand-in for YACL's ConfigCategory: a named tab of the config screen holding option groups (its loose
// options form a nameless root group, listed first).
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

public final class ConfigCategory {
    private final class_2561 name;
    private final List<OptionGroup> groups;

    private ConfigCategory(class_2561 name, List<OptionGroup> groups) {
        this.name = name;
        this.groups = List.copyOf(groups);
    }

    public class_2561 name() {
        return name;
    }

    public List<OptionGroup> groups() {
        return groups;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private class_2561 name;
        private final List<Option<?>> rootOptions = new ArrayList<>();
        private final List<OptionGroup> groups = new ArrayList<>();

        private Builder() {
        }

        public Builder name(class_2561 name) {
            this.name = name;
            return this;
        }

        public Builder option(Option<?> option) {
            rootOptions.add(option);
            return this;
        }

        public Builder group(OptionGroup group) {
            groups.add(group);
            return this;
        }

        public ConfigCategory build() {
            if (name == null) throw new IllegalStateException("Cannot build ConfigCategory without a name");
            List<OptionGroup> all = new ArrayList<>();
            // Gives the root group the category's name and adds it only when loose options exist,
            // while YACL always adds a root group with an empty name.
            if (!rootOptions.isEmpty()) all.add(new OptionGroup(name, rootOptions, false, true));
            all.addAll(groups);
            return new ConfigCategory(name, all);
        }
    }
}
