/*
 * Defines the buttons of the inventory tab strip as enum constants. Each constant carries a
 * translated name, a texture path, an optional command and an optional item id. Tooltip, icon,
 * availability and click handling are special-cased for EXOTICS, BALANCES, PROFILE and SETTINGS.
 * The item icon is resolved lazily and cached on the constant.
 */
package net.quarovo.apexintegration.modules.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticScreen;
import net.quarovo.apexintegration.modules.profile.ProfileClient;

public enum InventoryTab {

    /**
     * Only PC passes an item id. EXOTICS and BALANCES have no command.
     */
    PC("pc", "pc", "cobblemon:pc"), WARPS("warps", "warps"), POKENAV("pokenav", "pokenav open"),
    PROFILE("profile", "profile"), EXOTICS("exotics", null),
    BALANCES("balances", null),
    SETTINGS("settings", "settings");

    private static final class_2960 PLAYER_ICON = class_2960.method_60655("items",
            "textures/icons_2/player.png");

    private final class_2561 name;
    private final class_2960 icon;
    private final String command;
    private final String iconItemId;
    /**
     * Cached per constant on first use, so every screen that shows the tab shares one stack.
     */
    private class_1799 iconStack;

    InventoryTab(String id, String command) {
        this(id, command, null);
    }

    InventoryTab(String id, String command, String iconItemId) {
        // For id "warps" this gives key "tab.apexintegration.warps" and texture
        // "textures/gui/inventory/warps.png".
        this.name = class_2561.method_43471("tab.apexintegration." + id);
        this.icon = class_2960.method_60655("apexintegration",
                "textures/gui/inventory/" + id + ".png");
        this.command = command;
        this.iconItemId = iconItemId;
    }

    public class_2561 getName() {
        return name;
    }

    public List<class_2561> getTooltip() {
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(name);
        // Only BALANCES adds cached lines, and it adds the blank separator only when at least one
        // line exists.
        if (this == BALANCES) {
            List<class_2561> lines = BalanceCache.getLines();
            if (!lines.isEmpty()) {
                tooltip.add(class_2561.method_43473());
                tooltip.addAll(lines);
            }
        }
        return tooltip;
    }

    public class_2960 getIcon() {
        return this == PROFILE ? PLAYER_ICON : icon;
    }

    public class_1799 getIconStack() {
        if (this == EXOTICS) {
            // Read from the catalog on every call. It returns null when method_7960 is true, so
            // the caller falls back to the texture.
            return ExoticCatalog.tabIcon().method_7960() ? null : ExoticCatalog.tabIcon();
        }
        if (iconItemId == null) {
            return null;
        }
        // The item id is resolved once on the first call and reused afterwards.
        if (iconStack == null) {
            iconStack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(iconItemId)));
        }
        return iconStack;
    }

    public boolean isAvailable() {
        if (this == EXOTICS) {
            return ExoticPreviewClient.isAvailable();
        }
        return true;
    }

    public void onClick(class_465<?> hostScreen) {
        class_310 client = class_310.method_1551();
        // Clicks do nothing while field_1724 is null.
        if (client.field_1724 == null) {
            return;
        }
        if (this == EXOTICS) {
            hostScreen.method_25419();
            client.method_1507(ExoticScreen.myPokemon(-1));
            return;
        }
        // PROFILE and SETTINGS open profile pages when the profile client is available; otherwise
        // they fall through to their "profile"/"settings" commands.
        if (this == PROFILE && ProfileClient.isAvailable()) {
            hostScreen.method_25419();
            ProfileClient.open("overview");
            return;
        }
        if (this == SETTINGS && ProfileClient.isAvailable()) {
            hostScreen.method_25419();
            ProfileClient.open("settings");
            return;
        }
        // BALANCES ends here and does nothing.
        if (command == null) {
            return;
        }
        // The host screen is closed before the command is sent.
        hostScreen.method_25419();
        client.field_1724.field_3944.method_45730(command);
    }
}
