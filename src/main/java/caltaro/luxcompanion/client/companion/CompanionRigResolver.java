/*
 * Computes where the companion rig and its light core sit relative to the player. resolve
 * interpolates the physics body and the player by the same tickDelta, stores the companion's
 * offset with Y and Z negated, and blends the pose's pitch and yaw toward a look target aimed from
 * the shoulder anchor. resolveRemoteIdle returns fixed placements per mount point.
 * resolveWorldLightCore takes a Transform and maps its emission point back into world space around
 * the player's body yaw.
 */
package caltaro.luxcompanion.client.companion;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Builds the companion rig transform and blends its orientation toward the lookat target when one
 * is set. Also resolves idle placements for remote players and the world position of the light core.
 */
public final class CompanionRigResolver
{
	private static final float EMISSION_X = 0.0f;
	private static final float EMISSION_Y = -0.2f;
	private static final float EMISSION_Z = 0.0f;
	/**
	 * Added to local Z in resolveWorldLightCore before any rotation, so the forward push turns
	 * with the rig.
	 */
	private static final float EMISSION_FORWARD_BIAS = 0.06f;

	// Shoulder anchor above the player's feet, standing and crouching.
	private static final float SHOULDER_Y_STAND = 1.52f;
	private static final float SHOULDER_Y_CROUCH = 1.28f;
	private static final float SHOULDER_X = 0.28f;
	private static final float SHOULDER_Z = 0.0f;

	// Remote idle placement for floating mounts.
	private static final float HOVER_X = 0.28f;
	private static final float HOVER_Y = 0.22f;
	private static final float HOVER_Z = -0.18f;

	/** Remote idle placement for back mounts. */
	private static final float BACK_X = -0.28f;
	private static final float BACK_Y = 0.42f;
	private static final float BACK_Z = 0.38f;

	/** Remote idle placement and anchor heights for head mounts. */
	private static final float HEAD_X = -0.28f;
	private static final float HEAD_Y = 0.05f;
	private static final float HEAD_Z = 0.0f;
	private static final float HEAD_Y_STAND = 1.78f;
	private static final float HEAD_Y_CROUCH = 1.4f;

	public Transform resolve(CompanionState state, CompanionPhysicsController physics, float tickDelta,
		LocalPlayer player, int userRotationY, int userScale)
	{
		// Companion and player are both interpolated with the same tickDelta, so their difference
		// moves smoothly between ticks.
		Vec3 interpolatedPos = new Vec3(
			Mth.lerp(tickDelta, physics.posOld.x, physics.pos.x),
			Mth.lerp(tickDelta, physics.posOld.y, physics.pos.y),
			Mth.lerp(tickDelta, physics.posOld.z, physics.pos.z));
		float sineY = physics.getPoseState().sineY(tickDelta);

		double playerLerpX = Mth.lerp(tickDelta, player.xOld, player.getX());
		double playerLerpY = Mth.lerp(tickDelta, player.yOld, player.getY());
		double playerLerpZ = Mth.lerp(tickDelta, player.zOld, player.getZ());

		float relX = (float) (interpolatedPos.x - playerLerpX);
		// The sine bob is added before the sign flip, so it is negated along with the Y offset; X
		// keeps its sign while Y and Z are inverted.
		float relY = -(float) (interpolatedPos.y - playerLerpY + sineY);
		float relZ = -(float) (interpolatedPos.z - playerLerpZ);

		CompanionPhysicsController.PoseState pose = physics.getPoseState();
		float pitch = pose.pitchAngle(tickDelta);
		float yaw = pose.yawLag(tickDelta);
		float lookBlend = pose.lookBlend(tickDelta);

		// hasLookTarget treats a NaN lookatX as no target, so blending needs both a positive
		// lookBlend and a real target.
		if (lookBlend > 0.0f && player != null && state.hasLookTarget()) {
			float anchorY = player.isCrouching() ? SHOULDER_Y_CROUCH : SHOULDER_Y_STAND;
			double anchorWorldX = player.getX() + SHOULDER_X;
			double anchorWorldY = player.getY() + anchorY;
			double anchorWorldZ = player.getZ() + SHOULDER_Z;

			double dx = state.lookatX() - anchorWorldX;
			double dy = state.lookatY() - anchorWorldY;
			double dz = state.lookatZ() - anchorWorldZ;

			double hDist = Math.sqrt(dx * dx + dz * dz);
			// Subtracting 90 puts yaw in Minecraft's convention: a target straight along +Z (dx 0,
			// dz 1) gives 90 - 90 = 0 degrees.
			float worldYaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
			float worldPitch = (float) -(Mth.atan2(dy, hDist) * (180.0D / Math.PI));

			// Yaw is made relative to the body and wrapped into -180..180. For example, a world
			// yaw of 170 with a body yaw of -170 gives -20, not 340.
			float localYaw = Mth.wrapDegrees(worldYaw - player.yBodyRot);
			// A target directly overhead gives -90, which the clamp limits to -60.
			float localPitch = Mth.clamp(worldPitch, -60.0f, 60.0f);

			// With lookBlend 0.5 the result lands halfway between the physics yaw and the target
			// yaw.
			yaw = Mth.lerp(lookBlend, yaw, localYaw);
			pitch = Mth.lerp(lookBlend, pitch, localPitch);
		}

		// userRotationY is subtracted after blending, so the user's rotation also offsets look-at
		// orientation.
		return new Transform(
			relX, relY, relZ,
			pitch, yaw - userRotationY, pose.rollAngle(tickDelta),
			EMISSION_X, EMISSION_Y, EMISSION_Z,
			state.archetype(), userScale);
	}

	/**
	 * Rotations are zero and scale is 100 for every mount; tickCount only matters for mounts other
	 * than BACK and HEAD.
	 */
	public Transform resolveRemoteIdle(CompanionArchetype archetype, float tickCount)
	{
		if (archetype.mountPoint() == MountPoint.BACK)
		{
			return new Transform(
				BACK_X, BACK_Y, BACK_Z, 0f, 0f, 0f,
				EMISSION_X, EMISSION_Y, EMISSION_Z, archetype, 100);
		}
		if (archetype.mountPoint() == MountPoint.HEAD)
		{
			return new Transform(
				HEAD_X, HEAD_Y, HEAD_Z, 0f, 0f, 0f,
				EMISSION_X, EMISSION_Y, EMISSION_Z, archetype, 100);
		}
		float hoverY = HOVER_Y + CompanionPhysicsController.idleHoverOffset(archetype, tickCount);
		return new Transform(
			HOVER_X, hoverY, HOVER_Z, 0f, 0f, 0f,
			EMISSION_X, EMISSION_Y, EMISSION_Z, archetype, 100);
	}

	public void resolveWorldLightCore(LivingEntity player, Transform transform, Vector3d destination)
	{
		// Apply the rig's translation and rotations to the emission point, then turn it into world space
		// around the player's body yaw.
		Vector3f offset = new Vector3f(
			SHOULDER_X + transform.translateX() + transform.emissionX(),
			transform.translateY() + transform.emissionY(),
			SHOULDER_Z + transform.translateZ() + transform.emissionZ());
		offset.z += EMISSION_FORWARD_BIAS;

		// Rotation order is roll, pitch, yaw, then the negated body yaw; reordering moves the core
		// whenever more than one angle is non-zero.
		offset.rotateZ((float) Math.toRadians(transform.rotateZ()));
		offset.rotateX((float) Math.toRadians(transform.rotateX()));
		offset.rotateY((float) Math.toRadians(transform.rotateY()));
		offset.rotateY((float) Math.toRadians(-player.yBodyRot));

		// Head mounts use the head heights, every other mount uses shoulder heights, yet
		// SHOULDER_X and SHOULDER_Z are added to the offset for all mounts.
		boolean headMounted = transform.archetype().mountPoint() == MountPoint.HEAD;
		float anchorY;
		if (headMounted)
		{
			anchorY = player.isCrouching() ? HEAD_Y_CROUCH : HEAD_Y_STAND;
		}
		else
		{
			anchorY = player.isCrouching() ? SHOULDER_Y_CROUCH : SHOULDER_Y_STAND;
		}

		// The result is written into the caller's vector instead of returning a new one.
		destination.set(
			player.getX() + offset.x(),
			player.getY() + anchorY + offset.y(),
			player.getZ() + offset.z());
	}

	public record Transform(
		float translateX, float translateY, float translateZ,
		float rotateX, float rotateY, float rotateZ,
		float emissionX, float emissionY, float emissionZ,
		CompanionArchetype archetype, int scale)
	{}
}
