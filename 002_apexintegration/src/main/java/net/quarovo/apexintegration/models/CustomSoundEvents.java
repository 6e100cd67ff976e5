package net.quarovo.apexintegration.models;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

/**
 * The mod's own sound events. They are only played on the client, so they are built from their
 * ids and not registered; each id needs an entry in the mod's sounds.json.
 */
public class CustomSoundEvents {
    public static final class_3414 MENU_CLICK = class_3414.method_47908(class_2960.method_43902("apexintegration", "menu_click"));

    private CustomSoundEvents() {
    }
}
