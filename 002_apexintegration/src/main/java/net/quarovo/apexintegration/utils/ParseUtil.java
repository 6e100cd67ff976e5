package net.quarovo.apexintegration.utils;

import java.util.Locale;
import java.util.Optional;

public class ParseUtil {
    /**
     * The constant named by the value, ignoring case and surrounding spaces. Empty for null or an
     * unknown name.
     */
    public static <E extends Enum<E>> Optional<E> parseEnum(Class<E> type, String value) {
        if (value == null) return Optional.empty();
        try {
            return Optional.of(Enum.valueOf(type, value.trim().toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
