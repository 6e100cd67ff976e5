// Stand-in for the Discord Game SDK's Core. Nothing native is loaded: activities are printed through
// `output` ("discord activity <details> | <state> | ..."). -Ddiscord.stub.running=false makes it
// behave as when Discord is not running: creating a Core fails with NOT_RUNNING.
package de.jcm.discordgamesdk;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class Core implements AutoCloseable {
    /** Where the printed activities go. */
    public static volatile Consumer<String> output = System.out::println;

    private final boolean running;
    private final ActivityManager activityManager = new ActivityManager(this);
    private final UserManager userManager = new UserManager(this);
    private volatile boolean open = true;
    private LogLevel logLevel;
    private BiConsumer<LogLevel, String> logHook;

    public Core(CreateParams params) {
        this.running = !"false".equals(System.getProperty("discord.stub.running"));
        if (!running) {
            throw new GameSDKException(Result.NOT_RUNNING);
        }
    }

    public boolean isDiscordRunning() {
        return running;
    }

    public boolean isOpen() {
        return open;
    }

    void checkOpen() {
        if (!open) throw new IllegalStateException("Core is closed");
        if (!running) throw new GameSDKException(Result.NOT_RUNNING);
    }

    public void setLogHook(LogLevel minLevel, BiConsumer<LogLevel, String> hook) {
        this.logLevel = minLevel;
        this.logHook = hook;
    }

    /** Runs pending SDK callbacks; the stand-in answers every call at once, so none wait here. */
    public void runCallbacks() {
        if (!open) throw new IllegalStateException("Core is closed");
    }

    public ActivityManager activityManager() {
        return activityManager;
    }

    public UserManager userManager() {
        return userManager;
    }

    @Override
    public void close() {
        open = false;
    }
}
