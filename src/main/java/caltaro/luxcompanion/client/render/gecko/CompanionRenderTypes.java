package caltaro.luxcompanion.client.render.gecko;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Render types for companion models: translucent for the base texture, emissive for the glow mask. */
public final class CompanionRenderTypes {

    private CompanionRenderTypes() {}

    public static RenderType base(ResourceLocation texture) {
        return RenderType.entityTranslucent(texture);
    }

    public static RenderType glow(ResourceLocation glowmask) {
        return RenderType.entityTranslucentEmissive(glowmask);
    }
}
