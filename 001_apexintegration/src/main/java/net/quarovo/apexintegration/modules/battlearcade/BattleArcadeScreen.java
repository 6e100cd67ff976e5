package net.quarovo.apexintegration.modules.battlearcade;

import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.battlearcade.ui.EventIcons;
import net.quarovo.apexintegration.modules.battlearcade.ui.RouletteWheel;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeActionPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeOpenPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeResultPacket;

/**
 * The full-screen roulette UI: a {@link RouletteWheel} driven by a local spin animation that
 * starts immediately and lands on the server-picked event once the result packet arrives.
 */
@Environment(EnvType.CLIENT)
public class BattleArcadeScreen extends MenuScreen {

    /**
     * Alternated on the result name every PULSE_TICKS (12) ticks, so one full colour cycle lasts
     * 24 ticks.
     */
    private static final String[] PULSE_COLOUR = {"gold", "name"};
    private static final int PULSE_TICKS = 12;

    private final BattleArcadeOpenPacket open;
    private final RouletteWheel.Spin spin;

    /**
     * Set before the screen is closed, so onRemoved sends no quit for closes the server asked for.
     */
    private boolean closingFromServer = false;
    /** Only send the quit action once per screen instance */
    private boolean quitSent = false;

    // What the event panel last showed, compared every frame to skip redundant updates.
    private int shownWedge;
    private boolean shownResult;
    private int shownPulse;

    public BattleArcadeScreen(BattleArcadeOpenPacket open) {
        super(class_2561.method_43471("battlearcade.ui.title"), "battlearcade/main");
        this.open = open;
        this.spin = new RouletteWheel.Spin(open);
    }

    /** Hands the server result to the spin, which lands the ball on the winning pocket from then on. */
    public void applyResult(BattleArcadeResultPacket packet) {
        spin.result(packet);
    }

    /** Server says it's done with this session - close without echoing an action back (no loop). */
    public void closeFromServer() {
        closingFromServer = true;
        // The flag is set even without a client reference, so a later removal also skips the quit.
        if (field_22787 != null) field_22787.method_1507(null);
    }

    @Override
    protected void onShown() {
        // Re-check icon textures each time the screen opens.
        EventIcons.clearCache();
    }

    @Override
    protected void bind(Ui ui) {
        ui.find("wheel", RouletteWheel.class).spin(spin).onFrame(this::frame);

        ui.find("set", Label.class).text(String.valueOf(open.set()));
        ui.find("game", Label.class).text(class_2561.method_43469("battlearcade.ui.value.game", open.game()));
        ui.find("wins", Label.class).text(String.valueOf(open.wins()));
        // Positive speeds get an explicit plus: 3 shows "+3", -2 shows "-2" and 0 shows "0".
        ui.find("speed", Label.class).text(open.speedValue() > 0 ? "+" + open.speedValue() : String.valueOf(open.speedValue()));

        // Skip closes the screen the same way Escape does, so it also sends the quit from
        // onRemoved.
        ui.find("skip", Button.class).onClick(c -> method_25419());

        // -1 never matches a real wedge or pulse, so the first frame after every bind always fills
        // the panel.
        shownWedge = -1;
        shownResult = false;
        shownPulse = -1;
    }

    /**
     * The event panel follows the wheel: while spinning it shows the space the ball is passing,
     * and once the result arrives it shows that result (caption, name, description) and pulses
     * the name colour.
     */
    private void frame(int wedge) {
        Ui ui = ui();
        Theme theme = ui.theme();
        Label name = ui.find("event-name", Label.class);

        BattleArcadeResultPacket result = spin.result();
        if (result == null) {
            // The wheel reports wedges 0-11, but the spaces list may be shorter; wedges with no
            // space leave the panel as it was.
            if (wedge != shownWedge && wedge >= 0 && wedge < open.spaces().size()) {
                shownWedge = wedge;
                BattleArcadeOpenPacket.Space space = open.spaces().get(wedge);
                ui.find("event-caption", Label.class).text(class_2561.method_43471("battlearcade.ui.passing"));
                eventIcon(ui, wedge);
                // Targets outside the table clamp to its ends: a negative target uses "good", and
                // 4 or more uses "gold".
                name.text(space.name()).colour(theme.colour(TARGET_COLOUR[Math.clamp(space.target(), 0, TARGET_COLOUR.length - 1)]));
            }
            return;
        }

        // The result text is written only once; after that, only the name colour changes.
        if (!shownResult) {
            shownResult = true;
            ui.find("event-caption", Label.class).text(class_2561.method_43471("battlearcade.ui.result"));
            eventIcon(ui, spin.winningIndex());
            name.text(result.name());
            ui.find("event-text", Label.class).text(joined(result.description()));
            ui.find("skip", Button.class).label(class_2561.method_43471("battlearcade.ui.close")).tooltip((class_2561) null);
        }
        // 0 for ticks 0-11 and 1 for ticks 12-23, then the pattern repeats.
        int pulse = (spin.ticks() / PULSE_TICKS) % 2;
        if (pulse != shownPulse) {
            shownPulse = pulse;
            name.colour(theme.colour(PULSE_COLOUR[pulse]));
        }
    }

    /** Shows the space's icon texture, or hides the icon widget when there is none. */
    private void eventIcon(Ui ui, int wedge) {
        // Wedges past the end of the spaces list get no icon.
        Optional<class_2960> icon = wedge < open.spaces().size()
                ? EventIcons.icon(open.spaces().get(wedge).typeId()) : Optional.empty();
        Icon widget = ui.find("event-icon", Icon.class);
        icon.ifPresent(widget::src);
        widget.visible(icon.isPresent());
    }

    /** Name colour per space target. */
    private static final String[] TARGET_COLOUR = {"good", "bad", "aqua", "gold"};

    /**
     * Joins lines with single spaces; an empty list gives an empty component.
     */
    private static class_2561 joined(List<class_2561> lines) {
        class_5250 joined = class_2561.method_43473();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) joined.method_27693(" ");
            joined.method_10852(lines.get(i));
        }
        return joined;
    }

    /**
     * Closing the screen any other way (Escape, skip) tells the server the player quit.
     * Server-driven closes skip this; the {@link #quitSent} flag keeps exactly one quit per
     * screen instance.
     */
    @Override
    protected void onRemoved() {
        // quitSent is set even when there is no network handler, so a quit is never retried for
        // this screen instance.
        if (!closingFromServer && !quitSent) {
            quitSent = true;
            class_310 mc = class_310.method_1551();
            if (mc.method_1562() != null) new BattleArcadeActionPacket(1).send();
        }
    }
}
