// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player. It needs no
// server: a launcher makes it with the client, the client world and the connection's handler. Messages
// shown to the player go to MESSAGES (printed by default).
package net.minecraft;

import java.util.function.BiConsumer;

public class class_746 extends class_742 {
    /** Receives what the game shows the player: (text, overlay above the hotbar). */
    public static BiConsumer<class_2561, Boolean> MESSAGES =
            (text, overlay) -> System.out.println((overlay ? "overlay " : "message ") + text.getString());

    public final class_634 field_3944;
    protected final class_310 field_3937;

    public class_746(class_310 client, class_638 world, class_634 networkHandler) {
        super(world, networkHandler.method_2879());
        this.field_3937 = client;
        this.field_3944 = networkHandler;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        MESSAGES.accept(message, overlay);
    }

    /** Closes the open menu: tells the server, returns to the inventory menu and closes the screen. */
    public void method_7346() {
        class_634.OUTGOING.accept("sent close_container " + field_7512.field_7763);
        field_7512 = field_7498;
        field_3937.method_1507(null);
    }
}
