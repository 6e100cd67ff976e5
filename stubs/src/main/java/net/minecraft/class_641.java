// Stand-in for Minecraft's ServerList (intermediary class_641): the saved multiplayer servers. The stand-in keeps
// them in servers.json in the game directory (name, ip) instead of the game's NBT file.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class class_641 {
    private final class_310 client;
    /** servers. */
    public final List<class_642> field_3749 = new ArrayList<>();

    public class_641(class_310 client) {
        this.client = client;
    }

    private Path file() {
        return client.gameDir.resolve("servers.json");
    }

    /** loadFile. */
    public void method_2981() {
        field_3749.clear();
        if (!Files.isRegularFile(file())) return;
        try {
            JsonArray servers = JsonParser.parseString(Files.readString(file(), StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement element : servers) {
                JsonObject server = element.getAsJsonObject();
                // Only name and ip are read, so every entry keeps the prompt resource pack policy;
                // the game's list also restores each entry's saved policy and icon and keeps
                // hidden entries apart.
                field_3749.add(new class_642(server.get("name").getAsString(), server.get("ip").getAsString(),
                        class_642.class_8678.field_45611));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Couldn't load server list: " + e);
        }
    }

    /** saveFile. */
    public void method_2987() {
        JsonArray servers = new JsonArray();
        for (class_642 info : field_3749) {
            JsonObject server = new JsonObject();
            server.addProperty("name", info.field_3752);
            server.addProperty("ip", info.field_3761);
            servers.add(server);
        }
        try {
            Files.createDirectories(client.gameDir);
            Files.writeString(file(), new Gson().toJson(servers), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Couldn't save server list: " + e);
        }
    }
}
