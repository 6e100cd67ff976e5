package net.quarovo.apexintegration.modules.claims.map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1937;
import net.minecraft.class_5321;
import net.quarovo.apexintegration.mixins.features.claims.xaero.GuiMapAccessor;

import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;
import xaero.map.world.MapDimension;
import xaero.map.world.MapWorld;

/**
 * Hooks into Xaero's World Map screen.
 *
 * <ul>
 *   <li>Fabric screen-api — {@code ScreenEvents.AFTER_INIT} captures the {@code GuiMap} and registers
 *       the footer/panel renderer with {@code ScreenEvents.afterRender}, plus the menu's click
 *       interceptor via {@code ScreenMouseEvents.allowMouseClick}.</li>
 *   <li>{@link GuiMapAccessor} mixin — exposes the tile selection and the right-click menu
 *       for the footer and panel.</li>
 * </ul>
 *
 * <p>Entered from {@link XaeroBridge#init()} only when the World Map is installed.</p>
 */
final class WorldMapHooks {
    private WorldMapHooks() {
    }

    static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // AFTER_INIT fires for every screen, so only GuiMap instances get the render and click
            // hooks attached; other screens are left untouched.
            if (!(screen instanceof GuiMap map)) return;

            // Overlay drawn after the whole map screen has rendered, so the footer + panel paint over everything.
            ScreenEvents.afterRender(screen).register((current, graphics, mouseX, mouseY, tickDelta) -> {
                // Once a World Map hook has failed, the overlay stops drawing for good, because
                // the shown code never clears the flag.
                if (XaeroBridge.worldMapBroken()) return;
                try {
                    GuiMapAccessor accessor = (GuiMapAccessor) map;
                    MapMenu.renderFooter(graphics, current, accessor.apexintegration$getMapTileSelection());
                    MapMenu.renderPanel(graphics, current, accessor.apexintegration$getRightClickMenu(), mouseX, mouseY);
                } catch (Throwable t) {
                    XaeroBridge.worldMapFailed(t);
                }
            });

            // intercept menu clicks; only a result of 0 lets the click pass through to the map.
            ScreenMouseEvents.allowMouseClick(screen).register((current, mouseX, mouseY, button) -> {
                // Returning true lets the map handle the click normally when the overlay is off.
                if (XaeroBridge.worldMapBroken()) return true;
                // Coordinates are truncated to int. Results: 0 passes the click on, 2 consumes it
                // and closes Xaero's right-click menu, and any other value consumes it without
                // closing.
                int result = MapMenu.click((int) mouseX, (int) mouseY, button);
                if (result == 2) {
                    map.closeRightClick();
                }
                return result == 0;
            });
        });
    }

    /**
     * Drops Xaero's per-dimension highlight hash caches for the dimension we're leaving and the one
     * we entered, so the next overlay request rebuilds against the current world.
     */
    static void refresh(class_5321<class_1937> before, class_5321<class_1937> now) {
        WorldMapSession session = WorldMapSession.getCurrentSession();
        // If there is no session, processor or map world, there is nothing cached to drop, so this
        // returns quietly.
        if (session == null) return;
        MapProcessor processor = session.getMapProcessor();
        MapWorld world = processor == null ? null : processor.getMapWorld();
        if (world == null) return;
        clear(world, before);
        // Skips a second clear when the dimension did not change. If before is null, clear ignores
        // it and only now is cleared.
        if (now != null && !now.equals(before)) {
            clear(world, now);
        }
    }

    private static void clear(MapWorld world, class_5321<class_1937> dim) {
        if (dim == null) return;
        MapDimension mapDim = world.getDimension(dim);
        // A dimension that has no MapDimension or no highlight handler has no hashes to drop.
        if (mapDim == null || mapDim.getHighlightHandler() == null) return;
        mapDim.getHighlightHandler().clearCachedHashes();
    }
}
