// Stand-in for Cobblemon's Learnset: the moves a form learns by level, as egg moves and from TMs.
package com.cobblemon.mod.common.api.pokemon.moves;

import com.cobblemon.mod.common.api.moves.MoveTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Learnset {
    private final Map<Integer, List<MoveTemplate>> levelUpMoves = new TreeMap<>();
    private final List<MoveTemplate> eggMoves = new ArrayList<>();
    private final List<MoveTemplate> tmMoves = new ArrayList<>();

    /** Level-up moves in ascending level order. */
    public Map<Integer, List<MoveTemplate>> getLevelUpMoves() {
        return levelUpMoves;
    }

    public List<MoveTemplate> getEggMoves() {
        return eggMoves;
    }

    public List<MoveTemplate> getTmMoves() {
        return tmMoves;
    }
}
