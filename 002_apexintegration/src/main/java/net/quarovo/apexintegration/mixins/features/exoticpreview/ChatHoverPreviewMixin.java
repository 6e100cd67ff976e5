/*
 * Each frame, the end of method_25394 reads the chat style under the cursor, takes its field_24343
 * hover content and draws ExoticTooltipPreview with that item plus every item hover in the same
 * chat message. A click is intercepted before method_44052 and, when the style has no method_10970
 * value, is offered to ExoticPreviewClient. The two static fields cache the message scan, keyed by
 * hover identity, and are shared across all chat screen instances.
 */
package net.quarovo.apexintegration.mixins.features.exoticpreview;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_408;
import net.minecraft.class_7591;
import net.quarovo.apexintegration.mixins.accessors.ChatComponentAccessor;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticTooltipPreview;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Paints the exotic preview over any hovered chat item and routes a click on an
 * item with no click action to the viewer.
 */
@Mixin(class_408.class)
public abstract class ChatHoverPreviewMixin {
    /** The hover last painted. */
    @Unique
    private static class_2568 apexintegration$lastHover;

    /** Items in the message of the last painted hover. */
    @Unique
    private static List<class_1799> apexintegration$messageItems = List.of();

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void apexintegration$renderHoverPreview(class_332 graphics, int mouseX,
                                                    int mouseY, float partialTick, CallbackInfo ci) {
        // The chat object is fetched fresh each frame rather than stored.
        class_338 chat = class_310.method_1551().field_1705.method_1743();
        // Leave the hover to a message tag under the cursor.
        class_7591 tag = chat.method_44723(mouseX, mouseY);
        // Only a tag with a non-null comp_901 suppresses the preview; a tag without it is ignored.
        if (tag != null && tag.comp_901() != null) return;
        class_2583 style = apexintegration$styleAt(mouseX, mouseY);
        class_2568 hover = style == null ? null : style.method_10969();
        class_2568.class_5249 item = hover == null ? null
                : hover.method_10891(class_2568.class_5247.field_24343);
        // A null at any step (style, hover or field_24343 content) ends the frame without drawing.
        if (item == null) return;
        // Rescan the message only when the hovered event changes.
        if (hover != apexintegration$lastHover) {
            // The check compares references, so an equal but newly built hover still forces a
            // rescan; because the fields are static, the cache outlives the screen.
            apexintegration$lastHover = hover;
            apexintegration$messageItems = apexintegration$messageItems(chat, hover);
        }
        // The boolean is true when the style has no method_10970 value, which is the same
        // condition that lets a click below open the viewer.
        ExoticTooltipPreview.renderChat(graphics, item.method_27683(),
                apexintegration$messageItems, style.method_10970() == null, mouseX, mouseY);
    }

    /**
     * A claimed click returns before method_44052 is called, skipping it and the rest of the click
     * handler.
     */
    @Inject(method = "method_25402", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_408;method_44052(DD)Lnet/minecraft/class_2583;"), cancellable = true)
    private void apexintegration$openHoverPreview(double mouseX, double mouseY,
                                                  int button,
                                                  CallbackInfoReturnable<Boolean> cir) {
        class_2583 style = apexintegration$styleAt(mouseX, mouseY);
        // Styles that carry a method_10970 value are left to the original click handling.
        if (style == null || style.method_10970() != null) return;
        class_2568 hover = style.method_10969();
        class_2568.class_5249 item = hover == null ? null
                : hover.method_10891(class_2568.class_5247.field_24343);
        if (item == null) return;
        // Only a true result from openFor consumes the click; otherwise the handler continues
        // normally.
        if (ExoticPreviewClient.openFor(item.method_27683())) cir.setReturnValue(true);
    }

    /** The chat style under the cursor, or null. */
    @Unique
    private static @Nullable class_2583 apexintegration$styleAt(double mouseX, double mouseY) {
        // This queries method_1816 on the chat object, which MixinChatComponentPicker makes return
        // null under the emoji picker, so no preview appears there.
        return class_310.method_1551().field_1705.method_1743().method_1816(mouseX, mouseY);
    }

    /**
     * Every item shown in the chat message holding the given hover, across all
     * of its wrapped lines, each hover counted once. Lines of one message are
     * found through the end-of-entry flag.
     */
    @Unique
    private static List<class_1799> apexintegration$messageItems(class_338 chat,
                                                                 class_2568 hover) {
        List<class_303.class_7590> lines =
                ((ChatComponentAccessor) chat).getTrimmedMessages();
        // A linear scan finds the first line holding a style whose hover equals the given one; if
        // no line matches, an empty list comes back.
        int start = 0;
        while (start < lines.size() && !apexintegration$holds(lines.get(start), hover)) start++;
        if (start >= lines.size()) return List.of();
        // The range widens from the matched line: lo walks back to the nearest line whose comp_898
        // is true, and hi walks forward while the next line's comp_898 is false. For example,
        // flags F,T,F,F with start 3 give lo 1 and hi 3.
        int lo = start;
        int hi = start;
        while (lo > 0 && !lines.get(lo).comp_898()) lo--;
        while (hi + 1 < lines.size() && !lines.get(hi + 1).comp_898()) hi++;
        // Lookups in seen use equals, so equal hovers on different lines yield a single item.
        List<class_2568> seen = new ArrayList<>();
        List<class_1799> items = new ArrayList<>();
        // Items are collected from line hi down to lo, and in visiting order within each line.
        for (int i = hi; i >= lo; i--) {
            lines.get(i).comp_896().accept((index, style, codepoint) -> {
                class_2568 found = style.method_10969();
                class_2568.class_5249 stackInfo = found == null ? null
                        : found.method_10891(class_2568.class_5247.field_24343);
                if (stackInfo != null && !seen.contains(found)) {
                    seen.add(found);
                    items.add(stackInfo.method_27683());
                }
                // Returning true keeps the visitor going through every character of the line.
                return true;
            });
        }
        return items;
    }

    @Unique
    private static boolean apexintegration$holds(class_303.class_7590 line, class_2568 hover) {
        // A one-element array lets the lambda write back the result.
        boolean[] found = {false};
        line.comp_896().accept((index, style, codepoint) -> {
            found[0] = hover.equals(style.method_10969());
            // Visiting stops at the first match; otherwise a later character would overwrite the
            // flag with false.
            return !found[0];
        });
        return found[0];
    }
}
