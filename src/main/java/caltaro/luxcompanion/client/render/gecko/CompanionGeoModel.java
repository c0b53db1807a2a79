package caltaro.luxcompanion.client.render.gecko;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import caltaro.luxcompanion.LuxCompanion;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib {@link GeoModel} for {@link CompanionEntity}.
 *
 * <p>All companion models share the same on-disk folder layout, so each
 * resource path is derived from the companion definition's id:
 *
 * <ul>
 *   <li>Geometry:   {@code geo/<id>.geo.json}</li>
 *   <li>Texture:    {@code textures/companion/<id>.png}</li>
 *   <li>Animation:  {@code animations/<id>.animation.json}</li>
 * </ul>
 */
public final class CompanionGeoModel extends GeoModel<CompanionEntity> {

    @Override
    public ResourceLocation getModelResource(CompanionEntity entity) {
        // All three paths come from the definition id under the mod namespace. An id with
        // characters not allowed in resource paths is rejected by ResourceLocation.
        return LuxCompanion.id("geo/" + entity.definition().id() + ".geo.json");
    }

    @Override
    public RenderType getRenderType(CompanionEntity animatable, ResourceLocation texture) {
        // The base texture always goes through CompanionRenderTypes.base.
        return CompanionRenderTypes.base(texture);
    }

    @Override
    public ResourceLocation getTextureResource(CompanionEntity entity) {
        return LuxCompanion.id("textures/companion/" + entity.definition().id() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(CompanionEntity entity) {
        return LuxCompanion.id("animations/" + entity.definition().id() + ".animation.json");
    }
}
