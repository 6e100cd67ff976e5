package net.quarovo.apexintegration.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.quarovo.apexintegration.FlavorConfig;

import org.jetbrains.annotations.Nullable;

public class Utils {
    /**
     * The mod's cache folder in the game directory. Users create the sub-folders they write to.
     */
    public static final Path resourcesDir = FabricLoader.getInstance().getGameDir().resolve(FlavorConfig.RESOURCES_DIR);

    /**
     * Compound inside custom data where the server's plugins keep their namespaced values.
     */
    private static final String PLUGIN_VALUES = "PublicBukkitValues";

    public static String readFile(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Creates missing parent folders, then replaces the file's content.
     */
    public static void writeFile(File file, String content) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
    }

    /**
     * True for the network's domain and its subdomains, in any case and with or without a port,
     * e.g. "Play.Lumora.Example:25565".
     */
    public static boolean isNetworkAddress(@Nullable String address) {
        String host = host(address);
        return host.equals(FlavorConfig.SERVER_DOMAIN) || host.endsWith("." + FlavorConfig.SERVER_DOMAIN);
    }

    /**
     * True for the public production address; other network hosts count as test servers.
     */
    public static boolean isProductionNetwork(@Nullable String address) {
        String host = host(address);
        return host.equals(FlavorConfig.SERVER_IP) || host.equals(FlavorConfig.SERVER_DOMAIN);
    }

    /**
     * Lower-cased host name without port and trailing dot; empty for null.
     */
    private static String host(@Nullable String address) {
        if (address == null) return "";
        String host = address.trim().toLowerCase(Locale.ROOT);
        int colon = host.lastIndexOf(':');
        // Only one colon is a port; several mean a bare IPv6 address.
        if (colon >= 0 && colon == host.indexOf(':')) {
            host = host.substring(0, colon);
        }
        while (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    /**
     * The stack's custom model data value, 0 when it has none.
     */
    public static int getCustomModelData(class_1799 stack) {
        class_9280 data = stack.method_57824(class_9334.field_49637);
        return data == null ? 0 : data.comp_2382();
    }

    /**
     * The stack's tooltip as the local player would see it. Null when there is no player or the
     * tooltip could not be built.
     */
    public static @Nullable List<class_2561> getTooltipLines(class_1799 stack) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null || stack == null) return null;
        try {
            return stack.method_7950(class_1792.class_9635.method_59528(client.field_1687), player, class_1836.field_41070);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A value the server stored on the item under a namespaced key such as "cosmeticsec:type",
     * looked up in the plugin values compound of the custom data, then at its top level. The value
     * comes back as text: a string tag's own content, or a number's digits.
     */
    public static Optional<String> getNBT(class_1799 stack, String key) {
        if (stack == null) return Optional.empty();
        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data == null) return Optional.empty();
        class_2487 root = data.method_57461();
        class_2520 value = null;
        if (root.method_10580(PLUGIN_VALUES) instanceof class_2487 pluginValues) {
            value = pluginValues.method_10580(key);
        }
        if (value == null) {
            value = root.method_10580(key);
        }
        return value == null ? Optional.empty() : Optional.of(value.method_10714());
    }

    /**
     * getNBT read as a whole number; empty when absent or not a number.
     */
    public static Optional<Integer> getNBTInt(class_1799 stack, String key) {
        return getNBT(stack, key).flatMap(value -> {
            try {
                return Optional.of(Integer.parseInt(value.trim()));
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
        });
    }

    public static @Nullable class_2960 getItemId(class_1799 stack) {
        if (stack == null) return null;
        return class_7923.field_41178.method_10221(stack.method_7909());
    }

    /**
     * True when the entity is the local player.
     */
    public static boolean isSelf(class_1297 entity) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || entity == null) return false;
        return entity == player || entity.method_5667().equals(player.method_5667());
    }
}
