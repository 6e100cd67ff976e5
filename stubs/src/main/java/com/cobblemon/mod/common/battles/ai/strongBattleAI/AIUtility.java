// Stand-in for Cobblemon's AIUtility (strong battle AI helpers): the type effectiveness chart, as a damage
// multiplier of an attacking type against one defending type (2, 1, 0.5 or 0).
package com.cobblemon.mod.common.battles.ai.strongBattleAI;

import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.HashMap;
import java.util.Map;

public final class AIUtility {
    public static final AIUtility INSTANCE = new AIUtility();

    /** attacker -> defender -> multiplier; pairs not listed are 1. */
    private final Map<String, Map<String, Double>> chart = new HashMap<>();

    private AIUtility() {
        row("normal", "", "rock steel", "ghost");
        row("fire", "grass ice bug steel", "fire water rock dragon", "");
        row("water", "fire ground rock", "water grass dragon", "");
        row("electric", "water flying", "electric grass dragon", "ground");
        row("grass", "water ground rock", "fire grass poison flying bug dragon steel", "");
        row("ice", "grass ground flying dragon", "fire water ice steel", "");
        row("fighting", "normal ice rock dark steel", "poison flying psychic bug fairy", "ghost");
        row("poison", "grass fairy", "poison ground rock ghost", "steel");
        row("ground", "fire electric poison rock steel", "grass bug", "flying");
        row("flying", "grass fighting bug", "electric rock steel", "");
        row("psychic", "fighting poison", "psychic steel", "dark");
        row("bug", "grass psychic dark", "fire fighting poison flying ghost steel fairy", "");
        row("rock", "fire ice flying bug", "fighting ground steel", "");
        row("ghost", "psychic ghost", "dark", "normal");
        row("dragon", "dragon", "steel", "fairy");
        row("dark", "psychic ghost", "fighting dark fairy", "");
        row("steel", "ice rock fairy", "fire water electric steel", "");
        row("fairy", "fighting dragon dark", "fire poison steel", "");
    }

    private void row(String attacker, String superEffective, String notVeryEffective, String noEffect) {
        Map<String, Double> row = new HashMap<>();
        put(row, superEffective, 2.0);
        put(row, notVeryEffective, 0.5);
        put(row, noEffect, 0.0);
        chart.put(attacker, row);
    }

    private static void put(Map<String, Double> row, String types, double multiplier) {
        for (String type : types.split(" ")) {
            if (!type.isEmpty()) row.put(type, multiplier);
        }
    }

    public double getDamageMultiplier(ElementalType attacker, ElementalType defender) {
        return chart.getOrDefault(attacker.getName(), Map.of()).getOrDefault(defender.getName(), 1.0);
    }
}
