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

/** Draws a player model wearing the given head and main-hand items, with a body item carried by an item
	 * display entity. Pass no profile (or the local one) to mirror the viewer, or another profile for a skin
	 * preview. The rig is rebuilt only when the level, profile, or render generation changes. */
@Environment(EnvType.CLIENT)
public class PlayerPreview extends PreviewBox {

	/**
	 * drop adds pixels to the foot position, moving the doll down.
	 */
	public static final AttrTable<PlayerPreview> ATTRS = AttrTable.extend(PreviewBox.ATTRS, PlayerPreview.class)
			.add("drop", AttrTable.INT, null, (box, value) -> box.drop = value);

	/** Every optional player layer on, so a foreign skin shows in full. */
	private static final byte ALL_LAYERS = 127;

	/** Rendered size as a fraction of the fitted box height. */
	private static final float BLOCK = 0.37F;

	/** Width-to-height ratio used when fitting the doll into the box. */
	private static final float TALLEST = 4.0F / 3.0F;

	private int drop;
	private GameProfile profile, skinProfile;
	private class_1799 head, held, body;
	private class_745 fake;
	private class_8113.class_8122 bodyDisplay;
	private class_638 builtIn;
	/**
	 * Starts at -1 so it cannot match the current generation before the first build.
	 */
	private int builtAt = -1;


	public PlayerPreview() {
		angles(25.0F, 5.0F);
	}


	@Override
	public AttrTable<? extends PlayerPreview> attrs() {
		return ATTRS;
	}


	/** The profile to render; null mirrors the local player. Rebuilds the rig only when it actually changes. */
	public PlayerPreview profile(GameProfile profile) {
		if (Objects.equals(this.profile, profile)) {
			return this;
		}
		this.profile = profile;
		// Dropping the rig makes the next ready() rebuild it for the new profile.
		this.fake = null;
		return this;
	}


	/** A skin override from a textures property value; null or empty clears it. Used only while the rig has no
		 * player info of its own. */
	public PlayerPreview skin(String texturesValue) {
		if (texturesValue == null || texturesValue.isEmpty()) {
			skinProfile = null;
			return this;
		}
		// Takes the id and name of the profile set at this moment, or a random id and empty name
		// with none; a later profile() call does not update it.
		skinProfile = new GameProfile(profile == null ? UUID.randomUUID() : profile.getId(),
				profile == null ? "" : profile.getName());
		skinProfile.getProperties().put("textures", new Property("textures", texturesValue));
		return this;
	}


	/** The head slot item. */
	public PlayerPreview head(class_1799 stack) {
		head = stack;
		dress();
		return this;
	}


	/** The main-hand item. */
	public PlayerPreview held(class_1799 stack) {
		held = stack;
		dress();
		return this;
	}


	/** The item shown by the body display; null shows nothing. */
	public PlayerPreview body(class_1799 stack) {
		body = stack;
		dress();
		return this;
	}


	/**
	 * Empty slots get the empty stack. Before a rig exists this does nothing; ready() calls it
	 * after building, so items set early still show.
	 */
	private void dress() {
		if (fake == null) {
			return;
		}
		fake.method_5673(class_1304.field_6169, head == null ? class_1799.field_8037 : head);
		fake.method_5673(class_1304.field_6171, held == null ? class_1799.field_8037 : held);
		bodyDisplay.method_48897(body == null ? class_1799.field_8037 : body);
		bodyDisplay.method_5773();
	}


	private boolean ready() {
		class_310 client = class_310.method_1551();
		class_746 local = client.field_1724;
		if (client.field_1687 == null || local == null) {
			return false;
		}
		// The rig is reused only while it belongs to the current level and no frame gap has passed
		// since it was built.
		if (fake != null && builtIn == client.field_1687 && builtAt == RenderSafety.generation()) {
			return true;
		}
		builtIn = client.field_1687;
		builtAt = RenderSafety.generation();
		// A profile with the viewer's id counts as the viewer, taking the local profile and layer
		// settings.
		boolean own = profile == null || profile.getId().equals(local.method_5667());
		fake = new class_745(client.field_1687, own ? local.method_7334() : profile) {
			@Override public class_8685 method_52814() {
				if (skinProfile != null && method_3123() == null) {
					return class_310.method_1551().method_1582().method_52862(skinProfile);
				}
				return super.method_52814();
			}
		};
		fake.method_5841().method_12778(PlayerAccessor.getDATA_PLAYER_MODE_CUSTOMISATION(),
				own ? local.method_5841().method_12789(PlayerAccessor.getDATA_PLAYER_MODE_CUSTOMISATION())
						: ALL_LAYERS);
		fake.method_33574(local.method_19538().method_1031(0.0, 256.0, 0.0));
		bodyDisplay = new class_8113.class_8122(class_1299.field_42456, client.field_1687);
		bodyDisplay.method_5841().method_12778(DisplayEntityAccessor.getDATA_ITEM_DISPLAY_ID(),
				class_811.field_4316.method_48961());
		// The body item sits 1.25 blocks above the rig's position at 0.625 scale.
		bodyDisplay.method_5841().method_12778(DisplayAccessor.getDATA_TRANSLATION_ID(), new Vector3f(0.0F, 1.25F, 0.0F));
		bodyDisplay.method_5841().method_12778(DisplayAccessor.getDATA_SCALE_ID(), new Vector3f(0.625F));
		bodyDisplay.method_5826(UUID.randomUUID());
		bodyDisplay.method_33574(fake.method_19538());
		// Applies items that were set before this rig existed.
		dress();
		return true;
	}


	/**
	 * Keeps the body display ticking between frames; does nothing until the first build.
	 */
	@Override
	public void tick() {
		if (bodyDisplay != null) {
			bodyDisplay.method_5773();
		}
	}


	@Override
	protected void drawModel(DrawContext context) {
		if (!ready()) {
			return;
		}
		// Width counts as 4/3 of itself when fitting; a 90x200 box at zoom 1 gives min(200, 120) *
		// 0.37 = 44.4, rounded to 44.
		float displaySize = Math.min(h, w * TALLEST) * BLOCK * zoom;
		// The foot sits below the box centre by the rounded size plus drop.
		int foot = y + h / 2 + Math.round(displaySize) + drop;
		CosmeticUI.renderPlayerInInventory(context.graphics, x + w / 2, foot, Math.round(displaySize),
				fake, bodyDisplay, 180.0F - yaw, 0.0F, -pitch, true);
	}
}
