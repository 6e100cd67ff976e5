package net.quarovo.apexintegration.modules.jade;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.quarovo.apexintegration.modules.hud.BossBarHud;
import net.quarovo.apexintegration.modules.hud.HudRect;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.ui.TooltipRect;

@WailaPlugin
public class JadePlugin implements IWailaPlugin {

    // Space kept between Jade's box and the boss bars
    private static final int GAP = 4;

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEntityComponent(new FormattedNpcNameProvider(), NPCEntity.class);
        registration.registerEntityComponent(new ExoticPokemonNameProvider(), PokemonEntity.class);

        // Before Jade draws its box, move it off the boss bars
        registration.addBeforeRenderCallback((root, rect, gfx, accessor) -> {
            clearBossBars(rect, gfx.method_51421(), gfx.method_51443());
            return false;
        });
    }

    /**
     * When Jade's box overlaps the boss bars, move it below them, or above
     * them if it would not fit on screen below.
     */
    private static void clearBossBars(TooltipRect rect, int screenW, int screenH) {
        HudRect bars = BossBarHud.INSTANCE.drawnBox(screenW, screenH);
        // Null means no boss bars are drawn, so the box is left where it is.
        if (bars == null) return;

        var wanted = rect.expectedRect;
        // The test uses the expected rect, with the bars padded by GAP above and below but not at
        // the sides.
        boolean overlaps = wanted.method_3321() < bars.right()
                && wanted.method_3321() + wanted.method_3319() > bars.x()
                && wanted.method_3322() < bars.bottom() + GAP
                && wanted.method_3322() + wanted.method_3320() > bars.y() - GAP;
        if (!overlaps) return;

        int under = bars.bottom() + GAP;
        int height = rect.rect.method_3320();
        // Only y changes. With bars at y 10 to 40, height 50 and screen height 80, below would end
        // at 94, so the box goes to max(0, 10 - 4 - 50) = 0.
        rect.rect.method_35781(under + height <= screenH ? under : Math.max(0, bars.y() - GAP - height));
    }
}
