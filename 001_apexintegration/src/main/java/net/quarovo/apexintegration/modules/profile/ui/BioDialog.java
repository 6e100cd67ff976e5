package net.quarovo.apexintegration.modules.profile.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.popup.TextInputDialog;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileNet;

/**
 * Bio editor for the settings page: multi-line input limited to {@code max} characters, opened
 * prefilled with the current bio. The last submitted text is handed to the next open.
 */
@Environment(EnvType.CLIENT)
public final class BioDialog {
	private BioDialog() {}

	/** Visible lines of the input, and the preview's line cap and width. */
	private static final int LINES = 6;
	private static final int PREVIEW_LINES = 4;
	private static final int PREVIEW_WIDTH = 128;

	/** The last submitted text, passed to the next open and then cleared. */
	private static String draft;

	public static void open(ProfileScreen screen, Button source, String bio, int max) {
		// The draft is consumed once: only the very next open gets it, and it is passed alongside
		// the current bio.
		String start = draft;
		draft = null;
		TextInputDialog.Options options = new TextInputDialog.Options(
				class_2561.method_43471("profile.bio.title"),
				class_2561.method_43471("profile.bio.hint"),
				bio,
				max,
				0,
				LINES,
				PREVIEW_LINES,
				PREVIEW_WIDTH,
				true,
				true,
				class_2561.method_43471("profile.bio.help"),
				class_2561.method_43471("profile.button.save_bio"),
				true,
				start,
				false);
		TextInputDialog.open(screen.popups(), options, text -> {
			// Remember the submitted text for the next open.
			draft = text;
			ProfileNet.action(source, "BIO", ProfileCache.SELF, text, "");
		}, () -> {});
	}
}
