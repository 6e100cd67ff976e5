/*
 * Makes the Xaero mixins conditional: each is applied only when the mod that owns its target class
 * is loaded. onLoad records which of the world map and minimap mods are present. shouldApplyMixin
 * then routes each target by its package prefix to one of those two flags, so the decisions depend
 * on onLoad running first.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class XaeroMixinPlugin implements IMixinConfigPlugin {
    /**
     * Whether the xaeroworldmap mod is loaded; set once in onLoad.
     */
    private boolean worldMap;
    /**
     * Whether the xaerominimap mod is loaded; set once in onLoad.
     */
    private boolean minimap;

    @Override
    public void onLoad(String mixinPackage) {
        worldMap = FabricLoader.getInstance().isModLoaded("xaeroworldmap");
        minimap = FabricLoader.getInstance().isModLoaded("xaerominimap");
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null keeps the mixin config's own refmap setting.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // xaero.map and xaero.lib targets follow worldMap, e.g. xaero.map.gui.GuiMap or the
        // xaero.lib DropDownWidget. xaero.common and xaero.hud targets follow minimap, e.g.
        // xaero.hud.pushbox.BuiltInPushBoxes. Any other target is never applied.
        if (targetClassName.startsWith("xaero.map.") || targetClassName.startsWith("xaero.lib."))
            return worldMap;
        if (targetClassName.startsWith("xaero.common.") || targetClassName.startsWith("xaero.hud."))
            return minimap;
        return false;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
