/*
 * Adds a cosmetic preview to the end of class_476's method_2389 when CosmeticState says one should
 * be shown. In a cosmetic menu it temporarily writes the hat, body and held previews into the
 * player's inventory lists. It also lazily spawns one shared display entity
 * (CosmeticState.bodyPreview) carrying the body item and zeroes the walk animation. It then draws
 * the player through CosmeticUI.renderPlayerInInventory and restores the animation and inventory.
 * Below the figure it draws three labelled rows holding the preview items. The swap and restore
 * must stay in the same call so the real equipment is replaced only during this render.
 */
package net.quarovo.apexintegration.mixins.features.cosmetics;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_811;
import net.minecraft.class_8113;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.mixins.accessors.DisplayAccessor;
import net.quarovo.apexintegration.mixins.accessors.DisplayEntityAccessor;
import net.quarovo.apexintegration.mixins.accessors.WalkAnimStateAccessor;
import net.quarovo.apexintegration.modules.cosmetics.CosmeticUI;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.utils.FontUtils;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_476.class)
public abstract class UIMixin extends class_465<class_1707> {

    /**
     * Counts down from -1000, one step per preview entity created, so the ids handed out stay
     * negative and distinct from each other.
     */
    private static final AtomicInteger NEXT_FAKE_ID = new AtomicInteger(-1000);

    public UIMixin(class_1707 abstractContainerMenu, class_1661 inventory, class_2561 component) {
        super(abstractContainerMenu, inventory, component);
    }

    @Inject(method = "method_2389", at = @At("TAIL"))
    public void apexintegration$renderBg(class_332 guiGraphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        // only render preview when the cosmetic preview should be shown
        if (!CosmeticState.shouldShowCosmeticPreview()) return;
        final boolean isCosmeticMenu = CosmeticState.isCosmeticMenu(method_25440().getString());
        final class_1657 player = class_310.method_1551().field_1724;
        if (player == null) return;

        // cache default hat, body and held item slots, and replace with cosmetic slot equivalents
        class_1799 defaultHatSlot = null;
        class_1799 defaultBodySlot = null;
        class_1799 defaultHeldSlot = null;
        final class_1661 playerInventory = player.method_31548();

        // get cosmetic previews
        final class_1799 hatSlot = CosmeticState.hatSlot.getContents().getItem(field_2797);
        // The hat, body and held stacks are each looked up from their slot's contents using
        // field_2797; the same stacks feed both the rendered figure and the rows drawn below.
        final class_1799 bodySlot = CosmeticState.bodySlot.getContents().getItem(field_2797);
        final class_1799 heldSlot = CosmeticState.heldItemSlot.getContents().getItem(field_2797);

        // set colors before swapping
        if (isCosmeticMenu) {
            CosmeticState.applyColor(hatSlot);
            CosmeticState.applyColor(bodySlot);
            CosmeticState.applyColor(heldSlot);

            // Index 3 and index 2 of field_7548 receive the hat and body previews, and index 0 of
            // field_7544 the held one; the previous stacks are kept so they can be put back after
            // rendering.
            defaultHatSlot = playerInventory.field_7548.get(3);
            playerInventory.field_7548.set(3, hatSlot);
            defaultBodySlot = playerInventory.field_7548.get(2);
            playerInventory.field_7548.set(2, bodySlot);
            defaultHeldSlot = playerInventory.field_7544.getFirst();
            playerInventory.field_7544.set(0, heldSlot);
        }

        // draw cosmetic body preview
        if (CosmeticState.bodyPreview == null) {
            // Built only once and reused for as long as bodyPreview stays non-null; its item is
            // replaced with the current body stack on every call below.
            CosmeticState.bodyPreview = new class_8113.class_8122(class_1299.field_42456, class_310.method_1551().field_1687);

            CosmeticState.bodyPreview.method_5841().method_12778(DisplayEntityAccessor.getDATA_ITEM_DISPLAY_ID(), class_811.field_4316.method_48961());
            CosmeticState.bodyPreview.method_5841().method_12778(DisplayAccessor.getDATA_TRANSLATION_ID(), new Vector3f(0, 1.25f, 0));
            CosmeticState.bodyPreview.method_5841().method_12778(DisplayAccessor.getDATA_SCALE_ID(), new Vector3f(0.625f));
            CosmeticState.bodyPreview.method_5841().method_12778(DisplayAccessor.getDATA_POS_ROT_INTERPOLATION_DURATION_ID(), 1);

            CosmeticState.bodyPreview.method_5826(UUID.randomUUID());
            // use a negative fake entity ID for the cosmetic wardrobe entity
            CosmeticState.bodyPreview.method_5838(NEXT_FAKE_ID.getAndDecrement());
            // spawn body preview entity in level
            class_310.method_1551().field_1687.method_53875(CosmeticState.bodyPreview);
            // position body entity 20 blocks up in y
            CosmeticState.bodyPreview.method_33574(player.method_19538().method_1031(0,20,0));
            if (UserOptions.getMisc().isDebugMode()) ServerIntegrationMod.getLogger().info("[EXAMPLENET] Created new cosmetic bodywear entity: id={}, level={}", CosmeticState.bodyPreview.method_5628(), class_310.method_1551().field_1687.method_27983().method_29177().toString());
        }
        CosmeticState.bodyPreview.method_48897(bodySlot);

        // Walk-animation position, both speeds and field_6251 are saved, zeroed for the render and
        // restored afterwards, so the preview stands still without altering the player's real
        // animation state.
        WalkAnimStateAccessor walkAnim = ((WalkAnimStateAccessor) player.field_42108);
        float animPos = walkAnim.getPosition();
        float animSpeed = walkAnim.getSpeed();
        float animSpeedOld = walkAnim.getSpeedOld();
        float anim = player.field_6251;

        // remove anim
        walkAnim.setPosition(0.0F);
        walkAnim.setSpeed(0.0F);
        walkAnim.setSpeedOld(0.0F);
        player.field_6251 = 0;

        // size is a third of field_2779 rounded up, e.g. 166 gives 56; x is a quarter of the width
        // left after subtracting field_2792, and y sits size pixels below the vertical middle.
        int size = Double.valueOf( Math.ceil( (double)this.field_2779 / 3)).intValue();
        int x = (field_22789 - this.field_2792) / 4;
        int y = this.field_22790 / 2 + size;
        CosmeticUI.renderPlayerInInventory(guiGraphics, x, y, size, player, CosmeticState.bodyPreview);

        // restore anim
        walkAnim.setPosition(animPos);
        walkAnim.setSpeed(animSpeed);
        walkAnim.setSpeedOld(animSpeedOld);
        player.field_6251 = anim;

        // undo any default player equipment swaps
        if (defaultHatSlot != null) playerInventory.field_7548.set(3, defaultHatSlot);
        // Each default stays null unless the swap above ran, so outside a cosmetic menu nothing is
        // written back.
        if (defaultBodySlot != null) playerInventory.field_7548.set(2, defaultBodySlot);
        if (defaultHeldSlot != null) playerInventory.field_7544.set(0, defaultHeldSlot);

        // draw cosmetic backgrounds
        final int padding = 3;
        final int gap = 4;
        
        final int tagWidth = Math.max(field_22793.method_27525(FontUtils.TOOLTIP_HAT), Math.max(field_22793.method_27525(FontUtils.TOOLTIP_BODY), field_22793.method_27525(FontUtils.TOOLTIP_HELD)));
        // The box fits the figure plus 4 or the widest label plus a 16-pixel item with padding,
        // whichever is larger, centred on x; e.g. size 56 and a 30-pixel label give max(60,
        // 3+30+4+16+3=56) = 60.
        final int boxWidth = Math.max(size + 4, padding + tagWidth + gap + 16 + padding);
        final int boxLeft = x - boxWidth / 2;
        final int tagPos = boxLeft + padding;
        final int itemPos = boxLeft + boxWidth - padding - 16;

        y += 8;
        // Equals 0x60000000: the low 24 bits are zero and the top byte is 0x60.
        final int backgroundColor = 1 << 30 | 1 << 29;

        // Each row is 19 pixels tall and the next starts 23 below, leaving a 4-pixel gap; labels
        // sit 6 pixels and items 2 pixels below the row's top.
        guiGraphics.method_25294(boxLeft, y, boxLeft + boxWidth, y + 19, backgroundColor);
        guiGraphics.method_27535(field_22793, FontUtils.TOOLTIP_HAT, tagPos, y + 6, -1);
        guiGraphics.method_51423(field_22787.field_1724, hatSlot, itemPos, y + 2, x + y * field_2792);

        y += 23;
        guiGraphics.method_25294(boxLeft, y, boxLeft + boxWidth, y + 19, backgroundColor);
        guiGraphics.method_27535(field_22793, FontUtils.TOOLTIP_BODY, tagPos, y + 6, -1);
        guiGraphics.method_51423(field_22787.field_1724, bodySlot, itemPos, y + 2, x + y * field_2792);

        y += 23;
        guiGraphics.method_25294(boxLeft, y, boxLeft + boxWidth, y + 19, backgroundColor);
        guiGraphics.method_27535(field_22793, FontUtils.TOOLTIP_HELD, tagPos, y + 6, -1);
        guiGraphics.method_51423(field_22787.field_1724, heldSlot, itemPos, y + 2, x + y * field_2792);
    }

    private void checkInspect() {
    }
}
