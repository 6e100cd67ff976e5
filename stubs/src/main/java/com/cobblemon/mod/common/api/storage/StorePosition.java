// Stand-in for Cobblemon's StorePosition: a slot in some Pokémon store (party or PC).
package com.cobblemon.mod.common.api.storage;

public interface StorePosition {
}
