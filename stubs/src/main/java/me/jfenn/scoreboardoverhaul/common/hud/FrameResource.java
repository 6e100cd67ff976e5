// Stand-in for Scoreboard Overhaul's frame resource: the title and frame parts of the panel skin.
package me.jfenn.scoreboardoverhaul.common.hud;

import me.jfenn.scoreboardoverhaul.common.config.Rect;

public class FrameResource {
    /** One part of the skin and its padding. */
    public static class Part {
        private final Rect padding;

        public Part(Rect padding) {
            this.padding = padding;
        }

        public Rect getPadding() {
            return padding;
        }
    }

    private final Part title;
    private final Part frame;

    public FrameResource(Part title, Part frame) {
        this.title = title;
        this.frame = frame;
    }

    public Part getTitle() {
        return title;
    }

    public Part getFrame() {
        return frame;
    }
}
