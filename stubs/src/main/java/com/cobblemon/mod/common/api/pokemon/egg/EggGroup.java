// Stand-in for Cobblemon's EggGroup enum: the breeding groups with their Showdown names.
package com.cobblemon.mod.common.api.pokemon.egg;

public enum EggGroup {
    MONSTER("Monster"),
    WATER_1("Water 1"),
    BUG("Bug"),
    FLYING("Flying"),
    FIELD("Field"),
    FAIRY("Fairy"),
    GRASS("Grass"),
    HUMAN_LIKE("Human-Like"),
    WATER_3("Water 3"),
    MINERAL("Mineral"),
    AMORPHOUS("Amorphous"),
    WATER_2("Water 2"),
    DITTO("Ditto"),
    DRAGON("Dragon"),
    UNDISCOVERED("Undiscovered");

    public static final Companion Companion = new Companion();

    private final String showdownID;

    EggGroup(String showdownID) {
        this.showdownID = showdownID;
    }

    public String getShowdownID() {
        return showdownID;
    }

    public static final class Companion {
        private Companion() {
        }

        /** The group whose name or Showdown name matches (any case), or null. */
        public EggGroup fromIdentifier(String identifier) {
            for (EggGroup group : values()) {
                if (group.name().equalsIgnoreCase(identifier) || group.showdownID.equalsIgnoreCase(identifier)) return group;
            }
            return null;
        }
    }
}
