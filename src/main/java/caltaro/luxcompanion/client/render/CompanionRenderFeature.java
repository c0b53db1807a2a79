/*
 * Draws a player's companion as a layer on the player renderer, either placed in world space
 * (floating) or attached to the head or body bone. render picks the definition and tint: for the
 * local player from the companion controller's state, and for others from the remote tracker and
 * model store. It returns early when the companion is hidden or inactive. Floating placement takes
 * interpolated positions from the physics controller for the local player, and an idle offset from
 * the rig resolver for others. Both paths fetch the cached entity and renderer for the definition
 * id, set tint and physics flag on the entity, and draw inside a push/pop pair.
 */
package caltaro.luxcompanion.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import caltaro.luxcompanion.client.LuxCompanionClient;
import caltaro.luxcompanion.client.companion.CompanionDefinition;
import caltaro.luxcompanion.client.companion.CompanionPhysicsController;
import caltaro.luxcompanion.client.companion.CompanionRegistry;
import caltaro.luxcompanion.client.companion.CompanionRigResolver;
import caltaro.luxcompanion.client.companion.CompanionState;
import caltaro.luxcompanion.client.companion.MountPoint;
import caltaro.luxcompanion.client.config.LuxConfig;
import caltaro.luxcompanion.client.network.RemoteCompanionModelStore;
import caltaro.luxcompanion.client.network.RemoteCompanionState;
import caltaro.luxcompanion.client.network.RemoteCompanionTracker;
import caltaro.luxcompanion.client.render.gecko.CompanionEntity;
import caltaro.luxcompanion.client.render.gecko.CompanionGeoRenderer;
import caltaro.luxcompanion.client.render.gecko.CompanionModelCache;

/**
 * Player render layer that draws a companion either floating in world space
 * (for {@link MountPoint#FLOATING} definitions) or attached to one of the
 * player's model bones.
 *
 * <p>The local player's floating companion is driven by
 * {@link CompanionPhysicsController}; remote floating companions use the
 * idle path from {@link CompanionRigResolver}. Geometry is submitted through
 * a cached {@link CompanionGeoRenderer}.
 */
public final class CompanionRenderFeature
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Multiplies the per-companion scale in floating mode only; bone-attached mode does not use
     * it.
     */
    private static final float MODEL_SCALE = 1.0f;

    /**
     * Base placement for bone-attached mode. Offsets are applied in the bone's space before the
     * rotations, and yaw and lean are degrees added to the config rotations.
     */
    private record BoneMountSpec(
            float scale,
            float offsetX,
            float offsetY,
            float offsetZ,
            float yawBaseDegrees,
            float leanDegrees) {}

    /**
     * All fields are neutral, so body placement comes only from the bone pose and, for the local
     * player, the config transform.
     */
    private static final BoneMountSpec BACK_MOUNT =
            new BoneMountSpec(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);

    private static final BoneMountSpec HEAD_MOUNT =
            new BoneMountSpec(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);

    public CompanionRenderFeature(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void render(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {

        Minecraft mc = Minecraft.getInstance();
        // Identity comparison: only the instance held as mc.player takes the local path; every
        // other player goes through the remote tracker.
        boolean isSelf = player == mc.player;

        CompanionDefinition definition;
        int hexColor;

        if (isSelf) {
            CompanionState state = LuxCompanionClient.runtime().companionController().getState();
            if (!state.modelVisible()) return;
            // An explicit definition id wins; the archetype is used only when no id is set.
            definition = state.definitionId() != null
                    ? CompanionRegistry.byId(state.definitionId())
                    : CompanionRegistry.fromArchetype(state.archetype());
            hexColor = state.hexColor();
        } else {
            RemoteCompanionState remote = RemoteCompanionTracker.get(player.getUUID());
            // A player with no tracked state, or an inactive one, gets nothing drawn.
            if (remote == null || !remote.active()) return;
            // A model stored for this player's UUID overrides the archetype, wrapped in a
            // definition built from its resource id and the player's name.
            definition = RemoteCompanionModelStore.has(player.getUUID())
                    ? new CompanionDefinition(RemoteCompanionModelStore.resourceId(player.getUUID()), player.getName().getString())
                    : CompanionRegistry.fromArchetype(remote.archetype());
            hexColor = remote.hexColor();
        }

        // Any mount point other than FLOATING takes the bone path, where HEAD uses the head bone
        // and every other value uses the body.
        if (definition.mountPoint() == MountPoint.FLOATING) {
            renderFloating(poseStack, bufferSource, packedLight, player, partialTicks,
                    isSelf, definition, hexColor);
        } else {
            renderBoneAttached(poseStack, bufferSource, packedLight, definition,
                    hexColor, isSelf, definition.mountPoint(), partialTicks);
        }
    }

    /* ── Floating mode ──────────────────────────────────────────────── */

    private void renderFloating(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            AbstractClientPlayer player,
            float partialTicks,
            boolean isSelf,
            CompanionDefinition definition,
            int hexColor) {

        Minecraft mc = Minecraft.getInstance();

        float rotateX = 0f;
        float rotateY = 0f;
        float rotateZ = 0f;
        float scale = 1.0f;

        double worldX, worldY, worldZ;

        if (isSelf) {
            CompanionPhysicsController physics =
                    LuxCompanionClient.runtime().physicsController();
            // Blends the previous and current physics positions; with posOld.y 64, pos.y 65 and
            // partialTicks 0.5, worldY starts at 64.5.
            worldX = Mth.lerp(partialTicks, physics.posOld.x, physics.pos.x);
            worldY = Mth.lerp(partialTicks, physics.posOld.y, physics.pos.y);
            worldZ = Mth.lerp(partialTicks, physics.posOld.z, physics.pos.z);

            // Add the idle breathing sine on top.
            worldY += physics.getPoseState().sineY(partialTicks);

            CompanionRigResolver.Transform rig = LuxCompanionClient.runtime().rigResolver().resolve(
                    LuxCompanionClient.runtime().companionController().getState(),
                    physics, partialTicks, (LocalPlayer) player, 0, 100);
            rotateX = rig.rotateX();
            rotateZ = rig.rotateZ();
            rotateY = rig.rotateY();

            // Per-companion fine-tune layered on top of the physics chain.
            LuxConfig.Transform tf = LuxCompanionClient.runtime().configManager()
                    .get().transformFor(definition.id());
            // Config rotations are subtracted from the rig result, and scale is stored as a
            // percentage, so tf.scale 150 gives 1.5.
            rotateX -= tf.rotationX;
            rotateY -= tf.rotationY;
            rotateZ -= tf.rotationZ;
            scale = tf.scale / 100.0f;
        } else {
            // Remote players: the resolver returns body-relative translate
            // values for the idle pose; we add the player's world position.
            RemoteCompanionState remote =
                    RemoteCompanionTracker.get(player.getUUID());
            // tickCount plus partialTicks gives a continuous time, so the idle motion stays smooth
            // between ticks.
            CompanionRigResolver.Transform t =
                    LuxCompanionClient.runtime().rigResolver().resolveRemoteIdle(
                            remote.archetype(), player.tickCount + partialTicks);
            worldX = player.getX() + t.translateX();
            worldY = player.getY() + t.translateY();
            worldZ = player.getZ() + t.translateZ();
            // Remote floating companions ignore the config transform and always draw at base
            // scale.
            scale = 1.0f;
        }

        // Translate to world space relative to the camera.
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 camPos = camera.getPosition();

        poseStack.pushPose();
        // Clear any rotation/scale the calling layer already pushed onto the
        // pose stack — we set up our own coordinate space from scratch in
        // world-relative terms.
        poseStack.last().pose().identity();
        poseStack.last().normal().identity();
        // After the reset, the world position minus the camera position places the model at its
        // world spot, independent of where the player model sits.
        poseStack.translate(
                worldX - camPos.x,
                worldY - camPos.y,
                worldZ - camPos.z);

        // Face the player's body direction.
        poseStack.mulPose(Axis.YP.rotationDegrees(-player.yBodyRot));

        // Rotations multiply in this order, so a vertex is turned by rotateY first, then rotateX,
        // then rotateZ, then the body yaw; reordering changes results for combined angles.
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotateZ));
        poseStack.mulPose(Axis.XP.rotationDegrees(rotateX));
        poseStack.mulPose(Axis.YP.rotationDegrees(rotateY));

        float worldScale = MODEL_SCALE * scale;
        poseStack.scale(worldScale, worldScale, worldScale);

        CompanionEntity entity = CompanionModelCache.entity(definition);
        CompanionGeoRenderer geo = CompanionModelCache.renderer(definition);
        entity.setTintColor(hexColor);
        // Per-bone physics stays off in floating mode, even for the local player.
        entity.setPhysicsActive(false);

        geo.render(poseStack, entity, bufferSource, null,
                null, packedLight, partialTicks);

        // Restores the parent layer's pose, including the matrices cleared above; skipping it
        // would corrupt later layers.
        poseStack.popPose();
    }

    /* ── Bone-attached mode ─────────────────────────────────────────── */

    private void renderBoneAttached(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            CompanionDefinition definition,
            int hexColor,
            boolean isSelf,
            MountPoint mountPoint,
            float partialTicks) {

        // HEAD pairs the head bone with HEAD_MOUNT; any other mount pairs the body bone with
        // BACK_MOUNT.
        BoneMountSpec spec = mountPoint == MountPoint.HEAD ? HEAD_MOUNT : BACK_MOUNT;
        ModelPart bone = mountPoint == MountPoint.HEAD
                ? getParentModel().head
                : getParentModel().body;

        float scale = spec.scale();
        float offsetX = spec.offsetX();
        float offsetY = spec.offsetY();
        float offsetZ = spec.offsetZ();
        float extraPitch = 0.0f;
        float extraYaw   = 0.0f;
        float extraRoll  = 0.0f;

        if (isSelf) {
            LuxConfig.Transform tf = LuxCompanionClient.runtime().configManager()
                    .get().transformFor(definition.id());
            scale    *= tf.scale / 100.0f;
            // Config offsets count in steps of 0.02, so offsetX 25 adds 0.5 to the X offset.
            offsetX  += tf.offsetX * 0.02f;
            offsetY  += tf.offsetY * 0.02f;
            offsetZ  += tf.offsetZ * 0.02f;
            extraPitch = tf.rotationX;
            extraYaw   = tf.rotationY;
            extraRoll  = tf.rotationZ;
        }

        poseStack.pushPose();
        // Applies the bone's pivot and current rotation, so the companion follows head turns and
        // body movement.
        bone.translateAndRotate(poseStack);

        poseStack.translate(offsetX, offsetY, offsetZ);
        poseStack.mulPose(Axis.YP.rotationDegrees(spec.yawBaseDegrees() + extraYaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(spec.leanDegrees() + extraPitch));
        poseStack.mulPose(Axis.ZP.rotationDegrees(extraRoll));

        // Y is negated because player model space has Y pointing down; the centring translate
        // below then runs in this scaled space.
        poseStack.scale(scale, -scale, scale);

        // Centre the unit-cube model on the bone origin.
        poseStack.translate(-0.5f, -0.51f, -0.5f);

        CompanionEntity entity = CompanionModelCache.entity(definition);
        CompanionGeoRenderer geo = CompanionModelCache.renderer(definition);
        entity.setTintColor(hexColor);
        // Physics bones swing only for the local player's bone-attached companion.
        entity.setPhysicsActive(isSelf);

        geo.render(poseStack, entity, bufferSource, null, null, packedLight, partialTicks);

        // Pops the pose pushed above, leaving the parent's pose for the next layer.
        poseStack.popPose();
    }
}
