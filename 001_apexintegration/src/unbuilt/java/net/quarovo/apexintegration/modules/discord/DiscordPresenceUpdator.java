/*
 * Keeps one Discord Game SDK Activity and fills it from two sources. The first is a 15-second task
 * that labels the local state as Main Menu, Singleplayer or Multiplayer. The second is the
 * PresencePacket objects given to updatePacket. While lastPacket is non-null the timed task does
 * nothing, so server data wins until QUIT_NETWORK or a config change clears it. updateActivity
 * only sends when DiscordPresence.core is open.
 */
package net.quarovo.apexintegration.modules.discord;

import de.jcm.discordgamesdk.Core;
import de.jcm.discordgamesdk.activity.Activity;
import de.jcm.discordgamesdk.activity.ActivityType;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.models.NetworkEvents;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.DiscordOptions;
import net.quarovo.apexintegration.packets.PresencePacket;

import org.jetbrains.annotations.Nullable;

public class DiscordPresenceUpdator {
    /**
     * Assigned only on the first newActivity call, so the 15-second task is scheduled once.
     */
    private static ScheduledExecutorService THREAD_POOL;

    /**
     * Empty text means no local label has been sent, which forces the next updatePresence to push
     * one.
     */
    public static String lastDetails = "";
    public static Instant started;
    @Nullable
    public static Activity activity;

    @Nullable
    public static PresencePacket lastPacket = null;

    private static void newActivity() {
        activity = new Activity();
        activity.setType(ActivityType.PLAYING);
        activity.assets().setLargeImage("main_large");
        activity.assets().setLargeText("play.server.example");

        // started is set here only while it is still null, so a later Activity gets its start time
        // from updateActivity instead.
        if (started == null) {
            started = Instant.now();
            activity.timestamps().setStart(started);
        }

        if (THREAD_POOL == null) {
            THREAD_POOL = Executors.newScheduledThreadPool(1);
            THREAD_POOL.scheduleAtFixedRate(DiscordPresenceUpdator::updatePresence, 0, 15, TimeUnit.SECONDS);
        }
    }

    public static void create() {
        if (!UserOptions.getDiscord().discordPresence) {
            return;
        }

        try {
            // When DiscordPresence.init() returns false, no activity or timer is created; any
            // throwable is printed rather than thrown to the caller.
            if(!DiscordPresence.init()) {
                ServerIntegrationMod.getLogger().error("[NETWORK] Failed to start discord presence");
                return;
            }

            newActivity();
            ServerIntegrationMod.getLogger().info("[NETWORK] Successfully loaded discord presence module");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void init() {
        // Clearing both fields lets the next timed updatePresence rebuild the local label after
        // the player leaves the network.
        NetworkEvents.QUIT_NETWORK.register(() -> {
            lastPacket = null;
            lastDetails = "";
        });
    }

    public static synchronized void updatePresence() {
        if (activity != null && lastPacket == null) {
            class_1132 integratedServer = class_310.method_1551().method_1576();
            class_642 serverData = class_310.method_1551().method_1558();

            String newDetails;
            // An integrated server takes priority over serverData, so a local world reads
            // Singleplayer; Multiplayer needs serverData with no integrated server.
            if (integratedServer == null && serverData == null) {
                newDetails = "Main Menu";
            } else if (integratedServer != null) {
                newDetails = "Singleplayer";
            } else {
                newDetails = "Multiplayer";
            }

            // Unchanged details skip the SDK call, so a timed tick only sends on a change such as
            // Main Menu to Multiplayer, and that change also restarts the elapsed timer when
            // showTimeElapsed is on.
            if (newDetails.equals(lastDetails)) {
                return;
            }

            activity.setDetails(newDetails);
            activity.setState("");

            lastDetails = newDetails;
            lastPacket = null;
            if (UserOptions.getDiscord().showTimeElapsed) {
                started = Instant.now();
            }

            updateActivity();
        }
    }

    public static synchronized void updatePacket(PresencePacket packet) {
        // With showStatus off, packets are dropped and the local label stays in charge.
        if (!UserOptions.getDiscord().showStatus) {
            return;
        }

        if (activity != null && !Objects.equals(packet, lastPacket)) {
            lastPacket = packet;
            // Clearing lastDetails makes the local label resend once lastPacket is cleared later.
            lastDetails = "";

            activity.setDetails(packet.details());

            if (UserOptions.getDiscord().showStatusDetails) {
                // Image fields use "key/text": "lobby/In lobby" gives image "lobby" and text "In
                // lobby", while a value with no slash gives empty text.
                var largeImage = packet.largeImage().split("/");
                var smallImage = packet.smallImage().split("/");


                activity.setState(packet.state());
                activity.assets().setLargeImage(largeImage[0]);
                activity.assets().setSmallImage(smallImage[0]);
                activity.assets().setLargeText(largeImage.length > 1 ? largeImage[1] : "");
                activity.assets().setSmallText(smallImage.length > 1 ? smallImage[1] : "");

                // A size such as "3/8" sets current 3, max 8 and a fresh random party id for each
                // new packet. A value without a slash leaves the party as it was, and parts that
                // are not numbers make Integer.parseInt throw out of updatePacket.
                if (!packet.partySize().isEmpty()) {
                    var partySize = packet.partySize().split("/");
                    if (partySize.length > 1) {
                        activity.party().setID(UUID.randomUUID().toString());
                        activity.party().size().setCurrentSize(Integer.parseInt(partySize[0]));
                        activity.party().size().setMaxSize(Integer.parseInt(partySize[1]));
                    }
                } else {
                    activity.party().setID("");
                    activity.party().size().setCurrentSize(0);
                    activity.party().size().setMaxSize(0);
                }
            } else {
                activity.setState("");
                resetPresence();
            }

            if (UserOptions.getDiscord().showTimeElapsed) {
                Optional<Instant> end = packet.endTimestamp();
                // An end time sets started to epoch 0 and sets the end. Otherwise started comes
                // from the packet or from now, and the end becomes epoch second 0, the value this
                // class writes to blank a timestamp.
                if (end.isPresent()) {
                    started = Instant.ofEpochSecond(0);
                    activity.timestamps().setEnd(end.get());
                } else {
                    started = packet.startTimestamp().orElse(Instant.now());
                    activity.timestamps().setEnd(Instant.ofEpochSecond(0));
                }
            }

            updateActivity();
        }
    }

    public static void updateActivity() {
        if (!UserOptions.getDiscord().discordPresence) {
            return;
        }
        if (activity == null) {
            return;
        }

        Core core = DiscordPresence.core;
        if (core != null && core.isOpen()) {
            // The start timestamp is written at send time, from started or from epoch 0 when
            // elapsed time is hidden, so option changes take effect on the next push.
            activity.timestamps().setStart(UserOptions.getDiscord().showTimeElapsed ? started : Instant.ofEpochSecond(0));
            try {
                core.activityManager().updateActivity(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void updateFromConfig(DiscordOptions options) {
        try {
            // Turning presence off clears the packet state and shuts DiscordPresence down, but
            // keeps activity.
            if (!options.discordPresence) {
                lastPacket = null;
                lastDetails = "";
                DiscordPresence.shutdown();
                return;
            }

            create();

            // newActivity runs here when create() did not produce an activity.
            if (activity == null) {
                newActivity();
            }

            if (!options.showTimeElapsed) {
                activity.timestamps().setEnd(Instant.ofEpochSecond(0));
            }

            // Hiding the status or its details clears lastPacket, so the updatePresence call below
            // can show the local label again.
            if (!options.showStatus || !options.showStatusDetails) {
                lastPacket = null;
                lastDetails = "";
                resetPresence();
            }

            updatePresence();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the default large image and text and empties the small image and the party; details
     * and state are left for callers to set.
     */
    private static void resetPresence() {
        if (activity == null) {
            return;
        }

        activity.assets().setLargeImage("main_large");
        activity.assets().setLargeText("play.server.example");
        activity.assets().setSmallImage("");
        activity.assets().setSmallText("");
        activity.party().setID("");
        activity.party().size().setCurrentSize(0);
        activity.party().size().setMaxSize(0);
    }
}
