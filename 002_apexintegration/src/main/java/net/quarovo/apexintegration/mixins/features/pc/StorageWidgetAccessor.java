/*
 * Exposes StorageWidget's private boxSlots and partySlots lists through generated getters; callers
 * receive the widget's own list objects, so changes to them affect the widget.
 */
package net.quarovo.apexintegration.mixins.features.pc;

import com.cobblemon.mod.common.client.gui.pc.BoxStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.PartyStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = StorageWidget.class, remap = false)
public interface StorageWidgetAccessor {

    @Accessor("boxSlots")
    ArrayList<BoxStorageSlot> apexintegration$getBoxSlots();

    @Accessor("partySlots")
    ArrayList<PartyStorageSlot> apexintegration$getPartySlots();
}
