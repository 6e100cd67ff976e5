/*
 * Intercepts class_377's method_2013 and returns method_2014 applied to a random code point from a
 * subset of field_2249 grouped by the same int keys. The subset is built on first use and cleared
 * each time method_57037 runs, so the next call rebuilds it from field_2249 as it then stands. The
 * glyph's width chooses the group, and the original method runs when the subset is empty or no
 * group fits.
 */
package net.quarovo.apexintegration.mixins.fixes;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.class_3532;
import net.minecraft.class_377;
import net.minecraft.class_379;
import net.minecraft.class_382;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_377.class)
public abstract class FixObfuscatedGlyphsMixin {
    @Shadow @Final private Int2ObjectMap<IntList> field_2249;
    @Shadow public abstract class_382 method_2014(int codePoint);

    @Unique private static final class_5819 apexintegration$random = class_5819.method_43047();
    /**
     * Null until first use or after method_57037; an empty map stays cached, so method_2013 keeps
     * its original behaviour until the next method_57037.
     */
    @Unique private Int2ObjectMap<IntList> apexintegration$plainByWidth;

    @Inject(method = "method_2013", at = @At("HEAD"), cancellable = true)
    private void apexintegration$plainRandomGlyph(class_379 glyphInfo, CallbackInfoReturnable<class_382> cir) {
        if (this.apexintegration$plainByWidth == null) this.apexintegration$plainByWidth = this.apexintegration$plain();
        if (this.apexintegration$plainByWidth.isEmpty()) return;

        // Prefer the widest plain glyphs no wider than this one, then slightly wider ones
        int width = class_3532.method_15386(glyphInfo.method_16798(false));
        IntList pool = null;
        // The first loop takes the first key found from width down to 0, so width 6 with groups at
        // 4 and 8 picks 4; only when nothing is at or below width does the second loop try width +
        // 1 to width + 16, so with a single group at 8 it picks 8, and with a single group at 30
        // it finds none.
        for (int w = width; w >= 0 && pool == null; w--) pool = this.apexintegration$plainByWidth.get(w);
        for (int w = width + 1; pool == null && w <= width + 16; w++) pool = this.apexintegration$plainByWidth.get(w);
        if (pool == null) return;

        // pool.size() is at least 1 here, because plain() stores only non-empty lists.
        cir.setReturnValue(this.method_2014(pool.getInt(apexintegration$random.method_43048(pool.size()))));
    }

    @Inject(method = "method_57037", at = @At("HEAD"))
    private void apexintegration$dropPlain(CallbackInfoReturnable<?> cir) {
        // Clearing the field makes plain() run again on the next method_2013 call.
        this.apexintegration$plainByWidth = null;
    }

    @Unique
    private Int2ObjectMap<IntList> apexintegration$plain() {
        Int2ObjectMap<IntList> plain = new Int2ObjectOpenHashMap<>();
        // A new map is built on each call; each key keeps only its matching code points, and keys
        // left with none are omitted.
        for (var entry : this.field_2249.int2ObjectEntrySet()) {
            IntList points = new IntArrayList();
            // Printable ASCII and Latin-1, without the soft hyphen
            entry.getValue().forEach(point -> {
                if ((point >= 33 && point <= 126) || (point >= 161 && point <= 255 && point != 173)) points.add((int) point);
            });
            if (!points.isEmpty()) plain.put(entry.getIntKey(), points);
        }
        return plain;
    }
}
