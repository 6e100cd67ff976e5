/*
 * Links the container screen to the shared static CosmeticState so that cosmetic previews follow
 * what the player does in menus. Construction stores a starting original for the hat, body and
 * held-item Cosmetic and flags cosmetic menus by their title. Each frame's render rebuilds hover
 * state and the hovered colour, and slot rendering marks the slots whose item is being previewed.
 * The preview bind, pressed as a key or released as a mouse button, toggles previews; dragging
 * rotates them and slot clicks replace originals. Closing swaps in fresh Cosmetic objects and
 * resets the rotation and the menu flag.
 */
package net.quarovo.apexintegration.mixins.features.cosmetics;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1109;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_746;
import net.quarovo.apexintegration.models.CustomSoundEvents;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.cosmetics.models.Cosmetic;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticSlot;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticType;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.utils.Utils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_465.class)
public abstract class ChestScreenMixin extends class_437 {

    /**
     * Marker texture drawn over slots whose item matches an active preview; its 22 by 24 size
     * appears as both the draw size and the texture size.
     */
    @Unique
    private static final class_2960 PREVIEW = class_2960.method_60655("apexintegration", "textures/gui/sprites/preview.png");

    /**
     * Shadowed from the target screen and read here as the hovered slot. It can be null, so
     * apexintegration$render and triggerPreviewClicked check it before the helpers they call use
     * it.
     */
    @Shadow
    protected class_1735 field_2787;

    protected ChestScreenMixin(class_2561 component) {
        super(component);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void apexintegration$onInit(class_1703 abstractContainerMenu, class_1661 inventory, class_2561 component, CallbackInfo ci) {
        class_746 player = class_310.method_1551().field_1724;
        if (CosmeticState.hatSlot.original == null) {
            // The fixed indices 3, 2 and 0 choose which list entry seeds the hat, body and
            // held-item originals.
            CosmeticState.hatSlot.setOriginal(new CosmeticSlot(player.method_31548().field_7548.get(3)));
        }
        if (CosmeticState.bodySlot.original == null) {
            CosmeticState.bodySlot.setOriginal(new CosmeticSlot(player.method_31548().field_7548.get(2)));
        }
        if (CosmeticState.heldItemSlot.original == null) {
            CosmeticState.heldItemSlot.setOriginal(new CosmeticSlot(player.method_31548().field_7544.get(0)));
        }
        // The title text decides whether this is a cosmetic menu; the flag stays set until
        // apexintegration$onClose clears it.
        if (CosmeticState.isCosmeticMenu(component.getString())) {
            CosmeticState.inCosmeitcsMenu = true;
        }
    }

    @Inject(method = "method_2385", at = @At("TAIL"))
    private void apexintegration$renderSlot(class_332 guiGraphics, class_1735 slot, CallbackInfo ci) {
        if (!CosmeticState.shouldShowCosmeticPreview()) {
            return;
        }
        if (!slot.method_7681()) return;

        boolean shouldRender = false;
        if (CosmeticState.hatSlot.preview != null && CosmeticState.hatSlot.preview.matchesSlot(slot)) {
            shouldRender = true;
        } else if (CosmeticState.bodySlot.preview != null && CosmeticState.bodySlot.preview.matchesSlot(slot)) {
            shouldRender = true;
        } else if (CosmeticState.heldItemSlot.preview != null && CosmeticState.heldItemSlot.preview.matchesSlot(slot)) {
            shouldRender = true;
        }

        // draw the preview marker above the slot item
        guiGraphics.method_51448().method_22903();
        if (shouldRender) {
            guiGraphics.method_51448().method_46416(0f, 0f, 105f);
            // The marker is drawn 3 pixels left of and 4 above the slot position. For example, a
            // slot at (8, 18) gets the marker from (5, 14) to (27, 38).
            guiGraphics.method_25291(PREVIEW, slot.field_7873 - 3, slot.field_7872 - 4, 105, 0f, 0f, 22, 24, 22, 24);
        }
        // Popping on every path balances the push above, so the 105 z shift never carries into the
        // drawing of later slots.
        guiGraphics.method_51448().method_22909();
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void apexintegration$render(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (field_2787 != null && field_2787.method_7681()) {
            class_1799 hoveredItem = field_2787.method_7677();

            if (UserOptions.getContainerMenus().isShowOnHover()) {
                Set<CosmeticType> newTypes = EnumSet.noneOf(CosmeticType.class);
                for (class_1799 cosmetic : CosmeticState.getCosmetics(hoveredItem)) {
                    CosmeticType newType = setHovered(cosmetic);
                    if (newType != null) {
                        newTypes.add(newType);
                    }
                }
                if (!newTypes.contains(CosmeticType.HEADWEAR)) {
                    CosmeticState.hatSlot.hover = null;
                }
                if (!newTypes.contains(CosmeticType.BODYWEAR)) {
                    CosmeticState.bodySlot.hover = null;
                }
                if (!newTypes.contains(CosmeticType.HELD_ITEMS)) {
                    CosmeticState.heldItemSlot.hover = null;
                }
            }
            // The early return skips the reset at the end, so hoveredColor stays non-null only
            // while the hovered item is a coloured item that has a colour.
            if (CosmeticState.isColoredItem(hoveredItem)) {
                Integer color = CosmeticState.getColor(field_2787.method_7677());
                if (color != null) {
                    CosmeticState.hoveredColor = color;
                    return;
                }
            }
        } else {
            CosmeticState.hatSlot.hover = null;
            CosmeticState.bodySlot.hover = null;
            CosmeticState.heldItemSlot.hover = null;
        }
        CosmeticState.hoveredColor = null;
    }

    @Unique
    private CosmeticType setHovered(class_1799 item) {
        CosmeticType type = CosmeticState.getType(item);
        if (type == null) {
            return null;
        }
        Cosmetic cosmeticByType = CosmeticState.getCosmeticByType(type);
        if (cosmeticByType == null) {
            return null;
        }
        cosmeticByType.hover = new CosmeticSlot(item, field_2787);
        return type;
    }

    @Inject(method = "method_25403", at = @At("HEAD"))
    private void apexintegration$mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY, CallbackInfoReturnable<Boolean> cir) {
        if (!CosmeticState.shouldShowCosmeticPreview()) {
            return;
        }
        CosmeticState.yRot -= Double.valueOf(deltaX).floatValue();
        CosmeticState.xRot -= Double.valueOf(deltaY).floatValue();
    }

    @Inject(method = "method_25404", at = @At("HEAD"))
    private void apexintegration$keyPressed(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        triggerPreviewClicked(keyCode);
    }

    @Inject(method = "method_25406", at = @At("HEAD"))
    private void apexintegration$mouseReleased(double mouseX, double mouseY, int keyCode, CallbackInfoReturnable<Boolean> cir) {
        triggerPreviewClicked(keyCode);
    }

    @Inject(method = "method_2383", at = @At("HEAD"))
    private void apexintegration$slotClicked(class_1735 slot, int slotIndex, int button, class_1713 type, CallbackInfo ci) {
        if (!NetworkState.isOnline() || !NetworkState.getGame().isMainServer()) return;

        if (slot == null || !slot.method_7681()) {
            return;
        }
        if (type == class_1713.field_7796) return;

        class_1799 stack = slot.method_7677();
        if (CosmeticState.canBePreviewed(stack) && CosmeticState.isUnlocked(stack)) {
            CosmeticType type1 = CosmeticState.getType(stack);
            if (type1 == null) return;
            Cosmetic cosmeticByType = CosmeticState.getCosmeticByType(type1);
            if (cosmeticByType == null) return;

            class_1799 copy = stack.method_7972();
            CosmeticSlot cosmeticSlot = new CosmeticSlot(copy, slot);
            cosmeticByType.setOriginal(cosmeticSlot);
            cosmeticByType.preview = null;
        }
    }

    @Unique
    private void triggerPreviewClicked(int keyCode) {
        if (!CosmeticState.shouldShowCosmeticPreview()) return;
        if (!CosmeticState.isCosmeticMenu(method_25440().getString())) return;

        if (field_2787 == null || !field_2787.method_7681()) {
            return;
        }

        class_3675.class_306 previewBind = KeyBindingHelper.getBoundKeyOf(field_22787.field_1690.field_1871);
        if (keyCode == previewBind.method_1444()) {
            class_1799 item = field_2787.method_7677();
            if (item.method_7960()) return;
            List<class_1799> cosmetics = CosmeticState.getCosmetics(item);
            cosmetics.forEach(this::setPreview);

            // The click sound plays only when at least one cosmetic has a type, because setPreview
            // ignores untyped ones; an item with no cosmetics stays silent.
            if (cosmetics.stream().anyMatch(cosmetic -> CosmeticState.getType(cosmetic) != null)) {
                field_22787.method_1483().method_4873(class_1109.method_4757(CustomSoundEvents.MENU_CLICK, 1.0F, 1.0F));
            }
        }
    }

    @Unique
    private void setPreview(class_1799 item) {
        CosmeticType type = CosmeticState.getType(item);
        class_2960 hoverItem = Utils.getItemId(item);
        if (type == CosmeticType.HEADWEAR) {
            setOrNotSet(CosmeticState.hatSlot, item, hoverItem);
        } else if (type == CosmeticType.BODYWEAR) {
            setOrNotSet(CosmeticState.bodySlot, item, hoverItem);
        } else if (type == CosmeticType.HELD_ITEMS) {
            setOrNotSet(CosmeticState.heldItemSlot, item, hoverItem);
        }
    }

    @Unique
    private void setOrNotSet(Cosmetic cosmetic, class_1799 item, class_2960 itemId) {
        if (cosmetic.preview != null && Objects.equals(Utils.getItemId(cosmetic.preview.item), itemId)) {
            cosmetic.preview = null;
        } else {
            cosmetic.preview = new CosmeticSlot(item, field_2787);
        }
    }

    @Inject(method = "method_25419", at = @At("TAIL"))
    private void apexintegration$onClose(CallbackInfo ci) {
        CosmeticState.hatSlot = new Cosmetic(CosmeticType.HEADWEAR);
        CosmeticState.bodySlot = new Cosmetic(CosmeticType.BODYWEAR);
        CosmeticState.heldItemSlot = new Cosmetic(CosmeticType.HELD_ITEMS);

        if (CosmeticState.bodyPreview != null) {
            CosmeticState.bodyPreview.method_31472();
            CosmeticState.bodyPreview = null;
        }
        // set the rotation back to default
        CosmeticState.yRot = 155.0f;
        CosmeticState.xRot = -5.0f;
        CosmeticState.inCosmeitcsMenu = false;
    }
}
