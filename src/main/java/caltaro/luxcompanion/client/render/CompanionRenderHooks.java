/*
 * Registers CompanionRenderFeature as an extra layer on each player skin renderer when the layer
 * event fires.
 */
package caltaro.luxcompanion.client.render;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class CompanionRenderHooks {

    private CompanionRenderHooks() {}

    /** Adds our companion layer to every player render type (normal + slim). */
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skinType : event.getSkins()) {
            var renderer = event.getSkin(skinType);
            // Renderers that are not PlayerRenderer are skipped, since the layer needs a
            // player-model parent.
            if (renderer instanceof PlayerRenderer playerRenderer) {
                playerRenderer.addLayer(new CompanionRenderFeature(playerRenderer));
            }
        }
    }
}
