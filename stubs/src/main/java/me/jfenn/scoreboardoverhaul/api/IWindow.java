// Stand-in for Scoreboard Overhaul's window access: the GUI-scaled window size.
package me.jfenn.scoreboardoverhaul.api;

public interface IWindow {
    int getScaledWindowWidth();

    int getScaledWindowHeight();
}
