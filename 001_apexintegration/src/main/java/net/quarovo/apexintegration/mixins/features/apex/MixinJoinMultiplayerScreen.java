/*
 * Runs at the head of method_25426 on class_500 and, the first time it passes its checks, reworks
 * the server list itself. It builds a class_641, calls method_2981, adds a default network entry
 * when no address ends with the network suffix, moves network entries to the front and calls
 * method_2987. It then starts LAN detection and builds the class_4267 widget over that list.
 * field_3048 and the static sortedMultiplayerList are both set, and either one makes later calls
 * return at once.
 */
package net.quarovo.apexintegration.mixins.features.apex;

import java.util.List;

import net.minecraft.class_1134;
import net.minecraft.class_2561;
import net.minecraft.class_4267;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;
import net.quarovo.apexintegration.ServerIntegrationMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_500.class)
public abstract class MixinJoinMultiplayerScreen extends class_437
{
    @Shadow private boolean field_3048;
    @Shadow private  class_1134.class_1136 field_3046;
    @Shadow private class_1134.class_1135 field_3045;
    @Shadow protected class_4267 field_3043;
    @Shadow public class_641 field_3040;

    protected MixinJoinMultiplayerScreen(class_2561 component) {
        super(component);
    }

    @Unique
    private static boolean sortedMultiplayerList = false;

    @Inject(method = "method_25426", at = @At("HEAD"))
    public void sortServers(CallbackInfo cb)
    {
        if (this.field_3048 || sortedMultiplayerList)
        {
            return;
        }

        sortedMultiplayerList = true;
        this.field_3048 = true;
        this.field_3040 = new class_641(this.field_22787);
        this.field_3040.method_2981();

        // The match uses endsWith, so an address on any subdomain of the suffix already counts as
        // present.
        if (!si$containsIP(this.field_3040.field_3749, "starlight.example")) {
            this.field_3040.field_3749.add(new class_642("§e§lStarlight", "play.starlight.example", class_642.class_8678.field_45611));
        }


        // Sorting after the add places a newly added entry among the network entries at the front.
        si$sort();

        this.field_3040.method_2987();
        this.field_3046 = new class_1134.class_1136();

        // A failure to start LAN detection is only logged as a warning, and the list widget below
        // is still built.
        try {
            this.field_3045 = new class_1134.class_1135(this.field_3046);
            this.field_3045.start();
        }
        catch (Exception exception) {
            ServerIntegrationMod.getLogger().warn("[STARLIGHT] Unable to start LAN server detection: {}", exception.getMessage());
        }

        // The third size argument is field_22790 minus 96 (64 + 32), so at field_22790 = 240 it is
        // 144, and the literals 32 and 36 follow it.
        this.field_3043 = new class_4267((class_500)(Object)this, this.field_22787, this.field_22789, this.field_22790 - 64 - 32, 32, 36);
        this.field_3043.method_20125(this.field_3040);
    }

    @Unique
    private void si$sort() {
        // Entries whose address ends with starlight.example come before all others; every
        // other pair compares equal, and List.sort is stable, so those keep their order.
        this.field_3040.field_3749.sort((o1, o2) ->
                Boolean.compare(o2.field_3761.endsWith("starlight.example"), o1.field_3761.endsWith("starlight.example")));
    }

    @Unique
    private boolean si$containsIP(List<class_642> servers, String ip) {

        // A linear scan that returns true at the first address ending with ip, and false for an
        // empty list.
        for (class_642 server : servers) {
            if (server.field_3761.endsWith(ip)) {
                return true;
            }
        }

        return false;
    }

}
