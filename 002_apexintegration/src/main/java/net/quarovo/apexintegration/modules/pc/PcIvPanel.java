/*
 * Draws a 64x128 panel left of Cobblemon's PC screen for the previewed Pokémon, with six IV rows,
 * an average row and a size row. onInit must run first, since it sets the flag that render reads
 * to decide whether to skip the IV rows and clip drawing to the size row.
 */
package net.quarovo.apexintegration.modules.pc;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.render.RenderHelperKt;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.text.DecimalFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;

/**
 * Draws an IV and size panel beside Cobblemon's PC for the previewed Pokémon. When More Cobblemon
 * Tweaks draws its own IV panel, only the size row is drawn, clipped to the bottom of the panel.
 */
@Environment(EnvType.CLIENT)
public final class PcIvPanel {

  private static final int WIDTH = 64;
  private static final int HEIGHT = 128;
  /**
   * Top of the clip area used when the other mod draws the IV rows; row 7's boxes start at y +
   * 111, so clipping from y + 107 to y + 128 shows only the size row.
   */
  private static final int SIZE_TOP = 107;

  /**
   * STATS, LABELS and COLOURS are read by the same index, so they must keep the same order and
   * length.
   */
  private static final Stats[] STATS = {
    Stats.HP,
    Stats.ATTACK,
    Stats.DEFENCE,
    Stats.SPECIAL_ATTACK,
    Stats.SPECIAL_DEFENCE,
    Stats.SPEED
  };
  private static final String[] LABELS = {"hp", "atk", "def", "sp_atk", "sp_def", "speed"};
  private static final class_124[] COLOURS = {
    class_124.field_1060,
    class_124.field_1061,
    class_124.field_1065,
    class_124.field_1076,
    class_124.field_1054,
    class_124.field_1075
  };
  /**
   * Each name pairs with the scale at the same index in SCALES, and size() returns the name of the
   * scale nearest the Pokémon's.
   */
  private static final String[] SIZES = {"XXXS", "XXS", "XS", "S", "M", "L", "XL", "XXL", "XXXL", "XXXXL"};
  private static final float[] SCALES = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f, 1.2f, 1.4f, 1.75f, 2.0f, 2.75f};
  private static final int SIZE_COLOUR = 0xFFA500;

  private static final DecimalFormat PERCENT = new DecimalFormat("#.##");

  /** Whether More Cobblemon Tweaks draws its own IV panel; set at init. */
  private static boolean moreCobblemonTweaksPanel;

  private PcIvPanel() {}

  public static void onInit() {
    moreCobblemonTweaksPanel = false;
    if (!FabricLoader.getInstance().isModLoaded("more_cobblemon_tweaks")) return;
    try {
      moreCobblemonTweaksPanel =
          (boolean)
              Class.forName("me.justahuman.more_cobblemon_tweaks.config.ModConfig")
                  .getMethod("isEnabled", String.class)
                  .invoke(null, "pc_iv_display");
    } catch (ReflectiveOperationException | RuntimeException e) {
      // If its config can't be read, assume the other mod draws its panel.
      moreCobblemonTweaksPanel = true;
    }
  }

  public static void render(PCGUI pc, class_332 graphics) {
    Pokemon pokemon = pc.getPreviewPokemon$common();
    if (pokemon == null || !pc.getSearch().passes(pokemon)) return;

    // Centres the PC's 349x205 area and places the panel just left of it; e.g. a 549x265 screen
    // gives x = 36 and y = 61.
    int x = (pc.field_22789 - 349) / 2 - WIDTH;
    int y = (pc.field_22790 - 205) / 2 + 31;

    if (moreCobblemonTweaksPanel) {
      // Only the size row area is drawn over the other mod's panel.
      graphics.method_44379(x, y + SIZE_TOP, x + WIDTH, y + HEIGHT);
    }

    // Each of these two dark rectangles is inset one pixel on one axis, so the corner pixels stay
    // uncovered and the outline looks rounded.
    graphics.method_25294(x + 1, y, x + WIDTH - 1, y + HEIGHT, 0xFF2F2F2F);
    graphics.method_25294(x, y + 1, x + WIDTH, y + HEIGHT - 1, 0xFF2F2F2F);
    graphics.method_25294(x + 1, y + 1, x + WIDTH - 1, y + HEIGHT - 1, 0xFF8D8D8D);
    graphics.method_25294(x + 2, y + 2, x + WIDTH - 2, y + HEIGHT - 2, 0xFF676767);
    for (int row = 0; row < 8; row++) {
      graphics.method_25294(x + 6, y + 6 + (row * 15), x + 32, y + 17 + (row * 15), 0xFF2F2F2F);
      graphics.method_25294(x + 32, y + 6 + (row * 15), x + 58, y + 17 + (row * 15), 0xFF4B4B4B);
    }

    if (!moreCobblemonTweaksPanel) {
      IVs ivs = pokemon.getIvs();
      int total = 0;
      for (int i = 0; i < STATS.length; i++) {
        int iv = ivs.getOrDefault(STATS[i]);
        int effective = ivs.getEffectiveBattleIV(STATS[i]);
        total += iv;
        // Shift shows the effective IV as a percentage; otherwise a differing effective IV is
        // shown in brackets.
        String value = class_437.method_25442()
            ? percent(effective)
            : effective != iv ? iv + " (" + effective + ")" : String.valueOf(iv);
        row(graphics, x, y, i, class_2561.method_43471("cobblemon.ui.stats." + LABELS[i]).method_27692(COLOURS[i]), value);
      }
      // Row 6 shows the mean of the six raw IVs; a total of 93 gives 15.5, or 50% with Shift held.
      row(
          graphics,
          x,
          y,
          6,
          class_2561.method_43471("pc.apexintegration.iv_average"),
          class_437.method_25442() ? percent(total / 6.0) : PERCENT.format(total / 6.0));
    }
    row(graphics, x, y, 7, class_2561.method_43471("pc.apexintegration.size").method_54663(SIZE_COLOUR), size(pokemon.getScaleModifier()));

    if (moreCobblemonTweaksPanel) graphics.method_44380();
  }

  private static void row(class_332 graphics, int x, int y, int row, class_5250 label, String value) {
    double textY = y + 9.5 + (row * 15);
    RenderHelperKt.drawScaledText(graphics, null, label, x + 9.5, textY, 0.5F, 1, Integer.MAX_VALUE, 16777215, false, true, null, null);
    // Shifts the value left by half its full-size font width; e.g. a value 20 units wide starts at
    // x + 44.5.
    double valueX = x + 9.5 + 45.0 - (class_310.method_1551().field_1772.method_1727(value) * 0.5);
    RenderHelperKt.drawScaledText(graphics, null, class_2561.method_43470(value), valueX, textY, 0.5F, 1, Integer.MAX_VALUE, 16777215, false, true, null, null);
  }

  private static String percent(double iv) {
    // Treats 31 as the top IV, so 15 gives "48.39%" under the two-decimal pattern.
    return PERCENT.format((iv / 31.0) * 100) + "%";
  }

  private static String size(float scale) {
    int nearest = 0;
    for (int i = 1; i < SCALES.length; i++) {
      // Strict comparison keeps the earlier entry on a tie; e.g. 1.5 is 0.1 from 1.4 and 0.25 from
      // 1.75, giving "XL", and anything above 2.75 gives "XXXXL".
      if (Math.abs(SCALES[i] - scale) < Math.abs(SCALES[nearest] - scale)) nearest = i;
    }
    return SIZES[nearest];
  }
}
