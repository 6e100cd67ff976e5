// Stand-in for Minecraft's ResourceType (intermediary class_3264): client resources or server data.
package net.minecraft;

public enum class_3264 {
    /** CLIENT_RESOURCES. */
    field_14188,
    /** SERVER_DATA. */
    field_14190
}
