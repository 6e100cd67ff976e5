// Stand-in for Minecraft's ResourcePackProfile (intermediary class_3288): a pack as the pack list knows it. Its
// metadata comes from the pack's pack.mcmeta ("pack": pack_format or supported_formats, description).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import org.jetbrains.annotations.Nullable;

/**
 * A pack.mcmeta without pack_format is taken as the current format here, whereas Minecraft rejects
 * such a file.
 */
public final class class_3288 {
    private class_3288() {
    }

    /** loadMetadata(info, packFactory, currentPackFormat): null when the pack has no readable pack.mcmeta. */
    @Nullable
    public static class_7679 method_45274(class_9224 info, class_7680 packFactory, int currentPackFormat) {
        try (class_3262 pack = packFactory.method_52424(info)) {
            class_7367<InputStream> metadata = pack.method_14410("pack.mcmeta");
            if (metadata == null) return null;
            JsonObject section;
            try (InputStream in = metadata.get()) {
                section = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("pack");
            }
            if (section == null) return null;
            int format = section.has("pack_format") ? section.get("pack_format").getAsInt() : currentPackFormat;
            int min = format;
            int max = format;
            JsonElement supported = section.get("supported_formats");
            if (supported != null && supported.isJsonArray() && supported.getAsJsonArray().size() == 2) {
                min = supported.getAsJsonArray().get(0).getAsInt();
                max = supported.getAsJsonArray().get(1).getAsInt();
            } else if (supported != null && supported.isJsonPrimitive()) {
                min = max = supported.getAsInt();
            }
            JsonElement description = section.get("description");
            // A description that is not a plain string is shown as its raw JSON here, where
            // Minecraft parses it as a text component.
            class_2561 text = class_2561.method_43470(description == null ? ""
                    : description.isJsonPrimitive() ? description.getAsString() : description.toString());
            return new class_7679(text, class_3281.of(min, max, currentPackFormat));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** ResourcePackProfile.Metadata: description and compatibility. */
    public record class_7679(class_2561 comp_1580, class_3281 comp_1583) {
    }

    /** ResourcePackProfile.PackFactory: opens the pack. */
    public interface class_7680 {
        class_3262 method_52424(class_9224 info);
    }
}
