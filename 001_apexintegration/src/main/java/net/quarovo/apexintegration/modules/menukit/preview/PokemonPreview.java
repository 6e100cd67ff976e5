package net.quarovo.apexintegration.modules.menukit.preview;

import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticModelRenderer;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/** Draws a pokemon model. The rig and fit come from ExoticModelRenderer; with no slot the box paints nothing,
	 * and a broken slot falls back to the item sprite. */
@Environment(EnvType.CLIENT)
public class PokemonPreview extends PreviewBox {

	public static final AttrTable<PokemonPreview> ATTRS = AttrTable.extend(PreviewBox.ATTRS, PokemonPreview.class)
			.add("fit", AttrTable.FLOAT, null, (box, value) -> box.fit = value)
			.add("live", AttrTable.BOOL, null, (box, value) -> box.live = value)
			.add("upscale", AttrTable.BOOL, null, (box, value) -> box.upscale = value);

	/** Fraction of the box the model fills at zoom 1. */
	private float fit = 0.8F;

	/** Passed to the renderer to drive the model animation. */
	private boolean live = true;

	/** Scale straight from the model bounds so small creatures fill the box, instead of the renderer's fit. */
	private boolean upscale;

	private Species species;
	/**
	 * Starts empty rather than null, so a default box never holds null aspects.
	 */
	private Set<String> aspects = Set.of();
	private ExoticModelRenderer.Slot slot;


	public PokemonPreview() {
		angles(325.0F, 13.0F);
	}


	@Override
	public AttrTable<? extends PokemonPreview> attrs() {
		return ATTRS;
	}


	/** Resolve the slot from species and aspects; a null species clears it. */
	public PokemonPreview pokemon(Species species, Set<String> aspects) {
		this.species = species;
		this.aspects = aspects;
		this.slot = species == null ? null : ExoticModelRenderer.slot(species, aspects);
		return this;
	}


	/** Render exactly the given slot. */
	public PokemonPreview pokemon(ExoticModelRenderer.Slot slot) {
		// Species and aspects come from the slot's pokemon so the broken-slot sprite matches it; a
		// null slot throws here.
		this.species = slot.pokemon.getSpecies();
		this.aspects = slot.pokemon.getAspects();
		this.slot = slot;
		return this;
	}


	public PokemonPreview live(boolean live) {
		this.live = live;
		return this;
	}


	/** These models turn the opposite way to the default drag direction. */
	@Override
	protected float yawPerPixel() {
		return -1.0F;
	}


	@Override
	protected void drawModel(DrawContext context) {
		if (slot == null) {
			return;
		}
		// The fallback ignores zoom, pan and angles.
		if (slot.broken) {
			/* No usable model: draw the pokemon item sprite enlarged in the middle of the box instead. */
			class_4587 pose = context.graphics.method_51448();
			pose.method_22903();
			pose.method_46416(x + w / 2.0F, y + h / 2.0F, 0.0F);
			// Scales 5x; the -8 offsets centre the 16-pixel item sprite on the box centre.
			pose.method_22905(5.0F, 5.0F, 5.0F);
			context.graphics.method_51427(PokemonItem.from(species, aspects, 1, null), -8, -8);
			pose.method_22909();
			return;
		}
		// With upscale, the box is divided by the model bounds directly: a 120x100 box at fit 0.8
		// with 2x4 bounds gives min(48, 20) = 20.
		float demandScale = upscale
				? Math.min(w * fit / slot.bounds.width(), h * fit / slot.bounds.height())
				: ExoticModelRenderer.fitScale(slot, w, h, fit);
		float scale = demandScale * zoom;
		// Centred horizontally but anchored at the box top, with the height passed in; pan shifts
		// both.
		ExoticModelRenderer.render(context.graphics, slot, x + w / 2.0F + panX, y + panY, h,
				scale, yaw, pitch, 0.0F, live);
	}
}
