/*
 * Registers the mod's three custom payloads with NeoForge under protocol version "1", marked
 * optional so their channels are not required on both sides.
 */
package caltaro.luxcompanion.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import caltaro.luxcompanion.client.network.CosmeticSyncPayload;
import caltaro.luxcompanion.client.network.LuxClientNetworking;
import caltaro.luxcompanion.server.CosmeticRelay;

public final class LuxNetworking {

    private LuxNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1").optional();
        // The cosmetic payload travels both ways. Clients pass it to LuxClientNetworking, and the
        // server passes it to CosmeticRelay.
        registrar.playBidirectional(CosmeticSyncPayload.TYPE, CosmeticSyncPayload.CODEC,
                new DirectionalPayloadHandler<>((payload, context) -> LuxClientNetworking.onCosmeticSync(payload),
                        CosmeticRelay::onCosmeticUpload));
        // Uploads go only to the server handler, which rebroadcasts them as
        // CompanionModelSyncPayload.
        registrar.playToServer(CompanionModelRequestPayload.TYPE, CompanionModelRequestPayload.CODEC,
                ServerCompanionModelHandler::onModelUpload);
        registrar.playToClient(CompanionModelSyncPayload.TYPE, CompanionModelSyncPayload.CODEC,
                (payload, context) -> LuxClientNetworking.onModelSync(payload));
    }
}
