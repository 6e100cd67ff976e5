// Stand-in for Scoreboard Overhaul's IDrawService: the window, font and matrix stack the scoreboard
// panel is drawn with.
package me.jfenn.scoreboardoverhaul.api;

public interface IDrawService {
    IWindow getWindow();

    IFontRenderer getFont();

    IMatrixStack getMatrices();
}
