// Stand-in for GeckoLib's GeoRenderLayer: extra drawing after a model's bones.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    protected final GeoObjectRenderer<T> renderer;

    protected GeoRenderLayer(GeoObjectRenderer<T> renderer) { this.renderer = renderer; }

    /**
     * Abstract in this stub, unlike GeckoLib, where render defaults to an empty body.
     */
    public abstract void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay);
}
