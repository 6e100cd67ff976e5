// Stand-in for Fabric API's PayloadTypeRegistry: keeps the stream codec of each custom payload type,
// one registry per direction (play, server-to-client and client-to-server).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public interface PayloadTypeRegistry<B extends class_9129> {
    static PayloadTypeRegistry<class_9129> playS2C() {
        return PayloadTypeRegistryImpl.PLAY_S2C;
    }

    static PayloadTypeRegistry<class_9129> playC2S() {
        return PayloadTypeRegistryImpl.PLAY_C2S;
    }

    <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);
}
