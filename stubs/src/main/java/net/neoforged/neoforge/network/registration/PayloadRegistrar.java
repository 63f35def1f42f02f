// Stand-in for the host (NeoForge): records payload types, codecs and handlers in the host's network.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<Identifier, Registration<?>> SERVERBOUND = new LinkedHashMap<>();

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A repeated id silently replaces the earlier entry; NeoForge rejects duplicate payload
        // ids with an exception.
        SERVERBOUND.put(type.id(), new Registration<>(type, codec, handler));
        return this;
    }

    public static Map<Identifier, Registration<?>> serverbound() {
        return Collections.unmodifiableMap(SERVERBOUND);
    }
}
