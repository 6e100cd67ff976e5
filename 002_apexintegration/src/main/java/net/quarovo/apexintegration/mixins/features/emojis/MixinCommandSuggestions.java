package net.quarovo.apexintegration.mixins.features.emojis;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_4717;
import net.quarovo.apexintegration.utils.MixinUtils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_4717.class)
public abstract class MixinCommandSuggestions {
    /**
     * Plain chat (not a command): a last word starting with ':' is completed from the server's
     * emojis and one starting with '[' from the chat placeholders; any other word keeps the game's
     * own suggestions.
     */
    @WrapOperation(method = "method_23934", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2172;method_9265(Ljava/lang/Iterable;Lcom/mojang/brigadier/suggestion/SuggestionsBuilder;)Ljava/util/concurrent/CompletableFuture;"))
    private CompletableFuture<Suggestions> apexintegration$suggestEmojis(Iterable<String> candidates, SuggestionsBuilder builder, Operation<CompletableFuture<Suggestions>> original) {
        if (builder.getRemaining().startsWith(":")) return MixinUtils.listSuggestions(null, builder, false);
        if (builder.getRemaining().startsWith("[")) return MixinUtils.listBracketSuggestions(null, builder, false);
        return original.call(candidates, builder);
    }
}
