// Stand-in for Minecraft's CursorMovement (intermediary class_7533): how an edit box moves its cursor.
package net.minecraft;

public enum class_7533 {
    /** ABSOLUTE. */
    field_39535,
    /** RELATIVE. */
    field_39536,
    /** END. */
    field_39537
}
