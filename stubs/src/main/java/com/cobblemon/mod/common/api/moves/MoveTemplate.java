// Stand-in for Cobblemon's MoveTemplate: one move's data (type, category, power, accuracy, PP, priority).
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class MoveTemplate {
    private final String name;
    private final ElementalType elementalType;
    private final DamageCategory damageCategory;
    private final double power;
    private final double accuracy;
    private final int pp;
    private final int priority;

    public MoveTemplate(String name, ElementalType elementalType, DamageCategory damageCategory, double power,
                        double accuracy, int pp, int priority) {
        this.name = name;
        this.elementalType = elementalType;
        this.damageCategory = damageCategory;
        this.power = power;
        this.accuracy = accuracy;
        this.pp = pp;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    /** The lang entry of the name; the move's id shows when the lang has no entry. */
    public class_5250 getDisplayName() {
        return class_2561.method_48321("cobblemon.move." + name, name);
    }

    /** The lang entry of the description; empty when the lang has no entry. */
    public class_5250 getDescription() {
        return class_2561.method_48321("cobblemon.move." + name + ".desc", "");
    }

    public ElementalType getElementalType() {
        return elementalType;
    }

    public DamageCategory getDamageCategory() {
        return damageCategory;
    }

    public double getPower() {
        return power;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public int getPp() {
        return pp;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return name;
    }
}
