// Stand-in for Simple Voice Chat's voice chat screen: a plain screen with its two rows of buttons (they do nothing
// here; the voice chat itself is not rebuilt).
package de.maxhenkel.voicechat.gui;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class VoiceChatScreen extends class_437 {
    public VoiceChatScreen() {
        super(class_2561.method_43470("Voice Chat"));
    }

    @Override
    protected void method_25426() {
        int left = field_22789 / 2 - 100;
        String[] labels = {"Mute", "Disable", "Group", "Settings"};
        for (int i = 0; i < labels.length; i++) {
            method_37063(class_4185.method_46430(class_2561.method_43470(labels[i]), button -> {})
                    .method_46434(left + (i % 2) * 102, 60 + (i / 2) * 24, 98, 20).method_46431());
        }
    }
}
