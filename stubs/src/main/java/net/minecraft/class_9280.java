// Stand-in for Minecraft's CustomModelDataComponent (intermediary class_9280): the custom_model_data number.
package net.minecraft;

public record class_9280(int comp_2382) {
}
