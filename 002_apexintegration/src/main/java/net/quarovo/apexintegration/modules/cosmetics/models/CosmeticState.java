/*
 * Holds the static state shared by the cosmetics screens: the preview angles read by CosmeticUI,
 * one Cosmetic slot per type, the optional body preview entity and the hovered dye color. The
 * helpers classify item stacks by item kind, custom model data, tooltip lines, name text and NBT
 * keys. They also swap a displayed chest or offhand stack for the stored real stack while
 * NetworkState reports online.
 */
package net.quarovo.apexintegration.modules.cosmetics.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8113;
import net.minecraft.class_9276;
import net.minecraft.class_9282;
import net.minecraft.class_9334;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.packets.network.HeldCosmeticPacket;
import net.quarovo.apexintegration.utils.ParseUtil;
import net.quarovo.apexintegration.utils.Utils;

import org.jetbrains.annotations.Nullable;

public class CosmeticState {
    public static boolean inCosmeitcsMenu = false;
    /**
     * These are the defaults read by CosmeticUI's short overload: yRot is used directly as the
     * facing, and xRot goes through atan.
     */
    public static float yRot = 155;
    public static float xRot = -5;

    public static Cosmetic hatSlot = new Cosmetic(CosmeticType.HEADWEAR);
    public static Cosmetic bodySlot = new Cosmetic(CosmeticType.BODYWEAR);
    public static Cosmetic heldItemSlot = new Cosmetic(CosmeticType.HELD_ITEMS);

    public static @Nullable class_8113.class_8122 bodyPreview = null;
    public static @Nullable Integer hoveredColor;

    /**
     * Any type outside the three cases falls through to null.
     */
    public static Cosmetic getCosmeticByType(CosmeticType type) {
        switch (type) {
            case HEADWEAR -> { return hatSlot; }
            case BODYWEAR -> { return bodySlot; }
            case HELD_ITEMS -> { return heldItemSlot; }
        }
        return null;
    }

    /**
     * Previewing is on whenever bodyPreview is set, whatever the menu flag says.
     */
    public static boolean isPreviewing() {
        return bodyPreview != null;
    }

    public static boolean inCosmeticsMenu() {
        return inCosmeitcsMenu;
    }

    public static boolean isColoredItem(class_1799 item) {
        // Any item other than field_8577 returns false before its model data is read.
        if (!item.method_31574(class_1802.field_8577)) return false;
        int data = Utils.getCustomModelData(item);

        // custom model data ids of the colorable variants
        return data == 10001 || data == 10002;
    }

    /**
     * Returns null when the stack carries no field_49644 component.
     */
    public static Integer getColor(class_1799 itemStack) {
        class_9282 dyedItemColor = itemStack.method_57824(class_9334.field_49644);
        return dyedItemColor != null ? dyedItemColor.comp_2384() : null;
    }

    /**
     * Writes the hovered color into the given stack and returns that same instance. With no
     * hovered color, the stack is returned unchanged.
     */
    public static class_1799 applyColor(class_1799 itemStack) {
        if (hoveredColor == null) return itemStack;

        class_9282 itemColor = new class_9282(hoveredColor, false);
        itemStack.method_57379(class_9334.field_49644, itemColor);
        return itemStack;
    }

    /**
     * A stack with no tooltip lines returns false. Otherwise one matching line is enough.
     */
    public static boolean canBePreviewed(class_1799 stack) {
        List<class_2561> lores = Utils.getTooltipLines(stack);
        if (lores == null) return false;

        return lores.stream().anyMatch(line -> line.getString().contains("\u1d07\u01eb\u1d1c\u026a\u1d18 \u1d04\u1d0fs\u1d0d\u1d07\u1d1b\u026a\u1d04"));
    }

    /**
     * The stack comes back alone in a one-element list when it has no field_49650 contents, when
     * method_57429 is true for those contents, or when it has a cosmetic type of its own.
     * Otherwise each contained stack is copied into a new list.
     */
    public static List<class_1799> getCosmetics(class_1799 stack) {
        class_9276 contents = stack.method_57824(class_9334.field_49650);
        if (contents == null ||
                contents.method_57429() ||
                getType(stack) != null) return List.of(stack);

        List<class_1799> cosmetics = new ArrayList<>();
        contents.method_59707().forEach(cosmetics::add);
        return cosmetics;
    }

    public static boolean isUnlocked(class_1799 stack) {
        return stack.method_7964().getString().contains("\ue480");
    }

    /**
     * Returns null when the key is absent or its value parses to no CosmeticType constant.
     */
    public static @Nullable CosmeticType getType(class_1799 stack) {
        return Utils.getNBT(stack, "cosmeticsec:type")
                .flatMap(value -> ParseUtil.parseEnum(CosmeticType.class, value))
                .orElse(null);
    }

    public static int getOffset(class_1799 stack) {
        return Utils.getNBTInt(stack, "cosmeticsec:offset").orElse(0);
    }

    /**
     * The chest stack is swapped only when online, when it is a BODYWEAR cosmetic and when
     * realChestItem is field_8833. In every other case it passes through.
     */
    public static class_1799 realChestItem = class_1799.field_8037;
    public static class_1799 bypassBodywearForElytraCheck(class_1799 chestItem) {
        if (!NetworkState.isOnline()) return chestItem;

        if (CosmeticState.getType(chestItem) == CosmeticType.BODYWEAR && realChestItem.method_31574(class_1802.field_8833))
            return realChestItem;

        return chestItem;
    }

    public static class_1799 realOffhandItem = class_1799.field_8037;
    public static class_1799 firstPersonOffhand(class_1799 offhand) {
        // Returns the offhand unchanged when offline or when held cosmetics are shown in first
        // person. It is swapped for realOffhandItem only when it matches the held slot's original
        // item and differs from realOffhandItem.
        if (!NetworkState.isOnline() || HeldCosmeticPacket.shownFirstPerson()) return offhand;

        if (heldItemSlot.original != null && class_1799.method_7973(offhand, heldItemSlot.original.item))
            if (!class_1799.method_7973(offhand, realOffhandItem))
                return realOffhandItem;

        return offhand;
    }

    public static boolean isCosmeticMenu(String screenTitle) {
        // A title matches if it contains any one of the four markers. The plain-text checks are
        // case-sensitive, and " BUNDLES" needs its leading space.
        return screenTitle.contains("\ue230") ||
                screenTitle.contains(" \u1d04\u1d0f\u029f\u029f\u1d07\u1d04\u1d1b\u026a\u1d0f\u0274 ") ||
                screenTitle.contains("COSMETIC") ||
                screenTitle.contains(" BUNDLES");
    }

    public static boolean shouldShowCosmeticPreview() {
        // The checks run in order: offline and the preview option switched off each give false,
        // then the preview is shown either in games when that option is on or on the main server.
        if (!NetworkState.isOnline()) return false;

        if (!UserOptions.getContainerMenus().isShowPlayerPreview()) return false;

        return UserOptions.getContainerMenus().isShowInGames() || NetworkState.getGame().isMainServer();
    }

    public static boolean itemsMatch(class_1799 item, class_1799 compare) {
        // Null arguments are treated as field_8037. Only the ids from Utils.getItemId are
        // compared, so two stacks of the same item with different data still match.
        class_1799 item1 = item != null ? item : class_1799.field_8037;
        class_1799 item2 = compare != null ? compare : class_1799.field_8037;
        class_2960 item1ID = Utils.getItemId(item1);
        class_2960 item2ID = Utils.getItemId(item2);
        return Objects.equals(item1ID, item2ID);
    }
}
