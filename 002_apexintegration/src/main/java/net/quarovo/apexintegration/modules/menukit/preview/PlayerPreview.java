package net.quarovo.apexintegration.modules.menukit.preview;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_811;
import net.minecraft.class_8113;
import net.minecraft.class_8685;
import net.quarovo.apexintegration.mixins.accessors.DisplayAccessor;
import net.quarovo.apexintegration.mixins.accessors.DisplayEntityAccessor;
import net.quarovo.apexintegration.mixins.features.menukit.PlayerAccessor;
import net.quarovo.apexintegration.modules.cosmetics.CosmeticUI;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

import org.joml.Vector3f;

/**
 * Renders a player's figure in 3D, with head, held and body items.
 *
 * <p>A fake client player is built on first draw and rebuilt when the level
 * or the profile changes.
 */
@Environment(EnvType.CLIENT)
public class PlayerPreview extends PreviewBox {

    public static final AttrTable<PlayerPreview> ATTRS =
            AttrTable.extend(PreviewBox.ATTRS, PlayerPreview.class)
                    // how far the figure is moved down, in pixels
                    .add("drop", AttrTable.INT, null,
                            (target, value) -> ((PlayerPreview) target).drop = value);

    /** Every skin layer shown. */
    private final static byte ALL_LAYERS = 127;

    /** Size of the figure as a fraction of the usable height. */
    private static final float BLOCK = 0.37f;

    /** The tallest the preview is allowed to be, as a multiple of its width. */
    private static final float TALLEST = 4f / 3f;

    private int drop;

    private GameProfile profile;

    /**
     * The profile whose skin is used, when not {@code profile} itself - see
     * {@link #skin(String)}.
     */
    private GameProfile skinProfile;
    private class_1799 head;
    private class_1799 held;
    private class_1799 body;

    /** The fake, built on first draw; null means "not built yet". */
    private class_745 fake;
    /**
     * Built together with fake, so it is set whenever fake is; dress() relies on that.
     */
    private class_8113.class_8122 bodyDisplay;

    /** The level the fake was built in, so a world change rebuilds it. */
    private class_638 builtIn;
    /**
     * Starts at -1, but fake is null until the first build, so the first ready() always builds.
     */
    private int builtAt = -1;

    public PlayerPreview() {
        angles(25f, 5f);
    }

    @Override
    public AttrTable<? extends PlayerPreview> attrs() {
        return ATTRS;
    }

    /** Preview some other player's body. */
    public PlayerPreview profile(GameProfile profile) {
        // Re-setting the same player every frame has to cost no rebuild
        if (Objects.equals(this.profile, profile)) {
            return this;
        }
        
        this.profile = profile;
        // Clearing the fake makes the next draw rebuild it for the new profile.
        this.fake = null;
        return this;
    }

    /**
     * Skin the fake with this ready-made {@code textures} property value, instead
     * of the profile's own skin.
     *
     * <p>It lands in a separate profile the fake uses, and stays out of
     * {@code profile} itself.
     */
    public PlayerPreview skin(String textures) {
        // A null or empty value clears the override, and the fake falls back to its usual skin.
        if (textures == null || textures.isEmpty()) {
            this.skinProfile = null;
        } else {
            // Without a profile, a random id and an empty name stand in
            this.skinProfile = new GameProfile(profile == null
                    ? UUID.randomUUID() : profile.getId(),
                    profile == null ? "" : profile.getName());
            this.skinProfile.getProperties().put("textures", new Property("textures", textures));
        }

        return this;
    }

    public PlayerPreview head(class_1799 stack) {
        this.head = stack;

        dress();
        return this;
    }

    public PlayerPreview held(class_1799 stack) {
        this.held = stack;

        dress();
        return this;
    }

    /** What the body display shows. */
    public PlayerPreview body(class_1799 stack) {
        this.body = stack;

        dress();
        return this;
    }

    private void dress() {
        // Before the first build there is nothing to dress; ready() calls dress() after building,
        // so items set earlier still show.
        if (fake == null) {
            return;
        }

        // field_8037 replaces null, so clearing a slot also clears what the fake wears.
        fake.method_5673(class_1304.field_6169,
                head == null ? class_1799.field_8037 : head);
        fake.method_5673(class_1304.field_6171,
                held == null ? class_1799.field_8037 : held);

        // The body item is shown by a separate item display
        bodyDisplay.method_48897(body == null ? class_1799.field_8037 : body);
        bodyDisplay.method_5773();
    }

    /** Builds the fake player - or knows there is nothing to draw yet. */
    private boolean ready() {
        class_310 client = class_310.method_1551();
        class_746 me = client.field_1724;

        // Without a level or a local player nothing is built, and any earlier fake is kept.
        if (client.field_1687 == null || me == null) {
            return false;
        }

        // Rebuilt after a level change or a new render generation
        if (fake != null && builtIn == client.field_1687
                && builtAt == RenderSafety.generation()) {
            return true;
        }

        // Recorded first, so the check above keeps passing until the level or the generation
        // changes.
        builtIn = client.field_1687;
        builtAt = RenderSafety.generation();

        // No profile, or the viewer's own, draws the viewer's profile
        boolean real = profile == null || profile.getId().equals(me.method_5667());

        // The viewer's own figure uses the local player's profile, not the one passed in.
        GameProfile source = real ? me.method_7334() : profile;

        fake = new class_745(client.field_1687, source) {
            @Override
            public class_8685 method_52814() {
                // The override skin is used whenever it is set; otherwise the
                // usual lookup applies.
                return skinProfile != null
                        ? client.method_1582().method_52862(skinProfile)
                        : super.method_52814();
            }
        };

        // The viewer's own figure copies their skin layer settings; anyone else shows every layer
        if (real) {
        	fake.method_5841().method_12778(PlayerAccessor.getDATA_PLAYER_MODE_CUSTOMISATION(), me.method_5841()
        			.method_12789(PlayerAccessor.getDATA_PLAYER_MODE_CUSTOMISATION()));
        } else {
        	fake.method_5841().method_12778(PlayerAccessor.getDATA_PLAYER_MODE_CUSTOMISATION(), ALL_LAYERS);
        }

        // Placed well above the viewer
        fake.method_33574(me.method_19538().method_1031(0, 256, 0));

        // Rebuilt with every fake, so it always stands at the new fake's position.
        bodyDisplay = new class_8113.class_8122(class_1299.field_42456, client.field_1687);
        bodyDisplay.method_5841().method_12778(DisplayEntityAccessor.getDATA_ITEM_DISPLAY_ID(), class_811.field_4316.method_48961());
        // Shifted up and scaled down to sit on the figure
        bodyDisplay.method_5841().method_12778(DisplayAccessor.getDATA_TRANSLATION_ID(), new Vector3f(0, 1.25f, 0));
        bodyDisplay.method_5841().method_12778(DisplayAccessor.getDATA_SCALE_ID(), new Vector3f(0.625f));
        bodyDisplay.method_5826(UUID.randomUUID());
        bodyDisplay.method_33574(fake.method_19538());

        // Puts on any items set before this build.
        dress();
        return true;
    }

    @Override
    public void tick() {
        // The body display is not ticked by any level, so it is ticked here
        if (bodyDisplay != null) {
            bodyDisplay.method_5773();
        }
    }

    /** Draw anywhere, with the same plumbing - for a screen with no {@link DrawContext}. */
    public void drawIn(class_332 graphics,
                             int x, int y, int w, int h, float facing, float zoom, int drop) {
        if (!ready()) {
            return;
        }

        // The height is capped at 4/3 of the width before scaling. Example: w=90, h=150 and zoom 1
        // give min(150, 120) * 0.37 = 44.4, rounded to 44.
        int scale = Math.round(Math.min(h, w * TALLEST) * BLOCK * zoom);

        // Here drop and facing are the parameters, not the drop attribute or yaw; pitch still
        // comes from this preview.
        CosmeticUI.renderPlayerInInventory(graphics,
                x + w / 2, y + h / 2 + scale + drop, scale, fake, bodyDisplay,
                180f - facing, 0f, -pitch, true);
    }

    @Override
    protected void drawModel(DrawContext ctx) {
        if (!ready()) {
            return;
        }

        int scale = Math.round(Math.min(h, w * TALLEST) * BLOCK * zoom);

        // Same as drawIn, but with this box's bounds, its yaw and its drop attribute.
        CosmeticUI.renderPlayerInInventory(ctx.graphics,
                x + w / 2, y + h / 2 + scale + drop, scale, fake, bodyDisplay,
                180f - yaw, 0f, -pitch, true);
    }
}
