/*
 * Runs the memory check once per process, on the first tick ending with a class_442 screen, and
 * opens MemoryWarningScreen over it when a result comes back.
 */
package net.quarovo.apexintegration.modules.memory;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_442;
import net.quarovo.apexintegration.modules.options.UserOptions;

public class MemoryWarnings {
    private static boolean checked = false;

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) client -> {
            if (checked || !(client.field_1755 instanceof class_442)) {
                return;
            }

            // Set before the hide check, so a hidden warning is not re-read on every tick.
            checked = true;

            if (UserOptions.getMisc().hideMemoryWarning()) {
                return;
            }

            MemoryChecker.check().ifPresent(result ->
                    client.method_1507(new MemoryWarningScreen(client.field_1755, result))
            );
        });
    }
}
