/*
 * Rewrites the enabled resource pack list in the game's options.txt when the modpack version
 * changes. The changes come from a JSON config of regex removals, regex-to-name update rules and
 * additions. updateResourcePacks loads that config into a static field that getLatestVersion then
 * reads, so getLatestVersion can only run after a successful load. User options keep track of
 * which removals and additions were already applied, so each is applied once across runs, and the
 * last modpack version is saved after a completed pass. Newly introduced local pack files are also
 * written to the incompatible list when their metadata can be read and its flag is not set.
 */
package net.quarovo.apexintegration.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_155;
import net.minecraft.class_2561;
import net.minecraft.class_3258;
import net.minecraft.class_3264;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_9224;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.models.ResourcePackUpdateConfig;
import net.quarovo.apexintegration.modules.options.UserOptions;

public class ResourcePackUpdater {

    private static final Gson GSON = new Gson();
    /**
     * This flag is shared across the current pass. It is reset before the lines are scanned and
     * set by any removal, update, dropped duplicate or addition.
     */
    private static boolean modified = false;
    private static ResourcePackUpdateConfig config = null;

    public static void updateResourcePacks() {
        if (!UserOptions.getMisc().autoUpdateResourcePacks()) {
            return;
        }

        String currentVersion = ServerIntegrationMod.MODPACK_VERSION;
        String lastVersion = UserOptions.getMisc().getLastModpackVersion();
        // The update runs only when the version differs from the last recorded one, or on every
        // call in debug mode.
        if (currentVersion.equals(lastVersion) && !UserOptions.getMisc().isDebugMode()) {
            return;
        }
        ServerIntegrationMod.getLogger().info("[ZEPHYRNET] Modpack update detected ({} -> {}), checking resource packs...", lastVersion, currentVersion);

        File configFile = FabricLoader.getInstance().getConfigDir().resolve("ggplays_resourcepack_updates.json").toFile();
        if (!configFile.exists()) {
            ServerIntegrationMod.getLogger().info("[ZEPHYRNET] Not updating resource pack as ggplays_resourcepack_updates.json doesn't exist");
            // The version is still recorded, so a missing config skips this check until the next
            // version change.
            UserOptions.getMisc().setLastModpackVersion(currentVersion);
            UserOptions.save(false);
            return;
        }

        try {
            String configContent = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
            config = GSON.fromJson(configContent, ResourcePackUpdateConfig.class);
        } catch (Throwable e) {
            ServerIntegrationMod.getLogger().error("[ZEPHYRNET] Failed to load resource pack update config", e);
            // A load failure returns without saving the version, so the next launch tries again.
            return;
        }

        // Gson yields null for empty JSON content, in which case nothing is changed and the
        // version is not recorded.
        if (config == null) {
            return;
        }

        Path optionsPath = FabricLoader.getInstance().getGameDir().resolve("options.txt");
        if (!Files.exists(optionsPath)) {
            return;
        }

        try {
            List<String> lines = Files.readAllLines(optionsPath, StandardCharsets.UTF_8);
            modified = false;

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                // Only the first resourcePacks: line is processed, because the break at the end of
                // the loop body stops after it.
                if (!line.startsWith("resourcePacks:")) {
                    continue;
                }

                String packsJson = line.substring("resourcePacks:".length());
                List<String> existingPacks = GSON.fromJson(packsJson, new TypeToken<List<String>>(){}.getType());
                // An unparsable list leaves options.txt untouched, since modified stays false, but
                // the version is still recorded below.
                if (existingPacks == null) {
                    break;
                }

                List<String> alreadyAdded = UserOptions.getMisc().getAddedResourcePacks();
                List<String> updatedPacks = new ArrayList<>();
                List<String> introduced = new ArrayList<>();

                List<String> alreadyRemoved = UserOptions.getMisc().getRemovedResourcePacks();
                // Removal patterns already applied in an earlier run are filtered out, so a pack
                // the user re-enables is not removed again.
                List<String> removals = config.removals == null ? List.of() :
                        config.removals.stream().filter(pattern -> !alreadyRemoved.contains(pattern)).toList();

                // A last version of "unknown" counts as a fresh install. In that case no pack is
                // removed, yet the patterns are still recorded as done.
                boolean newInstall = "unknown".equals(lastVersion);
                for (Object packObj : existingPacks) {
                    String originalPackName = String.valueOf(packObj);

                    boolean remove = false;
                    for(String removal : removals) {
                        try {
                            // Each pattern must match the whole pack name. A malformed regex is
                            // logged and counts as no match.
                            remove |= !newInstall && Pattern.compile(removal).matcher(originalPackName).matches();
                        } catch (Throwable e) {
                            ServerIntegrationMod.getLogger().error("[ZEPHYRNET] Invalid regex pattern: {}", removal, e);
                        }
                    }
                    if (remove) {
                        ServerIntegrationMod.getLogger().info("[ZEPHYRNET] Removing resource pack: {}", originalPackName);
                        modified = true;
                    } else {
                        // Kept packs stay in their original order. A pack with no update rule, or
                        // whose target equals its name ignoring case, is kept under its original
                        // name, and repeats are dropped.
                        String updatedPackName = getLatestVersion(originalPackName);
                        if (updatedPackName == null) {
                            if (!updatedPacks.contains(originalPackName)) {
                                updatedPacks.add(originalPackName);
                            }
                            continue;
                        }

                        if (originalPackName.equalsIgnoreCase(updatedPackName)) {
                            if (!updatedPacks.contains(originalPackName)) {
                                updatedPacks.add(originalPackName);
                            }
                            continue;
                        }

                        // If two old packs map to the same target, for example "file/A-1.zip" and
                        // "file/A-2.zip" both mapping to "file/A-3.zip", the second is dropped and
                        // only one entry remains.
                        if (updatedPacks.contains(updatedPackName)) {
                            modified = true;
                            continue;
                        }

                        ServerIntegrationMod.getLogger().info("[ZEPHYRNET] Updating resource pack: {} -> {}",
                                originalPackName, updatedPackName);
                        updatedPacks.add(updatedPackName);
                        introduced.add(updatedPackName);
                        modified = true;
                    }
                }
                // Removal patterns are recorded even when no pack matched, so once saved, each
                // pattern acts at most once across runs.
                alreadyRemoved.addAll(removals);

                // Add new additions
                for (String addition : config.additions) {
                    if (alreadyAdded.contains(addition)) {
                        ServerIntegrationMod.getLogger().info("[ZEPHYRNET] Skipping resource pack addition as it's already been added at some point: {}", addition);
                        continue;
                    }

                    // Additions are resolved through the update rules, so each addition needs a
                    // rule whose regex matches it.
                    String updatedPackName = getLatestVersion(addition);
                    // Each addition is marked as added before it is resolved, so an addition with
                    // no matching rule is not retried later.
                    alreadyAdded.add(addition);

                    if (updatedPackName == null) {
                        ServerIntegrationMod.getLogger().error("[ZEPHYRNET] Failed to get the latest version of addition: {}", addition);
                        continue;
                    }

                    // Check for duplicates
                    if (updatedPacks.contains(updatedPackName)) {
                        ServerIntegrationMod.getLogger().info("[ZEPHYRNET] Latest version of resource pack addition is already enabled, skipping: {}", updatedPackName);
                        continue;
                    }

                    ServerIntegrationMod.getLogger().info("[ZEPHYRNET] Adding new resource pack: {}", updatedPackName);
                    updatedPacks.add(updatedPackName);
                    introduced.add(updatedPackName);
                    modified = true;
                }

                // The incompatible list is only touched when the pack list changed, and only the
                // first incompatibleResourcePacks: line is edited.
                if (modified) {
                    lines.set(i, "resourcePacks:" + GSON.toJson(updatedPacks));
                    for (int j = 0; j < lines.size(); j++) {
                        if (!lines.get(j).startsWith("incompatibleResourcePacks:")) {
                            continue;
                        }

                        List<String> incompatible = GSON.fromJson(lines.get(j).substring("incompatibleResourcePacks:".length()),
                                new TypeToken<List<String>>(){}.getType());
                        if (incompatible == null) {
                            incompatible = new ArrayList<>();
                        }

                        for (String pack : introduced) {
                            // Only newly introduced packs with the file/ prefix that exist as
                            // regular files are checked. For example, "file/Foo.zip" resolves to
                            // resourcepacks/Foo.zip under the game directory.
                            if (!pack.startsWith("file/") || incompatible.contains(pack)) {
                                continue;
                            }

                            Path file = FabricLoader.getInstance().getGameDir().resolve("resourcepacks").resolve(pack.substring("file/".length()));
                            if (!Files.isRegularFile(file)) {
                                continue;
                            }

                            try {
                                // A null metadata result or a set flag skips the pack, and any
                                // read error is logged and the pack is skipped.
                                class_3288.class_7679 metadata = class_3288.method_45274(
                                        new class_9224(pack, class_2561.method_43470(pack), class_5352.field_25347, Optional.empty()),
                                        new class_3258.class_8615(file),
                                        class_155.method_16673().method_48017(class_3264.field_14188)
                                );
                                if (metadata == null || metadata.comp_1583().method_14437()) {
                                    continue;
                                }
                            } catch (Throwable e) {
                                ServerIntegrationMod.getLogger().error("[ZEPHYRNET] Failed to read resource pack: {}", pack, e);
                                continue;
                            }

                            ServerIntegrationMod.getLogger().info("[ZEPHYRNET] Listing resource pack as incompatible so it stays enabled: {}", pack);
                            incompatible.add(pack);
                            // The line is rewritten after each added pack, so it always reflects
                            // the list so far.
                            lines.set(j, "incompatibleResourcePacks:" + GSON.toJson(incompatible));
                        }
                        break;
                    }
                }
                break;
            }

            // options.txt is written back only if something changed, but the version is recorded
            // either way once the pass completes without error.
            if (modified) {
                Files.write(optionsPath, lines, StandardCharsets.UTF_8);
                ServerIntegrationMod.getLogger().info("[ZEPHYRNET] Successfully updated resource packs in options.txt");
            } else {
                ServerIntegrationMod.getLogger().info("[ZEPHYRNET] No resource pack changes needed in options.txt");
            }

            UserOptions.getMisc().setLastModpackVersion(currentVersion);
            UserOptions.save(false);
        } catch (Throwable e) {
            // On any failure here the version is not recorded, so the update is attempted again on
            // the next launch.
            ServerIntegrationMod.getLogger().error("[ZEPHYRNET] Failed to update options.txt", e);
        }
    }

    /**
     * Returns the target of the first update rule, in the map's iteration order, whose regex
     * matches the whole name, or null when none matches. Malformed patterns are logged and
     * skipped.
     */
    private static String getLatestVersion(String originalPack) {
        for(Map.Entry<String, String> entry : config.updates.entrySet()) {
            try {
                if (!Pattern.compile(entry.getKey()).matcher(originalPack).matches()) {
                    continue;
                }

                return entry.getValue();
            } catch (Throwable e) {
                ServerIntegrationMod.getLogger().error("[ZEPHYRNET] Invalid regex pattern: {}", entry.getKey(), e);
            }
        }

        return null;
    }
}
