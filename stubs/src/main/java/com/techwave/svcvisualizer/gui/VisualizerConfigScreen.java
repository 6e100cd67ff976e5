// Stand-in for the voice chat visualizer's config screen: a plain screen, opened with the screen it came from.
package com.techwave.svcvisualizer.gui;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class VisualizerConfigScreen extends class_437 {
    public final class_437 parent;

    public VisualizerConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Voice Visualizer"));
        this.parent = parent;
    }
}
