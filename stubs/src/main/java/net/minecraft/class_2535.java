// Stand-in for Minecraft's ClientConnection (intermediary class_2535): the link to a server address. No
// socket is opened; it is open until disconnected, and then tells its listener.
package net.minecraft;

import java.net.SocketAddress;

public class class_2535 {
    private final SocketAddress address;
    private volatile class_2547 field_11652;
    private volatile boolean open = true;

    public class_2535(SocketAddress address) {
        this.address = address;
    }

    public SocketAddress method_10755() {
        return address;
    }

    public boolean method_10758() {
        return open;
    }

    public void setPacketListener(class_2547 listener) {
        this.field_11652 = listener;
    }

    public void method_10747(class_2561 reason) {
        if (!open) return;
        open = false;
        class_2547 listener = field_11652;
        if (listener != null) {
            listener.method_10839(new class_9812(reason));
        }
    }
}
