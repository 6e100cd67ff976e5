// Stand-in for Xaero's config option: a named setting with a default and, for choice options, the
// values it may take.
package xaero.lib.common.config.option;

import java.util.List;

public class ConfigOption<T> {
    private final String id;
    private final T defaultValue;
    private final List<T> validValues;

    public ConfigOption(String id, T defaultValue, List<T> validValues) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.validValues = List.copyOf(validValues);
    }

    public String getId() {
        return id;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public List<T> getValidValues() {
        return validValues;
    }
}
