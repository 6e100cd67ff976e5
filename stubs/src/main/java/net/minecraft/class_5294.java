// Stand-in for Minecraft's DimensionEffects (intermediary class_5294): how a dimension's sky looks; the stand-in
// keeps the cloud height.
package net.minecraft;

public abstract class class_5294 {
    private final float cloudsHeight;

    protected class_5294(float cloudsHeight) {
        this.cloudsHeight = cloudsHeight;
    }

    /** getCloudsHeight. */
    public float method_28108() {
        return cloudsHeight;
    }

    /** DimensionEffects.Overworld: clouds at 192. */
    public static class class_5297 extends class_5294 {
        public class_5297() {
            super(192.0F);
        }
    }
}
