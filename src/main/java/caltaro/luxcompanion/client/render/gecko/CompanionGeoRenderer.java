package caltaro.luxcompanion.client.render.gecko;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import caltaro.luxcompanion.LuxCompanion;
import caltaro.luxcompanion.client.LuxCompanionClient;
import caltaro.luxcompanion.client.companion.PhysicsBoneController;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Companion-specific GeckoLib {@link GeoObjectRenderer}.
 *
 * <p>Wraps {@code GeoObjectRenderer} with three pieces of extra behaviour:
 *
 * <ol>
 *   <li>Per-bone tag detection (suffix {@code _physics}) so the
 *       {@link PhysicsBoneController} can apply procedural rotation to only
 *       the bones the user authored for physics.</li>
 *   <li>Integration with the runtime color picker — bones tagged
 *       {@code Glow} (and any descendant) get tinted with
 *       {@link CompanionEntity#getTintColor()}.</li>
 *   <li>An emissive {@link AutoGlowingGeoLayer} that renders the
 *       {@code *_glowmask.png} variant through our {@code glow} render type
 *       when it exists, and is skipped otherwise.</li>
 * </ol>
 */
public final class CompanionGeoRenderer extends GeoObjectRenderer<CompanionEntity> {

    private static final String GLOW_BONE = "Glow";
    private static final String PHYSICS_SUFFIX = "_physics";

    /**
     * Per-render scratch flag, reset during {@link #preRender(PoseStack, CompanionEntity, BakedGeoModel, MultiBufferSource, VertexConsumer, boolean, float, int, int, int)}
     * and consulted from {@link #renderRecursively}. Tracks whether the walk
     * is currently inside the Glow subtree.
     */
    private boolean insideGlowBone = false;

    public CompanionGeoRenderer() {
        super(new CompanionGeoModel());
        // Emissive glow layer: getRenderType returns null when no glow-mask
        // texture exists for the companion, so the layer skips rendering.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this) {
            @Override
            protected @Nullable RenderType getRenderType(
                    CompanionEntity animatable,
                    @Nullable MultiBufferSource bufferSource) {
                ResourceLocation tex = LuxCompanion.id(
                        "textures/companion/" + animatable.definition().id() + "_glowmask.png");
                // The resource manager is queried on every render of this layer; the result is not
                // cached.
                if (Minecraft.getInstance().getResourceManager().getResource(tex).isEmpty()) {
                    return null;
                }
                return CompanionRenderTypes.glow(tex);
            }
        });
    }

    @Override
    public void preRender(
            PoseStack poseStack,
            CompanionEntity animatable,
            BakedGeoModel model,
            @Nullable MultiBufferSource bufferSource,
            @Nullable VertexConsumer buffer,
            boolean isReRender,
            float partialTick,
            int packedLight,
            int packedOverlay,
            int color) {
        super.preRender(poseStack, animatable, model, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, color);

        // Re-renders get the same unit-cube centring offset.
        if (isReRender) {
            // Must match the centring offset in CompanionRenderFeature's bone-attached path, or
            // layers rendered this way will sit shifted against the base model.
            poseStack.translate(-0.5f, -0.51f, -0.5f);
        }

        // Each walk starts outside the Glow subtree. The flag is instance state, so one renderer
        // must not run two walks at once.
        insideGlowBone = false;
    }

    @Override
    public void renderRecursively(
            PoseStack poseStack,
            CompanionEntity animatable,
            GeoBone bone,
            RenderType renderType,
            MultiBufferSource bufferSource,
            VertexConsumer buffer,
            boolean isReRender,
            float partialTick,
            int packedLight,
            int packedOverlay,
            int color) {

        // Apply per-bone procedural rotation for any bone tagged _physics —
        // but only while physics is active for this render.
        float swingX = 0f;
        float swingZ = 0f;
        // With physics inactive, no bone rotation is touched at all.
        boolean physicsBone = animatable.isPhysicsActive() && isPhysicsBone(bone.getName());
        if (physicsBone) {
            PhysicsBoneController physics =
                    LuxCompanionClient.runtime().physicsBoneController();
            // Only the main pass registers the bone. Re-render passes still apply the swing so
            // that layers line up with the base geometry.
            if (!isReRender) {
                physics.registerBone(bone.getName());
            }
            swingX = physics.swingXRadians(bone.getName(), partialTick);
            swingZ = physics.swingZRadians(bone.getName(), partialTick);
            // The swing is added on top of the animated rotation and removed after the children
            // render, so it never accumulates across frames.
            bone.setRotX(bone.getRotX() + swingX);
            bone.setRotZ(bone.getRotZ() + swingZ);
        }

        // When we descend into the Glow subtree, swap the tint color.
        boolean wasInside = insideGlowBone;
        // Exact, case-sensitive match, unlike the case-insensitive physics suffix test.
        if (bone.getName().equals(GLOW_BONE)) {
            insideGlowBone = true;
        }

        // The incoming color argument is replaced: white outside the Glow subtree, which leaves it
        // untinted, and the entity's tint inside it.
        int tint = insideGlowBone ? animatable.getTintColor() : 0xFFFFFFFF;

        super.renderRecursively(
                poseStack, animatable, bone, renderType, bufferSource,
                buffer, isReRender, partialTick, packedLight, packedOverlay, tint);

        // Restores the parent's state, so siblings after the Glow bone are untinted again.
        insideGlowBone = wasInside;

        // Restore rotation so the next bone in the walk starts from rest.
        if (physicsBone) {
            bone.setRotX(bone.getRotX() - swingX);
            bone.setRotZ(bone.getRotZ() - swingZ);
        }
    }

    private static boolean isPhysicsBone(String boneName) {
        // Case-insensitive, so "Tail_PHYSICS" counts. Locale.ROOT keeps the result the same in
        // every locale.
        return boneName.toLowerCase(Locale.ROOT).endsWith(PHYSICS_SUFFIX);
    }
}
