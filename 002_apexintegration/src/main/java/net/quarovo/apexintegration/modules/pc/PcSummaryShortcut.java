package net.quarovo.apexintegration.modules.pc;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pc.FilterWidget;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.mixins.features.pc.StorageWidgetAccessor;

/** Opens the Summary of the hovered Pokémon from the PC, and reopens that PC, search text included, when the Summary
 * closes. */
@Environment(EnvType.CLIENT)
public final class PcSummaryShortcut {
    private PcSummaryShortcut() {}

    /** The Summary opened from the PC, the PC it was opened from, and that PC's search text. */
    private static Summary openedSummary;
    private static PCGUI sourcePc;
    private static String sourceFilter = "";

    /** Whether the client's party holds a Pokémon with this one's UUID. */
    public static boolean isInClientParty(final Pokemon pokemon) {
        for (final var member : CobblemonClient.INSTANCE.getStorage().getParty().getSlots()) {
            if (member != null && member.getUuid().equals(pokemon.getUuid())) return true;
        }
        return false;
    }

    /** Opens the Summary of the hovered party or box Pokémon that passes the PC's search. Does nothing while a
     * Pokémon is grabbed. */
    public static boolean openHovered(final PCGUI pcGui, final String filter) {
        if (pcGui.getStorage().getGrabbedSlot() != null) return false;
        final var client = class_310.method_1551();
        // The raw cursor is scaled by the ratio of the two window sizes, so it matches the slots'
        // coordinates.
        final var x = (int) (client.field_1729.method_1603() * client.method_22683().method_4486() / client.method_22683().method_4480());
        final var y = (int) (client.field_1729.method_1604() * client.method_22683().method_4502() / client.method_22683().method_4507());
        final var storage = (StorageWidgetAccessor) pcGui.getStorage();
        if (pcGui.getConfiguration().getShowParty()) {
            for (final var slot : storage.apexintegration$getPartySlots()) {
                final var pokemon = slot.getPokemon();
                // Slots the PC's own search filters out are skipped.
                if (pokemon != null && slot.isHovered(x, y) && pcGui.getSearch().passes(pokemon)) {
                    // A party Pokémon opens with the whole party and its slot, so the Summary can
                    // page through the party.
                    return open(pcGui, filter, pokemon, true, pcGui.getParty().getSlots(), slot.getPosition().getSlot());
                }
            }
        }
        for (final var slot : storage.apexintegration$getBoxSlots()) {
            final var pokemon = slot.getPokemon();
            if (pokemon != null && slot.isHovered(x, y) && pcGui.getSearch().passes(pokemon)) {
                // a box Pokémon opens as a list of one
                return open(pcGui, filter, pokemon, false, List.of(pokemon), 0);
            }
        }
        return false;
    }

    /** When the Summary opened from the PC closes with nothing to follow it while in a world, returns a fresh copy of
     * the source PC on its real box to show instead; otherwise null. */
    public static class_437 intercept(final class_437 screen, final class_437 next) {
        // Only the Summary this class opened is intercepted; all other screens pass through.
        if (openedSummary == null || screen != openedSummary) return null;
        final var from = sourcePc;
        // Cleared before the PC is rebuilt, so a later close never reuses this state.
        openedSummary = null;
        sourcePc = null;
        final var client = class_310.method_1551();
        // Only a close with no screen to follow while a player and world exist; any other close
        // goes ahead as requested.
        if (next == null && client.field_1724 != null && client.field_1687 != null) {
            // PcSearch.box gives the real box even if a search was live, not a result page.
            final var pc = new PCGUI(from.getPc(), from.getParty(), from.getConfiguration(), PcSearch.box(from),
                from.getUnseenWallpapers(), from.getSilent());
            pc.setDisplayOptions(from.getDisplayOptions());
            restoreTarget = pc;
            restoreFilter = sourceFilter;
            return pc;
        }
        return null;
    }

    /** The PC reopened after a Summary, and the search text to put back into its bar. */
    private static PCGUI restoreTarget;
    private static String restoreFilter = "";

    public static void onInit(final PCGUI screen, final FilterWidget widget) {
        if (screen != restoreTarget) return;
        restoreTarget = null;
        // Putting the text back makes refresh restart the search on the new PC.
        if (widget != null && !restoreFilter.isEmpty()) widget.method_1852(restoreFilter);
        restoreFilter = "";
    }

    private static boolean open(final PCGUI pcGui, final String filter, final Pokemon pokemon, final boolean inParty, final List<Pokemon> party, final int slot) {
        pcGui.setPreviewPokemon(pokemon, inParty);
        pcGui.setPreviewInParty(inParty);
        try {
            Summary.Companion.open(party, inParty, slot);
        } catch (final Exception e) {
            ServerIntegrationMod.getLogger().error("Failed to open the Summary from the PC", e);
            return false;
        }
        final var screen = class_310.method_1551().field_1755;
        // The Summary is recorded only if it actually became the current screen.
        if (!(screen instanceof Summary)) return false;
        pcGui.playSound(CobblemonSounds.PC_CLICK);
        openedSummary = (Summary) screen;
        sourcePc = pcGui;
        sourceFilter = filter;
        return true;
    }
}
