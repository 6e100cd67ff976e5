/*
 * Client start-up: it refreshes resource packs, registers a key binding and the packet types, and
 * initializes each client module, then hooks a connection listener and a per-tick key check. Most
 * module inits sit in their own try block, so a throw is printed and start-up goes on with the
 * next one. When a join targets an address that Utils accepts as a network address, onJoinNetwork
 * sets NetworkState to SERVER, fires the JOIN_NETWORK event and sends an EnvironmentPacket
 * describing the installed mods and client build.
 */
package net.quarovo.apexintegration;

import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.quarovo.apexintegration.models.NetworkEvents;
import net.quarovo.apexintegration.models.state.Game;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.areahead.AreaHeadClient;
import net.quarovo.apexintegration.modules.battlearcade.BattleArcadeClient;
import net.quarovo.apexintegration.modules.claims.ClaimsClient;
import net.quarovo.apexintegration.modules.claims.map.XaeroBridge;
import net.quarovo.apexintegration.modules.clouds.CloudHeights;
import net.quarovo.apexintegration.modules.discord.DiscordPresenceUpdator;
import net.quarovo.apexintegration.modules.elevator.ElevatorClient;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.gts.GtsClient;
import net.quarovo.apexintegration.modules.hud.HudClient;
import net.quarovo.apexintegration.modules.hunts.HuntsHudClient;
import net.quarovo.apexintegration.modules.interact.InteractWheelOptions;
import net.quarovo.apexintegration.modules.launchers.LauncherDetector;
import net.quarovo.apexintegration.modules.mapicons.PokemonMapIcons;
import net.quarovo.apexintegration.modules.memory.MemoryWarnings;
import net.quarovo.apexintegration.modules.menukit.MenukitClient;
import net.quarovo.apexintegration.modules.metrics.ClientMetrics;
import net.quarovo.apexintegration.modules.modpack.ModpackWarningClient;
import net.quarovo.apexintegration.modules.outbreaks.OutbreakMarkers;
import net.quarovo.apexintegration.modules.profile.ProfileClient;
import net.quarovo.apexintegration.modules.prompt.TextPromptClient;
import net.quarovo.apexintegration.modules.pwiki.PwikiClient;
import net.quarovo.apexintegration.modules.store.StoreClient;
import net.quarovo.apexintegration.modules.tera.TeraClient;
import net.quarovo.apexintegration.modules.voicechat.VoiceChatMenuClient;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;
import net.quarovo.apexintegration.packets.areahead.AreaHeadPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeActionPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeClosePacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeOpenPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeResultPacket;
import net.quarovo.apexintegration.packets.channels.ChatChannelPacket;
import net.quarovo.apexintegration.packets.discord.PresencePacket;
import net.quarovo.apexintegration.packets.emojis.EmojiListPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticCatalogPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticEquipPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticHiddenPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticPreviewOpenPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticPreviewSkinPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticSkinsOpenPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticUnlockTextPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticVariantsPacket;
import net.quarovo.apexintegration.packets.inventory.BalancesPacket;
import net.quarovo.apexintegration.packets.metrics.MetricsPacket;
import net.quarovo.apexintegration.packets.nameplate.NameplatesInitPacket;
import net.quarovo.apexintegration.packets.nameplate.NameplatesRemovePacket;
import net.quarovo.apexintegration.packets.nameplate.NameplatesUpdatePacket;
import net.quarovo.apexintegration.packets.network.EnvironmentPacket;
import net.quarovo.apexintegration.packets.network.HeldCosmeticPacket;
import net.quarovo.apexintegration.packets.network.RealmPacket;
import net.quarovo.apexintegration.utils.EarlyEntityRemovals;
import net.quarovo.apexintegration.utils.ResourcePackCleaner;
import net.quarovo.apexintegration.utils.ResourcePackUpdater;
import net.quarovo.apexintegration.utils.Utils;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ServerIntegrationClient implements ClientModInitializer {

    /**
     * Public and static so other code can reach the binding. It is assigned in onInitializeClient
     * before the tick listener that polls it is registered.
     */
    public static class_304 openPCKey;

    @Override
    public void onInitializeClient() {
        ResourcePackUpdater.updateResourcePacks();

        // The default key is P; the two strings are translation keys for the binding's name and
        // its category.
        openPCKey = KeyBindingHelper.registerKeyBinding(new class_304( "key.ggplaysintegration.openpc", class_3675.class_307.field_1668, GLFW.GLFW_KEY_P,"category.apexintegration.keys"));

        // packets
        try {
            // All packet registrations share one try, so a throw from any of them skips every
            // registration after it in this list, while the module inits below still run.
            EnvironmentPacket.register();
            MetricsPacket.register();
            EmojiListPacket.register();
            PresencePacket.register();
            BalancesPacket.register();
            ChatChannelPacket.register();
            RealmPacket.register();
            HeldCosmeticPacket.register();
            NameplatesInitPacket.register();
            NameplatesUpdatePacket.register();
            NameplatesRemovePacket.register();
            ExoticCatalogPacket.register();
            ExoticVariantsPacket.register();
            ExoticPreviewOpenPacket.register();
            ExoticPreviewSkinPacket.register();
            ExoticUnlockTextPacket.register();
            ExoticHiddenPacket.register();
            ExoticSkinsOpenPacket.register();
            ExoticEquipPacket.register();
            AreaHeadPacket.register();
            BattleArcadeOpenPacket.register();
            BattleArcadeResultPacket.register();
            BattleArcadeClosePacket.register();
            BattleArcadeActionPacket.register();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Each module init gets its own try, so a failing module prints its stack trace and the
        // remaining modules still initialize.
        try {
            MenukitClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            BattleArcadeClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            WardrobeClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            PwikiClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            ProfileClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            VoiceChatMenuClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            ExoticPreviewClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            TextPromptClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            ModpackWarningClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            GtsClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            StoreClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            AreaHeadClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            ClaimsClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            OutbreakMarkers.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            ElevatorClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            // HudClient and HuntsHudClient share one try: if HudClient.init throws,
            // HuntsHudClient.init is skipped.
            HudClient.init();
            HuntsHudClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            // Map icons are set up only when XaeroBridge.MINIMAP is true; otherwise
            // PokemonMapIcons.init is never called.
            if (XaeroBridge.MINIMAP) {
                PokemonMapIcons.init();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            TeraClient.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            EarlyEntityRemovals.init();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Runs on every play connection. The null check on method_45734() guards the field_3761
        // reads, and only addresses that Utils recognizes reach onJoinNetwork. The production flag
        // is computed from the lowercased address.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (handler.method_45734() != null) {
                if (Utils.isNetworkAddress(handler.method_45734().field_3761)) {
                    onJoinNetwork(Utils.isProductionNetwork(handler.method_45734().field_3761.toLowerCase()));
                }
            }
        });
        // Polls the open-PC binding at the end of each client tick. While field_1724 is null there
        // is nothing to send through, so the key is not checked. On a press, "pc" is passed to
        // method_45730 on field_1724's field_3944.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null) return;
            if (openPCKey.method_1436()) {
                client.field_1724.field_3944.method_45730("pc");
                return;
            }
        });

        // These calls sit outside any try, so an exception here leaves onInitializeClient and the
        // calls after it in this block do not run.
        DiscordPresenceUpdator.init();
        DiscordPresenceUpdator.create();

        // onJoinNetwork later reads the launcher type and the quick-play value from this same
        // LauncherDetector instance.
        LauncherDetector.INSTANCE.loadLaunchers();
        ResourcePackCleaner.cleanup();
        MemoryWarnings.init();
        CloudHeights.init();
        InteractWheelOptions.init();
        ClientMetrics.init();
    }

    /**
     * NetworkState is set before the event fires, so JOIN_NETWORK listeners already see
     * Game.SERVER when they run.
     */
    public static void onJoinNetwork(boolean isProduction) {
        ServerIntegrationMod.getLogger().info("[EXAMPLENET] Connected to ExampleNet!");
        NetworkState.setGame(Game.SERVER);
        NetworkEvents.JOIN_NETWORK.invoker().onEvent();
        try {
            // Mod ids containing an underscore are dropped; for example "fabric-api" is kept but
            // "some_mod" is not. The second argument joins four parts with slashes. For example,
            // VERSION "1.4", MODPACK_VERSION "7", launcher name "L" and quick-play value "q" give
            // "1.4/7/L/q".
            new EnvironmentPacket(
                    FabricLoader.getInstance().getAllMods().stream()
                            .map(m -> m.getMetadata().getId())
                            .filter(m -> !m.contains("_"))
                            .collect(Collectors.toList()),
                    ServerIntegrationMod.VERSION + "/" + ServerIntegrationMod.MODPACK_VERSION + "/" + LauncherDetector.INSTANCE.getLauncherType().getName() + "/" + LauncherDetector.INSTANCE.consumeModrinthQuickPlay()
            ).send();
            // Reached only if building and sending the packet did not throw; any failure in this
            // block is printed and the join handling ends there.
            ClientMetrics.join();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
