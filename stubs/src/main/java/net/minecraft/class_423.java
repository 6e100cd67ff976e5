// Stand-in for Minecraft's SleepingChatScreen (intermediary class_423): the chat screen while in bed, with a
// "leave bed" button at the bottom. Leaving is sent through the connection's outgoing line ("sent stop_sleeping").
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_423 extends class_408 {
    public class_423() {
        super("");
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_37063(class_4185.method_46430(class_2561.method_43471("multiplayer.stopSleeping"), button -> stopSleeping())
                .method_46434(field_22789 / 2 - 100, field_22790 - 40, 200, 20).method_46431());
    }

    private void stopSleeping() {
        if (field_22787.method_1562() != null) {
            class_634.OUTGOING.accept("sent stop_sleeping");
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            stopSleeping();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            method_44056(field_2382.method_1882(), true);
            field_2382.method_1852("");
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
