/*
 * Wires the menukit client in at startup: `init` registers a resource reload listener that clears
 * the texture and theme caches and marks an open `MenuScreen`'s layout dirty, plus a per-tick
 * `ScaleToggle` hook. Only when `DevMode` is enabled does it go on to log the dev roots, act on
 * the `menukit.open` and `menukit.driver` system properties and register the `/menukit gallery`
 * client command. `filesChanged` is the separate, targeted path: it drops just the changed ids
 * from `MenuFiles` and `ThemeLoader`, then tells the open menu.
 */
package net.quarovo.apexintegration.modules.menukit;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.dev.DevDriver;
import net.quarovo.apexintegration.modules.menukit.dev.DevMode;
import net.quarovo.apexintegration.modules.menukit.dev.GalleryScreen;
import net.quarovo.apexintegration.modules.menukit.dev.ScaleToggle;
import net.quarovo.apexintegration.modules.menukit.dev.Validator;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.ThemeLoader;
import net.quarovo.apexintegration.modules.menukit.xml.MenuFiles;

/**
 * Client bootstrap: the resource reload listener, the scale tick hook and,
 * in dev mode, the gallery command.
 */
@Environment(EnvType.CLIENT)
public final class MenukitClient {

    private MenukitClient() {
    }

    public static void init() {
        // Runtime reload: wipe the caches and mark the open menu's layout dirty.
        ResourceManagerHelper.get(class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return class_2960.method_60655("apexintegration", "menukit");
                    }

                    @Override
                    public void method_14491(class_3300 manager) {
                        // Both caches are cleared before the open menu is marked dirty, so by the
                        // time the menu is flagged they no longer hold entries from the old
                        // resources.
                        TextureRef.clearCaches();
                        ThemeLoader.resourcesReloaded();
                        // Only a `MenuScreen` is touched; any other screen, or none, makes this
                        // step a no-op.
                        if (class_310.method_1551().field_1755 instanceof MenuScreen menu) {
                            menu.markLayoutDirty();
                        }
                        if (DevMode.enabled()) {
                            Validator.run(); // asset checks move with the resources
                        }
                    }
                });

        // This hook is registered on every client start, in dev mode or not, unlike everything
        // after the check below.
        ClientTickEvents.END_CLIENT_TICK
                .register(ScaleToggle::tick);

        // Everything past here (the dev-root log, both system properties and the gallery command)
        // exists only in dev mode.
        if (!DevMode.enabled()) {
            return;
        }
        ServerIntegrationMod.getLogger().info("[GGPLAYS] menukit dev roots: " + DevMode.roots());

        // -Dmenukit.open=id[:mode] opens a gallery entry once a screen has been up for
        // 20 ticks without an overlay; -Dmenukit.driver=<file> starts the dev driver on that file.
        String open = System.getProperty("menukit.open");
        if (open != null) {
            // A one-element array gives the lambda a counter it can change; it holds the count of
            // qualifying ticks, and -1 once the entry has been opened.
            int[] ticks = {0};
            ClientTickEvents.END_CLIENT_TICK
                    .register(client -> {
                        // A negative count means the entry already opened, so the listener stays
                        // registered but does nothing from then on. Skipped ticks do not reset the
                        // count, so the 20 qualifying ticks need not be consecutive.
                        if (ticks[0] < 0 || client.method_18506() != null || client.field_1755 == null) {
                            return;
                        }
                        if (++ticks[0] < 20) {
                            return;
                        }
                        ticks[0] = -1;
                        // Splits the id from the mode: "list:wide" gives id list and mode wide, a
                        // bare "list" gives a null mode, and any third part is ignored.
                        String[] parts = open.split(":");
                        client.method_1507(GalleryScreen.open(
                                parts[0], parts.length > 1 ? parts[1] : null));
                    });
        }
        String driver = System.getProperty("menukit.driver");
        // The driver is started once, here at init, on the path taken from the property text.
        if (driver != null) {
            DevDriver
                    .start(Path.of(driver));
        }

        // /menukit gallery [theme] (dev mode only).
        ClientCommandRegistrationCallback.EVENT
                .register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("menukit")
                        .then(ClientCommandManager
                                .literal("gallery")
                                .executes(ctx -> {
                                    // The screen switch is handed to `method_18858` as a task
                                    // instead of being made inline in the command callback; a null
                                    // theme means none was given.
                                    class_310.method_1551().method_18858(() -> class_310.method_1551().method_1507(
                                            new GalleryScreen(null)));
                                    return 1;
                                })
                                .then(ClientCommandManager
                                        .argument("theme", StringArgumentType.word())
                                        .suggests((ctx, b) -> b.suggest("apex").suggest("dev-red").buildFuture())
                                        .executes(ctx -> {
                                            // `StringArgumentType.word` accepts any single word,
                                            // so themes beyond the two suggestions reach
                                            // `GalleryScreen` unchecked.
                                            String theme = StringArgumentType.getString(ctx, "theme");
                                            class_310.method_1551().method_18858(() -> class_310.method_1551().method_1507(
                                                    new GalleryScreen(theme)));
                                            return 1;
                                        })))));
    }

    /** Drops the cached files that changed and tells the open menu. */
    public static void filesChanged(Set<class_2960> changed) {
        // Caches are dropped before the open menu is told, so when it reacts, `MenuFiles` and
        // `ThemeLoader` already lack the changed entries.
        MenuFiles.drop(changed);
        ThemeLoader.drop(changed);
        if (class_310.method_1551().field_1755 instanceof MenuScreen menu) {
            menu.filesChanged(changed);
        }
    }
}
