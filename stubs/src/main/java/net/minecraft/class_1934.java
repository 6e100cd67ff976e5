// Stand-in for Minecraft's GameMode (intermediary class_1934).
package net.minecraft;

public enum class_1934 {
    field_9215("survival"),
    field_9220("creative"),
    field_9216("adventure"),
    field_9219("spectator");

    /**
     * Only the name is kept; Minecraft's GameMode also has a numeric id.
     */
    private final String id;

    class_1934(String id) {
        this.id = id;
    }

    public String method_8381() {
        return id;
    }
}
