/*
 * Contract for a settings section that can supply a config category, or null.
 */
package net.quarovo.apexintegration.modules.options.categories;

import dev.isxander.yacl3.api.ConfigCategory;

import org.jetbrains.annotations.Nullable;

public interface OptionsCategory {
    @Nullable ConfigCategory getCategory();
}
