// Stand-in for the host (NeoForge): sends payloads to the server, here a round trip through
// the registered codec straight into the registered handler.
package net.neoforged.neoforge.client.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload);
        for (CustomPacketPayload p : payloads) deliver(p);
    }

    private static void deliver(CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.serverbound().get(payload.type().id());
        if (registration == null) throw new IllegalStateException("No handler registered for " + payload.type().id());
        deliver(registration, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> registration,
            CustomPacketPayload payload) {
        ByteBuf buf = Unpooled.buffer();
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        registration.handler().handle(received, new IPayloadContext() {
            // Sender here is the client's local player, not a server-side player.
            @Override public Player player() { return Minecraft.getInstance().player; }

            // Runs the task immediately on this thread; NeoForge queues it for the main thread.
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
