/*
 * Runs at the start of method_10747 on class_2535, before the original body, and never cancels it.
 * When the remote address is an InetSocketAddress whose host name Utils.isNetworkAddress accepts,
 * and the shadowed field_11652 is the same object that method_1562 returns on the class_310
 * instance, it writes a debug line, moves NetworkState to Game.MAIN_MENU and fires
 * NetworkEvents.QUIT_NETWORK.
 */
package net.quarovo.apexintegration.mixins.features.apex;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.minecraft.class_2535;
import net.minecraft.class_2547;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.models.NetworkEvents;
import net.quarovo.apexintegration.models.state.Game;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.utils.ChatUtils;
import net.quarovo.apexintegration.utils.Utils;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2535.class)
public abstract class MixinConnection
{
    @Shadow @Nullable private volatile class_2547 field_11652;
    @Shadow public abstract SocketAddress method_10755();

    @Inject(method = "method_10747(Lnet/minecraft/class_2561;)V", at = @At("HEAD"))
    private void disconnect(class_2561 component, CallbackInfo ci)
    {
        SocketAddress remoteAddress = this.method_10755();
        // Any other kind of SocketAddress skips all handling.
        if (remoteAddress instanceof InetSocketAddress)
        {
                InetSocketAddress socketAddress = (InetSocketAddress) remoteAddress;
                // getHostName can perform a reverse lookup when the address was built from a raw
                // IP.
                String hostName = socketAddress.getHostName();
                if (hostName == null) {
                    return;
                }


                // The identity comparison limits the reset to the connection whose field_11652
                // matches what method_1562 returns, so another connection with a matching host is
                // ignored.
                if (Utils.isNetworkAddress(hostName) && this.field_11652 == class_310.method_1551().method_1562())
                {

                        ChatUtils.debug("Disconnected from Starlight Network");
                        // The state is set before the event fires, so QUIT_NETWORK listeners
                        // already see Game.MAIN_MENU.
                        NetworkState.setGame(Game.MAIN_MENU);

                        NetworkEvents.QUIT_NETWORK.invoker().onEvent();
                }
        }
    }
}
