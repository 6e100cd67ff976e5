package net.quarovo.apexintegration.mixins.features.apex;

import java.util.Objects;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_8673;
import net.minecraft.class_9812;
import net.quarovo.apexintegration.modules.modpack.OutdatedModpackScreen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the disconnect screen with {@link OutdatedModpackScreen} when the disconnect reason
 * contains a {@code fabric-registry-sync-v0.unknown-remote} translation key. The outdated screen
 * returns to the parent screen, or to a multiplayer screen over the title screen if there is none.
 */
@Mixin(class_8673.class)
public abstract class OutdatedModpackMixin {

    @Shadow @Final protected class_437 field_45593;

    /**
     * Cancels only on a match; any other disconnect reason gets the normal screen.
     */
    @Inject(method = "method_52786", at = @At("HEAD"), cancellable = true)
    private void apexintegration$outdatedModpack(class_9812 disconnectionInfo, CallbackInfoReturnable<class_437> cir) {
        if (apexintegration$unknownRegistryEntries(disconnectionInfo.comp_2853())) {
            // The fallback supplier runs only when field_45593 is null, so those screens are built
            // only then.
            cir.setReturnValue(new OutdatedModpackScreen(Objects.requireNonNullElseGet(
                this.field_45593, () -> new class_500(new class_442()))));
        }
    }

    /** Searches the {@link class_2561} tree recursively for a {@code class_2588} leaf whose
     *  translation key starts with the registry-sync prefix. */
    @Unique
    private static boolean apexintegration$unknownRegistryEntries(class_2561 text) {
        Object contents = text.method_10851();
        // The trailing dot keeps keys that merely share the stem from matching.
        if (contents instanceof class_2588 translatable
            && translatable.method_11022().startsWith("fabric-registry-sync-v0.unknown-remote.")) {
            return true;
        }
        // Depth-first over siblings; the first match ends the search, and each nesting level adds
        // one recursive call.
        for (class_2561 sibling : text.method_10855()) {
            if (apexintegration$unknownRegistryEntries(sibling)) return true;
        }
        // Reached when neither this node nor any descendant matched.
        return false;
    }
}
