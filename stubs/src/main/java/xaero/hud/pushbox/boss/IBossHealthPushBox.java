// Stand-in for Xaero's IBossHealthPushBox: the area boss bars push HUD modules out of.
package xaero.hud.pushbox.boss;

public interface IBossHealthPushBox {
}
