// Stand-in for Minecraft's ArmorTrimPattern (intermediary class_8056): a trim pattern's asset id and
// display name.
package net.minecraft;

public record class_8056(class_2960 comp_1213, class_2561 comp_1215) {
}
