// Stand-in for Xaero's HudModule: a HUD element with its session, its position (a transform that is
// set, then confirmed) and where it was last drawn after pushboxes moved it (0,0 until drawn; the
// stand-in draws no minimap).
package xaero.hud.module;

import xaero.hud.pushbox.PushboxHandler;

public class HudModule<S extends ModuleSession> {
    private S currentSession;
    private boolean enabled = true;
    private ModuleTransform confirmedTransform = new ModuleTransform();
    private ModuleTransform pendingTransform;
    private final PushboxHandler.State pushState = new PushboxHandler.State();

    /** The session while in a world; null otherwise (the stand-in starts none). */
    public S getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(S session) {
        this.currentSession = session;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public PushboxHandler.State getPushState() {
        return pushState;
    }

    public ModuleTransform getUsedTransform() {
        return pendingTransform != null ? pendingTransform : confirmedTransform;
    }

    public void setTransform(ModuleTransform transform) {
        this.pendingTransform = transform;
    }

    public void confirmTransform() {
        if (pendingTransform != null) {
            confirmedTransform = pendingTransform;
            pendingTransform = null;
        }
    }
}
