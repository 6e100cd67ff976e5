// Stand-in for Minecraft's ConnectScreen (intermediary class_412): "Connecting to the server..." while a connection
// is made. The stand-in has no network: method_36877 shows this screen, records the server entry on the client and
// hands the address to CONNECTOR, which the launcher sets to join its stand-in server (making the connection,
// player and world, firing the join events and closing the screen). With no connector the screen stays.
package net.minecraft;

import java.util.function.BiConsumer;
import org.jetbrains.annotations.Nullable;

public class class_412 extends class_437 {
    /** Set by the stand-in launcher: joins the server at the address (client thread). */
    @Nullable
    public static BiConsumer<class_639, class_642> CONNECTOR;

    private final class_437 parent;

    private class_412(class_437 parent) {
        super(class_2561.method_43471("connect.connecting"));
        this.parent = parent;
    }

    /** connect(parent, client, address, info, quickPlay, cookies). */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info,
                                    boolean quickPlay, @Nullable class_9112 cookieStorage) {
        class_412 screen = new class_412(parent);
        client.method_1507(screen);
        client.method_1584(info);
        if (CONNECTOR != null) {
            CONNECTOR.accept(address, info);
        }
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 / 4 + 120 + 12, 200, 20).method_46431());
    }

    @Override
    public void method_25419() {
        field_22787.method_1584(null);
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 50, 0xFFFFFF);
    }
}
