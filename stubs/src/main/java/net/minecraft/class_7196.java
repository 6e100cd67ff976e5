// Stand-in for Minecraft's IntegratedServerLoader (intermediary class_7196): creates and starts a
// singleplayer world. There is no integrated server here: the request is printed and the world's save
// folder is made, and the client stays where it is.
package net.minecraft;

import java.io.IOException;
import java.util.function.Function;

public class class_7196 {
    private final class_310 client;
    private final class_32 storage;

    public class_7196(class_310 client, class_32 storage) {
        this.client = client;
        this.storage = storage;
    }

    public void method_41895(String levelName, class_1940 levelInfo, class_5285 generatorOptions,
                             Function<class_7225.class_7874, class_7723> dimensionsFactory, class_437 parent) {
        standin.Launcher.print("create world " + levelName + " " + levelInfo + " " + generatorOptions);
        try (class_32.class_5143 session = storage.method_27002(levelName)) {
            // The folder exists now; no server generates its contents.
        } catch (IOException e) {
            standin.Launcher.print("create world failed: " + e.getMessage());
        }
    }
}
