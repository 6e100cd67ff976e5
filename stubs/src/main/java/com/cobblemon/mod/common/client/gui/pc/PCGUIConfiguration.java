// Stand-in for Cobblemon's PCGUIConfiguration: how a PC screen behaves (whether the party shows, and an optional
// action that replaces the normal slot selection).
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.api.storage.StorePosition;
import com.cobblemon.mod.common.pokemon.Pokemon;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class PCGUIConfiguration {
    private final boolean showParty;
    private final Function3<PCGUI, StorePosition, Pokemon, Unit> selectOverride;

    public PCGUIConfiguration() {
        this(true, null);
    }

    public PCGUIConfiguration(boolean showParty, Function3<PCGUI, StorePosition, Pokemon, Unit> selectOverride) {
        this.showParty = showParty;
        this.selectOverride = selectOverride;
    }

    public boolean getShowParty() {
        return showParty;
    }

    /** Null for the normal selection behaviour. */
    public Function3<PCGUI, StorePosition, Pokemon, Unit> getSelectOverride() {
        return selectOverride;
    }
}
