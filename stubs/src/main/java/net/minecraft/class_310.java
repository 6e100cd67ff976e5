// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client. It holds the window (1280x720 at
// GUI scale 2), options, font, mouse, clipboard, HUD, the current screen, player/world/interaction manager once
// joined, a task queue for the client thread, and the framebuffer whose image keeps the last frame.
//
// For the launcher: new class_310(gameDir, username) on the thread that runs the loop (the latest one made is
// method_1551()); method_1507(new class_442()) for the title screen; each tick method_1574() between the Fabric
// tick events; each frame renderFrame(tickDelta, hud) (or beginFrame()/endFrame() around its own drawing); then
// class_318.method_1663(method_1522()) gives the frame as a class_1011 that writes a PNG.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import net.fabricmc.fabric.impl.client.screen.ScreenHooks;
import org.jetbrains.annotations.Nullable;

public class class_310 implements Executor {
    /** IS_SYSTEM_MAC. */
    public static final boolean field_1703 = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");

    private static class_310 instance;

    public final Path gameDir;
    private final Thread clientThread;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_1041 window;
    private final class_276 framebuffer;
    private final GameProfile profile;

    /** options. */
    public final class_315 field_1690;
    /** textRenderer. */
    public final class_327 field_1772;
    /** mouse. */
    public final class_312 field_1729;
    /** keyboard. */
    public final class_309 field_1774;
    /** inGameHud. */
    public final class_329 field_1705;
    /** currentScreen. */
    @Nullable
    public class_437 field_1755;
    /** player (set by the launcher on join). */
    @Nullable
    public class_746 field_1724;
    /** world (set by the launcher on join). */
    @Nullable
    public class_638 field_1687;
    /** interactionManager (set by the launcher on join). */
    @Nullable
    public class_636 field_1761;
    /** The server entry of the current connection (set on join, cleared on leave). */
    @Nullable
    private class_642 currentServerEntry;

    private final class_1060 textureManager = new class_1060();
    private final class_3300 resourceManager = new class_3300();
    private final class_1144 soundManager = new class_1144();
    private final class_918 itemRenderer = new class_918();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_1071 skinProvider = new class_1071();
    private final class_1076 languageManager = new class_1076();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_32 levelStorage;
    private final class_7196 serverLoader;

    private long frameCount;

    /**
     * Makes the client and makes it the instance. gameDir is the run directory (options.txt lives there); username names the offline
     * player profile, whose UUID is the offline UUID the game derives from the name.
     */
    public class_310(Path gameDir, String username) {
        instance = this;
        this.gameDir = gameDir;
        this.clientThread = Thread.currentThread();
        this.profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8)), username);
        this.field_1690 = new class_315(this, gameDir.toFile());
        this.window = new class_1041(1280, 720);
        this.framebuffer = new class_276(window.method_4489(), window.method_4506(), true, field_1703);
        this.field_1772 = new class_327();
        this.field_1729 = new class_312();
        this.field_1774 = new class_309();
        this.field_1705 = new class_329(this);
        this.levelStorage = new class_32(gameDir.resolve("saves"));
        this.serverLoader = new class_7196(this, levelStorage);
        method_15993();
    }

    /** getInstance. */
    public static class_310 method_1551() {
        return instance;
    }

    /** renderNames: names show unless the GUI is hidden (F1). */
    public static boolean method_1498() {
        return !instance.field_1690.field_1842;
    }

    /** getWindow. */
    public class_1041 method_22683() {
        return window;
    }

    /** getFramebuffer: the main framebuffer, whose image holds the last drawn frame. */
    public class_276 method_1522() {
        return framebuffer;
    }

    /**
     * setScreen: with no world, null means the title screen. The old screen is told it is removed, the new one is
     * displayed and initialised at the scaled window size.
     */
    public void method_1507(@Nullable class_437 screen) {
        if (screen == null && field_1687 == null) {
            screen = new class_442();
        }
        class_437 old = field_1755;
        if (old != null && screen != old) {
            old.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_49589();
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** onResolutionChanged: recomputes the GUI scale from the option and resizes the open screen. */
    public void method_15993() {
        int scale = window.method_4476(field_1690.method_42474().method_41753(), method_1573());
        window.method_4475(scale);
        framebuffer.method_1234(window.method_4489(), window.method_4506(), field_1703);
        if (field_1755 != null) {
            field_1755.method_25410(this, window.method_4486(), window.method_4502());
        }
    }

    /** forcesUnicodeFont: the stand-in font is one fixed-advance font. */
    public boolean method_1573() {
        return false;
    }

    @Override
    public void execute(Runnable task) {
        method_18858(task);
    }

    /** send/execute: runs the task on the client thread (now if already there, else at the next drain). */
    public void method_18858(Runnable task) {
        if (Thread.currentThread() == clientThread) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    /** Stand-in helper for the launcher: runs the tasks queued from other threads. */
    public void runQueuedTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    /**
     * tick: the game's client tick between the START/END tick events (the launcher fires those): queued tasks, the
     * screen's tick, the HUD's tick, then the vanilla key bindings while no screen is open (inventory, chat,
     * command).
     */
    public void method_1574() {
        runQueuedTasks();
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        field_1705.method_1754();
        if (field_1687 != null && field_1724 != null) {
            method_1508();
        }
    }

    /** handleInputEvents: the vanilla key bindings pressed since the last tick. */
    private void method_1508() {
        while (field_1690.field_1822.method_1436()) {
            if (field_1755 == null) method_1507(new class_490(field_1724));
        }
        while (field_1690.field_1890.method_1436()) {
            if (field_1755 == null) method_1507(new class_408(""));
        }
        while (field_1690.field_1845.method_1436()) {
            if (field_1755 == null) method_1507(new class_408("/"));
        }
    }

    /** doItemUse: the use key's action (target of the mod's claim input mixin; the stand-in uses no items). */
    private void method_1583() {
    }

    /** doAttack: the attack key's action (target of the mod's claim input mixin); true when something was hit. */
    private boolean method_1536() {
        return false;
    }

    /**
     * Stand-in helper for the launcher: starts a frame (clears the framebuffer, the scissor and the shader colour)
     * and returns its draw context, in GUI coordinates of the scaled window.
     */
    public class_332 beginFrame() {
        RenderSystem.disableScissor();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        framebuffer.method_1230(field_1703);
        return new class_332(this, framebuffer.image());
    }

    /** Stand-in helper for the launcher: ends a frame started with beginFrame. */
    public void endFrame(class_332 context) {
        context.method_51452();
        context.dispose();
        frameCount++;
    }

    /**
     * Stand-in helper for the launcher: one whole frame like the game's: when joined, the in-game HUD and then the
     * hud callback (e.g. Fabric's HudRenderCallback, which runs even while the HUD is hidden) on the same context;
     * then the current screen with its tooltip, then Fabric's AFTER_RENDER for it. The pointer comes from the mouse
     * (field_1729), in GUI coordinates.
     */
    public void renderFrame(float tickDelta, @Nullable BiConsumer<class_332, class_9779> hud) {
        class_332 context = beginFrame();
        class_9779 counter = new class_9779.class_9780(tickDelta);
        if (field_1687 != null && field_1724 != null) {
            field_1705.method_1753(context, counter);
            if (hud != null) {
                hud.accept(context, counter);
            }
        }
        context.method_51452();
        if (field_1755 != null) {
            double scale = window.method_4495();
            int mouseX = (int) (field_1729.method_1603() / scale);
            int mouseY = (int) (field_1729.method_1604() / scale);
            field_1755.method_47413(context, mouseX, mouseY, tickDelta);
            ScreenHooks.afterRender(field_1755, context, mouseX, mouseY, tickDelta);
        }
        endFrame(context);
    }

    /** Frames drawn so far (stand-in helper). */
    public long frameCount() {
        return frameCount;
    }

    /** getNetworkHandler: the player's connection, null until joined. */
    @Nullable
    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    /** getCurrentServerEntry. */
    @Nullable
    public class_642 method_1558() {
        return currentServerEntry;
    }

    /** setCurrentServerEntry. */
    public void method_1584(@Nullable class_642 entry) {
        currentServerEntry = entry;
    }

    /** getServer: the integrated server; the stand-in has none. */
    @Nullable
    public class_1132 method_1576() {
        return null;
    }

    /** isInSingleplayer: true only with an integrated server, which the stand-in never runs. */
    public boolean method_1569() {
        return false;
    }

    /** isPaused: the stand-in never pauses the game (no integrated server). */
    public boolean method_1493() {
        return false;
    }

    /** getOverlay: the stand-in shows no loading overlay. */
    @Nullable
    public class_4071 method_18506() {
        return null;
    }

    /** getGameProfile. */
    public GameProfile method_53462() {
        return profile;
    }

    /** getTextureManager. */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** getResourceManager. */
    public class_3300 method_1478() {
        return resourceManager;
    }

    /** getSoundManager. */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** getItemRenderer. */
    public class_918 method_1480() {
        return itemRenderer;
    }

    /** getEntityRenderDispatcher. */
    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    /** getSkinProvider. */
    public class_1071 method_1582() {
        return skinProvider;
    }

    /** getLanguageManager. */
    public class_1076 method_1526() {
        return languageManager;
    }

    /** getBufferBuilders. */
    public class_4599 method_22940() {
        return bufferBuilders;
    }

    /** getLevelStorage. */
    public class_32 method_1586() {
        return levelStorage;
    }

    /** createIntegratedServerLoader. */
    public class_7196 method_41735() {
        return serverLoader;
    }
}
