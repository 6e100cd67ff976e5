package net.quarovo.apexintegration.modules.menukit.preview;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/** Decides whether 3D previews may draw this frame, and tracks a generation that changes after frame gaps so
	 * cached preview rigs get rebuilt. */
@Environment(EnvType.CLIENT)
public final class RenderSafety {

	/** A pause between frames longer than this counts as a gap. */
	private static final long GAP_MS = 750L;

	/**
	 * Zero means no frame yet, so the first call never counts as a gap.
	 */
	private static long lastFrame;
	private static boolean skipping;
	/** Bumped each time a gap is detected. */
	private static int generation;


	private RenderSafety() { }


	/** Call once per frame, before any rendering. */
	public static void frame(long now) {
		// Stays true for the whole frame after a pause over 750 ms, and the generation moves once
		// per gap. Frames at 1000 and 1800 ms skip the second.
		skipping = lastFrame != 0 && now - lastFrame > GAP_MS;
		if (skipping) {
			generation++;
		}
		lastFrame = now;
	}


	/** Changes whenever rendering resumes after a gap; caches keyed on it rebuild. */
	public static int generation() {
		return generation;
	}


	/** False right after a gap, when the scaled window is too small, or when it is minimised or hidden. */
	public static boolean canDraw() {
		class_1041 window = class_310.method_1551().method_22683();
		// A scaled window under 96x128 never draws.
		if (skipping || window.method_4486() < 96 || window.method_4502() < 128) {
			return false;
		}
		// Draws only when the window is neither iconified nor hidden.
		return GLFW.glfwGetWindowAttrib(window.method_4490(), GLFW.GLFW_ICONIFIED) == GLFW.GLFW_FALSE
				&& GLFW.glfwGetWindowAttrib(window.method_4490(), GLFW.GLFW_VISIBLE) != GLFW.GLFW_FALSE;
	}
}
