/*
 * Before class_7766 runs method_47663 with a positive mipLevel, and only when field_40549 equals
 * class_1059.field_5275, resizes each texture whose width or height is not a multiple of
 * 2^mipLevel. Only a single-mip image in format field_4997 that divides evenly into frames is
 * changed. Each of its frames gets a new size and is resampled nearest-neighbour into a new image.
 * The new size and image are written back through SpriteContentsAccessor before the old image is
 * closed, and the count of resized textures is logged once per call.
 */
package net.quarovo.apexintegration.mixins.fixes;

import java.util.List;
import java.util.concurrent.Executor;

import net.minecraft.class_1011;
import net.minecraft.class_1059;
import net.minecraft.class_2960;
import net.minecraft.class_7764;
import net.minecraft.class_7766;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.mixins.accessors.SpriteContentsAccessor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_7766.class)
public abstract class FixBlockAtlasMipmapsMixin {
    @Shadow @Final private class_2960 field_40549;
    @Shadow @Final private int field_40550;

    @Inject(method = "method_47663", at = @At("HEAD"))
    private void apexintegration$fitMipmaps(List<class_7764> textures, int mipLevel, Executor executor,
                                            CallbackInfoReturnable<class_7766.class_7767> cir) {
        if (mipLevel <= 0 || !class_1059.field_5275.equals(this.field_40549)) return;

        // multiple is 2^mipLevel; at mipLevel 4 it is 16, so a 24x16 texture goes to fit (24 % 16
        // = 8), while a 32x16 one is skipped.
        int multiple = 1 << mipLevel;
        int resized = 0;
        for (class_7764 texture : textures) {
            if (texture.method_45807() % multiple == 0 && texture.method_45815() % multiple == 0) continue;
            if (this.apexintegration$fit(texture, mipLevel, multiple)) resized++;
        }

        if (resized > 0) ServerIntegrationMod.getLogger().info("[GGPLAYS] Resized {} block textures so the block atlas keeps {} mipmap levels", resized, mipLevel);
    }

    @Unique
    private boolean apexintegration$fit(class_7764 texture, int mipLevel, int multiple) {
        var contents = (SpriteContentsAccessor) texture;
        class_1011 image = contents.apexintegration$getOriginalImage();
        int width = texture.method_45807(), height = texture.method_45815();
        // Any other format, a byMipLevel array of another length, or an image that is not a whole
        // number of frames returns false and leaves the texture untouched.
        if (image.method_4318() != class_1011.class_1012.field_4997 || contents.apexintegration$getByMipLevel().length != 1
                || image.method_4307() % width != 0 || image.method_4323() % height != 0) return false;

        int columns = image.method_4307() / width, rows = image.method_4323() / height;
        // Scale each frame by a power of two; round up to the next multiple instead if that grows the image too much
        int ideal = 1 << (mipLevel - Math.min(Integer.numberOfTrailingZeros(width), Integer.numberOfTrailingZeros(height)));
        // fit is only reached when a side is not divisible, so the smaller trailing-zero count is
        // below mipLevel; for 24x16 at mipLevel 4 the counts are 3 and 4, ideal = 2^(4-3) = 2, and
        // each frame becomes 48x32.
        int newWidth = width * ideal, newHeight = height * ideal;
        // The long casts keep the products from overflowing int; one 100x100 frame at mipLevel 4
        // has ideal 4, which gives 400x400 and 150000 extra pixels, so each side is rounded up to
        // 112 instead.
        if ((long) newWidth * newHeight * columns * rows - (long) image.method_4307() * image.method_4323() > 65536) {
            newWidth = (width + multiple - 1) / multiple * multiple;
            newHeight = (height + multiple - 1) / multiple * multiple;
        }
        // A side above field_40550, or more than 2^24 pixels in total, leaves the texture at its
        // old size and logs a warning.
        if (newWidth > this.field_40550 || newHeight > this.field_40550 || (long) newWidth * columns * newHeight * rows > 1 << 24) {
            ServerIntegrationMod.getLogger().warn("[GGPLAYS] Couldn't resize {} ({}x{}) for {} mipmap levels", texture.method_45816(), width, height, mipLevel);
            return false;
        }

        // Nearest-neighbour resample, frame by frame
        class_1011 fitted = new class_1011(class_1011.class_1012.field_4997, newWidth * columns, newHeight * rows, false);
        for (int y = 0; y < fitted.method_4323(); y++) {
            // y / newHeight picks the frame row and y % newHeight * height / newHeight the row
            // inside that frame, so samples never cross frame borders; with height 16 and
            // newHeight 32, output row 45 reads source row 16 + 13 * 16 / 32 = 22.
            int sourceY = y / newHeight * height + y % newHeight * height / newHeight;
            for (int x = 0; x < fitted.method_4307(); x++) {
                fitted.method_4305(x, y, image.method_4315(x / newWidth * width + x % newWidth * width / newWidth, sourceY));
            }
        }

        contents.apexintegration$setWidth(newWidth);
        contents.apexintegration$setHeight(newHeight);
        contents.apexintegration$setOriginalImage(fitted);
        contents.apexintegration$setByMipLevel(new class_1011[]{fitted});
        // The old image is closed only after it has been read in full and the contents point at
        // the fitted one.
        image.close();
        return true;
    }
}
