// Stand-in for Minecraft's EntityModel (intermediary class_583): the posable model of an entity.
package net.minecraft;

public abstract class class_583<T extends class_1297> {
}
