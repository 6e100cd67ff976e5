// Stand-in for Minecraft's LevelInfo (intermediary class_1940): the settings of a world being created.
package net.minecraft;

public class class_1940 {
    /**
     * The settings are only stored and read back by toString; Minecraft's LevelInfo also has
     * getters for them, such as getGameMode.
     */
    private final String name;
    private final class_1934 gameMode;
    private final boolean hardcore;
    private final class_1267 difficulty;
    private final boolean allowCommands;
    private final class_1928 gameRules;
    private final class_7712 dataConfiguration;

    public class_1940(String name, class_1934 gameMode, boolean hardcore, class_1267 difficulty,
                      boolean allowCommands, class_1928 gameRules, class_7712 dataConfiguration) {
        this.name = name;
        this.gameMode = gameMode;
        this.hardcore = hardcore;
        this.difficulty = difficulty;
        this.allowCommands = allowCommands;
        this.gameRules = gameRules;
        this.dataConfiguration = dataConfiguration;
    }

    @Override
    public String toString() {
        return "LevelInfo[name=" + name + ", mode=" + gameMode.method_8381() + ", hardcore=" + hardcore
                + ", difficulty=" + difficulty.method_5460() + ", commands=" + allowCommands + "]";
    }
}
