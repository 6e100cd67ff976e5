/*
 * Starts one shared Discord SDK Core and a background thread that runs its callbacks about every
 * 16 ms, and shutdown closes that core. The core field is how init and shutdown talk to the
 * thread: the loop keeps going only while the field still holds the core it started with. Clearing
 * or replacing the field therefore stops it. runCallbacks and close both lock the core object, so
 * a close cannot overlap a callback pass.
 */
package net.quarovo.apexintegration.modules.discord;

import de.jcm.discordgamesdk.Core;
import de.jcm.discordgamesdk.CreateParams;
import de.jcm.discordgamesdk.LogLevel;

import net.quarovo.apexintegration.ServerIntegrationMod;

public class DiscordPresence {

    /**
     * Volatile so the callback thread sees shutdown's null write and leaves its loop.
     */
    static volatile Core core;

    static boolean initalised = false;

    public static boolean init() {
        // Repeat calls return true without making a second core or thread.
        if (initalised) return true; //already inited

        CreateParams params = new CreateParams();

        // Discord application id
        var discordAppId = 0L;

        params.setClientID(discordAppId);
        params.setFlags( CreateParams.Flags.NO_REQUIRE_DISCORD);

        try {
            core = new Core(params);

            if(!core.isDiscordRunning()){
                throw new IllegalStateException("Discord is not running, or its IPC socket can't be reached");
            }

            core.userManager().getCurrentUser();

            core.setLogHook(LogLevel.ERROR, (lvl, msg) ->
            {
                // Log lines containing "Error 4006" are dropped; other ERROR-level SDK messages
                // become mod-log warnings.
                if(!msg.contains("Error 4006"))
                    ServerIntegrationMod.getLogger().warn("[SERVERNET] Discord: " + msg);
            });

            initalised = true;
        } catch (Exception e) {
            // Closes any half-built core and clears the field, so a later init starts fresh.
            shutdown();

            ServerIntegrationMod.getLogger().error("[SERVERNET] Failed to Initialise Discord Presence: " + e);
            return false;
        }

        // The core this thread belongs to; comparing the field against it lets shutdown or a new
        // init end the loop.
        final var running = core;

        new Thread(() -> {
            try {
                // runs until the core is replaced or closed
                while (core == running) {
                    // run callbacks
                    synchronized (running) {
                        running.runCallbacks();
                    }
                    // sleep a bit
                    Thread.sleep(16);
                }
            } catch (Exception e) {
                // Exceptions after the core was cleared are expected during shutdown and are not
                // printed.
                if (core == running) {
                    e.printStackTrace();
                }
            }
            ServerIntegrationMod.getLogger().info("[SERVERNET] Core has closed. Core: " + core);
        }, "ServerNet Integration - Discord Callbacks").start();

        return true;
    }

    /** Shutdown discord core, if it exists */
    public static void shutdown() {
        final var closing = core;

        if(closing == null) return;

        initalised = false;
        // Clearing before close ends the loop at its next check, and the lock below waits for a
        // running callback pass to finish.
        core = null;

        try {
            synchronized (closing) {
                closing.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
