// Stand-in for GeckoLib's GeoObjectRenderer: runs the controllers, bakes the model, then walks its bones,
// sending one vertex per cube (its origin through the pose) to the render type's buffer; then its layers.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoObjectRenderer<T extends GeoAnimatable> {
    private static final int NO_OVERLAY = 655360;
    protected final GeoModel<T> model;
    private final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoObjectRenderer(GeoModel<T> model) { this.model = model; }

    public GeoModel<T> getGeoModel() { return model; }

    public GeoObjectRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    public void render(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType,
            VertexConsumer buffer, int packedLight, float partialTick) {
        for (AnimationController<T> controller : animatable.getAnimatableInstanceCache().<T>getManagerForId(0)
                .getAnimationControllers().values()) {
            controller.process();
        }
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        if (renderType == null) renderType = model.getRenderType(animatable, model.getTextureResource(animatable));
        if (buffer == null) buffer = bufferSource.getBuffer(renderType);
        poseStack.pushPose();
        preRender(poseStack, animatable, baked, bufferSource, buffer, false, partialTick, packedLight, NO_OVERLAY, 0xFFFFFFFF);
        for (GeoBone bone : baked.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, false, partialTick, packedLight, NO_OVERLAY, 0xFFFFFFFF);
        }
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(poseStack, animatable, baked, renderType, bufferSource, buffer, partialTick, packedLight, NO_OVERLAY);
        }
        poseStack.popPose();
    }

    /** Renders the model again (for a layer) with another render type. */
    public void reRender(BakedGeoModel baked, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
            RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay, int color) {
        poseStack.pushPose();
        preRender(poseStack, animatable, baked, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, color);
        for (GeoBone bone : baked.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    /** Objects are drawn centred in their block space. */
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color) {
        poseStack.translate(0.5f, 0.51f, 0.5f);
    }

    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int color) {
        poseStack.pushPose();
        Vector3f pivot = new Vector3f(bone.getPivot()).div(16.0F);
        poseStack.translate(pivot.x, pivot.y, pivot.z);
        poseStack.mulPose(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        poseStack.translate(-pivot.x, -pivot.y, -pivot.z);
        // One vertex goes out per cube origin; GeckoLib emits every quad of each cube, with UV,
        // normal, light and overlay.
        for (Vector3f origin : bone.getCubeOrigins()) {
            Vector3f v = poseStack.last().pose().transformPosition(new Vector3f(origin).div(16.0F));
            // The buffer is fetched from bufferSource for each vertex; GeckoLib writes to the
            // buffer argument.
            bufferSource.getBuffer(renderType).addVertex(v.x, v.y, v.z).setColor(color);
        }
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }
}
