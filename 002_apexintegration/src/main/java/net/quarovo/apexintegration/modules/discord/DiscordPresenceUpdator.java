/*
 * Keeps one mutable Activity that mirrors what the player is doing, and pushes copies of it to the
 * Discord core. Two paths write it, and both are synchronized on the class. updatePresence runs
 * every 15 s on a single scheduled thread and sets a coarse label. updatePacket applies
 * server-sent PresencePacket data. While a packet is stored, updatePresence does nothing until a
 * network quit or an options change clears lastPacket. Both paths end in updateActivity, which
 * sends a filtered copy made by sendable. updateFromConfig reapplies the user options.
 */
package net.quarovo.apexintegration.modules.discord;

import com.google.common.base.Strings;

import de.jcm.discordgamesdk.activity.Activity;
import de.jcm.discordgamesdk.activity.ActivityType;

import java.time.Instant;
import java.util.Objects;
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
import net.quarovo.apexintegration.packets.discord.PresencePacket;

import org.jetbrains.annotations.Nullable;

public class DiscordPresenceUpdator {
    /**
     * Created once by newActivity; its single task is the 15 s updatePresence poll.
     */
    private static ScheduledExecutorService THREAD_POOL;

    /**
     * Last label sent by the poll; setting it to "" makes the next poll resend even an unchanged
     * label.
     */
    public static String lastDetails = "";
    /**
     * Start of the elapsed timer; epoch second 0 means no start, which sendable leaves out.
     */
    public static Instant started;

    @Nullable
    public static Activity activity;

    @Nullable
    public static PresencePacket lastPacket = null;

    private static void newActivity() {
        activity = new Activity();
        activity.setType(ActivityType.PLAYING);
        activity.assets().setLargeImage("main_large");
        activity.assets().setLargeText("play.servernet.example");
        activity.timestamps().setEnd(Instant.ofEpochSecond(0));

        // started is set only the first time, so recreating the activity keeps the timer running.
        if (started == null) {
            started = Instant.now();
            activity.timestamps().setStart(started);
        }

        if (THREAD_POOL == null) {
            THREAD_POOL = Executors.newScheduledThreadPool(1);
            // Initial delay 0 sends the first label at once, and the null check keeps it to one
            // scheduled task.
            THREAD_POOL.scheduleAtFixedRate(DiscordPresenceUpdator::updatePresence, 0, 15, TimeUnit.SECONDS);
        }
    }

    public static void create() {
        // When disabled, or when init fails, activity stays as it was (null at first), so every
        // update path returns early.
        if (!UserOptions.getDiscord().discordPresence) return;

        try {
            if (!DiscordPresence.init()) {
                ServerIntegrationMod.getLogger().error("[SERVERNET] Failed to start discord presence");
                return;
            }

            newActivity();

            ServerIntegrationMod.getLogger().info("[SERVERNET] Successfully loaded discord presence module");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void init() {
        NetworkEvents.QUIT_NETWORK.register((NetworkEvents.ConnectionCallback) () -> {
            // After leaving the network, the next poll sets a local label again, and any packet
            // countdown end is cleared.
            lastPacket = null;
            lastDetails = "";

            resetPresence();
            if (activity != null) activity.timestamps().setEnd(Instant.ofEpochSecond(0));
        });
    }

    public static synchronized void updatePresence() {
        if(activity == null || lastPacket != null) return;

        class_1132 singleplayerServer = class_310.method_1551().method_1576();
        class_642 multiplayerServer = class_310.method_1551().method_1558();

        String newDetails;

        // Singleplayer is checked first, so if both results are non-null the label is
        // "Singleplayer".
        if(singleplayerServer == null && multiplayerServer == null) {
            newDetails = "Main Menu";
        } else if(singleplayerServer != null) {
            newDetails = "Singleplayer";
        } else {
            newDetails = "Multiplayer";
        }

        if(newDetails.equals(lastDetails)) return;

        activity.setDetails(newDetails);
        activity.setState("");
        lastDetails = newDetails;
        lastPacket = null;

        // The timer restarts on every label change, for example Main Menu to Multiplayer.
        if(UserOptions.getDiscord().showTimeElapsed) started = Instant.now();

        updateActivity();
    }

    public static synchronized void updatePacket(PresencePacket packet) {
        if(!UserOptions.getDiscord().showStatus) return;
        // Repeat packets that are equal to the stored one are skipped.
        if(activity == null || Objects.equals(packet, lastPacket)) return;

        Instant endTimestamp;

        lastPacket = packet;
        // Cleared so the poll resends its label once lastPacket is reset.
        lastDetails = "";

        activity.setDetails(packet.details());

        if(UserOptions.getDiscord().showStatusDetails) {
            // Image fields are "key/hover": "icon/Lobby" gives image "icon" and text "Lobby"; with
            // no slash the text is "".
            var largeImage = packet.largeImage().split("/");
            var smallImage = packet.smallImage().split("/");

            activity.setState(packet.state());
            activity.assets().setLargeImage(largeImage[0]);
            activity.assets().setSmallImage(smallImage[0]);

            activity.assets().setLargeText(largeImage.length > 1 ? largeImage[1] : "");
            activity.assets().setSmallText(smallImage.length > 1 ? smallImage[1] : "");

            if(!packet.partySize().isEmpty()) {
                // "3/8" gives current size 3 and max 8, with a fresh random party id each time; a
                // value with no slash leaves the party unchanged, and non-numeric parts make
                // parseInt throw.
                var parts = packet.partySize().split("/");

                if(parts.length > 1) {
                    activity.party().setID(UUID.randomUUID().toString());
                    activity.party().size().setCurrentSize(Integer.parseInt(parts[0]));
                    activity.party().size().setMaxSize(Integer.parseInt(parts[1]));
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

        if(UserOptions.getDiscord().showTimeElapsed) {
            // An end timestamp wins and zeroes started so only the countdown shows; otherwise the
            // start is the packet's start or now.
            if((endTimestamp = packet.endTimestamp().orElse(null)) != null) {
                started = Instant.ofEpochSecond(0);

                activity.timestamps().setEnd(endTimestamp);
            } else {
                started = packet.startTimestamp().orElse(Instant.now());

                activity.timestamps().setEnd(Instant.ofEpochSecond(0));
            }
        }

        updateActivity();
    }

    public static void updateActivity() {
        if(!UserOptions.getDiscord().discordPresence) return;
        if(activity == null) return;

        var core = DiscordPresence.core;

        // Nothing is sent without an open core; the changes stay in activity and go out on the
        // next call.
        if(core == null || !core.isOpen()) return;

        activity.timestamps().setStart(started);

        try {
            synchronized (core) {
                // The core lock keeps this from overlapping runCallbacks or close; the result
                // callback ignores the outcome.
                core.activityManager().updateActivity(sendable(activity), result -> {});
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds a new Activity so the stored one is untouched. Blank image keys become null and text
     * shorter than 2 characters is dropped. Timestamps at epoch second 0 or below are left out,
     * and the party is copied only when both sizes are positive.
     */
    private static Activity sendable(Activity from) {
        var to = new Activity();

        to.setType(from.getType());
        to.setDetails(text(from.getDetails()));
        to.setState(text(from.getState()));

        to.assets().setLargeImage(Strings.emptyToNull(from.assets().getLargeImage()));
        to.assets().setLargeText(text(from.assets().getLargeText()));
        to.assets().setSmallImage(Strings.emptyToNull(from.assets().getSmallImage()));
        to.assets().setSmallText(text(from.assets().getSmallText()));

        Instant start = from.timestamps().getStart();
        Instant end = from.timestamps().getEnd();

        if (start.getEpochSecond() > 0) to.timestamps().setStart(start);
        if (end.getEpochSecond() > 0) to.timestamps().setEnd(end);

        int partySize = from.party().size().getCurrentSize();
        int partyMax = from.party().size().getMaxSize();

        if(partySize > 0 && partyMax > 0) {
            to.party().setID(from.party().getID());
            to.party().size().setCurrentSize(partySize);
            to.party().size().setMaxSize(partyMax);
        }

        return to;
    }

    private static String text(String value) {
        // null, "" and "A" give null; "AB" is kept.
        return value != null && value.length() >= 2 ? value : null;
    }

    public static void updateFromConfig(DiscordOptions options) {
        try {
            if (!options.discordPresence) {
                // Closes only the core; the poll keeps running, but updateActivity returns early
                // while presence is off.
                DiscordPresence.shutdown();

                return;
            }

            // create replaces activity with a fresh default each time; an already-initialised core
            // is reused.
            create();

            if (activity == null)
                newActivity();

            // Turning the timer off zeroes both ends; turning it on restarts from now only when
            // neither end is set.
            if(!options.showTimeElapsed) {
                activity.timestamps().setEnd(Instant.ofEpochSecond(0));
                started = Instant.ofEpochSecond(0);
            } else if(started.getEpochSecond() == 0 && activity.timestamps().getEnd().getEpochSecond() == 0) {
                started = Instant.now();
            }
            if(!options.showStatus || !options.showStatusDetails) {
                // Hiding status or its details drops the packet, so the local label takes over on
                // the updatePresence call below.
                lastPacket = null;
                lastDetails = "";

                resetPresence();
            }

            updatePresence();
            // Sent even when updatePresence returned early because the label was unchanged.
            updateActivity();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Restores the default large image and text and clears the small image and party; details,
     * state and timestamps are left alone.
     */
    private static void resetPresence() {
        if (activity == null) return;

        activity.assets().setLargeImage("main_large");
        activity.assets().setLargeText("play.servernet.example");
        activity.assets().setSmallImage("");
        activity.assets().setSmallText("");

        activity.party().setID("");
        activity.party().size().setCurrentSize(0);
        activity.party().size().setMaxSize(0);
    }
}
