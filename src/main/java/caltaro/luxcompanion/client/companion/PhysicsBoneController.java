package caltaro.luxcompanion.client.companion;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Secondary-motion (spring/inertia) bone system. Each registered bone is driven by a damped spring
 * pulling its angle back to rest; local acceleration and yaw turning inject swing/tilt velocity so
 * appendages lag and follow through.
 */
public final class PhysicsBoneController
{
	/**
	 * Gains are degrees of spring velocity per unit of per-tick velocity change.
	 */
	private static final float PITCH_PER_FORWARD_ACCEL = 46.0f;
	private static final float PITCH_PER_VERTICAL_ACCEL = 12.0f;
	private static final float ROLL_PER_SIDEWAYS_ACCEL = 52.0f;
	private static final float ROLL_PER_YAW_DELTA = 0.16f;
	private static final float STIFFNESS = 0.11f;
	/**
	 * Applied per tick: with no spring force, 0.86^10 ≈ 0.22 of the velocity is left after 10
	 * ticks.
	 */
	private static final float DAMPING = 0.86f;
	/**
	 * Hard limit in degrees on both axes.
	 */
	private static final float MAX_ANGLE = 46.0f;

	/**
	 * Angles are in degrees. The prev fields hold the last tick's angles for partial-tick
	 * interpolation.
	 */
	private static final class Spring
	{
		float angleX;
		float velX;
		float prevAngleX;
		float angleZ;
		float velZ;
		float prevAngleZ;
	}

	private final Map<String, Spring> springs = new HashMap<>();
	private String lastDefinitionId;
	private double lastVelX;
	private double lastVelY;
	private double lastVelZ;
	private float lastYaw;
	private boolean primed;

	/**
	 * Registering a bone twice keeps its existing spring. A definition change clears all springs,
	 * so bones must be registered again afterwards.
	 */
	public void registerBone(String boneName)
	{
		springs.computeIfAbsent(boneName, k -> new Spring());
	}

	/** Pitch swing in radians for the bone (0 if the bone is unknown). */
	public float swingXRadians(String boneName, float partialTick)
	{
		Spring s = springs.get(boneName);
		return s == null ? 0.0f : (float) Math.toRadians(Mth.lerp(partialTick, s.prevAngleX, s.angleX));
	}

	/** Sideways tilt in radians for the bone (0 if the bone is unknown). */
	public float swingZRadians(String boneName, float partialTick)
	{
		Spring s = springs.get(boneName);
		return s == null ? 0.0f : (float) Math.toRadians(Mth.lerp(partialTick, s.prevAngleZ, s.angleZ));
	}

	public void tick(Minecraft client, CompanionState state)
	{
		// The snapshot comes before any early return, so interpolation stays smooth while the
		// springs decay.
		for (Spring s : springs.values())
		{
			s.prevAngleX = s.angleX;
			s.prevAngleZ = s.angleZ;
		}

		LocalPlayer player = client.player;
		if (player == null || !state.active())
		{
			decay();
			return;
		}

		CompanionDefinition definition = state.definitionId() != null
			? CompanionRegistry.byId(state.definitionId())
			: CompanionRegistry.fromArchetype(state.archetype());
		if (!definition.id().equals(this.lastDefinitionId))
		{
			this.springs.clear();
			this.lastDefinitionId = definition.id();
			this.primed = false;
		}
		// Floating mounts have no appendages to drive.
		if (definition.mountPoint() == MountPoint.FLOATING || springs.isEmpty())
		{
			decay();
			return;
		}

		Vec3 vel = player.getDeltaMovement();
		double accelX = vel.x - lastVelX;
		double accelY = vel.y - lastVelY;
		double accelZ = vel.z - lastVelZ;
		// Wrapped so crossing ±180 reads as a small turn: 179 to -179 gives a delta of 2, not
		// -358.
		float yawDelta = Mth.wrapDegrees(player.yBodyRot - lastYaw);

		// History is stored before the priming check, so the skipped tick still records a
		// baseline.
		lastVelX = vel.x;
		lastVelY = vel.y;
		lastVelZ = vel.z;
		lastYaw = player.yBodyRot;

		// Skip the first tick after priming so the stale velocity history doesn't cause a jump.
		if (!primed)
		{
			primed = true;
			return;
		}

		float yawRad = (float) Math.toRadians(player.yBodyRot);
		// Project horizontal acceleration into body-local forward/sideways axes.
		float forwardAccel = (float) (-Math.sin(yawRad) * accelX + Math.cos(yawRad) * accelZ);
		float sidewaysAccel = (float) (Math.cos(yawRad) * accelX + Math.sin(yawRad) * accelZ);

		for (Spring s : springs.values())
		{
			// Acceleration drives angle through velocity; yaw delta adds cross-axis follow-through.
			s.velX += (-forwardAccel * PITCH_PER_FORWARD_ACCEL) + (float) accelY * PITCH_PER_VERTICAL_ACCEL;
			s.velZ += (sidewaysAccel * ROLL_PER_SIDEWAYS_ACCEL) - (yawDelta * ROLL_PER_YAW_DELTA);

			// Spring back to rest, then damping bleeds the overshoot.
			s.velX += -s.angleX * STIFFNESS;
			s.velZ += -s.angleZ * STIFFNESS;
			s.velX *= DAMPING;
			s.velZ *= DAMPING;

			// Only the angle is clamped; velocity keeps its value at the limit.
			s.angleX = Mth.clamp(s.angleX + s.velX, -MAX_ANGLE, MAX_ANGLE);
			s.angleZ = Mth.clamp(s.angleZ + s.velZ, -MAX_ANGLE, MAX_ANGLE);
		}
	}

	private void decay()
	{
		// Clear the acceleration history so the next valid tick starts fresh rather than seeing a
		// huge jump from the last stored velocity.
		lastVelX = 0.0;
		lastVelY = 0.0;
		lastVelZ = 0.0;
		primed = false;
		for (Spring s : springs.values())
		{
			// Per tick, velocity loses 30% and the angle moves 20% toward rest, e.g. 40 to 32
			// degrees.
			s.velX *= 0.7f;
			s.velZ *= 0.7f;
			s.angleX = Mth.lerp(0.2f, s.angleX, 0.0f);
			s.angleZ = Mth.lerp(0.2f, s.angleZ, 0.0f);
		}
	}
}
