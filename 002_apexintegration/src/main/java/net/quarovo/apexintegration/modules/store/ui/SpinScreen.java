/*
 * Runs the client view of one crate or egg spin held in a StoreSpinPacket. The reel spins toward
 * packet.winner() and plays a lock sting three quarters of the way through. On landing it marks
 * the winning card, may send an automatic claim, and slides the reel away so the reward well takes
 * its place. Each server answer comes in through update(), which swaps the packet, clears the
 * claiming hold and re-renders through show(); it restarts the reel only for a new session or
 * roll. show() fills the title, the odds or reward panels, the ring colours and the footer, whose
 * two buttons route to left() and right(), which send SKIP, REROLL, CLAIM, AGAIN or BUY actions
 * through StoreNet.
 */
package net.quarovo.apexintegration.modules.store.ui;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticType;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.menukit.anim.Easing;
import net.quarovo.apexintegration.modules.menukit.anim.Sequence;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Stack;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.popup.OptionsPopover;
import net.quarovo.apexintegration.modules.menukit.preview.ItemPreview;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardPainter;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Glyph;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Reel;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.menukit.widgets.Tint;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.ClientMenuOptions;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.store.StoreClient;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.modules.store.StoreNet;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;
import net.quarovo.apexintegration.packets.store.StoreResultPacket;
import net.quarovo.apexintegration.packets.store.StoreSpinPacket;
import net.quarovo.apexintegration.packets.store.StoreWalletPacket;

/**
 * Spin state (landed, locked, claiming, shift) is shared between the animation callbacks and the
 * button handlers, so each handler checks it before acting.
 */
@Environment(EnvType.CLIENT)
public final class SpinScreen extends MenuScreen {

    /**
     * Length of the reel spin and of the lock tracker in startSpin; 0.75 of it, 4200 ms, is the
     * point where lockIn fires if the reel has not landed yet.
     */
    private static final int SPIN_MILLIS = 5_600;
    /**
     * Passed to Reel.spinPast together with the winner index and the duration.
     */
    private static final int SPIN_PASSES = 38;
    // Share of the spin after which the reel locks in its result.
    private static final float LOCK_SHARE = 0.75F;
    /**
     * Fixed width of the reward well when no side column is shown; with a side column the well
     * fills instead.
     */
    private static final int REWARD_WIDTH = 420;
    /**
     * Duration of a full 0 to 1 slide; a partial slide is scaled, so going from 0.4 to 1 takes
     * round(620 × 0.6) = 372 ms.
     */
    private static final int SLIDE_MILLIS = 620;
    /**
     * Fade-in time of the reward well once the slide reaches 1.
     */
    private static final int FADE_MILLIS = 180;
    /**
     * Height kept for the reel when place() sizes the spacer above it; body height minus this,
     * halved, is the spacer at the start of a slide.
     */
    private static final int REEL_BLOCK = 122;
    /**
     * Top margin of the spacer while the reel sits centred at shift 0.
     */
    private static final int FOOTER_BLOCK = 34;

    /**
     * Latest server state; update() replaces it, so every later read sees the newest phase,
     * rerolls and keys.
     */
    private StoreSpinPacket packet;
    /**
     * Screen returned to on close and source of the key catalog option; may be null, in which case
     * closing falls back to the superclass and keyOption() gives null.
     */
    private final StoreScreen back;
    /**
     * Built from packet.entries() in order, so the index in packet.winner() addresses the same
     * card.
     */
    private final List<SpinCard> cards = new ArrayList<>();
    /**
     * Running reel animation; cancelled before a new spin and finished early by the skip button.
     */
    private Sequence spin;
    /**
     * Linear 0 to 1 tween used to detect the lock point; cancelled on landing and before each new
     * spin.
     */
    private Sequence phases;
    /**
     * Set once the reel has landed; it switches show() from odds to reward and takes the footer
     * out of skip mode. update() clears it for a new roll.
     */
    private boolean landed;
    // 0 = reel centred in the section, 1 = reward well shown in its place.
    private float shift;
    /**
     * Current slide tween or null; show() skips place() while it runs so a refresh does not fight
     * the animation.
     */
    private Sequence slide;
    /**
     * Guards lockIn so the sting plays once per spin, whether it is reached at the lock point or
     * at landing.
     */
    private boolean locked;
    // Keeps the footer buttons disabled until the server answers.
    private boolean claiming;
    // The roll the player preview was last posed for, so only a new roll turns it.
    private String posed;

    /**
     * Uses the shared StoreNet connection and routes its messages to the status widget, dropping
     * them while no Ui exists. The reel is not started here; onShown() does that once the Ui is
     * built.
     */
    public SpinScreen(StoreSpinPacket packet, StoreScreen back) {
        super(class_2561.method_43471("store.spin.title"), "store/spin");
        this.packet = packet;
        this.back = back;
        net(StoreNet.net());
        StoreNet.net().onMessage((text, ok) -> {
            if (ui() != null) ui().find("status", Status.class).show(text, ok);
        });
    }

    public int session() { return packet.session(); }

    private boolean egg() { return packet.kind().equals("egg"); }

    /**
     * Restarts when the phase is ROLL and the session or roll number differs. Going from session 7
     * roll 1 to session 7 roll 2 spins again, while a change to CLAIMED on the same roll only
     * re-renders.
     */
    public void update(StoreSpinPacket next) {
        // Only a new session or roll restarts the reel.
        boolean roll = next.phase().equals("ROLL")
                && (next.session() != packet.session() || next.roll() != packet.roll());
        packet = next;
        // Any update is a server answer, so the hold ends.
        claiming = false;
        // For a new roll, landed is cleared before the spin so show() returns to odds, and the
        // well slides back to shift 0.
        if (roll) {
            landed = false;
            startSpin();
            slide(0f);
        }
        // Re-renders even when nothing restarts, for example after a claim, so the labels and
        // footer follow the new phase.
        if (ui() != null) show(ui());
    }

    /**
     * Starts the first spin once the screen's Ui exists; startSpin returns early without one.
     */
    @Override
    protected void onShown() { startSpin(); }

    /**
     * Rebuilds the cards from the current packet, hands the reel a copy of the list, resets its
     * loop position and re-registers the land callback before spinning past the winner index.
     */
    private void startSpin() {
        if (ui() == null) return;
        Reel reel = ui().find("reel", Reel.class);
        cardsFor(ui());
        reel.entries(new ArrayList<>(cards));
        reel.loop(0f);
        reel.onLand(i -> land());
        // Cancelling the old spin and lock tracker keeps a stale animation from landing or
        // stinging during the new roll.
        if (spin != null) spin.cancel();
        if (phases != null) phases.cancel();
        spin = reel.spinPast(packet.winner(), SPIN_MILLIS, SPIN_PASSES, Easing.REEL_OUT);
        ui().theme().soundOrNone("reel-open").play();
        // Cleared for the new spin so that its lock point can sting again.
        locked = false;
        // Tracks the spin's progress so the lock sting fires at LOCK_SHARE.
        phases = animator().tween(0f, 1f, SPIN_MILLIS, Easing.LINEAR, t -> {
            // The landed check stops a late tick from stinging after land() has already handled
            // the lock.
            if (t >= LOCK_SHARE && !locked && !landed) lockIn();
        });
    }

    /**
     * Marks the lock as done before the Ui check, so with no Ui the sting is skipped rather than
     * retried. Only exotic and legendary rewards play reel-lock, each with its own arguments;
     * every other tier stays silent.
     */
    private void lockIn() {
        locked = true;
        Ui ui = ui();
        if (ui == null) return;
        var sting = ui.theme().soundOrNone("reel-lock");
        switch (packet.reward().tier()) {
            case "exotic" -> sting.play(0.9f, 1.0f);
            case "legendary" -> sting.play(0.7f, 1.1f);
            default -> {}
        }
    }

    /**
     * Each card gets the idle and selected painters, built once from the current theme. The list
     * is cleared first so that rebuilding for a new roll replaces the old entries instead of
     * appending to them.
     */
    private void cardsFor(Ui ui) {
        CardPainter idle = SpinCard.painter(ui.theme(), CardState.IDLE);
        CardPainter selected = SpinCard.painter(ui.theme(), CardState.SELECTED);
        cards.clear();
        for (StoreSpinPacket.Entry e : packet.entries()) {
            cards.add(new SpinCard(e, idle, selected));
        }
    }

    /**
     * Maps the reward tier to the suffix of the landing sound. Exotic and legendary keep their
     * own, epic and rare share rare, and any other tier uses common; an epic win plays
     * reel-land-rare.
     */
    private String landing() {
        return switch (packet.reward().tier()) {
            case "exotic", "legendary" -> packet.reward().tier();
            case "epic", "rare" -> "rare";
            default -> "common";
        };
    }

    /**
     * Called from the reel's land callback. Stops the lock tracker and plays the lock sting if the
     * reel landed before 75%, as after a skip, then plays the tier's landing sound.
     */
    private void land() {
        landed = true;
        if (phases != null) phases.cancel();
        if (!locked) lockIn();
        if (ui() != null) ui().theme().soundOrNone("reel-land-" + landing()).play();
        // The bounds check means a winner index outside the card list leaves no card marked.
        if (packet.winner() >= 0 && packet.winner() < cards.size())
            cards.get(packet.winner()).landed = true;
        // With no rerolls left, claim straight away.
        if (packet.rerolls() <= 0 && !packet.phase().equals("CLAIMED")) {
            claiming = true;
            // The automatic claim has no source button; claiming stays set until update() clears
            // it.
            StoreNet.action(null, "SPIN", String.valueOf(packet.session()), "CLAIM", 0, 0, null);
        }
        // show() runs before the slide starts so the reward panel is already filled while the well
        // is still hidden.
        if (ui() != null) show(ui());
        slide(1f);
    }

    /**
     * Moves shift toward 0 or 1. With no Ui, or with no distance left, it snaps and lays out at
     * once; otherwise it tweens linearly and calls place() on each tick.
     */
    private void slide(float target) {
        if (slide != null) slide.cancel();
        slide = null;
        if (ui() == null || shift == target) {
            shift = target;
            if (ui() != null) place(ui());
            return;
        }
        // Time scales with the distance left.
        slide = animator().tween(shift, target,
                Math.max(1, Math.round(SLIDE_MILLIS * Math.abs(target - shift))),
                Easing.LINEAR, t -> {
            shift = t;
            if (ui() == null) return;
            place(ui());
            // Only reaching 1 triggers the fade; a slide back to 0 ends without one.
            if (t >= 1f) {
                // Fade the reward well in once the slide is done.
                Widget well = ui().find("result-well", Widget.class);
                // Reset to transparent first so the fade starts from zero even if the well was
                // visible before.
                well.alpha(0f);
                animator().tween(0f, 1f, FADE_MILLIS, Easing.QUAD_OUT, well::alpha);
            }
        });
    }

    // Lays out the reel and the reward well for the current shift.
    private void place(Ui ui) {
        // At shift 0 the spacer grows to centre the reel below a FOOTER_BLOCK margin, and between
        // 0 and 1 it shrinks. At 1 the reel rows are hidden and the well is shown, with the spacer
        // left at its last size.
        Widget top = ui.find("spin-top", Widget.class);
        Widget bottom = ui.find("spin-bottom", Widget.class);
        Widget well = ui.find("result-well", Widget.class);
        boolean middle = shift <= 0f;
        boolean up = shift >= 1f;
        top.visible(!up);
        bottom.visible(!up);
        well.visible(up);
        if (middle) {
            top.height = Size.GROW;
            top.margin = new Insets(FOOTER_BLOCK, 0, 0, 0);
        } else if (!up) {
            // Smoothstep the spacer above the reel down to nothing.
            float e = shift * shift * (3f - 2f * shift);
            // With a body height of 322 and shift 0.5, e = 0.25 × 2 = 0.5 and the spacer is
            // round(200 / 2 × 0.5) = 50. A body shorter than REEL_BLOCK clamps to 0.
            top.height = Size.fixed(Math.round(
                    Math.max(0, ui.find("body", Widget.class).h - REEL_BLOCK) / 2f * (1f - e)));
            top.margin = Insets.ZERO;
        }
        // Flags the Ui so the new sizes and visibility are picked up.
        ui.markDirty();
    }

    /**
     * Wires the built Ui: the info tooltip, the reel's cards and land callback, and both footer
     * buttons. Cards are built only if none exist, so a rebind keeps the ones startSpin made for
     * the current roll.
     */
    @Override
    protected void bind(Ui ui) {
        // The tooltip is a supplier, so infoLines runs each time the tooltip is asked for.
        ui.find("info", IconButton.class).tooltip((Supplier<List<class_2561>>) () -> infoLines(false,
                class_2561.method_43471("store.spin.info.close"),
                class_2561.method_43471("store.spin.info.reroll")));

        Reel reel = ui.find("reel", Reel.class);
        if (cards.isEmpty()) cardsFor(ui);
        reel.entries(new ArrayList<>(cards));
        reel.onLand(i -> land());

        ui.find("left", Button.class).onClick(c -> left());
        ui.find("right", Button.class).onClick(c -> right());

        show(ui);
    }

    // Skips while spinning, then closes, claims or rerolls.
    private void left() {
        if (!landed) {
            // finish() ends a running spin early; SKIP is still sent with no source button when no
            // spin exists.
            if (spin != null) spin.finish();
            StoreNet.action(null, "SPIN", String.valueOf(packet.session()), "SKIP", 0, 0, null);
            return;
        }
        // Once claimed, the left button closes through method_25419; with no rerolls left it acts
        // as the right button.
        if (packet.phase().equals("CLAIMED")) { method_25419(); return; }
        if (packet.rerolls() <= 0) { right(); return; }
        // claiming is set before footer() so both buttons are disabled while the reroll is
        // pending; update() clears it when the new roll arrives.
        claiming = true;
        footer(ui());
        StoreNet.action(ui().find("left", Button.class), "SPIN",
                String.valueOf(packet.session()), "REROLL", 0, 0, null);
    }

    // Claims, or once claimed opens again with a key or buys one.
    private void right() {
        // Does nothing before landing; footer() also hides this button until then.
        if (!landed) return;
        Button source = ui().find("right", Button.class);
        // After a claim, a key in hand goes straight to AGAIN; with none, buyAnother tries to buy
        // one first.
        if (packet.phase().equals("CLAIMED")) {
            if (packet.keys() > 0) { again(source); return; }
            buyAnother(source);
            return;
        }
        // The hold lasts until the next update() arrives.
        claiming = true;
        StoreNet.action(source, "SPIN",
                String.valueOf(packet.session()), "CLAIM", 0, 0, null);
    }

    /**
     * Sends AGAIN for this session. A refusal re-enables the buttons through refused(); on success
     * the hold ends only when update() runs.
     */
    private void again(Button source) {
        claiming = true;
        footer(ui());
        StoreNet.action(source, "SPIN", String.valueOf(packet.session()), "AGAIN", 0, 0, r -> {
            if (!r.ok()) refused(r);
        });
    }

    /**
     * Needs a key option from the store screen and does nothing without one. The cached bits are
     * compared with the one-key total, so 80 bits against a total of 100 leads to the bits page
     * instead of a purchase.
     */
    private void buyAnother(Button source) {
        StoreCatalogPacket.Option option = keyOption();
        if (option == null) return;
        double total = keyPrice(option);
        if (bits() < total) {
            // Not enough bits: go to the store's bits page instead.
            if (back != null) class_310.method_1551().method_1507(back);
            StoreClient.open("STORE", "bits", "");
            return;
        }
        claiming = true;
        footer(ui());
        // QUIET is added when the player has turned purchase broadcasts off in this screen's
        // settings.
        String flags = UserOptions.getClientMenus().spinnerBroadcastPurchases() ? "SPIN" : "SPIN QUIET";
        // Buys quantity 1 at the computed total. On success the wallet is requested again and the
        // same session is opened again with the new key.
        StoreNet.action(source, "BUY", option.id(), flags, 1, total, r -> {
            if (!r.ok()) {
                // A stale catalog is re-requested before showing the refusal.
                if (r.code().equals("STALE")) StoreNet.request("store", "", true);
                refused(r);
                return;
            }
            StoreNet.request("wallet", "", true);
            again(source);
        });
    }

    // Re-enables the buttons and shows the server's message.
    private void refused(StoreResultPacket result) {
        claiming = false;
        // claiming is cleared before the Ui check so the flag is correct even when there is no Ui
        // to redraw.
        if (ui() == null) return;
        footer(ui());
        ui().find("status", Status.class).show(result.message(), false);
    }

    /**
     * Null when the screen has no store screen, which hides the buy path in footer().
     */
    private StoreCatalogPacket.Option keyOption() {
        return back == null ? null : back.keyOption(packet.crate());
    }

    /**
     * Price of exactly one key under the cached catalog.
     */
    private static double keyPrice(StoreCatalogPacket.Option option) {
        return PurchaseDialog.total(StoreCache.catalog(), option, 1);
    }

    /**
     * A missing wallet counts as 0 bits, so no key is bought until a wallet is cached.
     */
    private static double bits() {
        StoreWalletPacket wallet = StoreCache.wallet();
        return wallet == null ? 0 : wallet.bits();
    }

    /**
     * Opens a single toggle row bound to spinnerBroadcastPurchases. Each change is written and
     * saved at once, and buyAnother reads the setting at purchase time.
     */
    @Override
    protected void onSettings() {
        ClientMenuOptions client = UserOptions.getClientMenus();
        OptionsPopover.open(this,
                class_2561.method_43471("store.options.spin_title"),
                List.of(new OptionsPopover.Row(class_2561.method_43471("store.options.broadcast_repeats"),
                        class_2561.method_43471(
                                "text.autoconfig.apexintegration.option.spinnerBroadcastPurchases.@Tooltip"),
                        client::spinnerBroadcastPurchases,
                        v -> { client.setSpinnerBroadcastPurchases(v); UserOptions.save(true); })),
                false);
    }

    /**
     * Goes back to the store screen when one exists, instead of the default close.
     */
    @Override
    public void method_25419() {
        if (back != null) class_310.method_1551().method_1507(back);
        else super.method_25419();
    }

    /**
     * Sends CLOSE for the current session with no source button and no callback.
     */
    @Override
    protected void onRemoved() {
        // Leaving the screen ends the spin session.
        StoreNet.action(null, "SPIN", String.valueOf(packet.session()), "CLOSE", 0, 0, null);
    }

    /**
     * Renders everything that depends on the packet and landed; it is called from bind, update and
     * land. place() runs only when no slide is animating, so a refresh mid-slide does not make the
     * layout jump.
     */
    private void show(Ui ui) {
        ui.find("title", Label.class).text(class_2561.method_43470(packet.name().getString()));
        // The roll crumb is blank for eggs and single-roll crates; otherwise it shows the roll and
        // the roll count, for example 2 of 3.
        ui.find("crumb", Label.class).text(egg() || packet.rolls() <= 1
                ? class_2561.method_43473()
                : class_2561.method_43469("store.spin.crumb_roll", packet.roll(), packet.rolls()));

        // Odds while the reel turns, reward once it has landed.
        boolean reward = landed;
        ui.find("odds", Widget.class).visible(!reward);
        ui.find("reward", Widget.class).visible(reward);
        if (reward) reward(ui); else odds(ui);

        Stack well = ui.find("result-well", Stack.class);
        if (slide == null || !slide.running()) place(ui);
        // A side column needs the room, so the well fills; without one it stays 420 wide.
        well.width = reward && !side() ? Size.fixed(REWARD_WIDTH) : Size.FILL;

        // OR-ing 0xff000000 gives the tier colour full alpha; 0 clears the ring before landing.
        int ring = landed ? 0xff000000 | StoreUi.tierColour(packet.reward().tier()) : 0;
        ui.find("reel-ring", Tint.class).edge(ring);
        ui.find("reel-ring-in", Tint.class).edge(ring);

        footer(ui);
    }

    /**
     * Only one of the two grids is visible. The egg note carries the legendary and shiny chances,
     * other crates get an empty note, and cards are keyed by the odd's name string.
     */
    private void odds(Ui ui) {
        boolean species = egg();
        // Eggs list species odds, other crates list category odds.
        ui.find("odds-grid", Widget.class).visible(!species);
        ui.find("odds-species", Widget.class).visible(species);
        ui.find("odds-title", Label.class).text(class_2561.method_43471(
                egg() ? "store.spin.odds_hatch" : "store.spin.odds"));
        ui.find("odds-note", Label.class).text(egg()
                ? class_2561.method_43469("store.spin.odds_egg_note",
                        StoreFormat.precise(packet.legendaryChance()),
                        StoreFormat.precise(packet.shinyChance()))
                : class_2561.method_43473());
        if (species) {
            ui.find("odds-species", CardGrid.class).items(packet.odds(),
                    o -> o.name().getString(), this::speciesOdd);
        } else {
            ui.find("odds-grid", CardGrid.class).items(packet.odds(),
                    o -> o.name().getString(), SpinScreen::categoryOdd);
        }
    }

    /**
     * An odd with colour stops shows a gradient swatch instead of its item icon. The tier pill
     * appears only for a non-empty tier, and the owned count only when total is above 0, for
     * example 3 of 10.
     */
    private static void categoryOdd(Card card, StoreSpinPacket.Odd odd) {
        card.state(CardState.IDLE);
        boolean gradient = !odd.colours().isEmpty();
        ItemView icon = card.find("icon", ItemView.class);
        icon.visible(!gradient);
        icon.stack(odd.icon());
        Swatch swatch = card.find("swatch", Swatch.class);
        swatch.visible(gradient);
        if (gradient) swatch.stops(odd.colours().stream().mapToInt(Integer::intValue).toArray());
        card.find("name", Label.class).text(StoreFormat.name(odd.name()));
        Glyph tag = card.find("tag", Glyph.class);
        tag.visible(!odd.tier().isEmpty());
        if (!odd.tier().isEmpty()) tag.name("pill:" + odd.tier());
        card.find("chance", Label.class).text(class_2561.method_43470(StoreFormat.precise(odd.chance())));
        card.find("owned", Label.class).text(odd.total() <= 0
                ? class_2561.method_43473()
                : class_2561.method_43469("store.spin.owned",
                        StoreFormat.full(odd.owned()), StoreFormat.full(odd.total())));
    }

    /**
     * Pity species use the EQUIPPED card state and no ring edge; others get the legendary or the
     * epic tier colour. A species id that GtsUi cannot resolve hides the model but keeps the
     * chance and name.
     */
    private void speciesOdd(Card card, StoreSpinPacket.Odd odd) {
        card.state(odd.pity() ? CardState.EQUIPPED : CardState.IDLE);
        PokemonPreview model = card.find("model3d", PokemonPreview.class);
        Species species = GtsUi.species(odd.species());
        model.visible(species != null);
        if (species != null) model.pokemon(species, new HashSet<>(odd.aspects())).live(false);
        card.find("chance", Label.class).text(class_2561.method_43470(StoreFormat.precise(odd.chance())));
        // Pity and legendary species carry a plate naming what they are.
        Label plate = card.find("plate", Label.class);
        boolean apex = odd.pity() || odd.legendary();
        plate.visible(apex);
        // The pity text wins when an odd is both pity and legendary.
        plate.text(odd.pity()
                ? class_2561.method_43471("store.spin.pity_plate")
                : class_2561.method_43471("store.spin.legend_plate"));
        card.find("name", Label.class).text(StoreFormat.name(odd.name()));
        card.find("ring", Tint.class).edge(odd.pity() ? 0
                : 0xff000000 | StoreUi.tierColour(odd.legendary() ? "legendary" : "epic"));
    }

    // Eggs and multi-roll crates show a side column next to the reward.
    private boolean side() { return egg() || packet.rolls() > 1; }

    /**
     * Picks one preview for the winner: a species model when its species resolves, otherwise the
     * player wearing it when the icon maps to a cosmetic type, otherwise an item view. It then
     * fills the tags, name, info lines, set progress and side column.
     */
    private void reward(Ui ui) {
        StoreSpinPacket.Reward r = packet.reward();
        StoreSpinPacket.Entry winner = packet.entries().get(packet.winner());

        Species species = GtsUi.species(winner.species());
        PokemonPreview model = ui.find("r-model", PokemonPreview.class);
        model.visible(species != null);
        if (species != null) model.pokemon(species, new HashSet<>(winner.aspects()));

        // Cosmetics are shown worn on the player preview.
        CosmeticType worn = species == null ? CosmeticState.getType(winner.icon()) : null;
        PlayerPreview player = ui.find("r-player", PlayerPreview.class);
        player.visible(worn != null);
        if (worn != null) {
            StoreUi.dress(player, java.util.List.of(
                    new StoreCatalogPacket.Piece(winner.name(), winner.icon(), true, worn.name())));
            // Only turn the preview on a new roll, so a refresh keeps the player's rotation.
            String roll = packet.session() + ":" + packet.roll();
            if (!roll.equals(posed)) {
                // Bodywear faces 155, held items -50 and every other cosmetic 25.
                player.yaw(worn == CosmeticType.BODYWEAR ? 155f
                        : worn == CosmeticType.HELD_ITEMS ? -50f : 25f);
            }
            posed = roll;
        }

        // Flat icons use the small item view, everything else the large preview.
        boolean model3d = species == null && worn == null && !StoreUi.flat(winner.icon());
        // The small view shows only for a flat icon with no model or player preview, so at most
        // one of the two item views is visible.
        ItemPreview item = ui.find("r-item", ItemPreview.class);
        item.visible(species == null && worn == null && !model3d);
        item.stack(winner.icon());
        ItemPreview itemLarge = ui.find("r-item-large", ItemPreview.class);
        itemLarge.visible(model3d);
        itemLarge.stack(winner.icon());
        // Tag text takes priority. The tier pill shows only without tags and only when a glyph
        // exists for pill:<tier>, though its name is set for any non-empty tier.
        boolean tags = !r.tags().getString().isBlank();
        ui.find("r-tags", Label.class).text(r.tags()).visible(tags);
        Glyph tag = ui.find("r-tag", Glyph.class);
        tag.visible(!tags && !r.tier().isEmpty() && !MenuGlyphs.get("pill:" + r.tier()).isEmpty());
        if (!r.tier().isEmpty()) tag.name("pill:" + r.tier());
        ui.find("r-name", Label.class).text(r.name());

        // Eggs add the legendary and shiny chance lines only when they apply and are above 0.
        // Other crates show the category chance when it is above 0, otherwise the item's own
        // chance.
        List<StoreUi.Line> lines = new ArrayList<>();
        if (egg()) {
            boolean legendary = packet.odds().stream()
                    .anyMatch(o -> o.legendary() && o.species().equals(winner.species()));
            if (legendary && packet.legendaryChance() > 0)
                lines.add(StoreUi.Line.of("store.spin.legendary_chance",
                        class_2561.method_43470(StoreFormat.exact(packet.legendaryChance()))));
            if (r.shiny() && packet.shinyChance() > 0)
                lines.add(StoreUi.Line.of("store.spin.shiny_chance",
                        class_2561.method_43470(StoreFormat.exact(packet.shinyChance()))));
        } else if (r.categoryChance() > 0) {
            lines.add(StoreUi.Line.of("store.spin.category_chance",
                    class_2561.method_43470(StoreFormat.precise(r.categoryChance()))));
        } else {
            lines.add(StoreUi.Line.of("store.spin.chance", StoreFormat.odds(r.chance())));
        }
        // For party and pc the wording switches from goes_to to sent_to once CLAIMED; any other
        // unlock kind adds nothing.
        switch (r.unlock()) {
            case "new" -> lines.add(StoreUi.Line.of("store.spin.unlock",
                    class_2561.method_43471("store.spin.unlock_new").method_54663(StoreFormat.GOOD)));
            case "voucher" -> lines.add(StoreUi.Line.of("store.spin.unlock",
                    class_2561.method_43471("store.spin.unlock_voucher").method_54663(StoreFormat.GOLD)));
            case "party", "pc" -> lines.add(StoreUi.Line.of(
                    packet.phase().equals("CLAIMED") ? "store.spin.sent_to" : "store.spin.goes_to",
                    class_2561.method_43471("store.spin.goes_to_" + r.unlock())));
            default -> {}
        }
        // Eggs and rewards sent to the party or pc also report shininess.
        boolean pokemon = r.unlock().equals("party") || r.unlock().equals("pc");
        if (egg() || pokemon)
            lines.add(StoreUi.Line.of("store.spin.shiny",
                    class_2561.method_43471(r.shiny() ? "store.spin.yes" : "store.spin.no")
                            .method_54663(r.shiny() ? StoreFormat.GOLD : StoreFormat.WHITE)));
        // The trophy line puts the style-trophy glyph before the count when one is defined,
        // otherwise just the count.
        if (r.trophies() > 0) {
            String glyph = MenuGlyphs.get("style-trophy");
            class_2561 trophy = class_2561.method_43473()
                    .method_10852(glyph.isEmpty() ? class_2561.method_43473() : MenuGlyphs.styled(glyph))
                    .method_10852(class_2561.method_43470(StoreFormat.full(r.trophies()))
                            .method_54663(11141290));
            lines.add(StoreUi.Line.of("store.spin.style", trophy));
        }
        StoreUi.lines(ui, "r-line", 4, lines);

        // The set block needs setTotal above 0, which also keeps the bar's division defined.
        boolean set = r.setTotal() > 0;
        ui.find("r-set", Widget.class).visible(set);
        if (set) {
            ui.find("r-set-name", Label.class).text(r.set());
            // A newly claimed unlock is counted toward the set.
            boolean credited = r.unlock().equals("new") && packet.phase().equals("CLAIMED");
            // setOwned 4 of 5 with a newly claimed unlock shows 5 of 5 and a full bar; the min
            // keeps an already complete 5 of 5 from turning into 6.
            int owned = Math.min(r.setTotal(), r.setOwned() + (credited ? 1 : 0));
            ui.find("r-set-count", Label.class).text(class_2561.method_43469(
                    "store.spin.set_count", StoreFormat.full(owned), StoreFormat.full(r.setTotal())));
            ui.find("r-set-bar", Bar.class).frac((float) owned / r.setTotal());
        }

        // Eggs fill the column with pity and multi-roll crates with rolls.
        ui.find("r-side", Widget.class).visible(side());
        if (egg()) pity(ui);
        else if (side()) rolls(ui);
    }

    // Shows the roll given up and the current one, or the current one and the reroll on offer.
    private void rolls(Ui ui) {
        ui.find("r-side-title", Label.class).text(class_2561.method_43471("store.spin.rolls"));
        ui.find("r-side-note", Label.class).text(class_2561.method_43469(
                "store.spin.roll_of", packet.roll(), packet.rolls()));
        ui.find("pity", Widget.class).visible(false);
        StoreSpinPacket.Entry winner = packet.entries().get(packet.winner());
        boolean claimed = packet.phase().equals("CLAIMED");
        // When an earlier roll is recorded, the last given-up one goes in slot a and the current
        // one in slot b, marked kept once claimed.
        if (!packet.history().isEmpty()) {
            StoreSpinPacket.Kept g = packet.history().getLast();
            roll(ui, "roll-a", g.name(), g.icon(), g.species(), g.aspects(),
                    class_2561.method_43471("store.spin.gave_up").method_54663(StoreFormat.DIM), false);
            roll(ui, "roll-b", winner.name(), winner.icon(), winner.species(), winner.aspects(),
                    class_2561.method_43471(claimed ? "store.spin.kept" : "store.spin.this_roll")
                            .method_54663(claimed ? StoreFormat.GOLD : StoreFormat.WHITE), claimed);
            return;
        }
        roll(ui, "roll-a", winner.name(), winner.icon(), winner.species(), winner.aspects(),
                class_2561.method_43471(claimed ? "store.spin.kept" : "store.spin.this_roll")
                        .method_54663(claimed ? StoreFormat.GOLD : StoreFormat.WHITE), claimed);
        // Without history, slot b offers the reroll only while rerolls remain and nothing is
        // claimed, with singular wording for exactly 1.
        boolean reroll = packet.rerolls() > 0 && !claimed;
        ui.find("roll-b", Widget.class).visible(reroll);
        if (reroll)
            roll(ui, "roll-b", class_2561.method_43471("store.spin.reroll"), class_1799.field_8037,
                    "", List.of(),
                    class_2561.method_43469(
                            packet.rerolls() == 1 ? "store.spin.left_one" : "store.spin.left",
                            packet.rerolls()).method_54663(StoreFormat.DIM), false);
    }

    // Egg crates show their pity pick in the side column instead of rolls.
    private void pity(Ui ui) {
        ui.find("r-side-title", Label.class).text(class_2561.method_43471("store.spin.pity"));
        ui.find("r-side-note", Label.class).text(packet.pityBoost() > 0
                ? class_2561.method_43469("store.spin.pity_boost",
                        StoreFormat.boost(packet.pityBoost())).method_54663(StoreFormat.GOLD)
                : class_2561.method_43473());

        // An empty pity name means no pick: the slot then says no_pity, and the hit label appears
        // only with both a name and a hit.
        boolean has = !packet.pityName().getString().isEmpty();
        ui.find("roll-a", Widget.class).visible(false);
        ui.find("roll-b", Widget.class).visible(false);
        roll(ui, "pity",
                has ? packet.pityName() : class_2561.method_43471("store.spin.no_pity"),
                class_1799.field_8037, packet.pitySpecies(), packet.pityAspects(),
                has && packet.pityHit()
                        ? class_2561.method_43471("store.spin.pity_hit").method_54663(StoreFormat.GOLD)
                        : class_2561.method_43473(),
                packet.pityHit());
    }

    /**
     * Fills one side slot whose children are found by key plus -model, -icon, -name and -state;
     * kept switches the slot to the equipped card paint.
     */
    private static void roll(Ui ui, String key, class_2561 name, class_1799 icon,
            String speciesId, List<String> aspects, class_2561 state, boolean kept) {
        Stack slot = ui.find(key, Stack.class);
        slot.visible(true);
        slot.paint = Painters.parse(kept ? "card(equipped)" : "card", ui.theme());

        // Species show a model, anything else its item icon.
        Species species = GtsUi.species(speciesId);
        PokemonPreview model = ui.find(key + "-model", PokemonPreview.class);
        model.visible(species != null);
        if (species != null) model.pokemon(species, new HashSet<>(aspects)).live(false);
        ItemView item = ui.find(key + "-icon", ItemView.class);
        item.visible(species == null);
        item.stack(icon);
        ui.find(key + "-name", Label.class).text(GtsUi.cardName(name));
        ui.find(key + "-state", Label.class).text(state);
    }

    // Sets labels, tooltips and state of the footer buttons for the current phase.
    private void footer(Ui ui) {
        Button left = ui.find("left", Button.class);
        Button right = ui.find("right", Button.class);
        // done covers both claimed and out of rerolls; in the second case land() has already sent
        // an automatic claim if the phase was not CLAIMED.
        boolean done = packet.phase().equals("CLAIMED") || packet.rerolls() <= 0;
        // Only look up a key to buy when there are no keys left.
        StoreCatalogPacket.Option option = done && packet.keys() <= 0 ? keyOption() : null;
        double price = option == null ? 0 : keyPrice(option);
        left.tooltip((class_2561) null);
        right.tooltip((class_2561) null);
        // Records whether two buttons show, which sizes the footer below.
        boolean betting;
        // Mid-spin only skip is shown.
        if (!landed) {
            left.label(class_2561.method_43471("store.button.skip"));
            left.colour("gray");
            right.visible(false);
            betting = false;
        } else if (done) {
            left.label(class_2561.method_43471("store.button.close"));
            left.colour("gray");
            boolean afford = option != null && bits() >= price;
            right.label(class_2561.method_43471(packet.keys() > 0
                    ? (egg() ? "store.button.hatch_another" : "store.button.open_another")
                    : (afford ? "store.button.purchase_another" : "store.button.purchase_bits")));
            right.colour("green");
            right.tooltip(packet.keys() > 0
                    ? class_2561.method_43469(
                            packet.keys() == 1 ? "store.spin.keys_left_one" : "store.spin.keys_left",
                            StoreFormat.full(packet.keys()), keyNoun())
                    : option == null ? null
                    : afford
                    ? class_2561.method_43469("store.spin.buy_tip", keyNoun(),
                            StoreFormat.bits(price, StoreFormat.WHITE))
                    : class_2561.method_43469("store.spin.short_tip", keyNoun(),
                            StoreFormat.bits(price, StoreFormat.WHITE),
                            StoreFormat.bits(bits(), StoreFormat.BAD)));
            right.visible(packet.keys() > 0 || option != null);
            betting = right.visible;
        } else {
            // Landed with rerolls left: reroll on the left, claim on the right.
            left.label(class_2561.method_43471("store.button.reroll"));
            left.colour("gray");
            left.tooltip(class_2561.method_43471("store.spin.reroll_tip"));
            right.label(class_2561.method_43471("store.button.claim"));
            right.colour("green");
            right.tooltip(class_2561.method_43471("store.spin.claim_tip"));
            right.visible(true);
            betting = true;
        }
        // Both buttons stay disabled while a request is pending.
        left.enabled(!claiming);
        right.enabled(!claiming);
        // The spin sound goes on whichever button starts a new spin: reroll, or another open
        // backed by a key or an affordable price.
        StoreUi.spinSound(left, landed && !done);
        StoreUi.spinSound(right, landed && done
                && (packet.keys() > 0 || option != null && bits() >= price));

        // The footer is sized for one or two buttons.
        Stack footer = ui.find("spin-footer", Stack.class);
        // Two buttons get a footer 200 wide, one button gets 100.
        footer.paint = Painters.parse(betting ? "footer(6,88,106,88)" : "footer(6,88)", ui.theme());
        footer.width = Size.fixed(betting ? 200 : 100);
        ui.markDirty();
    }

    // Turns a name ending in " Crate" into the matching " Key" name.
    private String keyNoun() {
        // Case-insensitive, so Gold Crate and Gold crate both become Gold Key; names without a
        // trailing crate come back unchanged.
        return packet.name().getString().replaceAll("(?i) crate$", " Key");
    }
}
