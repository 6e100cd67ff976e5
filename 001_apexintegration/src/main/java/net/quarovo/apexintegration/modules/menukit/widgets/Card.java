package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;

/**
 * One card of a host's card view, bound to one item. The owning {@link Host} paints behind the
 * card and is told of its clicks, double clicks and right clicks.
 */
@Environment(EnvType.CLIENT)
public class Card extends net.quarovo.apexintegration.modules.menukit.core.Stack {

    /**
     * The view that owns a card: it paints behind the card and is told of its clicks.
     */
    public interface Host {
        /** Paints behind a card, before its children. */
        void paintCard(DrawContext ctx, Card card);
        /** The primary action — one card picked. */
        void picked(Card card);
        /** The secondary action — one card activated. */
        void activated(Card card);
        /** A right click on a card. */
        void rightClicked(Card card);
        /** Names the view, for error messages. */
        String describe();
    }

    private final Host owner;
    /** What this card represents. */
    public final Object item;
    /** Identifies the same card across rebuilds. */
    public final Object key;
    public final int index;

    private CardState state = CardState.IDLE;
    /**
     * Package-private so cards can be marked from within the package; read through face().
     */
    boolean isFace;

    /**
     * Package-private: cards are only made from within this package.
     */
    Card(Host owner, Object item, Object key, int index) {
        this.owner = owner;
        this.item = item;
        this.key = key;
        this.index = index;
        cross = Align.CENTER;   // children centred across the stack
        tag = "card";
    }

    /** Finds a widget in the card's template by {@code id}, or reports it missing. */
    public <W extends Widget> W find(String id, Class<W> type) {
        W hit = net.quarovo.apexintegration.modules.menukit.core.Ui.search(this, id, type);
        // The message names the owning view through describe(), so the broken template can be
        // found.
        return hit != null ? hit : net.quarovo.apexintegration.modules.menukit.core.Ui.missing(
                "No <" + type.getSimpleName() + "> with id '" + id + "' in the template of "
                        + owner.describe(), type);
    }

    /** Sets the card's state. */
    public Card state(CardState state) {
        this.state = state;
        return this;
    }

    public CardState state() { return state; }

    public boolean face() { return isFace; }

    @Override
    protected void draw(DrawContext ctx) {
        // The host paints first, so the card's children draw on top of it.
        owner.paintCard(ctx, this);
        super.draw(ctx);
    }

    /** Takes left and right presses. */
    @Override public boolean mouseDown(net.quarovo.apexintegration.modules.menukit.core.Click click) {
        // Claims only left (0) and right (1) presses; any other button passes through.
        return click.button() == 0 || click.button() == 1;
    }

    @Override public void click(net.quarovo.apexintegration.modules.menukit.core.Click click) { owner.picked(this); }
    @Override public void doubleClick(net.quarovo.apexintegration.modules.menukit.core.Click click) { owner.activated(this); }

    // Cards are the same target when they share owner and key.
    @Override public boolean sameTarget(net.quarovo.apexintegration.modules.menukit.core.Widget other) {
        // The owner is compared by identity and the key by equals, so two cards with null keys on
        // the same owner match.
        return other instanceof Card o && o.owner == owner && Objects.equals(o.key, key);
    }

    @Override public void rightClick(net.quarovo.apexintegration.modules.menukit.core.Click click) {
        owner.rightClicked(this);
    }
}
