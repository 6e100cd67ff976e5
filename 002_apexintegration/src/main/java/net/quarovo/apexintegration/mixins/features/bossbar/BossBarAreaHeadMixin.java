package net.quarovo.apexintegration.mixins.features.bossbar;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_337;
import net.minecraft.class_5481;
import net.minecraft.class_7532;
import net.minecraft.class_8685;
import net.quarovo.apexintegration.modules.areahead.AreaHeadClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Draws the current {@link AreaHeadClient.Head}'s skin in place of its codepoint in boss-bar names.
 *
 * <ol>
 *   <li>Find the index of the target codepoint in the full name.</li>
 *   <li>If found, build three sub-sequences (pre / head / post).</li>
 *   <li>Render pre at {@code x} and post at {@code x + width(pre) + width(head)}; render the head
 *       skin at {@code x + width(pre)}.</li>
 *   <li>Return the cursor after the post.</li>
 *   <li>If there is no current head or no match, fall through to {@code original} unchanged.</li>
 * </ol>
 */
@Mixin(class_337.class)
public abstract class BossBarAreaHeadMixin {

    /** Vertical offset of the head inside the bar; it is drawn at {@code y + GLYPH_TOP}. */
    private static final int GLYPH_TOP = 2;

    /**
     * Wraps only this text draw inside method_1796; other draws there are untouched.
     */
    @WrapOperation(
        method = "method_1796",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)I")
    )
    private int si$drawAreaHead(class_332 context, class_327 renderer, class_2561 component,
                                int x, int y, int color,
                                Operation<Integer> original) {
        AreaHeadClient.Head tracked = AreaHeadClient.current();
        if (tracked == null) return original.call(context, renderer, component, x, y, color);

        int targetCp = tracked.codepoint();

        // Snapshot the full styled-char list.
        // Single-element int[] so the visitor lambda can record the match index.
        List<Char> chars = new ArrayList<>();
        int[] matchIndex = {-1};
        // Visits every codepoint even after the match, so the list also holds everything after the
        // match.
        component.method_30937().accept((i, style, cp) -> {
            // Only the first occurrence is recorded; later copies stay in the post text and draw
            // as ordinary glyphs.
            if (matchIndex[0] < 0 && cp == targetCp) matchIndex[0] = chars.size();
            chars.add(new Char(style, cp));
            return true;
        });
        if (matchIndex[0] < 0) return original.call(context, renderer, component, x, y, color);

        // Example: five chars with the match at index 2 give pre [0,2), head [2,3) and post [3,5).
        class_5481 preSeq   = sequence(chars.subList(0, matchIndex[0]));
        class_5481 headSeq  = sequence(chars.subList(matchIndex[0], matchIndex[0] + 1));
        class_5481 postSeq  = sequence(chars.subList(matchIndex[0] + 1, chars.size()));

        int xPre  = x;
        int wPre  = renderer.method_30880(preSeq);
        int xHead = xPre + wPre;

        context.method_35720(renderer, preSeq, xPre, y, color);

        // The head glyph is never drawn; its width only reserves the gap the skin fills.
        int wHeadF = renderer.method_30880(headSeq);
        // end is the cursor after post, so it covers all three parts as the original call's return
        // would.
        int end = context.method_35720(renderer, postSeq, xHead + wHeadF, y, color);

        // Push translate(z=1) so the head renders above the text.
        int size = Math.max(1, wHeadF - 1);
        // The push/pop pair keeps the z translate from affecting later draws. The head side is
        // wHeadF - 1 but at least 1: width 9 gives 8, width 0 gives 1.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 1.0f);
        // Drawn GLYPH_TOP pixels below the text top, at the reserved x.
        class_7532.method_52722(context, (class_8685) tracked.skin().get(), xHead, y + GLYPH_TOP, size);
        context.method_51448().method_22909();

        return end;
    }

    private static class_5481 sequence(List<Char> chars) {
        // Copy so the returned sequence does not depend on the backing list.
        List<Char> snapshot = List.copyOf(chars);
        // Indices restart at 0 in each sequence rather than keeping positions from the full name.
        return visitor -> {
            for (int i = 0; i < snapshot.size(); i++) {
                Char c = snapshot.get(i);
                // Stops as soon as the visitor declines a char, returning false.
                if (!visitor.accept(i, c.style(), c.codepoint())) return false;
            }
            return true;
        };
    }

    private record Char(class_2583 style, int codepoint) {}
}
