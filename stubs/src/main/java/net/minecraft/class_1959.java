// Stand-in for Minecraft's Biome (intermediary class_1959): a biome; the mod only uses biome registry keys.
package net.minecraft;

public final class class_1959 {
    public class_1959() {
    }
}
