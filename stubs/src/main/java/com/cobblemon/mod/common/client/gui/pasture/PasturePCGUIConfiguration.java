// Stand-in for Cobblemon's PasturePCGUIConfiguration: the PC screen opened from a pasture block, where picking a
// Pokémon sends it to pasture instead of selecting it.
package com.cobblemon.mod.common.client.gui.pasture;

import com.cobblemon.mod.common.api.storage.StorePosition;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration;
import com.cobblemon.mod.common.pokemon.Pokemon;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class PasturePCGUIConfiguration extends PCGUIConfiguration {
    public PasturePCGUIConfiguration(Function3<PCGUI, StorePosition, Pokemon, Unit> selectOverride) {
        super(true, selectOverride);
    }
}
