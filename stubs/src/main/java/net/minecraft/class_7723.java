// Stand-in for Minecraft's DimensionOptionsRegistryHolder (intermediary class_7723): the dimensions of a
// world being created; the stand-in has none.
package net.minecraft;

public class class_7723 {
}
