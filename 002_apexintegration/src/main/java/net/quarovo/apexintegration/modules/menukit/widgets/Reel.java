package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.List;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.anim.Easing;
import net.quarovo.apexintegration.modules.menukit.anim.Motion;
import net.quarovo.apexintegration.modules.menukit.anim.Sequence;
import net.quarovo.apexintegration.modules.menukit.anim.Tween;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A strip of entries that scrolls past a marker, either looping at a fixed speed or spinning to
 * land on a chosen entry. The spin is eased through a {@link Sequence}, with optional edge fade
 * and tick sounds as entries pass.
 */
@Environment(EnvType.CLIENT)
public class Reel extends Widget
{
	public enum Direction
	{
		UP, DOWN, LEFT, RIGHT
	}

	public static final AttrTable<Reel> ATTRS = AttrTable.extend(Widget.ATTRS, Reel.class)
		.add("entry", AttrTable.INT, null, (r, v) -> ((Reel) r).pitch = v)
		.add("marker", AttrTable.NAME, null, Reel::marker)
		.add("direction", AttrTable.oneOf(Direction.class), null, (r, v) ->
		{
			((Reel) r).up = v == Direction.UP || v == Direction.LEFT;
			((Reel) r).across = v == Direction.LEFT || v == Direction.RIGHT;
		})
		.add("loop-speed", AttrTable.FLOAT, null, (r, v) -> ((Reel) r).loopSpeed = v)
		.add("fade", AttrTable.INT, null, (r, v) -> ((Reel) r).fade = v)
		.add("tick-sound", AttrTable.SOUND, null, (r, v) -> ((Reel) r).tickSound = v)
		.add("tick-min-gap", AttrTable.DURATION, null, (r, v) -> ((Reel) r).tickGap = v)
		.add("tick-pitch-rise", AttrTable.FLOAT, null, (r, v) -> ((Reel) r).tickPitchRise = v)
		.add("tick-volume-rise", AttrTable.FLOAT, null, (r, v) -> ((Reel) r).tickVolumeRise = v);

	/** Spin duration used when reduced motion is on. */
	private static final int REDUCED_MS = 800;

	private int pitch = 32;
	private int markerY = -1; // -1 puts it in the middle
	private boolean up = true;
	private boolean across;
	private float loopSpeed;
	private int fade;

	private Theme.Sound tickSound = Theme.Sound.NONE;
	private int tickGap = 30;
	private float tickPitchRise;
	private float tickVolumeRise;

	private List<ReelEntry> entries = List.of();

	private double offset; // pixels past entry zero
	private Sequence spin;
	private boolean landedOn;
	private IntConsumer onLand;

	private long lastFrame;
	private long lastTick;
	private long lastCell;
	private int spinMillis;
	private long spinStart;

	private ReelEntry underMouse;

	@Override
	public AttrTable<? extends Reel> attrs()
	{
		return ATTRS;
	}

	private void marker(String value)
	{
		if (value.equals("center"))
			return;
		try
		{
			markerY = Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("expected center or a whole number");
		}
	}

	public Reel entries(List<ReelEntry> list)
	{
		entries = list;
		return this;
	}

	public Reel loop(float pixelsPerSecond)
	{
		loopSpeed = pixelsPerSecond;
		landedOn = false;
		return this;
	}

	public Reel onLand(IntConsumer consumer)
	{
		onLand = consumer;
		return this;
	}

	private int markerLine()
	{
		// A negative markerY puts the marker mid-span, e.g. 48 for a height of 96.
		return markerY < 0 ? (across ? w : h) / 2 : markerY;
	}

	/** Index of the entry at the current offset, or -1 when there are no entries. */
	public int landed()
	{
		if (entries.isEmpty())
			return -1;
		// floorMod keeps negative offsets in range. With pitch 32 and 3 entries, offset -10 gives
		// floor(-0.3125) = -1, which is entry 2.
		return (int) Math.floorMod((long) Math.floor(offset / pitch), entries.size());
	}

	/**
	 * Spin onto {@code entry} within the given time, then notify onLand.
	 */
	public Sequence spin(int entry, int millis, int minLoops, Easing easing)
	{
		if (spin != null)
			spin.cancel();
		// With no entries this returns an empty started sequence and never calls onLand.
		if (entries.isEmpty())
			return ui.animator().sequence().start();

		boolean reduced = Motion.reduced();
		double extent = entries.size() * (double) pitch;
		double start = offset;
		// Entry 2 with pitch 32 targets offset 80, so the marker runs through the entry's middle.
		double target = entry * (double) pitch + pitch / 2.0; // centre, not edge
		// Each extra loop adds a full strip of travel; reduced motion skips them
		double travel = up ? 1 : -1;
		double past = start + travel * (reduced ? 0 : minLoops) * extent;
		// Travel forward, then land on the target entry
		double end = up ? past + mod(target - past, extent)
			: past - mod(past - target, extent);

		spinMillis = reduced ? REDUCED_MS : millis;
		spinStart = 0;
		spin = ui.animator().sequence()
			.always()
			.then(Tween.of(0, 1, spinMillis, easing, t -> offset = start + (end - start) * t))
			.call(() ->
			{
				offset = end; // snap to the exact landing offset
				spin = null;
				landedOn = true;
				if (onLand != null)
					onLand.accept(landed());
			});
		return spin.start();
	}

	/**
	 * Jump back {@code passes} entries from the landing spot and spin forward onto it, so the same
	 * time always covers the same distance however short the final hop is. Falls back to
	 * {@link #spin} under reduced motion or with no entries.
	 */
	public Sequence spinPast(int entry, int millis, int passes, Easing easing)
	{
		if (Motion.reduced() || entries.isEmpty())
			return spin(entry, millis, 0, easing);
		if (spin != null)
			spin.cancel();

		double extent = entries.size() * (double) pitch;
		double target = entry * (double) pitch + pitch / 2.0;
		// The end is the first landing at least passes entries ahead. start then sits exactly
		// passes * pitch before it, so the tween always covers that distance.
		double past = offset + (up ? 1 : -1) * passes * (double) pitch;
		double end = up ? past + mod(target - past, extent)
			: past - mod(past - target, extent);
		double start = end - (up ? 1 : -1) * passes * (double) pitch;
		// The reel jumps to the start at once, before the tween's first frame.
		offset = start;
		landedOn = false;

		spinMillis = millis;
		spinStart = 0;
		spin = ui.animator().sequence()
			.always()
			.then(Tween.of(0, 1, millis, easing, t -> offset = start + (end - start) * t))
			.call(() ->
			{
				offset = end;
				spin = null;
				landedOn = true;
				if (onLand != null)
					onLand.accept(landed());
			});
		return spin.start();
	}

	private static double mod(double a, double b)
	{
		// Java's % keeps the sign of a, so this shifts the result into [0, b): mod(-120, 96) = 72.
		return ((a % b) + b) % b;
	}

	@Override
	protected Dim measureContent(int availW, int availH)
	{
		// Three entries along the travel axis, 35 px across it.
		return across ? new Dim(pitch * 3, 35) : new Dim(35, pitch * 3);
	}

	@Override
	protected void draw(DrawContext ctx)
	{
		underMouse = null;
		int count = entries.size();
		if (count == 0)
			return;

		double extent = (double) count * pitch;
		// The loop runs while the reel is neither spinning nor landed
		if (spin == null && !landedOn && lastFrame != 0 && loopSpeed != 0)
			offset = mod(offset + (up ? 1 : -1) * loopSpeed * (ctx.time - lastFrame) / 1000.0, extent);
		lastFrame = ctx.time;

		// Ticks: one per passed cell while spinning, rate-limited.
		if (spin != null && spinStart == 0)
			spinStart = ctx.time;

		long cell = (long) Math.floor(offset / pitch);
		// A tick plays at most once per tickGap ms. lastCell updates every frame, so cells crossed
		// during the gap are dropped rather than queued.
		if (cell != lastCell && spin != null && ctx.time - lastTick >= tickGap)
		{
			// Pitch and volume rise with spin progress
			float progress = spinMillis <= 0 ? 1 : Math.min(1, (float) (ctx.time - spinStart) / spinMillis);
			tickSound.play(tickSound.volume() + tickVolumeRise * progress, tickSound.pitch() + tickPitchRise * progress);
			lastTick = ctx.time;
		}
		lastCell = cell;

		ctx.pushClip(x, y, w, h);
		int marker = markerLine();
		// Starts from the entry at or above the clip's start edge and stops once an entry begins
		// past the far edge. The clip trims partial entries.
		long first = (long) Math.floor((offset - marker) / pitch);
		int span = across ? w : h;
		int origin = across ? x : y;
		for (long i = first; marker + i * pitch - offset < span; i++)
		{
			// Entry i reaches the marker when offset equals i * pitch, which matches how landed()
			// picks an index.
			int value = origin + (int) Math.round(marker + i * pitch - offset);
			ReelEntry entry = entries.get((int) Math.floorMod(i, count));
			// Fade out near the clip edges instead of cutting hard
			float alpha = fade <= 0 ? 1 : Math.max(0, Math.min(1,
					Math.min(value + pitch / 2F - origin,
						origin + span - value - pitch / 2F) / fade));
			if (alpha < 1)
				ctx.pushAlpha(alpha);
			if (across)
				entry.draw(ctx, value, y, pitch, h);
			else
				entry.draw(ctx, x, value, w, pitch);
			if (alpha < 1)
				ctx.popAlpha();

			double at = across ? ctx.mouseX : ctx.mouseY;
			if (containsMouse && at >= value && at < value + pitch)
				underMouse = entry;
		}
		ctx.popClip();
	}

	@Override
	public Object saveState()
	{
		// Only the offset is saved, as a Double. restoreState ignores anything else.
		return offset;
	}

	@Override
	public void restoreState(Object state)
	{
		if (state instanceof Double value)
			offset = value;
	}

	@Override
	public boolean hasTooltip()
	{
		return underMouse != null;
	}

	@Override
	public List<class_2561> tooltipLines()
	{
		return underMouse == null ? List.of() : underMouse.tooltip();
	}

	@Override
	public class_1799 tooltipItem()
	{
		return underMouse == null ? null : underMouse.tooltipItem();
	}
}
