// Stand-in for GeckoLib's AutoGlowingGeoLayer: renders the model again with the glow mask's render type, unless that is null.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public AutoGlowingGeoLayer(GeoObjectRenderer<T> renderer) { super(renderer); }

    protected @Nullable RenderType getRenderType(T animatable, @Nullable MultiBufferSource bufferSource) {
        ResourceLocation texture = renderer.getGeoModel().getTextureResource(animatable);
        // Derives the mask path by text replacement and uses vanilla emissive translucency, where
        // GeckoLib generates its own glow texture and render type.
        return RenderType.entityTranslucentEmissive(ResourceLocation.fromNamespaceAndPath(texture.getNamespace(),
                texture.getPath().replace(".png", "_glowmask.png")));
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        RenderType glowType = getRenderType(animatable, bufferSource);
        if (glowType == null) return;
        renderer.reRender(bakedModel, poseStack, bufferSource, animatable, glowType, bufferSource.getBuffer(glowType),
                partialTick, packedLight, packedOverlay, 0xFFFFFFFF);
    }
}
