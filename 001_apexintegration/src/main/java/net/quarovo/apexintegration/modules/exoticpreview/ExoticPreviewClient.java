package net.quarovo.apexintegration.modules.exoticpreview;

import com.cobblemon.mod.common.CobblemonItemComponents;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1799;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticScreen;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticCatalogPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticEquipPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticHiddenPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticPreviewSkinPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticSkinsOpenPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticUnlockTextPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticVariantsPacket;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side wiring for the exotic preview: the open key, the menu-preference message and the
 * server packets.
 */
@Environment(EnvType.CLIENT)
public class ExoticPreviewClient {

    private static class_304 openKey;

    //Ticks left before the menu preference is sent after joining; -1 when no send is pending
    private static int classicIn = -1;
    private static boolean toldClassic;

    private ExoticPreviewClient() {}

    public static void init() {
        //-1 leaves the key unbound by default
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ggplaysintegration.exoticpreview", class_3675.class_307.field_1668, -1,
                "category.apexintegration.keys"));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openKey.method_1436()) if (client.field_1755 == null && isAvailable()) open();

            // Nothing below runs while field_1724 is null, and the join countdown holds its value
            // until then.
            if (client.field_1724 == null) return;

            boolean classic = UserOptions.getClientMenus().exoticsUseClassicMenus();
            // && binds before ||. The message goes when the join countdown hits zero, or when no
            // countdown is pending and the option differs from the last one sent. While counting
            // down, option changes wait for the countdown.
            if (classicIn > 0 && --classicIn == 0 || classicIn < 0 && classic != toldClassic) {
                classicIn = -1;
                toldClassic = classic;
                // Only the first field carries the preference. The others stay zero or empty.
                new ExoticEquipPacket(classic ? "classic" : "screen", 0, "", "").send();
            }
        });
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // toldClassic is not cleared here, but the join countdown sends regardless of it, so
            // every join sends the current preference once.
            reset();
            //Send the menu preference a short while after joining.
            classicIn = 40;
        });
        // Runs reset through the client's execute, just as the packet handlers below apply their
        // updates.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(ExoticPreviewClient::reset));
    }

    private static void reset() {
        classicIn = -1;
        ExoticScreen.forget();
    }

    /** Stores a catalog snapshot sent by the server. */
    public static void handleCatalog(ExoticCatalogPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> ExoticCatalog.update(packet));
    }

    /** Stores the variants sent by the server. */
    public static void handleVariants(ExoticVariantsPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> ExoticCatalog.updateVariants(packet));
    }

    /** Stores the unlock text sent by the server. */
    public static void handleUnlockText(ExoticUnlockTextPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> ExoticCatalog.updateUnlockText(packet));
    }

    /** Stores the hidden skins sent by the server. */
    public static void handleHidden(ExoticHiddenPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> ExoticCatalog.updateHidden(packet));
    }

    /** Opens the screen when the server asks for it. */
    public static void handleOpen() {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(ExoticPreviewClient::open);
    }

    /** Opens the screen focused on the skin the server named. */
    public static void handleOpenSkin(ExoticPreviewSkinPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            if (minecraft.field_1724 == null) return;
            minecraft.method_1507(ExoticScreen.focused(new ExoticScreen.Focus(packet.categoryId(),
                    packet.variantId(), packet.speciesId(), packet.formName(), packet.shiny()), null));
        });
    }

    /** Opens the party skins screen at the slot the server named. */
    public static void handleSkinsOpen(ExoticSkinsOpenPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            if (minecraft.field_1724 == null) return;
            minecraft.method_1507(ExoticScreen.myPokemon(packet.slot()));
        });
    }

    /** Whether the screen can be opened at all. It needs both the server's catalog and a live connection. */
    public static boolean isAvailable() {
        return NetworkState.isOnline() && ExoticCatalog.isLoaded();
    }

    /** Whether the connected server offers {@code /exotics slot}. Offline there is never anything to open. */
    public static boolean skinsAvailable() {
        class_310 client = class_310.method_1551();
        // method_1562 is checked once and then read twice. The result is true only when both the
        // exotics node and its slot child exist.
        if (client.method_1562() == null || !NetworkState.isOnline()) return false;
        var exotics = client.method_1562().method_2886()
                .getRoot().getChild("exotics");
        return exotics != null && exotics.getChild("slot") != null;
    }

    public static void open() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) return;
        minecraft.method_1507(ExoticScreen.allSkins(null));
    }

    /** Opens the guide focused on one held Pokemon's skin. Returns whether a preview opened at all. */
    public static boolean openFor(class_1799 stack) {
        class_310 minecraft = class_310.method_1551();
        // No target means false, and the open container stays as it was. method_7346 runs only
        // once a focus exists.
        ExoticScreen.Focus focus = minecraft.field_1724 == null ? null
                : target(stack).orElse(null);
        if (focus == null) return false;
        // Close the open container before switching screens.
        minecraft.field_1724.method_7346();
        minecraft.method_1507(ExoticScreen.focused(focus, null));
        return true;
    }

    /** Whether {@link #openFor} would find a preview for this stack, without opening it. */
    public static boolean canOpenFor(class_1799 stack) {
        return target(stack).isPresent();
    }

    private static Optional<ExoticScreen.Focus> target(@Nullable class_1799 stack) {
        // A null stack, being offline or having no catalog yet all give no target, so canOpenFor
        // is false as well.
        if (stack == null || !isAvailable()) return Optional.empty();
        var item = stack.method_57824(CobblemonItemComponents.POKEMON_ITEM);
        if (item == null) return Optional.empty();

        Set<String> aspects = item.getAspects();
        String speciesId = item.getSpecies().toString();

        // The first exotic- aspect naming a known category wins; unknown ids are skipped. For
        // example, "exotic-abc" looks up "abc".
        ExoticCatalog.Category category = aspects.stream()
                .filter(a -> a.startsWith("exotic-"))
                .map(a -> ExoticCatalog.category(a.substring("exotic-".length())))
                .flatMap(Optional::stream).findFirst().orElse(null);
        if (category == null) return Optional.empty();

        // The item's species string must match the resource identifier's string form exactly.
        ExoticCatalog.Entry entry = category.entries.stream()
                .filter(e -> e.species.getResourceIdentifier().toString().equals(speciesId))
                .findFirst().orElse(null);
        if (entry == null) return Optional.empty();

        // With no variant aspect, the focus gets an empty string, not null.
        String variantId = category.variants.stream()
                .filter(e -> aspects.contains(e.aspect))
                .map(e -> e.id).findFirst().orElse("");

        // Several forms may match; the one whose aspects cover the most of the list is the most specific.
        String formName = entry.forms.stream()
                .filter(form -> aspects.containsAll(form.aspects))
                .max(Comparator.comparingInt(form -> form.aspects.size()))
                .orElse(entry.forms.getFirst()).name;

        // Shininess comes only from the plain "shiny" aspect.
        return Optional.of(new ExoticScreen.Focus(category.id, variantId, speciesId, formName,
                aspects.contains("shiny")));
    }
}
