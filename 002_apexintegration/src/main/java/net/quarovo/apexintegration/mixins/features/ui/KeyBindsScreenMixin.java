/*
 * Adds a FreeKeysButton to the class_6599 screen and places and sizes it each time method_48640
 * finishes. The button is kept in a field and added as a child only when it is missing from the
 * children. It follows the last class_342 child when there is one, or else a fixed offset, and its
 * width is then capped by the space left to the right.
 */
package net.quarovo.apexintegration.mixins.features.ui;

import net.minecraft.class_2561;
import net.minecraft.class_315;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_4667;
import net.minecraft.class_6599;
import net.quarovo.apexintegration.modules.keybinds.FreeKeysButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_6599.class)
public abstract class KeyBindsScreenMixin extends class_4667 {
    @Unique private FreeKeysButton apexintegration$freeKeys;

    public KeyBindsScreenMixin(class_437 parent, class_315 gameOptions, class_2561 title) { super(parent, gameOptions, title); }

    @Inject(method = "method_48640", at = @At("TAIL"))
    private void apexintegration$placeFreeKeys(CallbackInfo ci) {
        // On the first call the field is null, so contains is false and the button is created;
        // later calls reuse it unless it has left the children, so no duplicate is added.
        if (!method_25396().contains(this.apexintegration$freeKeys)) {
            this.apexintegration$freeKeys = method_37063(new FreeKeysButton());
        }

        // Place the button right of the search box, or near the header if there is none
        class_342 search = null;
        // search is overwritten on each match, so the last class_342 in child order is used.
        for (class_364 widget : method_25396()) {
            if (widget instanceof class_342 field) search = field;
        }
        if (search != null) {
            this.apexintegration$freeKeys.method_48229(search.method_55442() + 4, search.method_46427());
        } else {
            this.apexintegration$freeKeys.method_48229(field_22789 / 2 + 174, (field_49503.method_48998() - 20) / 2);
        }

        // Example: with field_22789 = 400 and the button at 330, room is 66, so the width is 66
        // and field_22764 is true; at 390, room is 6, the width is 6 and field_22764 is false.
        int room = field_22789 - this.apexintegration$freeKeys.method_46426() - 4;
        this.apexintegration$freeKeys.method_25358(Math.min(74, room));
        this.apexintegration$freeKeys.field_22764 = room >= 20;

    }
}
