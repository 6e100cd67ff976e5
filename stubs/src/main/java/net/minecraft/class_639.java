// Stand-in for Minecraft's ServerAddress (intermediary class_639): host and port of a server ("host[:port]", port
// 25565 by default).
package net.minecraft;

public final class class_639 {
    private final String host;
    private final int port;

    public class_639(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** parse. */
    public static class_639 method_2950(String address) {
        String trimmed = address.trim();
        int colon = trimmed.lastIndexOf(':');
        if (colon > 0 && trimmed.indexOf(':') == colon) {
            try {
                return new class_639(trimmed.substring(0, colon), Integer.parseInt(trimmed.substring(colon + 1)));
            } catch (NumberFormatException e) {
                // When the port is not a number, this stub keeps the whole text as the host on
                // port 25565, while the game's parser returns its invalid address.
                return new class_639(trimmed, 25565);
            }
        }
        return new class_639(trimmed, 25565);
    }

    /** getAddress. */
    public String method_2952() {
        return host;
    }

    /** getPort. */
    public int method_2954() {
        return port;
    }

    @Override
    public String toString() {
        return port == 25565 ? host : host + ":" + port;
    }
}
