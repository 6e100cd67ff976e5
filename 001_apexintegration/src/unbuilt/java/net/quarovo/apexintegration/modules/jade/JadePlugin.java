/*
 * Jade client plugin that attaches FormattedNpcNameProvider to NPCEntity tooltips and
 * ExoticPokemonNameProvider to PokemonEntity tooltips, creating one instance of each at
 * registration.
 */
package net.quarovo.apexintegration.modules.jade;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class JadePlugin implements IWailaPlugin {

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEntityComponent(new FormattedNpcNameProvider(), NPCEntity.class);
        registration.registerEntityComponent(new ExoticPokemonNameProvider(), PokemonEntity.class);
    }
}
