// Stand-in for NeoForge's PacketDistributor: sendToPlayer encodes with the registered codec on a netty buffer, decodes a copy and hands it to the registered handler; recent deliveries are kept.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Stand-in only: one delivered payload, as decoded on arrival, with its size on the wire. */
    public record Delivery(ServerPlayer player, CustomPacketPayload payload, int bytes) {
    }

    private static final int KEPT = 100;
    private static final Deque<Delivery> RECENT = new ArrayDeque<>();
    private static long delivered;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> reg = PayloadRegistrar.registration(payload.type().id());
        if (reg == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        deliver(reg, player, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> reg, ServerPlayer player, CustomPacketPayload payload) {
        ByteBuf buf = Unpooled.buffer();
        T copy;
        int bytes;
        try {
            reg.codec().encode(buf, (T) payload);
            bytes = buf.readableBytes();
            copy = reg.codec().decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + reg.type().id() + " left " + buf.readableBytes() + " of " + bytes + " bytes unread");
            }
        } finally {
            buf.release();
        }
        synchronized (RECENT) {
            delivered++;
            if (RECENT.size() == KEPT) RECENT.removeFirst();
            RECENT.addLast(new Delivery(player, copy, bytes));
        }
        reg.handler().handle(copy, new IPayloadContext() {});
    }

    /** Stand-in only: how many payloads have been delivered. */
    public static long deliveredCount() {
        synchronized (RECENT) { return delivered; }
    }

    /** Stand-in only: the latest delivery, or null. */
    public static Delivery lastDelivery() {
        synchronized (RECENT) { return RECENT.peekLast(); }
    }
}
