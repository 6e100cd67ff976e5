// Stand-in for Minecraft's EntityAttachmentType (intermediary class_9064): named attachment points on an
// entity. Only the name-tag point is used (it sits at the entity's height).
package net.minecraft;

public enum class_9064 {
    field_47745
}
