/*
 * Boots once as if a launcher with brand theseus had started the game with quick play to the
 * network and a modpack version file. It then checks joining, leaving, the PC key, the realm flag,
 * metrics and launcher detection. The tests run in a fixed order because state carries over
 * between them: the first environment report consumes the quick-play flag, so a6 must come first
 * and every later report ends in false. Each test that joins leaves again, so the next one starts
 * disconnected.
 */
package net.quarovo.apexintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Files;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.mixins.features.apex.MixinConnection;
import net.quarovo.apexintegration.models.state.Game;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.discord.DiscordPresenceUpdator;
import net.quarovo.apexintegration.modules.launchers.LauncherDetector;
import net.quarovo.apexintegration.modules.launchers.LauncherType;
import net.quarovo.apexintegration.packets.network.RealmPacket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs A1-A6: joining and leaving the network, the PC key, the realm flag, metrics and launcher detection. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetworkSessionTest {

    @BeforeAll
    static void start() {
        // Started by the Modrinth App straight into the network, with a modpack version file.
        System.setProperty("minecraft.launcher.brand", "theseus");
        // si.txt holds the modpack version 7.1, which appears as the second segment of every
        // environment report below.
        GameRun.start(dir -> Files.writeString(dir.resolve("config/si.txt"), "7.1"),
                "--quickPlayMultiplayer", "play.lumora.example");
    }

    @Test
    @Order(1)
    void a6LauncherAndQuickPlayInTheFirstReport() {
        // The launcher type comes from the brand property set before the boot.
        assertEquals(LauncherType.MODRINTH, LauncherDetector.INSTANCE.getLauncherType());
        GameRun.console("join play.lumora.example");
        // The last segment is true only in this first report after a quick-play start.
        assertTrue(GameRun.line("sent apexintegration:environment").endsWith("version=1.0.0/7.1/Modrinth/true]"));
        GameRun.console("leave");
        // Quick play is read once: the next report says false.
        GameRun.console("join play.lumora.example");
        assertTrue(GameRun.line("sent apexintegration:environment").endsWith("/Modrinth/false]"));
        GameRun.console("leave");
    }

    @Test
    @Order(2)
    void a1JoinReportsEnvironmentOnlyOnTheNetwork() {
        // A server outside the network gets no environment report at all.
        GameRun.console("join mc.elsewhere.example");
        assertNull(GameRun.line("sent apexintegration:environment"));
        GameRun.console("leave");
        // The network host with an explicit port still counts as the network, so a report is sent.
        GameRun.console("join lumora.example:25565");
        assertEquals("sent apexintegration:environment EnvironmentPacket[mods=[ggplaysintegration], "
                + "version=1.0.0/7.1/Modrinth/false]", GameRun.line("sent apexintegration:environment"));
        assertEquals(Game.SERVER, NetworkState.getGame());
        GameRun.console("leave");
    }

    @Test
    @Order(3)
    void a2DisconnectFromTheNetworkGoesBackToTheMainMenu() throws Exception {
        GameRun.console("join play.lumora.example");
        // Gives the session a server presence, so the test can check that the disconnect path
        // drops it.
        GameRun.console("recv apexintegration:presence str:Safari str:Catching str:\"\" str:\"\" str:\"\" str:\"\"");
        assertNotNull(DiscordPresenceUpdator.lastPacket);
        class_310 client = class_310.method_1551();
        // The connection mixin's body, run as the game runs it at the head of Connection.disconnect.
        MixinConnection connection = new MixinConnection() {
            @Override
            public SocketAddress method_10755() {
                return InetSocketAddress.createUnresolved("play.lumora.example", 25565);
            }
        };
        // The private field is set by reflection to client.method_1562(), which is the value the
        // mixin body finds there when the game calls it.
        Field listener = MixinConnection.class.getDeclaredField("field_11652");
        listener.setAccessible(true);
        listener.set(connection, client.method_1562());
        Method disconnect = MixinConnection.class.getDeclaredMethod("disconnect", class_2561.class,
                org.spongepowered.asm.mixin.injection.callback.CallbackInfo.class);
        disconnect.setAccessible(true);
        // Drops earlier lines so that the activity check below sees only what the poll prints.
        GameRun.lines();
        // Invokes the body with the reason bye and no callback info.
        disconnect.invoke(connection, class_2561.method_43470("bye"), null);
        assertEquals(Game.MAIN_MENU, NetworkState.getGame());
        // The quit listener drops the server's presence: the next poll sets the local one again.
        assertNull(DiscordPresenceUpdator.lastPacket);
        DiscordPresenceUpdator.updatePresence();
        assertTrue(GameRun.line("discord activity").startsWith("discord activity Multiplayer"));
        GameRun.console("leave");
    }

    @Test
    @Order(4)
    void a3PcKeySendsThePcCommandOnlyInGame() {
        // Before joining, the key sends nothing.
        GameRun.console("key p");
        assertNull(GameRun.line("sent command"));
        GameRun.console("join play.lumora.example");
        GameRun.console("key p");
        assertEquals("sent command pc", GameRun.line("sent command"));
        GameRun.console("leave");
    }

    @Test
    @Order(5)
    void a4RealmFlagFollowsTheServerAndResetsOnLeave() {
        GameRun.console("join play.lumora.example");
        // The realm flag follows the payload's boolean, and leaving clears it.
        GameRun.console("recv apexintegration:realm bool:true");
        assertTrue(RealmPacket.onTestRealm());
        GameRun.console("leave");
        assertFalse(RealmPacket.onTestRealm());
    }

    @Test
    @Order(6)
    void a5MetricsSentAfterJoiningWithTheDisplaySnapshot() {
        // Joining alone triggers the metrics payload. The display and memory figures are those of
        // the test client: 1280x720 at GUI scale 2 with 1024 MB.
        GameRun.console("join play.lumora.example");
        String metrics = GameRun.line("sent apexintegration:metrics");
        assertNotNull(metrics);
        assertTrue(metrics.contains("display_window=1280x720"), metrics);
        assertTrue(metrics.contains("display_gui_scale=2"), metrics);
        assertTrue(metrics.contains("system_ram_max_mb=1024"), metrics);
        GameRun.console("leave");
    }
}
