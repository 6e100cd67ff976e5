// Stand-in for Xaero's client config profile: the values set for config options (defaults otherwise).
package xaero.lib.client.config;

import java.util.HashMap;
import java.util.Map;

import xaero.lib.common.config.option.ConfigOption;

public class ClientConfigProfile {
    private final Map<ConfigOption<?>, Object> values = new HashMap<>();

    public <T> void set(ConfigOption<T> option, T value) {
        values.put(option, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ConfigOption<T> option) {
        return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
    }
}
