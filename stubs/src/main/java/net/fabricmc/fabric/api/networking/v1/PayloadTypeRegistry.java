// Stand-in for Fabric API's PayloadTypeRegistry.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY_S2C = new PayloadTypeRegistry();
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super ByteBuf, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry playS2C() {
        return PLAY_S2C;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec) {
        // Registering a type twice replaces its codec here; Fabric's registry throws instead.
        this.codecs.put(type, codec);
    }

    public StreamCodec<? super ByteBuf, ?> codec(CustomPacketPayload.Type<?> type) {
        return this.codecs.get(type);
    }
}
