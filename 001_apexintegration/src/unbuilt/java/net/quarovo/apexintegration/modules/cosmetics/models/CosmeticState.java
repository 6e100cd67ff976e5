/*
 * Holds static state for a cosmetics menu: the preview yaw and pitch that CosmeticUI reads, one
 * Cosmetic per wearable slot, an optional armor-stand preview and a hovered dye color. Its checks
 * sort item stacks by item kind, custom model data, tooltip text, display-name glyphs and NBT
 * keys. They also decide when a chest-slot cosmetic is swapped for the real chest item.
 */
package net.quarovo.apexintegration.modules.cosmetics.models;

import java.util.List;
import java.util.Objects;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8113;
import net.minecraft.class_9282;
import net.minecraft.class_9334;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.utils.ParseUtil;
import net.quarovo.apexintegration.utils.Utils;

import org.jetbrains.annotations.Nullable;

public class CosmeticState {
    public static boolean inCosmeitcsMenu = false;
    public static float yRot = 155f;
    public static float xRot = -5f;

    public static Cosmetic hatSlot = new Cosmetic(CosmeticType.HEADWEAR);
    public static Cosmetic bodySlot = new Cosmetic(CosmeticType.BODYWEAR);
    public static Cosmetic heldItemSlot = new Cosmetic(CosmeticType.HELD_ITEMS);

    @Nullable
    public static class_8113.class_8122 bodyPreview = null;

    @Nullable
    public static Integer hoveredColor;

    /**
     * Any type other than the three slot types falls through to default and returns null.
     */
    public static Cosmetic getCosmeticByType(CosmeticType type) {
        return switch (type) {
            case HEADWEAR -> hatSlot;
            case BODYWEAR -> bodySlot;
            case HELD_ITEMS -> heldItemSlot;
            default -> null;
        };
    }

    public static boolean isPreviewing() {
        return bodyPreview != null;
    }

    public static boolean inCosmeticsMenu() {
        return inCosmeitcsMenu;
    }

    /**
     * True only for a class_1802.field_8577 stack whose custom model data is exactly 10001 or
     * 10002.
     */
    public static boolean isColoredItem(class_1799 item) {
        if (!item.method_31574(class_1802.field_8577)) {
            return false;
        }

        var id = Utils.getCustomModelData(item);

        return id == 10001 || id == 10002;
    }

    public static Integer getColor(class_1799 itemStack) {
        class_9282 dyedItemColor = itemStack.method_57824(class_9334.field_49644);

        return dyedItemColor != null ? dyedItemColor.comp_2384() : null;
    }

    /**
     * Writes a class_9282 built from hoveredColor under class_9334.field_49644, the key getColor
     * reads, and returns the same stack; with no hovered color the stack comes back untouched.
     */
    public static class_1799 applyColor(class_1799 itemStack) {
        if (hoveredColor == null) {
            return itemStack;
        }

        class_9282 itemColor = new class_9282(hoveredColor, false);
        itemStack.method_57379(class_9334.field_49644, itemColor);

        return itemStack;
    }

    /**
     * A stack with no tooltip lines is never previewable; otherwise any line that contains the
     * small-caps marker phrase qualifies.
     */
    public static boolean canBePreviewed(class_1799 stack) {
        List<class_2561> lores = Utils.getTooltipLines(stack);

        if (lores == null) {
            return false;
        }

        return lores.stream().anyMatch((p) -> p.getString().contains("ᴇǫᴜɪᴘ ᴄᴏsᴍᴇᴛɪᴄ"));
    }

    /**
     * Unlock status depends only on one private-use glyph appearing in the display name.
     */
    public static boolean isUnlocked(class_1799 stack) {
        return stack.method_7964().getString().contains("\uE480");
    }

    @Nullable
    public static CosmeticType getType(class_1799 stack) {
        // A missing key and a value that does not parse as a CosmeticType both yield null.
        return Utils.getNBT(stack, "cosmeticsec:type").flatMap(e -> ParseUtil.parseEnum(CosmeticType.class, e)).orElse(null);
    }

    public static int getOffset(class_1799 stack) {
        return Utils.getNBTInt(stack, "cosmeticsec:offset").orElse(0);
    }

    /**
     * Starts as class_1799.field_8037, the same value itemsMatch uses in place of null.
     */
    public static class_1799 realChestItem = class_1799.field_8037;

    public static class_1799 bypassBodywearForElytraCheck(class_1799 chestItem) {
        // The real chest item is returned only when all three hold: the player is online, the
        // stack is tagged BODYWEAR, and realChestItem is class_1802.field_8833.
        if (NetworkState.isOnline() && getType(chestItem) == CosmeticType.BODYWEAR && realChestItem.method_31574(class_1802.field_8833)) {
            return realChestItem;
        }

        return chestItem;
    }

    public static boolean isCosmeticMenu(String screenTitle) {
        return screenTitle.contains("\uE230") || screenTitle.contains(" ᴄᴏʟʟᴇᴄᴛɪᴏɴ ") || screenTitle.contains("COSMETIC");
    }

    public static boolean shouldShowCosmeticPreview() {
        if (!NetworkState.isOnline()) {
            return false;
        }

        if (!UserOptions.getContainerMenus().isShowPlayerPreview()) {
            return false;
        }

        // Once the two required checks pass, either showing in games is enabled or the current
        // game is the main server.
        return UserOptions.getContainerMenus().isShowInGames() || NetworkState.getGame().isMainServer();
    }

    public static boolean itemsMatch(class_1799 item, class_1799 compare) {
        // A null on either side becomes class_1799.field_8037, and the ids are then compared with
        // Objects.equals, so two null ids count as a match.
        var item1 = item != null ? item : class_1799.field_8037;
        var item2 = compare != null ? compare : class_1799.field_8037;

        var item1ID = Utils.getItemId(item1);
        var item2ID = Utils.getItemId(item2);

        return Objects.equals(item1ID, item2ID);
    }
}
