// Stand-in for Scoreboard Overhaul's matrix stack access.
package me.jfenn.scoreboardoverhaul.api;

public interface IMatrixStack {
    void push();

    void pop();

    void translate(float x, float y, float z);

    void scale(float x, float y, float z);
}
