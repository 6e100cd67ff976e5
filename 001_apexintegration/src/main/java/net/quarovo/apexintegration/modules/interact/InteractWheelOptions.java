/*
 * Adds an exotics entry to the Pokémon interaction wheel for the player's own sent-out Pokémon and
 * keeps a tooltip for it. init registers one handler on Cobblemon's interaction-GUI creation
 * event. For each event the handler finds the matching party slot and the catalog categories for
 * that species and form. It then builds a wheel option whose click runs "exotics <slot>" and
 * counts unlocked against available skins for the tooltip. The handler stores that option and its
 * tooltip in static fields, which tooltip(option) reads back. So the tooltip always belongs to the
 * most recently built wheel.
 */
package net.quarovo.apexintegration.modules.interact;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.activestate.SentOutState;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kotlin.Unit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_7919;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class InteractWheelOptions {
    private static final class_2960 EXOTICS_ICON = class_2960.method_60655("apexintegration",
            "textures/gui/interact/exotics.png");

    /**
     * Both fields are overwritten on every event that gets past the slot check; tooltip() compares
     * against the option by identity.
     */
    private static InteractWheelOption tooltipOption;
    private static class_7919 tooltip;

    public static void init() {
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.subscribe(Priority.NORMAL, (PokemonInteractionGUICreationEvent event) -> {
            class_310 client = class_310.method_1551();

            // Kotlin handlers must return Unit, so every early exit returns Unit.INSTANCE and adds
            // no option.
            if (!ExoticPreviewClient.skinsAvailable())
                return Unit.INSTANCE;

            List<Pokemon> party = CobblemonClient.INSTANCE.getStorage().getParty().getSlots();
            // Picks the first party index whose state is SentOutState and whose entity's
            // method_5667 equals the event's Pokémon id, or -1 when none matches.
            int slot = IntStream.range(0, party.size())
                    .filter(i -> party.get(i) != null
                            && party.get(i).getState() instanceof SentOutState sentOutState
                            && sentOutState.getEntity() instanceof PokemonEntity entity
                            && entity.method_5667().equals(event.getPokemonID()))
                    .findFirst().orElse(-1);

            // A Pokémon that isn't sent out from this client's party gets no option.
            if (slot == -1)
                return Unit.INSTANCE;

            Pokemon pk = party.get(slot);

            // Keeps a category when one of its entries has the same species identifier and a form
            // whose name matches the Pokémon's form name, ignoring case.
            List<ExoticCatalog.Category> catalogOptions = ExoticCatalog.categories().stream()
                    .filter(opt -> opt.entries.stream().anyMatch(option -> option.species.getResourceIdentifier()
                            .equals(pk.getSpecies().getResourceIdentifier())
                            && option.forms.stream()
                                    .anyMatch(form -> form.name.equalsIgnoreCase(pk.getForm().getName()))))
                    .toList();
            // While the catalog isn't loaded the option stays enabled; once loaded it is enabled
            // only if at least one category matched.
            boolean hasSkinOptions = !ExoticCatalog.isLoaded() || !catalogOptions.isEmpty();

            var option = new InteractWheelOption(EXOTICS_ICON, null, hasSkinOptions, null,
                    () -> null, () -> {
                        if (hasSkinOptions && client.field_1724 != null) {
                            client.method_1507(null);
                            // The command takes a one-based slot, so party index 0 sends "exotics
                            // 1".
                            client.field_1724.field_3944.method_45730("exotics " + (slot + 1));
                        }
                        return Unit.INSTANCE;
                    });

            // 8 = string tag type
            Set<String> unlockedVariants = pk.getPersistentData().method_10562("ExoticUnlocks")
                    .method_10554("unlocked", 8).stream()
                    .map(tag -> tag.method_10714().toLowerCase(Locale.ROOT))
                    .collect(Collectors.toSet());

            // A category without variants counts as one available skin, and a category with
            // variants counts once per variant.
            int available = 0;
            int unlocked = 0;

            for (ExoticCatalog.Category opt : catalogOptions) {
                // The category counts as worn when any aspect equals "exotic-" plus its id,
                // ignoring case.
                boolean worn = pk.getAspects().stream()
                        .anyMatch(aspect -> aspect.equalsIgnoreCase("exotic-" + opt.id));
                if (opt.variants.isEmpty()) {
                    available++;
                    if (worn || unlockedVariants.contains(opt.id.toLowerCase(Locale.ROOT)))
                        unlocked++;
                    continue;
                }
                for (ExoticCatalog.Variant variant : opt.variants) {
                    available++;
                    // For category "foo" and variant "red", it is unlocked when "foo" is worn and
                    // the variant's aspect is present, or when "foo-red" is in the lowercased
                    // unlock list.
                    if ((worn && pk.getAspects().contains(variant.aspect))
                            || unlockedVariants.contains((opt.id + "-" + variant.id).toLowerCase(Locale.ROOT)))
                        unlocked++;
                }
            }

            class_5250 text = class_2561.method_43471("interact.apexintegration.exotics");
            // The count line is added only when something is available, and it passes unlocked and
            // available as the translation arguments.
            if (available > 0)
                text.method_27693("\n").method_10852(class_2561
                        .method_43469("interact.apexintegration.exotics.unlocked", unlocked, available)
                        .method_27692(class_124.field_1080));

            tooltipOption = option;
            // A disabled option gets no tooltip.
            tooltip = hasSkinOptions ? class_7919.method_47407(text) : null;

            event.addFillingOption(option);

            return Unit.INSTANCE;
        });
    }

    @Nullable
    public static class_7919 tooltip(@Nullable InteractWheelOption option) {
        // Only the latest option gets the tooltip; a null option or one from an earlier wheel gets
        // null.
        return option != null && option == tooltipOption ? tooltip : null;
    }
}
