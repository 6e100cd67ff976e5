package net.quarovo.apexintegration.modules.hud;

import java.io.IOException;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.quarovo.apexintegration.ServerIntegrationMod;

import org.jetbrains.annotations.Nullable;

import xaero.common.HudMod;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.common.config.option.MinimapProfiledConfigOptions;
import xaero.hud.minimap.config.util.MinimapConfigClientUtils;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.module.HudModule;
import xaero.hud.module.ModuleTransform;
import xaero.hud.pushbox.PushboxHandler;
import xaero.lib.client.config.ClientConfigManager;

/**
 * Adapter from a HUD element to Xaero's Minimap, which owns its own rect and scale. Saving goes
 * through Xaero's own config path rather than ours.
 */
@Environment(EnvType.CLIENT)
public final class MinimapHud implements HudElement.External {

    /** One resize press moves this many valid sizes along Xaero's size option. */
    private static final int SIZE_STEP = 4;

    private final HudModule<MinimapSession> module = BuiltInHudModules.MINIMAP;
    private boolean changed;
    /**
     * Once set it is never cleared: every later call into Xaero's is skipped, and bounds reports
     * an empty rect for the rest of the run.
     */
    private boolean broken;

    private MinimapHud() {
    }

    public static HudElement create() {
        return new MinimapHud();
    }

    @Override
    public String id() {
        return "minimap";
    }

    @Override
    public class_2561 label() {
        return class_2561.method_43471("hud.apexintegration.minimap");
    }

    /** Null if a call into Xaero's has thrown this run, or there is no active minimap session. */
    @Nullable
    private MinimapSession session() {
        if (broken) return null;
        try {
            MinimapSession session = module.getCurrentSession();
            return session != null && session.isActive() ? session : null;
        } catch (Throwable t) {
            failed(t);
            return null;
        }
    }

    /** Runs one call into Xaero's Minimap; any throw disables the hook for the rest of the run. */
    private void guarded(Runnable call) {
        if (broken) return;
        try {
            call.run();
        } catch (Throwable t) {
            failed(t);
        }
    }

    private void failed(Throwable t) {
        broken = true;
        ServerIntegrationMod.getLogger()
                .warn("[HUDLINK] Xaero's Minimap hook failed; the minimap left the HUD editor", t);
    }

    @Override
    public int width() {
        // bounds ignores the screen size, so zeros are passed here.
        return bounds(0, 0).w();
    }

    @Override
    public int height() {
        return bounds(0, 0).h();
    }

    // Xaero's places the minimap itself, so there is no natural anchor of our own.
    @Override
    public int naturalX(int screenW, int screenH, int w, int h) {
        return 0;
    }

    @Override
    public int naturalY(int screenW, int screenH, int w, int h) {
        return 0;
    }

    /** Where Xaero's pushbox last put the minimap, with its size at the current GUI scale. */
    @Override
    public HudRect bounds(int screenW, int screenH) {
        MinimapSession session = session();
        // A zero-width rect means there is nothing to grab; moveTo relies on this to do nothing.
        if (session == null) return new HudRect(0, 0, 0, 0, 1f);
        try {
            double scale = class_310.method_1551().method_22683().method_4495();
            PushboxHandler.State drawn = module.getPushState();
            // The scale is always 1 because resizing goes through Xaero's SIZE option, not through
            // our layout scale.
            return new HudRect(drawn.x, drawn.y, session.getWidth(scale), session.getHeight(scale), 1f);
        } catch (Throwable t) {
            failed(t);
            return new HudRect(0, 0, 0, 0, 1f);
        }
    }

    /** Anchors the transform to the screen edges nearest the box's centre. */
    @Override
    public void moveTo(int x, int y, int screenW, int screenH) {
        HudRect box = bounds(screenW, screenH);
        // With no session, or after a failed call, the transform is left as it is.
        if (box.w() == 0) return;
        guarded(() -> {
            ModuleTransform transform = module.getUsedTransform().copy();
            transform.fromOldSystem = false;
            transform.centered = false;
            // Each axis anchors to the nearer half, using integer division. Example: a screen 400
            // wide with a 60-wide box at x 300 has its centre at 330, which is past 200. So
            // fromRight is set and x becomes 400 - 300 - 60 = 40, the gap to the right edge.
            transform.fromRight = x + box.w() / 2 > screenW / 2;
            transform.fromBottom = y + box.h() / 2 > screenH / 2;
            transform.x = transform.fromRight ? screenW - x - box.w() : x;
            transform.y = transform.fromBottom ? screenH - y - box.h() : y;
            apply(transform);
        });
    }

    private void apply(ModuleTransform transform) {
        module.setTransform(transform);
        module.confirmTransform();
        // Marks that save has something to write.
        changed = true;
    }

    /** Steps through Xaero's valid {@code SIZE} values from the one nearest the current size. */
    @Override
    public void resize(int steps) {
        guarded(() -> {
            // Only positive values are fixed sizes.
            List<Integer> sizes = MinimapProfiledConfigOptions.SIZE.getValidValues().stream()
                    .filter(size -> size > 0)
                    .toList();
            if (sizes.isEmpty()) return;
            int current = MinimapConfigClientUtils.getEffectiveMinimapSize();
            int index = 0;
            // The strict comparison keeps the earlier entry on a tie, so equal distances resolve
            // to the smaller index.
            for (int i = 1; i < sizes.size(); i++) {
                if (Math.abs(sizes.get(i) - current) < Math.abs(sizes.get(index) - current)) index = i;
            }
            // Each step moves SIZE_STEP entries, clamped to the list. Example: 10 sizes, nearest
            // at index 3, steps -1 gives 3 - 4 = -1, which clamps to index 0, the first size.
            setSize(sizes.get(class_3532.method_15340(index + steps * SIZE_STEP, 0, sizes.size() - 1)));
        });
    }

    private void setSize(int size) {
        HudMod.INSTANCE.getHudConfigs().getClientConfigManager().getCurrentProfile()
                .set(MinimapProfiledConfigOptions.SIZE, size);
        changed = true;
    }

    /** Back to the right-hand corner at Xaero's default size. */
    @Override
    public void reset() {
        guarded(() -> {
            // Only fromRight is set; every other field keeps the value a new ModuleTransform
            // starts with.
            ModuleTransform corner = new ModuleTransform();
            corner.fromRight = true;
            apply(corner);
            setSize(MinimapProfiledConfigOptions.SIZE.getDefaultValue());
        });
    }

    @Override
    public String size() {
        return width() + "px";
    }

    @Override
    public void save() {
        // Writes only when a move, resize or reset went through since the last save.
        if (!changed) return;
        changed = false;
        guarded(() -> {
            ClientConfigManager manager = HudMod.INSTANCE.getHudConfigs().getClientConfigManager();
            HudMod.INSTANCE.getHudConfigs().getClientConfigProfileIO()
                    .save(manager.getCurrentProfile());
            // Xaero's mod settings are saved separately from the profile.
            try {
                HudMod.INSTANCE.getSettings().saveSettings();
            } catch (IOException e) {
                // A failed settings write is only logged; it does not set broken, so the hook
                // stays live.
                ServerIntegrationMod.getLogger().warn("[HUDLINK] could not save Xaero's Minimap position", e);
            }
        });
    }
}
