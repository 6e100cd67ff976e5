// Stand-in for Minecraft's ServerInfo (intermediary class_642): a server entry: name, address, type and resource
// pack policy.
package net.minecraft;

public class class_642 {
    /** name. */
    public String field_3752;
    /** address. */
    public String field_3761;
    private final class_8678 type;
    private class_643 resourcePackPolicy = class_643.field_3769;

    public class_642(String name, String address, class_8678 type) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.type = type;
    }

    /** setResourcePackPolicy. */
    public void method_2995(class_643 policy) {
        this.resourcePackPolicy = policy;
    }

    @Override
    public String toString() {
        return field_3752 + " (" + field_3761 + ", " + type + ")";
    }

    /** ServerInfo.ServerType. */
    public enum class_8678 {
        /** OTHER. */
        field_45611
    }

    /** ServerInfo.ResourcePackPolicy. */
    public enum class_643 {
        /** ENABLED. */
        field_3768,
        /** DISABLED. */
        field_3767,
        /** PROMPT. */
        field_3769
    }
}
