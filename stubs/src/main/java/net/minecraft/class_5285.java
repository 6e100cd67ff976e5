// Stand-in for Minecraft's GeneratorOptions (intermediary class_5285): seed, structures and bonus chest of
// a new world.
package net.minecraft;

public class class_5285 {
    private final long seed;
    private final boolean generateStructures;
    private final boolean bonusChest;

    public class_5285(long seed, boolean generateStructures, boolean bonusChest) {
        this.seed = seed;
        this.generateStructures = generateStructures;
        this.bonusChest = bonusChest;
    }

    @Override
    public String toString() {
        return "GeneratorOptions[seed=" + seed + ", structures=" + generateStructures + ", bonusChest=" + bonusChest + "]";
    }
}
