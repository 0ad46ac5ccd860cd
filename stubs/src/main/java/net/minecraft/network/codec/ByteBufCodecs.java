// Stand-in for Minecraft's ByteBufCodecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.IntFunction;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buffer, value) -> {
        int rest = value;
        for (; (rest & ~0x7F) != 0; rest >>>= 7) {
            buffer.writeByte(rest & 0x7F | 0x80);
        }
        buffer.writeByte(rest);
    }, buffer -> {
        int value = 0;
        int shift = 0;
        byte next;
        // Unlike Minecraft, which throws past five bytes, this stub reads a VarInt of any length.
        do {
            next = buffer.readByte();
            value |= (next & 0x7F) << shift;
            shift += 7;
        } while (next < 0);
        return value;
    });

    /**
     * No length limit, unlike Minecraft, which throws on strings over 32767 characters.
     */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buffer, value) -> {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        VAR_INT.encode(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> buffer.readCharSequence(VAR_INT.decode(buffer), StandardCharsets.UTF_8).toString());

    private ByteBufCodecs() {
    }

    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return StreamCodec.of((buffer, map) -> {
            VAR_INT.encode(buffer, map.size());
            map.forEach((key, value) -> {
                keyCodec.encode(buffer, key);
                valueCodec.encode(buffer, value);
            });
        }, buffer -> {
            int size = VAR_INT.decode(buffer);
            M map = factory.apply(size);
            for (int i = 0; i < size; i++) {
                map.put(keyCodec.decode(buffer), valueCodec.decode(buffer));
            }
            return map;
        });
    }
}
