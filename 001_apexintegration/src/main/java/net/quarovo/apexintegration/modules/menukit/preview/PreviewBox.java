/*
 * Abstract base widget that holds a 3D preview's camera (yaw, pitch, zoom, pan) and changes it
 * from mouse input. Subclasses implement drawModel and read the protected camera fields. draw
 * clips to the box and wraps drawModel in a pushed pose, but only when RenderSafety.canDraw allows
 * it, then adds the optional hint. Yaw, pitch and zoom each keep a start value, which resetCamera
 * and double-click return to. saveState and restoreState hand the camera out as an opaque record
 * and take it back.
 */
package net.quarovo.apexintegration.modules.menukit.preview;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_308;
import net.minecraft.class_4587;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/** Shared frame for every 3D preview: drag-to-rotate camera, mouse wheel zoom, reset camera, and the hint. */
@Environment(EnvType.CLIENT)
public abstract class PreviewBox extends Widget {

	/**
	 * The yaw, pitch and zoom attributes write both the live value and its start value, so a reset
	 * returns to what the markup set.
	 */
	public static final AttrTable<PreviewBox> ATTRS = AttrTable.extend(Widget.ATTRS, PreviewBox.class)
			.add("yaw", AttrTable.FLOAT, null, (box, value) -> box.yaw = box.startYaw = value)
			.add("pitch", AttrTable.FLOAT, null, (box, value) -> box.pitch = box.startPitch = value)
			.add("zoom", AttrTable.FLOAT, null, (box, value) -> box.zoom = box.startZoom = value)
			.add("drag", AttrTable.BOOL, null, (box, value) -> box.drag = value)
			.add("pitch-drag", AttrTable.BOOL, null, (box, value) -> box.pitchDrag = value)
			.add("pitch-max", AttrTable.FLOAT, null, (box, value) -> box.pitchMax = value)
			.add("pitch-speed", AttrTable.FLOAT, null, (box, value) -> box.pitchSpeed = value)
			.add("zoom-min", AttrTable.FLOAT, null, (box, value) -> box.zoomMin = value)
			.add("zoom-max", AttrTable.FLOAT, null, (box, value) -> box.zoomMax = value)
			.add("zoom-factor", AttrTable.FLOAT, null, (box, value) -> box.zoomFactor = value)
			.add("pan", AttrTable.BOOL, null, (box, value) -> box.pan = value)
			.add("hint", AttrTable.BOOL, null, (box, value) -> box.hint = value);

	protected float yaw, pitch, zoom = 1.0F;

	/** Pan offset in pixels, set by right-drag and bounded by the box size; subclasses may shift the model by it. */
	protected float panX, panY;
	/**
	 * Reset targets. Only the attribute table, angles and yaw(float) write these; drags and the
	 * wheel never do.
	 */
	private float startYaw, startPitch, startZoom = 1.0F;
	private boolean drag = true, pitchDrag;
	private float pitchMax = 30.0F, pitchSpeed = 1.0F;
	/**
	 * zoomFactor starts at 0, which makes the wheel use the additive step until a factor above 1
	 * is set.
	 */
	private float zoomMin = 0.6F, zoomMax = 1.6F, zoomFactor;
	private boolean pan, hint;
	private int dimColour;


	/**
	 * Meant for subclass constructors. It sets the start angles too, so a reset lands on these
	 * defaults.
	 */
	protected void angles(float yaw, float pitch) {
		this.startYaw = yaw;
		this.yaw = yaw;
		this.startPitch = pitch;
		this.pitch = pitch;
	}


	@Override
	public void onBuild(Theme theme) {
		super.onBuild(theme);
		// The hint colour is read once at build; before onBuild it is 0.
		dimColour = theme.colour("dim");
	}


	public PreviewBox yaw(float yaw) {
		startYaw = yaw;
		this.yaw = yaw;
		return this;
	}


	/** Draw the model for the current camera; the caller has already pushed a +100 depth offset. */
	protected abstract void drawModel(DrawContext context);


	@Override
	protected void draw(DrawContext context) {
		// When drawing is not allowed, only the model is skipped; the hint still draws.
		if (RenderSafety.canDraw()) {
			class_4587 pose = context.graphics.method_51448();
			// The clip is pushed before the pose and popped after it, so both stay nested around
			// drawModel.
			context.pushClip(x, y, w, h);
			pose.method_22903();
			pose.method_46416(0.0F, 0.0F, 100.0F);
			drawModel(context);
			pose.method_22909();
			context.popClip();
			context.graphics.method_51452();
			class_308.method_24211();
		}
		if (hint) {
			class_2561 text = class_2561.method_43471("menukit.drag_to_rotate");
			// Centred horizontally and 11 px above the bottom edge, e.g. w 120 and text width 80
			// give x + 20.
			context.text(text, x + (w - DrawContext.font().method_27525(text)) / 2, y + h - 11, dimColour, true);
		}
	}


	/** Back to the authored yaw, pitch, and zoom, with no pan. */
	public PreviewBox resetCamera() {
		yaw = startYaw;
		pitch = startPitch;
		zoom = startZoom;
		panX = 0;
		panY = 0;
		return this;
	}


	/** Degrees of yaw per pixel of drag; subclasses flip the sign for models that steer the other way. */
	protected float yawPerPixel() {
		return 1.0F;
	}


	@Override
	public boolean mouseDown(Click click) {
		// Grouping is drag && (left || (pan && right)). With drag off, no button starts a drag.
		return drag && (click.button() == 0 || pan && click.button() == 1);
	}


	@Override
	public void mouseDrag(Click click, double deltaX, double deltaY) {
		if (click.button() == 1) {
			// Right-drag pans, clamped to ±w and ±h; e.g. w 100, panX 90 and deltaX 30 give 100.
			panX = Math.max(-w, Math.min(w, panX + (float) deltaX));
			panY = Math.max(-h, Math.min(h, panY + (float) deltaY));
			return;
		}
		// Adding 360 after % keeps yaw in [0, 360) when it goes negative: yaw 5, deltaX 10 and
		// yawPerPixel -1 give -5, then 355.
		yaw = ((yaw + (float) deltaX * yawPerPixel()) % 360 + 360) % 360;
		if (pitchDrag) {
			// Pitch only follows the drag when pitchDrag is set, and stays within ±pitchMax (30 by
			// default).
			pitch = Math.max(-pitchMax, Math.min(pitchMax, pitch + (float) deltaY * pitchSpeed));
		}
	}


	@Override
	public void doubleClick(Click click) {
		resetCamera();
	}


	@Override
	public boolean wheel(double mouseX, double mouseY, double amount) {
		// A factor above 1 scales zoom by factor^amount, e.g. 1.2 for one notch. Otherwise each
		// notch adds 0.1. The result is clamped to [zoomMin, zoomMax] and the wheel is always
		// consumed.
		float next = zoomFactor > 1.0F
				? zoom * (float) Math.pow(zoomFactor, amount)
				: zoom + (float) amount * 0.1F;
		zoom = Math.max(zoomMin, Math.min(zoomMax, next));
		return true;
	}


	private record State(float yaw, float pitch, float zoom, float panX, float panY) { }


	@Override
	public Object saveState() {
		return new State(yaw, pitch, zoom, panX, panY);
	}


	@Override
	public void restoreState(Object state) {
		// null or another type fails instanceof, so the camera is left unchanged.
		if (state instanceof State saved) {
			yaw = saved.yaw();
			pitch = saved.pitch();
			zoom = saved.zoom();
			panX = saved.panX();
			panY = saved.panY();
		}
	}
}
