/*
 * Sort orders for exotic categories, each carrying its comparator; next() cycles through them, and
 * the display name and hint come from translation keys built from the lowercased constant name.
 */
package net.quarovo.apexintegration.modules.exoticpreview;

import dev.isxander.yacl3.api.NameableEnum;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.class_2561;

public enum ExoticPreviewSort implements NameableEnum {

    /**
     * Negating releaseDay puts the highest releaseDay first; ties break on the lowercased display
     * name.
     */
    RELEASE(Comparator
            .<ExoticCatalog.Category>comparingLong(category -> -category.releaseDay)
            .thenComparing(category -> category.displayName.toLowerCase(Locale.ROOT))
    ),

    NAME(Comparator
            .<ExoticCatalog.Category, String>comparing(category -> category.displayName.toLowerCase(Locale.ROOT))
    ),

    /**
     * Referencing NAME.comparator works because NAME is declared, and so initialized, before SIZE.
     */
    SIZE(Comparator
            .<ExoticCatalog.Category>comparingInt(category -> -category.speciesCount())
            .thenComparing(NAME.comparator)
    );

    public final Comparator<ExoticCatalog.Category> comparator;

    ExoticPreviewSort(Comparator<ExoticCatalog.Category> comparator) {
        this.comparator = comparator;
    }

    /**
     * From SIZE, (2 + 1) % 3 = 0 wraps back to RELEASE.
     */
    public ExoticPreviewSort next() {
        return values()[(ordinal() + 1) % values().length];
    }

    @Override
    public class_2561 getDisplayName() {
        return class_2561.method_43471("exoticpreview.sort." + name().toLowerCase(Locale.ROOT));
    }

    public class_2561 hint() {
        return class_2561.method_43471("exoticpreview.sort." + name().toLowerCase(Locale.ROOT) + ".hint");
    }
}
