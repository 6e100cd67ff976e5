/*
 * Replaces the class_1007 name tag with a multi-line nameplate from NameplateManager, looked up by
 * method_5628. si$drawNameplate centers the lines on a method_56072 attachment point and shifts
 * them by verticalOffset plus a CosmeticState headwear offset. It then draws each line
 * horizontally centered. method_55831 forwards to method_55832.
 */
package net.quarovo.apexintegration.mixins.features.nameplates;

import java.util.List;

import net.minecraft.class_1007;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_9064;
import net.minecraft.class_922;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;
import net.quarovo.apexintegration.modules.nameplates.NameplateManager;
import net.quarovo.apexintegration.modules.nameplates.models.Nameplate;
import net.quarovo.apexintegration.modules.nameplates.models.NameplateLine;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.utils.Utils;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class MixinPlayerRenderer extends class_922<class_742, class_591<class_742>> {

    public MixinPlayerRenderer(class_5617.class_5618 context, class_591<class_742> entityModel, float shadowRadius) {
        super(context, entityModel, shadowRadius);
    }

    @Inject(method = "method_4213(Lnet/minecraft/class_742;Lnet/minecraft/class_2561;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;IF)V", at = @At("HEAD"), cancellable = true)
    private void si$renderNameTag(class_742 entity, class_2561 component, class_4587 poseStack, class_4597 buffer, int light, float partialTick, CallbackInfo ci) {
        // A player with no nameplate, or one whose line list is empty, falls through to the
        // original name tag.
        NameplateManager.get(entity.method_5628()).filter(n -> !n.lines().isEmpty()).ifPresent(n -> {
            ci.cancel();
            si$drawNameplate(entity, n, poseStack, buffer, light, partialTick);
        });
    }

    @Unique
    private void si$drawNameplate(class_742 entity, Nameplate nameplate, class_4587 poseStack, class_4597 buffer, int light, float partialTick) {
        final double distanceSqr = this.field_4676.method_23168(entity);
        // Squared distance is compared: 4096 is 64 squared, so nothing is drawn beyond a distance
        // of 64.
        if (distanceSqr > 4096.0) return;
        if (entity.method_5767()) return;

        final class_243 vec = entity.method_56072().method_55675(class_9064.field_47745, 0, entity.method_5705(partialTick));
        // Every early return comes before the push below, so the pose stack stays balanced.
        if (vec == null) return;

        final List<NameplateLine> lines = nameplate.lines();
        final boolean seeThrough = !entity.method_21751();
        final class_327.class_6415 backDisplayMode = seeThrough ? class_327.class_6415.field_33994 : class_327.class_6415.field_33993;

        poseStack.method_22903();
        poseStack.method_22904(vec.field_1352, vec.field_1351 + 0.5, vec.field_1350);
        poseStack.method_22907(this.field_4676.method_24197());
        poseStack.method_22905(0.025F, -0.025F, 0.025F);

        final Matrix4f pose = poseStack.method_23760().method_23761();
        final class_327 font = this.method_3932();
        int baseLineHeight = 9;
        float extraSpacing = 1.0f;
        float bgOpacity = class_310.method_1551().field_1690.method_19343(0.25f);
        // Opacity becomes the alpha byte of a color with zero RGB; for 0.25, (int)(0.25*255)=63,
        // giving 0x3F000000.
        final int bgColor = (int) (bgOpacity * 255) << 24;

        // Lines with no positive height count as 9, and one unit separates each pair. Two default
        // lines give 9+9+1=19, so y starts at -9.5 plus verticalOffset. The caller's filter rules
        // out an empty list, where size()-1 would be -1.
        float totalHeight = 0;
        for (NameplateLine line : lines) {
            int lineHeight = line.height() > 0 ? line.height() : baseLineHeight;
            totalHeight += lineHeight;
        }
        totalHeight += (lines.size() - 1) * extraSpacing;
        float y = -totalHeight / 2.0f + nameplate.verticalOffset();

        int headwearOffset = 0;
        // Only the local player's nameplate follows cosmetic previews. While previewing, a preview
        // hat comes first, then a hovered hat if isShowOnHover is set. Otherwise, and for every
        // other player, the item at field_7548 index 3 is used.
        if (Utils.isSelf(entity)) {
            if (!CosmeticState.isPreviewing()) {
                headwearOffset = CosmeticState.getOffset(entity.method_31548().field_7548.get(3));
            } else if (CosmeticState.hatSlot.preview != null) {
                headwearOffset = CosmeticState.getOffset(CosmeticState.hatSlot.preview.item);
            } else if (CosmeticState.hatSlot.hover != null && UserOptions.getContainerMenus().isShowOnHover()) {
                headwearOffset = CosmeticState.getOffset(CosmeticState.hatSlot.hover.item);
            } else {
                headwearOffset = CosmeticState.getOffset(entity.method_31548().field_7548.get(3));
            }
        } else {
            headwearOffset = CosmeticState.getOffset(entity.method_31548().field_7548.get(3));
        }
        y += headwearOffset;

        for (NameplateLine line : lines) {
            int lineHeight = line.height() > 0 ? line.height() : baseLineHeight;
            float x = -font.method_27525(line.text()) / 2.0f;
            // Taller lines move down by half their extra height; a height of 19 shifts the text by
            // (19-9)*0.5=5.
            float lineY = y + (lineHeight - baseLineHeight) * 0.5f;
            int textColor = line.hideBackground() ? 0xFFFFFFFF : 0x20FFFFFF;
            int background = line.hideBackground() ? 0 : bgColor;

            font.method_30882(line.text(), x, lineY, textColor, false, pose, buffer, backDisplayMode, background, light);
            // When method_21751 is false, each line is drawn twice: first faintly with field_33994
            // and its background, then opaque white with field_33993 and no background.
            if (seeThrough) {
                font.method_30882(line.text(), x, lineY, 0xFFFFFFFF, false, pose, buffer, class_327.class_6415.field_33993, 0, light);
            }
            y += lineHeight + extraSpacing;
        }

        poseStack.method_22909();
    }

    /**
     * Forwards to method_55832, casting the entity to class_1309.
     */
    @Override
    protected float method_55831(class_1297 entity) {
        return super.method_55832((class_1309) entity);
    }
}
