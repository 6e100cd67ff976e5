// Stand-in for Minecraft's ClientCommonNetworkHandler (intermediary class_8673): what every client-side
// connection handler shares: the client, the connection, the server entry and the screen to return to.
package net.minecraft;

public abstract class class_8673 implements class_2547 {
    protected final class_310 field_45588;
    protected final class_2535 field_45589;
    protected final class_642 field_45590;
    protected final class_437 field_45593;

    protected class_8673(class_310 client, class_2535 connection, class_642 serverInfo, class_437 postDisconnectScreen) {
        this.field_45588 = client;
        this.field_45589 = connection;
        this.field_45590 = serverInfo;
        this.field_45593 = postDisconnectScreen;
        connection.setPacketListener(this);
    }

    /** Stand-in helper (for the launcher): the connection this handler listens to. */
    public class_2535 connection() {
        return field_45589;
    }

    public class_642 method_45734() {
        return field_45590;
    }

    /** The screen shown after the connection closes: the one the player came from, else the server list. */
    protected class_437 method_52786(class_9812 info) {
        return field_45593 != null ? field_45593 : new class_500(new class_442());
    }

    /** The connection closed: the client leaves the world and shows the after-disconnect screen. */
    @Override
    public void method_10839(class_9812 info) {
        standin.Launcher.print("disconnected " + info.comp_2853().getString());
        class_437 next = method_52786(info);
        field_45588.field_1724 = null;
        field_45588.field_1687 = null;
        field_45588.field_1761 = null;
        field_45588.method_1584(null);
        field_45588.method_1507(next);
    }
}
