/*
 * A shader program built from a provider and an id, using the same vertex format that
 * crystalRenderType declares.
 */
package net.quarovo.apexintegration.modules.tera;

import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_5912;
import net.minecraft.class_5944;

@Environment(EnvType.CLIENT)
public class TeraShader extends class_5944 {
    public TeraShader(class_5912 provider, class_2960 id) throws IOException {
        // The full string of the id becomes the program name, matching the ids that
        // registerShaders builds.
        super(provider, id.toString(), class_290.field_1580);
    }

    // Looked up by name from outside; this shader is never skipped.
    public boolean iris$shouldSkipThis() {
        return false;
    }
}
