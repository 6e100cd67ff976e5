// Stand-in for Minecraft's ModelTransformationMode (intermediary class_811): where an item model is shown.
package net.minecraft;

public enum class_811 {
    /** NONE. */
    field_4315,
    /** THIRD_PERSON_LEFT_HAND. */
    field_4323,
    /** THIRD_PERSON_RIGHT_HAND. */
    field_4320,
    /** FIRST_PERSON_LEFT_HAND. */
    field_4321,
    /** FIRST_PERSON_RIGHT_HAND. */
    field_4322,
    /** HEAD. */
    field_4316,
    /** GUI. */
    field_4317,
    /** GROUND. */
    field_4318,
    /** FIXED. */
    field_4319;

    /** getIndex. */
    public byte method_48961() {
        return (byte) ordinal();
    }
}
