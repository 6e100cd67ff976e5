/*
 * Client-side startup that wires the mod's features together. onInitializeClient updates resource
 * packs, registers the PC key and the packet types, initialises the feature modules, and hooks
 * connection and tick events. On joining a server whose address Utils.isNetworkAddress accepts,
 * onJoinNetwork sets the state to Game.SERVER, fires the JOIN_NETWORK event and sends an
 * EnvironmentPacket that describes the installed mods, the versions and the launcher. A tick
 * handler checks the key at the end of each client tick.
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
import net.quarovo.apexintegration.modules.battlearcade.BattleArcadeClient;
import net.quarovo.apexintegration.modules.clouds.CloudHeights;
import net.quarovo.apexintegration.modules.discord.DiscordPresenceUpdator;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.interact.InteractWheelOptions;
import net.quarovo.apexintegration.modules.launchers.LauncherDetector;
import net.quarovo.apexintegration.modules.memory.MemoryWarnings;
import net.quarovo.apexintegration.modules.menukit.MenukitClient;
import net.quarovo.apexintegration.modules.metrics.ClientMetrics;
import net.quarovo.apexintegration.modules.profile.ProfileClient;
import net.quarovo.apexintegration.modules.prompt.TextPromptClient;
import net.quarovo.apexintegration.modules.pwiki.PwikiClient;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;
import net.quarovo.apexintegration.packets.BalancesPacket;
import net.quarovo.apexintegration.packets.ChatChannelPacket;
import net.quarovo.apexintegration.packets.EmojiListPacket;
import net.quarovo.apexintegration.packets.EnvironmentPacket;
import net.quarovo.apexintegration.packets.ExoticCatalogPacket;
import net.quarovo.apexintegration.packets.ExoticEquipPacket;
import net.quarovo.apexintegration.packets.ExoticHiddenPacket;
import net.quarovo.apexintegration.packets.ExoticPreviewOpenPacket;
import net.quarovo.apexintegration.packets.ExoticPreviewSkinPacket;
import net.quarovo.apexintegration.packets.ExoticSkinsOpenPacket;
import net.quarovo.apexintegration.packets.ExoticUnlockTextPacket;
import net.quarovo.apexintegration.packets.ExoticVariantsPacket;
import net.quarovo.apexintegration.packets.MetricsPacket;
import net.quarovo.apexintegration.packets.PresencePacket;
import net.quarovo.apexintegration.packets.RealmPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeActionPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeClosePacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeOpenPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeResultPacket;
import net.quarovo.apexintegration.packets.nameplate.NameplatesInitPacket;
import net.quarovo.apexintegration.packets.nameplate.NameplatesRemovePacket;
import net.quarovo.apexintegration.packets.nameplate.NameplatesUpdatePacket;
import net.quarovo.apexintegration.utils.ResourcePackCleaner;
import net.quarovo.apexintegration.utils.ResourcePackUpdater;
import net.quarovo.apexintegration.utils.Utils;

@Environment(EnvType.CLIENT)
public class ServerIntegrationClient implements ClientModInitializer {

    /**
     * Held statically so the end-of-tick handler can poll it; it stays null until
     * onInitializeClient registers it.
     */
    public static class_304 openPCKey;

    public void onInitializeClient() {
        // Runs first and outside any try block, so an exception here stops the rest of
        // onInitializeClient.
        ResourcePackUpdater.updateResourcePacks();

        // PC key binding
        openPCKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ggplaysintegration.openpc", class_3675.class_307.field_1668, 80, "category.apexintegration.keys"));

        // All registrations share one try block: if one throws, the registrations after it are
        // skipped, the trace is printed, and startup carries on.
        try {
            EnvironmentPacket.register();
            MetricsPacket.register();
            EmojiListPacket.register();
            PresencePacket.register();
            BalancesPacket.register();
            ChatChannelPacket.register();
            RealmPacket.register();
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
            BattleArcadeOpenPacket.register();
            BattleArcadeResultPacket.register();
            BattleArcadeClosePacket.register();
            BattleArcadeActionPacket.register();
        } catch (Throwable t) { t.printStackTrace(); }

        // Each module init has its own try block, so a module that fails prints its trace without
        // stopping the modules after it.
        try {
            MenukitClient.init();
        } catch (Throwable t) { t.printStackTrace(); }
        try {
            BattleArcadeClient.init();
        } catch (Throwable t) { t.printStackTrace(); }

        try {
            WardrobeClient.init();
        } catch (Throwable t) { t.printStackTrace(); }
        try {
            PwikiClient.init();
        } catch (Throwable t) { t.printStackTrace(); }
        try {
            ProfileClient.init();
        } catch (Throwable t) { t.printStackTrace(); }
        try {
            ExoticPreviewClient.init();
        } catch (Throwable t) { t.printStackTrace(); }
        try {
            TextPromptClient.init();
        } catch (Throwable t) { t.printStackTrace(); }

        ClientPlayConnectionEvents.JOIN.register((ClientPlayConnectionEvents.Join) (handler, sender, client) -> {
            // A null from method_45734 skips the network logic, and so does an address that
            // Utils.isNetworkAddress rejects.
            if (handler.method_45734() != null && Utils.isNetworkAddress((handler.method_45734().field_3761))) {
                // The address is lowercased only for the production check; isNetworkAddress gets
                // it as stored.
                onJoinNetwork(Utils.isProductionNetwork(((String) handler.method_45734().field_3761).toLowerCase()));
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) client -> {
            // Returns early while field_1724 is null, because the key branch dereferences its
            // field_3944.
            if (client.field_1724 == null) return;
            if (openPCKey.method_1436()) {
                client.field_1724.field_3944.method_45730("pc");
            }
        });

        // The calls from here on have no try block, so an exception from any of them propagates
        // out of onInitializeClient.
        DiscordPresenceUpdator.init();
        DiscordPresenceUpdator.create();
        LauncherDetector.INSTANCE.loadLaunchers();
        ResourcePackCleaner.cleanup();

        MemoryWarnings.init();
        CloudHeights.init();
        InteractWheelOptions.init();

        ClientMetrics.init();
    }

    /**
     * Called from the join handler after the address check; isProduction comes from
     * Utils.isProductionNetwork applied to the lowercased address.
     */
    public static void onJoinNetwork(boolean isProduction) {
        ServerIntegrationMod.getLogger().info(FlavorConfig.LOG_PREFIX + "Connected to " + FlavorConfig.SHORT_NAME + "!");
        NetworkState.setGame(Game.SERVER);
        // Listeners on JOIN_NETWORK run after the game state is already Game.SERVER and before the
        // environment packet is built.
        NetworkEvents.JOIN_NETWORK.invoker().onEvent();
        try {
            // Mod IDs that contain an underscore are left out of the list. The second argument
            // joins four parts with slashes: with VERSION "1.4.0", no si.txt and launcher name L,
            // it reads "1.4.0/unknown/L/" followed by the consumeModrinthQuickPlay result.
            new EnvironmentPacket(
                    FabricLoader.getInstance().getAllMods().stream().map(m -> m.getMetadata().getId()).filter(m -> !m.contains("_")).collect(Collectors.toList()),
                    ServerIntegrationMod.VERSION + "/" + ServerIntegrationMod.MODPACK_VERSION + "/" + LauncherDetector.INSTANCE.getLauncherType().getName() + "/" + LauncherDetector.INSTANCE.consumeModrinthQuickPlay())
                    .send();
            // Shares the try block with the packet send, so the metrics join is skipped whenever
            // building or sending the packet throws.
            ClientMetrics.join();
        } catch (Throwable t) { t.printStackTrace(); }
    }
}
