/*
 * Shows the player's party as a grid of occupied slots, the skins of the chosen Pokémon as a
 * second grid, and a detail pane for one skin with an equip or unequip button. Four fields carry
 * state between calls: slot and picked decide what is shown, pending remembers the last request,
 * and shownModel decides when the pane camera resets. Grid selections set slot or picked and then
 * redraw. refresh rebuilds both grids, confirms any pending request through settle, and finally
 * redraws the pane. act sends an ExoticEquipPacket and records a Pending, which a later refresh
 * clears once the party data shows the change.
 */
package net.quarovo.apexintegration.modules.exoticpreview.ui.pages;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticModelRenderer;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticParty;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticPage;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticScreen;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticStyle;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Pill;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tint;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiStyle;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticEquipPacket;

import org.jetbrains.annotations.Nullable;

/**
 * The party view: the party grid, the skins of the selected Pokémon, and a pane
 * for the selected skin with an equip / unequip action.
 */
@Environment(EnvType.CLIENT)
public final class MinePage extends ExoticPage {

    /**
     * Colour for the secondary, dimmed lines in party and skin tooltips.
     */
    private static final int TOOLTIP_DIM = 0xFF9AA4B2;
    /**
     * Pane edge colour used when no skin can be selected.
     */
    private static final int NO_SKIN_EDGE = 0xFF1B83D2;

    /**
     * Index into ExoticParty.party(); it may be out of range or point at an empty slot until
     * pokemon() corrects it.
     */
    private int slot;

    /** Id of the skin card the user chose, or null to fall back to the worn one. */
    private String picked;

    /** What the last action asked for, kept so the party store can confirm it. */
    private Pending pending;

    /**
     * Keyed by UUID rather than slot, so the request still matches if the Pokémon moves; skinName
     * is captured at click time for the status message.
     */
    private record Pending(UUID pokemon, String skinId, boolean equip,
                           class_2561 skinName) {
    }

    /** Pokémon and skin the model panel was last built for; changing it resets the camera. */
    private String shownModel = "";

    public MinePage(ExoticScreen screen) {
        super(screen, "mine");
    }

    /** Open the picker on a specific party slot. */
    public void slot(int slot) {
        // Clearing picked stops a skin id from the previous Pokémon carrying over; the pane then
        // falls back to the new Pokémon's worn skin.
        this.slot = slot;
        this.picked = null;
    }

    /** The selected slot's Pokémon, falling back to the first occupied slot. */
    private @Nullable Pokemon pokemon() {
        List<Pokemon> party = ExoticParty.party();
        // Null party entries are empty slots, so the stored slot is used only when it is in range
        // and occupied.
        if (slot >= 0 && slot < party.size() && party.get(slot) != null) {
            return party.get(slot);
        }
        // The fallback also rewrites slot, so the grid highlight and the slot sent by act agree;
        // e.g. slot 4 with party [null, P, null] returns P and sets slot to 1.
        for (int i = 0; i < party.size(); i++) {
            if (party.get(i) != null) {
                this.slot = i;
                return party.get(i);
            }
        }
        // Reached only when the party list is empty or every entry is null.
        return null;
    }

    /** The skin whose pane is showing: chosen card, else worn, else the first one. */
    private @Nullable ExoticParty.Skin selected(Pokemon pokemon, List<ExoticParty.Skin> skins) {
        // With picked null, or an id this Pokémon lacks, no id matches and the worn skin is used
        // instead.
        for (ExoticParty.Skin skin : skins) {
            if (skin.id().equals(this.picked)) {
                return skin;
            }
        }
        ExoticParty.Skin worn = ExoticParty.worn(pokemon);
        return worn != null ? worn : skins.isEmpty() ? null : skins.getFirst();
    }

    @Override
    protected class_2561 crumb() {
        // Calling pokemon() here may also correct slot.
        Pokemon pokemon = pokemon();
        return pokemon == null ? class_2561.method_43471("exoticpreview.nav.mine")
                : class_2561.method_43469("exoticpreview.crumb.mine", pokemon.getDisplayName(false));
    }

    @Override
    protected void onShown() {
        // Tell the server the page was opened.
        new ExoticEquipPacket("open", 0, "", "").send();
        // The open notice is sent before the base page's own shown handling runs.
        super.onShown();
    }

    // ─── Wiring ─────────────────────────────────────────────────────────────────

    @Override
    protected void bindPage(Ui ui) {
        // The shared layout's search and form or shiny controls are hidden on this page.
        ui.find("search", SearchField.class).visible(false);
        ui.find("pane-shiny", IconButton.class).visible(false);
        ui.find("pane-forms", OptionGroup.class).visible(false);
        ui.find("pane-form-text", Label.class).visible(false);

        // Party grid keys are party indices (refresh keys each card by its index), so the selected
        // key can be stored directly as slot.
        ui.find("party", CardGrid.class).onSelect((Integer index) -> {
            this.slot = index;
            this.picked = null;
            refresh();
            this.screen.frame();
        });
        // Picking a skin only changes the pane, so the grids are not rebuilt.
        ui.find("skins", CardGrid.class).onSelect((ExoticParty.Skin skin) -> {
            this.picked = skin.id();
            showPane(ui());
        });
        ui.find("pane-action", Button.class).onClick(click -> act());
    }

    // ─── Data ───────────────────────────────────────────────────────────────────

    @Override
    protected void refresh() {
        Ui ui = ui();
        List<Pokemon> party = ExoticParty.party();
        // Resolved before the party grid is built so that slot is already corrected when select
        // uses it.
        Pokemon pokemon = pokemon();

        // Only non-null slots get cards, and each card keeps its real party index; e.g. [A, null,
        // B] gives [0, 2].
        List<Integer> occupied = new ArrayList<>();
        for (int i = 0; i < party.size(); i++) {
            if (party.get(i) != null) {
                occupied.add(i);
            }
        }
        CardGrid partyGrid = ui.find("party", CardGrid.class);
        partyGrid.items(occupied, index -> index,
                (card, index) -> partySlot(card, party.get(index)));
        // A null selection clears the highlight when there is no Pokémon.
        partyGrid.select(pokemon == null ? null : this.slot);

        List<ExoticParty.Skin> skins = pokemon == null ? List.of() : ExoticParty.skins(pokemon);
        ui.find("mine-title", Label.class).text(
                pokemon == null ? class_2561.method_43471("exoticpreview.mine.empty_party")
                        : title(pokemon));
        // unlockedCount is only evaluated when skins is non-empty, which implies a Pokémon is
        // present.
        ui.find("mine-sub", Label.class).text(skins.isEmpty() ? class_2561.method_43473()
                : class_2561.method_43469("exoticpreview.unlocked_count",
                ExoticParty.unlockedCount(pokemon), skins.size()));

        // Worked out here for the grid highlight; showPane repeats the same lookup for the pane.
        ExoticParty.Skin selected = pokemon == null ? null : selected(pokemon, skins);
        CardGrid skinGrid = ui.find("skins", CardGrid.class);
        skinGrid.items(skins, ExoticParty.Skin::id,
                (card, skin) -> skinCard(card, pokemon, skin));
        skinGrid.select(selected == null ? null : selected.id());
        // The placeholder appears only for a Pokémon with no skins; an empty party is handled by
        // the pane's own empty label.
        ui.find("empty", Widget.class).visible(pokemon != null && skins.isEmpty());
        if (pokemon != null) {
            ui.find("empty-text", Label.class).text(
                    class_2561.method_43469("exoticpreview.mine.none", pokemon.getDisplayName(false)));
        }

        // Runs on every refresh, so a pending request is reported the first time refreshed data
        // shows it, before the pane redraws.
        settle(pokemon, skins);
        showPane(ui);
    }

    /**
     * Builds the optional shiny prefix, then the worn skin name, then the species; with a worn
     * skin the whole text is flattened and regradiented, e.g. a shiny Pikachu wearing Frost
     * becomes the prefix plus "Frost Pikachu" in Frost's gradient.
     */
    private static class_2561 title(Pokemon pokemon) {
        ExoticParty.Skin worn = ExoticParty.worn(pokemon);
        class_5250 name = class_2561.method_43473();
        if (pokemon.getShiny()) {
            name.method_10852(class_2561.method_43471("exoticpreview.shiny_prefix")).method_27693(" ");
        }
        if (worn != null) {
            name.method_27693(worn.name() + " ");
        }
        name.method_10852(pokemon.getSpecies().getTranslatedName());
        return worn == null ? name : ExoticStyle.gradient(name.getString(), worn.gradient());
    }

    /** Once the party shows the requested change, report it and clear the pending action. */
    private void settle(@Nullable Pokemon pokemon, List<ExoticParty.Skin> skins) {
        // A request made for another Pokémon stays pending until that Pokémon is shown again.
        if (this.pending == null || pokemon == null
                || !pokemon.getUuid().equals(this.pending.pokemon())) {
            return;
        }
        // Matches only when the requested skin's worn state equals the equip flag, so an equip
        // waits for worn to become true and an unequip waits for false.
        for (ExoticParty.Skin skin : skins) {
            if (skin.id().equals(this.pending.skinId())
                    && ExoticParty.worn(pokemon, skin) == this.pending.equip()) {
                screen.status(class_2561.method_43469(this.pending.equip()
                                ? "exoticpreview.mine.equipped" : "exoticpreview.mine.unequipped",
                        this.pending.skinName(), pokemon.getDisplayName(false)), true);
                // Cleared so the status message appears once.
                this.pending = null;
                return;
            }
        }
    }

    private void partySlot(Card card, Pokemon pokemon) {
        // Party cards show the Pokémon's own species and aspects, not a skin model.
        card.find("model", PokemonPreview.class).pokemon(pokemon.getSpecies(), pokemon.getAspects());
        List<ExoticParty.Skin> skins = ExoticParty.skins(pokemon);
        int unlocked = ExoticParty.unlockedCount(pokemon);

        // Shows "-" with no skins, otherwise unlocked over total, e.g. 2 of 5 gives "2/5".
        card.find("count-text", Label.class)
                .text(skins.isEmpty() ? "-" : unlocked + "/" + skins.size());

        // The counts are captured when the card is built, while title is recomputed each time the
        // tooltip is shown.
        card.tooltip(() -> List.<class_2561>of(title(pokemon),
                (skins.isEmpty() ? class_2561.method_43471("exoticpreview.mine.no_skins")
                        : class_2561.method_43469("exoticpreview.unlocked_count", unlocked, skins.size()))
                        .method_54663(TOOLTIP_DIM)));
    }

    // ─── Cards ──────────────────────────────────────────────────────────────────

    private void skinCard(Card card, Pokemon pokemon, ExoticParty.Skin skin) {
        // UNLOCKED and any other state map to CardState.IDLE; only EQUIPPED and LOCKED have their
        // own card states.
        ExoticParty.State state = ExoticParty.state(pokemon, skin);
        card.state(state == ExoticParty.State.EQUIPPED ? CardState.EQUIPPED
                : state == ExoticParty.State.LOCKED ? CardState.LOCKED : CardState.IDLE);

        PokemonPreview model = card.find("model", PokemonPreview.class);
        model.pokemon(slot(pokemon, skin));
        // Locked skins are drawn at 55% opacity.
        model.alpha(state == ExoticParty.State.LOCKED ? 0.55f : 1f);

        card.find("name", Label.class).text(ExoticStyle.gradient(skin.name(), skin.gradient()));
        // Equipped and locked cards get a named pill; unlocked cards get an empty pill name and
        // show the state label instead.
        card.find("pill", Pill.class)
                .name(state == ExoticParty.State.EQUIPPED ? "equipped"
                        : state == ExoticParty.State.LOCKED ? "locked" : "");
        card.find("state", Label.class).text(class_2561.method_43471("exoticpreview.mine.unlocked"))
                .visible(state == ExoticParty.State.UNLOCKED);

        // Line order: skin name with species, then the category line when a variant exists, then
        // each unlock line dimmed with extra formatting.
        card.tooltip(() -> {
            List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43470(skin.name() + " ")
                    .method_10852(pokemon.getSpecies().getTranslatedName()));
            if (skin.variant() != null) {
                lines.add(class_2561.method_43469("exoticpreview.mine.cut", skin.category().displayName)
                        .method_54663(TOOLTIP_DIM));
            }
            for (String source : unlockText(skin, state)) {
                lines.add(class_2561.method_43470(source).method_54663(TOOLTIP_DIM).method_27692(class_124.field_1056));
            }
            return lines;
        });
    }

    /** How a skin is obtained: catalog text while locked, otherwise the variant's unlock source. */
    private static List<String> unlockText(ExoticParty.Skin skin, ExoticParty.State state) {
        // Catalog text is preferred only while locked; if it is empty, or the skin is not locked,
        // the variant's unlockSource is used, or nothing without a variant.
        if (state == ExoticParty.State.LOCKED) {
            List<String> mod = ExoticCatalog.unlockText(skin.category(), skin.variant());
            if (!mod.isEmpty()) {
                return mod;
            }
        }
        return skin.variant() == null ? List.of() : skin.variant().unlockSource;
    }

    private static ExoticModelRenderer.Slot slot(Pokemon pokemon, ExoticParty.Skin skin) {
        // The shiny texture is used only when the Pokémon is shiny and the renderer has one for
        // that entry, form and variant.
        boolean shiny = pokemon.getShiny()
                && ExoticModelRenderer.hasShinyTexture(skin.entry(), skin.form(), skin.variant());
        return ExoticModelRenderer.slot(skin.entry(), skin.form(), shiny, skin.variant());
    }

    // ─── Selected-skin pane ─────────────────────────────────────────────────────

    private void showPane(Ui ui) {
        // The Pokémon is resolved again, so the pane does not depend on values from refresh.
        Pokemon pokemon = pokemon();
        boolean has = pokemon != null;
        ui.find("pane-content", Widget.class).visible(has);
        ui.find("pane-empty", Label.class)
                .text(has ? class_2561.method_43473()
                        : class_2561.method_43471("exoticpreview.mine.empty_party"));
        Button action = ui.find("pane-action", Button.class);
        // With no Pokémon the content is hidden and the button stays a disabled grey equip.
        if (!has) {
            action.label(class_2561.method_43471("exoticpreview.mine.equip")).colour("gray").enabled(false);
            return;
        }

        List<ExoticParty.Skin> skins = ExoticParty.skins(pokemon);
        ExoticParty.Skin skin = selected(pokemon, skins);
        // state is null exactly when no skin was found.
        ExoticParty.State state = skin == null ? null : ExoticParty.state(pokemon, skin);

        // Built like title, but from the selected skin rather than the worn one.
        class_5250 name = class_2561.method_43473();
        if (pokemon.getShiny()) {
            name.method_10852(class_2561.method_43471("exoticpreview.shiny_prefix")).method_27693(" ");
        }
        name.method_10852(skin == null ? pokemon.getSpecies().getTranslatedName()
                : class_2561.method_43470(skin.name() + " ").method_10852(pokemon.getSpecies().getTranslatedName()));
        ui.find("pane-name", Label.class)
                .text(skin == null ? name : ExoticStyle.gradient(name.getString(), skin.gradient()));
        PwikiStyle.types(pokemon.getForm(), ui.find("type1-icon", Icon.class), ui.find("type1-name", Label.class),
                ui.find("type2-icon", Icon.class), ui.find("type2-name", Label.class));
        ui.find("pane-right", Label.class)
                .text(class_2561.method_43469("exoticpreview.mine.level", pokemon.getLevel()));

        PokemonPreview model = ui.find("pane-model", PokemonPreview.class);
        if (skin == null) {
            model.pokemon(pokemon.getSpecies(), pokemon.getAspects());
        } else {
            model.pokemon(slot(pokemon, skin));
        }
        // The key joins UUID and skin id ("uuid|" with no skin); the camera resets only when it
        // changes, so refreshes and reselecting the same skin keep the user's view.
        String modelKey = pokemon.getUuid() + "|" + (skin == null ? "" : skin.id());
        if (!modelKey.equals(this.shownModel)) {
            this.shownModel = modelKey;
            model.resetCamera();
        }
        // The edge uses the skin's first accent colour made fully opaque.
        ui.find("pane-edge", Tint.class).edge(skin == null ? NO_SKIN_EDGE : ExoticStyle.alpha(skin.accent()[0], 0xFF));

        // Tags are the lowercased state name, e.g. "equipped", or none without a skin, plus the
        // shiny flag.
        ExoticStyle.tags(ui, state == null ? List.<String>of()
                        : List.of(state.name().toLowerCase(Locale.ROOT)), pokemon.getShiny());

        Label note = ui.find("pane-note", Label.class);
        List<String> unlock = skin == null ? List.<String>of() : unlockText(skin, state);
        // No skin gives the no-skins note, unlocked or equipped gives blank, and locked gives the
        // joined unlock text (["Event", "reward"] gives "Event reward") or a generic locked note.
        note.text(state == null ? class_2561.method_43471("exoticpreview.mine.no_skins")
                : state != ExoticParty.State.LOCKED ? class_2561.method_43473()
                : !unlock.isEmpty() ? class_2561.method_43470(String.join(" ", unlock))
                : class_2561.method_43471("exoticpreview.mine.note.locked"));
        note.tooltip(unlock.isEmpty() ? null : class_2561.method_43470(String.join(" ", unlock)));

        // Checked on every redraw; when false the button stays disabled whatever the state and its
        // tooltip explains why.
        boolean canEquip = ExoticEquipPacket.canSend();
        class_2561 label = class_2561.method_43471(state == ExoticParty.State.EQUIPPED
                ? "exoticpreview.mine.unequip"
                : state == ExoticParty.State.LOCKED ? "exoticpreview.mine.locked"
                : "exoticpreview.mine.equip");
        // Only an unlocked skin gets a green button; an equipped skin shows unequip in grey but
        // stays enabled.
        action.label(label).colour(state == ExoticParty.State.UNLOCKED ? "green" : "gray");
        action.enabled(canEquip && state != null && state != ExoticParty.State.LOCKED);
        action.tooltip(!canEquip ? class_2561.method_43471("exoticpreview.mine.no_server")
                : state == ExoticParty.State.LOCKED && !unlock.isEmpty()
                ? class_2561.method_43470(String.join(" ", unlock)) : null);
    }

    private void act() {
        // Pokémon, skin and state are re-derived at click time, so the request matches current
        // data rather than the last pane redraw.
        Pokemon pokemon = pokemon();
        if (pokemon == null) {
            return;
        }
        ExoticParty.Skin skin = selected(pokemon, ExoticParty.skins(pokemon));
        if (skin == null) {
            return;
        }
        ExoticParty.State state = ExoticParty.state(pokemon, skin);
        if (state == ExoticParty.State.LOCKED) {
            return;
        }
        // Equip for an unlocked skin; otherwise, since locked returned above, the skin is equipped
        // and this unequips.
        boolean equip = state == ExoticParty.State.UNLOCKED;
        // Set before sending; a newer click replaces it, so only the latest request is confirmed.
        this.pending = new Pending(pokemon.getUuid(), skin.id(), equip, class_2561.method_43470(skin.name()));
        // Uses slot as pokemon() may have just corrected it, and an empty variant id when the skin
        // has no variant.
        new ExoticEquipPacket(equip ? "equip" : "unequip", this.slot,
                skin.category().id, skin.variant() == null ? "" : skin.variant().id).send();
    }
}
