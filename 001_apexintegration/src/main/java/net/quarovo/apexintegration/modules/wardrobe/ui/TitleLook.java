package net.quarovo.apexintegration.modules.wardrobe.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeProfilePacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeTitlesPacket;

/**
 * How a title looks: a colour or a gradient, plus bold and italic. Read from and written to
 * MiniMessage formatting, and applied to text letter by letter.
 */
@Environment(EnvType.CLIENT)
public final class TitleLook {

    /**
     * Matches any tag without nested angle brackets. Closing tags such as </b> reach the colour
     * lookup rather than clearing emphasis.
     */
    private static final Pattern TAG = Pattern.compile("<([^<>]+)>");

    /** The title's colour; a gradient, when set, takes precedence. */
    public WardrobeProfilePacket.NamedColor colour;
    public WardrobeTitlesPacket.GradientDef gradient;

    public boolean bold;
    public boolean italic;

    public TitleLook copy() {
        TitleLook look = new TitleLook();
        look.colour = colour;
        look.gradient = gradient;
        look.bold = bold;
        look.italic = italic;
        return look;
    }

    /** Whether both looks have the same colour, gradient and emphasis. */
    public boolean same(TitleLook other) {
        return Objects.equals(colour, other.colour) && Objects.equals(gradient, other.gradient)
                && bold == other.bold && italic == other.italic;
    }

    /* ---- MiniMessage. ---- */

    /**
     * Reads MiniMessage formatting. A gradient resolves by its colours, and a colour by its code
     * or its hex.
     */
    public static TitleLook parse(String formatting) {
        TitleLook look = new TitleLook();
        WardrobeProfilePacket profile = WardrobeCache.profile();
        WardrobeTitlesPacket titles = WardrobeCache.titles();
        Matcher tags = TAG.matcher(formatting);
        while (tags.find()) {
            // Tags are compared in lower case, so <B> and <#AABBCC> read the same as <b> and
            // <#aabbcc>.
            String tag = tags.group(1).trim().toLowerCase();
            if (tag.equals("b") || tag.equals("bold")) look.bold = true;
            else if (tag.equals("i") || tag.equals("italic") || tag.equals("em")) look.italic = true;
            else if (tag.startsWith("gradient:") && titles != null) {
                List<Integer> stops = new ArrayList<>();
                // A gradient is found by its exact ordered list of stop colours, not by its id. If
                // none matches, the gradient stays null, and the last matching definition wins.
                for (String stop : tag.substring("gradient:".length()).split(":")) stops.add(WardrobeText.rgb(stop));
                for (WardrobeTitlesPacket.GradientDef def : titles.gradients()) if (def.colors().equals(stops)) look.gradient = def;
            } else if (profile != null) {
                for (WardrobeProfilePacket.NamedColor c : profile.titleColors()) {
                    // The last colour matching by code or by hex wins.
                    if (c.miniCode().equalsIgnoreCase("<" + tag + ">")
                            || (tag.startsWith("#") && WardrobeText.rgb(tag) == c.rgb())) look.colour = c;
                }
            }
        }
        return look;
    }

    /** The title's MiniMessage formatting. */
    public String formatting() {
        // A gradient replaces the colour, and emphasis tags always follow. No gradient, no colour
        // and no emphasis gives an empty string.
        return (gradient != null ? "<gradient:" + gradient.id() + ">"
                : colour != null ? colour.miniCode() : "") + (bold ? "<b>" : "") + (italic ? "<i>" : "");
    }

    /* ---- Drawing. ---- */

    /** The opaque colours the look is made of: one for a plain colour, the gradient's stops otherwise. */
    public int[] stops() {
        // Without a gradient or colour, the look is white. The alpha byte is forced to opaque,
        // e.g. 0x33AA55 becomes 0xFF33AA55.
        if (gradient == null) return new int[] {0xFF000000 | (colour == null ? 0xFFFFFF : colour.rgb())};
        int[] out = new int[gradient.colors().size()];
        for (int i = 0; i < out.length; i++) out[i] = 0xFF000000 | gradient.colors().get(i);
        return out;
    }

    /** The look's name, in its colour when it is a plain colour. */
    public class_2561 name() {
        if (gradient != null) return gradient.name();
        return colour != null ? class_2561.method_43470(colour.name()).method_54663(colour.rgb())
                : class_2561.method_43471("wardrobe.titles.default");
    }

    /**
     * Interpolates each channel linearly between neighbouring stops and returns RGB with no alpha.
     * Needs at least one stop. With 3 stops and t = 0.75, position = 1.5, i = 1 and f = 0.5,
     * halfway between stops 1 and 2. At t = 1, i is held at 1 with f = 1, giving stop 2 exactly.
     */
    private static int along(List<Integer> stops, float t) {
        if (stops.size() == 1) return stops.get(0);
        float position = Math.clamp(t, 0f, 1f) * (stops.size() - 1);
        int i = Math.min((int) position, stops.size() - 2);
        float f = position - i;
        int a = stops.get(i);
        int b = stops.get(i + 1);
        int r = Math.round(((a >> 16) & 255) + (((b >> 16) & 255) - ((a >> 16) & 255)) * f);
        int g = Math.round(((a >> 8) & 255) + (((b >> 8) & 255) - ((a >> 8) & 255)) * f);
        int bl = Math.round((a & 255) + ((b & 255) - (a & 255)) * f);
        return (r << 16) | (g << 8) | bl;
    }

    /** Paints a line along the given colour stops (at least one), as a gradient title would. */
    public static class_2561 gradient(class_2561 source, List<Integer> colours) {
        TitleLook look = new TitleLook();
        look.gradient = new WardrobeTitlesPacket.GradientDef("", class_2561.method_43473(), colours, List.of(), 0);
        return look.apply(source);
    }

    /** Paints a line in this title: the stops spread evenly along its length, letter by letter. */
    public class_2561 apply(class_2561 source) {
        // First pass: count the code points of the uncoloured parts, so the gradient spans only
        // the letters it will paint. Single-element arrays let the lambdas update these counters.
        int[] total = {0};
        source.method_27658((style, part) -> {
            // Only parts without a colour of their own are counted along the gradient.
            if (style.method_10973() == null) total[0] += part.codePointCount(0, part.length());
            return Optional.empty();
        }, class_2583.field_24360);
        class_5250 out = class_2561.method_43473();
        int[] at = {0};
        source.method_27658((style, part) -> {
            // Emphasis is only ever turned on. When the look lacks it, the part keeps its own bold
            // and italic.
            class_2583 edged = style.method_10982(bold ? Boolean.TRUE : style.method_10984())
                    .method_10978(italic ? Boolean.TRUE : style.method_10966());
            if (style.method_10973() != null) {
                // A part that already has a colour keeps it.
                out.method_10852(class_2561.method_43470(part).method_27696(edged));
            } else if (gradient == null) {
                out.method_10852(class_2561.method_43470(part).method_27696(edged.method_36139(colour == null ? 0xFFFFFF : colour.rgb())));
            } else {
                // Each code point becomes its own component so it can carry its own colour.
                // Surrogate pairs count as one letter, matching the first pass.
                part.codePoints().forEach(point -> {
                    // t runs evenly from 0 to 1 across the painted letters. For 5 letters it is 0,
                    // 0.25, 0.5, 0.75 and 1, and a single letter gets the first stop.
                    float t = total[0] <= 1 ? 0f : at[0] / (float) (total[0] - 1);
                    out.method_10852(class_2561.method_43470(Character.toString(point))
                            .method_27696(edged.method_36139(along(gradient.colors(), t))));
                    at[0]++;
                });
            }
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }
}
