// Stand-in for YACL's YetAnotherConfigLib: a titled set of categories with a save action, and the
// screen that edits them.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import dev.isxander.yacl3.gui.YACLScreen;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * A final class here, whereas YACL declares YetAnotherConfigLib as an interface.
 */
public final class YetAnotherConfigLib {
    private final class_2561 title;
    private final List<ConfigCategory> categories;
    private final Runnable saveFunction;

    private YetAnotherConfigLib(class_2561 title, List<ConfigCategory> categories, Runnable saveFunction) {
        this.title = title;
        this.categories = List.copyOf(categories);
        this.saveFunction = saveFunction;
    }

    public class_2561 title() {
        return title;
    }

    public List<ConfigCategory> categories() {
        return categories;
    }

    public Runnable saveFunction() {
        return saveFunction;
    }

    public class_437 generateScreen(class_437 parent) {
        return new YACLScreen(this, parent);
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private class_2561 title;
        private final List<ConfigCategory> categories = new ArrayList<>();
        private Runnable saveFunction = () -> {
        };

        private Builder() {
        }

        public Builder title(class_2561 title) {
            this.title = title;
            return this;
        }

        public Builder category(ConfigCategory category) {
            categories.add(category);
            return this;
        }

        public Builder categories(Collection<? extends ConfigCategory> categories) {
            this.categories.addAll(categories);
            return this;
        }

        public Builder save(Runnable saveFunction) {
            this.saveFunction = saveFunction;
            return this;
        }

        public YetAnotherConfigLib build() {
            // Both checks throw IllegalStateException here; YACL validates with Apache Commons
            // Validate, which throws NullPointerException for a missing title and
            // IllegalArgumentException for empty categories.
            if (title == null) throw new IllegalStateException("Title must not be null to build YetAnotherConfigLib");
            if (categories.isEmpty()) throw new IllegalStateException("Categories must not be empty to build YetAnotherConfigLib");
            return new YetAnotherConfigLib(title, categories, saveFunction);
        }
    }
}
