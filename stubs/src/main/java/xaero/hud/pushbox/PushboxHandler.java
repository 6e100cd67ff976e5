// Stand-in for Xaero's PushboxHandler: where a module ends up drawn after pushboxes moved it.
package xaero.hud.pushbox;

public class PushboxHandler {
    public static class State {
        public int x;
        public int y;
    }
}
