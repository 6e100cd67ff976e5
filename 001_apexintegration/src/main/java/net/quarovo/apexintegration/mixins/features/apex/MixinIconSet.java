/*
 * Replaces method_51418 of class_8518 so the icon list comes from five PNGs under
 * assets/apexintegration/textures/icons, and the class_3262 argument is ignored. si$getFile turns
 * each class-loader resource URL into a Path and wraps it with class_7367.create.
 */
package net.quarovo.apexintegration.mixins.features.apex;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3262;
import net.minecraft.class_7367;
import net.minecraft.class_8518;
import net.quarovo.apexintegration.ServerIntegrationMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_8518.class)
public abstract class MixinIconSet
{
    @Overwrite
    public List<class_7367<InputStream>> method_51418(class_3262 packResources)
    {
        // The list runs from the 16 to the 256 pixel file, in that order.
        return List.of(
                si$getFile("icon_16x16.png"),
                si$getFile("icon_32x32.png"),
                si$getFile("icon_48x48.png"),
                si$getFile("icon_128x128.png"),
                si$getFile("icon_256x256.png")
        );
    }

    @Unique
    private class_7367<InputStream> si$getFile(String fileName){

        Path path = null;
        // On a URISyntaxException the stack trace is printed and path stays null, so
        // class_7367.create receives null.
        try {
            path = Path.of(ServerIntegrationMod.class.getClassLoader().getResource("assets/apexintegration/textures/icons/" + fileName).toURI());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return class_7367.create(path);
    }
}
