/*
 * Client-side setup that runs once on client start: it updates resource packs, registers a key
 * binding and the packet types, adds a join listener and an end-of-tick listener, then starts
 * Discord presence, launcher detection, resource pack cleanup and memory warnings. The join
 * listener hands off to onJoinApex, which switches ApexState to SERVER, fires JOIN_APEX and sends
 * an EnvironmentPacket. The tick listener reads the static openPCKey, which is assigned before
 * that listener is registered.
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
import net.quarovo.apexintegration.models.ApexEvents;
import net.quarovo.apexintegration.models.state.ApexState;
import net.quarovo.apexintegration.models.state.Game;
import net.quarovo.apexintegration.modules.discord.DiscordPresenceUpdator;
import net.quarovo.apexintegration.modules.launchers.LauncherDetector;
import net.quarovo.apexintegration.modules.memory.MemoryWarnings;
import net.quarovo.apexintegration.packets.BalancesPacket;
import net.quarovo.apexintegration.packets.EmojiListPacket;
import net.quarovo.apexintegration.packets.EnvironmentPacket;
import net.quarovo.apexintegration.packets.ExoticCatalogPacket;
import net.quarovo.apexintegration.packets.ExoticPreviewOpenPacket;
import net.quarovo.apexintegration.packets.PresencePacket;
import net.quarovo.apexintegration.packets.nameplate.NameplatesInitPacket;
import net.quarovo.apexintegration.packets.nameplate.NameplatesRemovePacket;
import net.quarovo.apexintegration.packets.nameplate.NameplatesUpdatePacket;
import net.quarovo.apexintegration.utils.ResourcePackCleaner;
import net.quarovo.apexintegration.utils.ResourcePackUpdater;
import net.quarovo.apexintegration.utils.Utils;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ApexIntegrationClient implements ClientModInitializer {
    public static class_304 openPCKey;

    @Override
    public void onInitializeClient() {
        ResourcePackUpdater.updateResourcePacks();

        // Assigned before the tick listener below is added, since that listener reads openPCKey on
        // every tick; the default key is P.
        openPCKey = KeyBindingHelper.registerKeyBinding(new class_304("key.apexintegration.openpc",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_P, "category.apexintegration.keys"));

        // A Throwable from any register call is only printed and skips the registrations after it
        // in this list, while the rest of initialization still runs.
        try {
            EnvironmentPacket.register();
            EmojiListPacket.register();
            PresencePacket.register();
            BalancesPacket.register();
            NameplatesInitPacket.register();
            NameplatesUpdatePacket.register();
            NameplatesRemovePacket.register();
            ExoticCatalogPacket.register();
            ExoticPreviewOpenPacket.register();
        } catch (Throwable t) { t.printStackTrace(); }

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Both lookups are null-checked first; onJoinApex gets true only when Utils.isProdApex
            // accepts the lowercased field_3761.
            if (handler.method_45734() != null && Utils.isNetworkAddress(handler.method_45734().field_3761)) {
                onJoinApex(Utils.isProdApex(handler.method_45734().field_3761.toLowerCase()));
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Ticks where field_1724 is null are skipped, so the key check below runs only when it
            // is set.
            if (client.field_1724 == null) return;

            // When method_1436 returns true, the string "pc" is passed to method_45730 and the
            // listener returns.
            if (openPCKey.method_1436()) {
                client.field_1724.field_3944.method_45730("pc");
                return;
            }
        });

        // init is called before create.
        DiscordPresenceUpdator.init();
        DiscordPresenceUpdator.create();

        LauncherDetector.INSTANCE.loadLaunchers();

        ResourcePackCleaner.cleanup();

        MemoryWarnings.init();
    }

    public static void onJoinApex(boolean production) {
        ApexIntegrationMod.getLogger().info("[APEX] Connected to Apex!");
        // State is set and JOIN_APEX fires before the packet is built, so listeners still run if
        // building or sending the packet throws.
        ApexState.setGame(Game.SERVER);
        ApexEvents.JOIN_APEX.invoker().onEvent();
        try {
            // Mod ids containing an underscore are dropped, so ids "fabric-api" and "my_mod" yield
            // only "fabric-api"; the second argument joins mod version, modpack version and
            // launcher name with slashes, such as "1.0.0/unknown/" followed by the launcher name.
            new EnvironmentPacket(
                    FabricLoader.getInstance().getAllMods()
                            .stream()
                            .map(m -> m.getMetadata().getId())
                            .filter(m -> !m.contains("_"))
                            .collect(Collectors.toList()),
                    ApexIntegrationMod.VERSION + "/" + ApexIntegrationMod.MODPACK_VERSION + "/" + LauncherDetector.INSTANCE.getLauncherType().getName()
            ).send();
        } catch (Throwable e) {
            // Failures are only printed, so joining continues without the packet.
            e.printStackTrace();
        }
    }
}
