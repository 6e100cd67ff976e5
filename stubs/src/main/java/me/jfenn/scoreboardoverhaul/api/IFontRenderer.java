// Stand-in for Scoreboard Overhaul's font access: text measurements.
package me.jfenn.scoreboardoverhaul.api;

import net.minecraft.class_2561;

public interface IFontRenderer {
    int getTextWidth(class_2561 text);

    int getTextHeight();
}
