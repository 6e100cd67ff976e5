// Stand-in for Minecraft's VertexSorter (intermediary class_8251): how buffered quads are sorted; nothing is sorted.
package net.minecraft;

public interface class_8251 {
    /** BY_Z. */
    class_8251 field_43361 = new class_8251() { };
}
