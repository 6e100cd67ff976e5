// Stand-in for Xaero's Minimap IXaeroMinimap: the minimap mod as a whole.
package xaero.common;

public interface IXaeroMinimap {
}
