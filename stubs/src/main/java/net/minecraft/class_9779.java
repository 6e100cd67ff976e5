// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): the partial tick of the frame being drawn.
package net.minecraft;

public interface class_9779 {
    /** getTickDelta(ignoreFreeze). */
    float method_60637(boolean ignoreFreeze);

    /** RenderTickCounter.Constant: one fixed partial tick (the stand-in launcher passes its own). */
    final class class_9780 implements class_9779 {
        private final float tickDelta;

        public class_9780(float tickDelta) {
            this.tickDelta = tickDelta;
        }

        @Override
        public float method_60637(boolean ignoreFreeze) {
            return tickDelta;
        }
    }
}
