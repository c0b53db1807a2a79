// Stand-in for NeoForge's PayloadRegistrar: keeps, per payload type, its codec and its client and server handlers,
// and carries payloads through them (encode, decode, handle).
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public static final Map<ResourceLocation, Registration<?>> REGISTERED = new HashMap<>();
    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    /**
     * This changes nothing here; in NeoForge it lets the other side lack these payloads.
     */
    public PayloadRegistrar optional() { return this; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, new Registration<>(codec, null, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, new Registration<>(codec, handler, null));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, new Registration<>(codec, handler, handler));
    }

    private PayloadRegistrar register(CustomPacketPayload.Type<?> type, Registration<?> registration) {
        if (REGISTERED.putIfAbsent(type.id(), registration) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice (version " + version + ")");
        }
        return this;
    }

    /** Host: what a player's client sends reaches the server handler, with that player as context.player(). */
    public static void deliverToServer(ServerPlayer from, CustomPacketPayload payload) {
        Registration<?> registration = REGISTERED.get(payload.type().id());
        if (registration == null || registration.server() == null) {
            throw new IllegalStateException("No server handler for " + payload.type().id());
        }
        registration.handle(registration.server(), payload, from);
    }

    /** Host: the local player's client handles it; for any other player it is kept in received(). */
    public static void deliverToClient(ServerPlayer to, CustomPacketPayload payload) {
        Registration<?> registration = REGISTERED.get(payload.type().id());
        if (registration == null || registration.client() == null) {
            throw new IllegalStateException("No client handler for " + payload.type().id());
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.getConnection() != null && mc.player.getUUID().equals(to.getUUID())) {
            registration.handle(registration.client(), payload, mc.player);
        } else {
            to.received().add(registration.roundTrip(payload));
        }
    }

    public record Registration<T extends CustomPacketPayload>(StreamCodec<FriendlyByteBuf, T> codec,
            IPayloadHandler<T> client, IPayloadHandler<T> server) {
        @SuppressWarnings("unchecked")
        T roundTrip(CustomPacketPayload payload) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            codec.encode(buf, (T) payload);
            return codec.decode(buf);
        }

        /**
         * The handler gets a lambda context that supplies only the player; NeoForge's
         * IPayloadContext also carries the connection and the flow direction.
         */
        @SuppressWarnings("unchecked")
        void handle(IPayloadHandler<?> handler, CustomPacketPayload payload, net.minecraft.world.entity.player.Player player) {
            ((IPayloadHandler<T>) handler).handle(roundTrip(payload), () -> player);
        }
    }
}
