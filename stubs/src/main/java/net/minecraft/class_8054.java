// Stand-in for Minecraft's ArmorTrimMaterial (intermediary class_8054): a trim material's asset name and
// display name.
package net.minecraft;

public record class_8054(String comp_1207, class_2561 comp_1212) {
}
