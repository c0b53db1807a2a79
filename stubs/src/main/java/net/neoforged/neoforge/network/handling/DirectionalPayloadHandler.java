// Stand-in for NeoForge's DirectionalPayloadHandler: one handler for the client side, one for the server side.
package net.neoforged.neoforge.network.handling;

import net.minecraft.server.level.ServerPlayer;

public record DirectionalPayloadHandler<T>(IPayloadHandler<T> clientSide, IPayloadHandler<T> serverSide)
        implements IPayloadHandler<T> {
    @Override
    public void handle(T payload, IPayloadContext context) {
        (context.player() instanceof ServerPlayer ? serverSide : clientSide).handle(payload, context);
    }
}
