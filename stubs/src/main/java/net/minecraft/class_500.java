// Stand-in for Minecraft's MultiplayerScreen (intermediary class_500): the saved servers with Join and Back
// buttons. Join connects to the selected server through class_412 (the connect screen).
package net.minecraft;

public class class_500 extends class_437 {
    private final class_437 parent;
    /** serverListWidget. */
    protected class_4267 field_3043;
    /** serverList. */
    public class_641 field_3040;
    /** lanServers. */
    private class_1134.class_1136 field_3046;
    /** lanServerDetector. */
    private class_1134.class_1135 field_3045;
    /** initialized. */
    private boolean field_3048;

    public class_500(class_437 parent) {
        super(class_2561.method_43471("multiplayer.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        if (!field_3048) {
            field_3048 = true;
            field_3040 = new class_641(field_22787);
            field_3040.method_2981();
            // Only the LAN server list is created here. The LAN detector field stays unset and no
            // detection thread is started, unlike Minecraft, which starts one here so that LAN
            // worlds show up in the list.
            field_3046 = new class_1134.class_1136();
            field_3043 = new class_4267(this, field_22787, field_22789, field_22790 - 64 - 32, 32, 36);
            field_3043.method_20125(field_3040);
        }
        method_25429(field_3043);
        method_37063(class_4185.method_46430(class_2561.method_43471("selectServer.select"), button -> connect())
                .method_46434(field_22789 / 2 - 154, field_22790 - 52, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"), button -> method_25419())
                .method_46434(field_22789 / 2 + 4, field_22790 - 52, 150, 20).method_46431());
    }

    private void connect() {
        class_642 server = field_3043.selected();
        if (server != null) {
            class_412.method_36877(this, field_22787, class_639.method_2950(server.field_3761), server, false, null);
        }
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        field_3043.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 20, 0xFFFFFF);
    }
}
