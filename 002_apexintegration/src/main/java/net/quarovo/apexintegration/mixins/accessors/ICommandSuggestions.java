package net.quarovo.apexintegration.mixins.accessors;

import java.util.List;

import net.minecraft.class_4717;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Reads the chat's command suggestion state. Mixin replaces the static body, so the throw is only
 * reached if the mixin was not applied.
 */
@Mixin(class_4717.class)
public interface ICommandSuggestions {

    /** The open suggestion list, or null when none is open. */
    @Accessor("field_21612")
    class_4717.class_464 suggestions();

    /** The command usage lines shown above the input. */
    @Accessor("field_21607")
    List<class_5481> commandUsage();

    /** The index where the last word of the input starts. */
    @Invoker("method_23930")
    static int invokeGetLastWordIndex(String input) {
        throw new UnsupportedOperationException();
    }

}
