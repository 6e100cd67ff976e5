package net.quarovo.apexintegration.packets.gts;

/**
 * One search filter: a {@code type} key and the values it accepts.
 */
public record Criterion(String type, java.util.List<String> values) {

    /**
     * List.of makes values immutable and rejects null elements.
     */
    public static Criterion of(String type, String... values) {
        return new Criterion(type, java.util.List.of(values));
    }

    /** First value, or empty. */
    public String first() {
        // Returns "" for an empty list, never null.
        return values.isEmpty() ? "" : values.get(0);
    }
}
