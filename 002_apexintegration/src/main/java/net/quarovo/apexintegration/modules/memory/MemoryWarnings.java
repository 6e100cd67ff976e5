/*
 * Registers an end-of-tick hook that, on the first tick whose current screen is a class_442, runs
 * the memory check once and, unless the user hid the warning, opens MemoryWarningScreen over that
 * screen.
 */
package net.quarovo.apexintegration.modules.memory;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_442;
import net.quarovo.apexintegration.modules.options.UserOptions;

/** Shows the memory warning on the first title screen, once per run. */
public class MemoryWarnings {

    private static boolean checked = false;

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (checked || !(client.field_1755 instanceof class_442)) return;
            // Set before the option check, so a hidden warning also ends further checks for this
            // run.
            checked = true;

            if (UserOptions.getMisc().hideMemoryWarning()) return;

            // Nothing opens when the check returns empty.
            MemoryChecker.check().ifPresent(r -> client.method_1507(new MemoryWarningScreen(client.field_1755, r)));
        });
    }
}
