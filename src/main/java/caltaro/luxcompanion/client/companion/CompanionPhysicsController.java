/*
 * Simulates, once per call, where a companion floats around the local player and how it tilts.
 * tick first copies every pose value into its previous slot, so the partial-tick getters on
 * PoseState can interpolate between the last two calls. It then takes one of three paths. With no
 * player or an inactive state, the pose eases back to rest. A definition whose mount point is not
 * FLOATING is pinned to a head or back anchor with its pose zeroed. A FLOATING one steers pos
 * toward a body-rotated hover point and drives damped pitch and roll springs from the player's
 * velocity changes, turning and jumps. Every rate and lerp factor is applied once per call, so
 * visible speeds depend on how often tick runs.
 */
package caltaro.luxcompanion.client.companion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.phys.Vec3;

import caltaro.luxcompanion.client.config.LuxConfig;
import caltaro.luxcompanion.client.config.LuxConfigManager;

public final class CompanionPhysicsController {

    // ── Animation state ───────────────────────────────────────────────────────

    public static final class PoseState {
        // Live values — rotation
        float pitchAngle;
        /**
         * Spring velocity in degrees per call, added to pitchAngle each tick; it has no previous
         * slot because only the angles are rendered.
         */
        float pitchVelocity;
        float rollAngle;
        float rollVelocity;
        /**
         * Degrees the companion trails behind the player's head turns; it is fed by yaw change and
         * decays back toward zero.
         */
        float yawLag;
        // Live values — translation
        float bob;
        float sineY;
        float orbitAngle;    // ORBIT: Y-axis rotation offset angle in degrees
        float backShift;     // lerps 0→1 when sprinting/elytra-flying
        float miningFocus;   // lerps 0→1 when mining/looking down
        float lookBlend;     // lerps 0→1 when a look target is active
        // Previous tick values for partial-tick lerping
        float prevPitchAngle, prevRollAngle, prevYawLag, prevBob, prevSineY;
        /**
         * These are written at the start of every tick, before anything else, including the
         * early-return paths, so interpolation always spans exactly one call.
         */
        float prevOrbitAngle, prevBackShift, prevMiningFocus, prevLookBlend;

        /**
         * pt is the partial tick: 0 returns the previous value and 1 the current one. For example,
         * pitch going from 10 to 20 at pt 0.25 yields 12.5.
         */
        public float pitchAngle(float pt) { return lerp(pt, prevPitchAngle, pitchAngle); }
        public float rollAngle(float pt)  { return lerp(pt, prevRollAngle,  rollAngle); }
        public float yawLag(float pt)     { return lerp(pt, prevYawLag,     yawLag); }
        public float bob(float pt)        { return lerp(pt, prevBob,        bob); }
        public float sineY(float pt)      { return lerp(pt, prevSineY,      sineY); }
        public float orbitAngle(float pt) { return lerp(pt, prevOrbitAngle, orbitAngle); }
        public float backShift(float pt)    { return lerp(pt, prevBackShift,    backShift); }
        public float miningFocus(float pt)  { return lerp(pt, prevMiningFocus,  miningFocus); }
        public float lookBlend(float pt)    { return lerp(pt, prevLookBlend,    lookBlend); }
        private static float lerp(float t, float a, float b) { return a + (b - a) * t; }
    }

    /**
     * Per-archetype tuning: the motion scales multiply spring impulses, sineA and sineB set the
     * idle hover amplitude and angular rate, and topSpeed, acceleration and airFriction drive the
     * position follow in blocks per tick.
     */
    private record ArchetypeProfile(
            float modeMotionScale, float motionScale, float fallScale, float yawScale,
            float bobScale, float sineA, float sineB, float topSpeed, float acceleration, float airFriction) {}

    // All archetypes share the same movement profile.
    private static final ArchetypeProfile PROFILE_FAIRY = new ArchetypeProfile(1.2f, 0.70f, 0.50f, 0.80f, 0.6f, 0.008f, 0.35f, 0.40f, 0.08f, 0.78f);
    private static final ArchetypeProfile PROFILE_DRONE = new ArchetypeProfile(1.2f, 0.70f, 0.50f, 0.80f, 0.6f, 0.008f, 0.35f, 0.40f, 0.08f, 0.78f);
    private static final ArchetypeProfile PROFILE_WISP  = new ArchetypeProfile(1.2f, 0.70f, 0.50f, 0.80f, 0.6f, 0.008f, 0.35f, 0.40f, 0.08f, 0.78f);
    private static final ArchetypeProfile PROFILE_SWARM = new ArchetypeProfile(1.2f, 0.70f, 0.50f, 0.80f, 0.6f, 0.008f, 0.35f, 0.40f, 0.08f, 0.78f);

    /**
     * Multiplies acceleration, top speed, warp exit speed and spring impulses, so STEADY moves at
     * 0.6x and AGILE at 1.4x.
     */
    private static final float BEHAVIOR_STEADY = 0.60f;
    private static final float BEHAVIOR_ORBIT  = 0.85f;
    private static final float BEHAVIOR_AGILE  = 1.40f;
    /**
     * At 1.2 degrees per tick, one full orbit takes 300 ticks.
     */
    private static final float ORBIT_DEGREES_PER_TICK = 1.2f;

    /**
     * Beyond 12 blocks the companion is teleported to WARP_ARRIVE_DISTANCE short of its target
     * instead of flying there.
     */
    private static final float WARP_THRESHOLD       = 12.0f;
    private static final float WARP_ARRIVE_DISTANCE = 1.5f;
    /**
     * Inside this radius acceleration falls off linearly with distance, so the companion eases in
     * rather than overshooting.
     */
    private static final float SLOW_RADIUS          = 2.5f;

    /**
     * Positive X rotation means looking down, so this requires more than 35 degrees below the
     * horizon.
     */
    private static final float MINING_FOCUS_PITCH_THRESHOLD = 35.0f; // degrees of downward pitch
    private static final float MINING_FOCUS_LERP    = 0.12f;
    private static final float BACK_SHIFT_LERP      = 0.15f;
    private static final float LOOK_BLEND_LERP      = 0.20f;

    // ── Mount offset constants ────────────────────────────────────────────────
    // Shoulder anchor relative to the player's feet (world space, not body-rotated).
    private static final float SHOULDER_X = 0.28f;
    private static final float SHOULDER_Y_STAND  = 1.52f;   // standing anchor height
    private static final float SHOULDER_Y_CROUCH = 1.28f;   // crouching anchor height
    private static final float SHOULDER_Z        = 0.0f;

    // Hover offset from the shoulder anchor, rotated by body yaw (+Y = up, +Z = player's forward)
    private static final float HOVER_X = 0.28f;
    private static final float HOVER_Y = 0.22f;
    private static final float HOVER_Z = -0.18f;    // slightly behind shoulder level

    // Back position when sprinting/elytra-flying
    private static final float BEHIND_BACK_X = 0.0f;
    private static final float BEHIND_BACK_Z = -0.55f;  // pushed behind the back for sprint-back

    // Mining focus position override: hover lower and shifted along Z
    private static final float MINING_FOCUS_FORWARD = 0.60f;    // Z shift when mining
    private static final float MINING_FOCUS_DOWN    = -0.35f;   // lower than shoulder when mining

    // Back position offset (body-local Z = forward/back of player)
    private static final float BACK_LOCAL_X = 0.0f;
    private static final float BACK_LOCAL_Y = 0.40f;
    private static final float BACK_LOCAL_Z = 0.30f;

    // Head mount target height offsets
    private static final float HEAD_Y_STAND  = 1.78f;   // slightly above eye level
    private static final float HEAD_Y_CROUCH = 1.40f;
    private static final float HEAD_LOCAL_X  = 0.0f;
    private static final float HEAD_LOCAL_Y  = 0.05f;
    private static final float HEAD_LOCAL_Z  = 0.0f;

    // ── Simulation state ──────────────────────────────────────────────────────

    public Vec3 pos = Vec3.ZERO;
    /**
     * Position at the start of the current tick, meant for interpolating between posOld and pos.
     */
    public Vec3 posOld = Vec3.ZERO;
    public Vec3 velocity = Vec3.ZERO;

    /**
     * False until the first floating or mounted tick, so the first target snaps pos in place
     * instead of flying in from the origin.
     */
    private boolean initialised = false;
    private final PoseState poseState = new PoseState();

    /**
     * Player yaw and velocity from the previous floating tick, used to derive per-tick turn and
     * acceleration.
     */
    private float   lastYaw;
    private double  lastVelocityX, lastVelocityY, lastVelocityZ;
    private boolean wasOnGround;
    /**
     * Kept apart from poseState so it can keep accumulating and wrapping while poseState holds the
     * rendered copy.
     */
    private float   orbitAngle = 0.0f;
    private final LuxConfigManager configManager;

    public CompanionPhysicsController(LuxConfigManager configManager) {
        this.configManager = configManager;
    }

    // ── Main tick ─────────────────────────────────────────────────────────────

    public void tick(Minecraft client, CompanionState state) {
        posOld = pos;
        poseState.prevPitchAngle    = poseState.pitchAngle;
        poseState.prevRollAngle     = poseState.rollAngle;
        poseState.prevYawLag        = poseState.yawLag;
        poseState.prevBob           = poseState.bob;
        poseState.prevSineY         = poseState.sineY;
        poseState.prevOrbitAngle    = poseState.orbitAngle;
        poseState.prevBackShift     = poseState.backShift;
        poseState.prevMiningFocus   = poseState.miningFocus;
        poseState.prevLookBlend     = poseState.lookBlend;

        LocalPlayer player = client.player;
        // The initialised flag is cleared only when a player exists, so the companion snaps to its
        // hover point once it becomes active again.
        if (player == null || !state.active()) {
            if (player != null) initialised = false;
            decayToRest();
            return;
        }

        // Bone-mounted companions bypass all physics — they derive their position directly
        // from the player's position each tick in tickBoneMounted().
        CompanionDefinition def = state.definitionId() != null
                ? CompanionRegistry.byId(state.definitionId())
                : CompanionRegistry.fromArchetype(state.archetype());
        // Any mount point other than FLOATING takes the pinned path and skips every step below.
        if (def.mountPoint() != MountPoint.FLOATING) {
            tickBoneMounted(player, def.mountPoint());
            return;
        }

        ArchetypeProfile arch   = archetypeProfile(state.archetype());
        float behaviorScale     = behaviorScale(state.behaviorProfile());
        // The config value is a percentage: 100 maps to 1.0, 10 is raised to 0.25, and 300 is
        // capped at 2.0.
        float motionIntensity   = Mth.clamp(configManager.get().motionIntensity / 100.0f, 0.25f, 2.0f);

        Vec3    playerVel          = player.getDeltaMovement();
        // The difference between this tick's and last tick's player velocity approximates
        // acceleration, which drives the tilt springs.
        double  dvx                = playerVel.x - lastVelocityX;
        double  dvy                = playerVel.y - lastVelocityY;
        double  dvz                = playerVel.z - lastVelocityZ;
        double  horizontalSpeed    = playerVel.horizontalDistance();
        float   yawDelta           = Mth.wrapDegrees(player.getYRot() - lastYaw);
        boolean onGround           = player.onGround();
        boolean sprinting          = player.isSprinting();
        boolean crouching          = player.isCrouching();
        boolean elytraFlying       = player.isFallFlying();

        // Vertical velocity from the previous tick, used for the landing impulse
        double  prevVelocityY      = lastVelocityY;
        // prevVelocityY has already been captured, so overwriting the stored values here is safe.
        lastVelocityX = playerVel.x;
        lastVelocityY = playerVel.y;
        lastVelocityZ = playerVel.z;
        lastYaw       = player.getYRot();

        // ── Animation state updates ───────────────────────────────────────────

        // backShift: 1.0 when sprinting or elytra flying, lerps downward
        float targetBackShift = (sprinting || elytraFlying) ? 1.0f : 0.0f;
        // Each tick closes 15% of the gap: starting from 0 with the target at 1, the value is 0.15
        // after one tick and 0.2775 after two.
        poseState.backShift = Mth.lerp(BACK_SHIFT_LERP, poseState.backShift, targetBackShift);

        // miningFocus: 1.0 when holding pick/shovel and looking down on the ground
        boolean lookingDown = player.getXRot() > MINING_FOCUS_PITCH_THRESHOLD;
        boolean holdingTool = player.getMainHandItem().getItem() instanceof PickaxeItem
                || player.getMainHandItem().getItem() instanceof ShovelItem;
        float targetMiningFocus = (holdingTool && lookingDown && onGround) ? 1.0f : 0.0f;
        poseState.miningFocus = Mth.lerp(MINING_FOCUS_LERP, poseState.miningFocus, targetMiningFocus);

        // lookBlend: 1.0 when a look target is active
        float targetLookBlend = state.hasLookTarget() ? 1.0f : 0.0f;
        poseState.lookBlend = Mth.lerp(LOOK_BLEND_LERP, poseState.lookBlend, targetLookBlend);

        // ORBIT: accumulate slow Y-axis rotation; decay for other modes
        if (state.behaviorProfile() == BehaviorProfile.ORBIT) {
            // The modulo keeps the angle in [0, 360).
            orbitAngle = (orbitAngle + ORBIT_DEGREES_PER_TICK) % 360.0f;
        } else {
            // The decay is numeric rather than along the shortest arc, so an angle of 350 becomes
            // 315 and sweeps back through the lower values.
            orbitAngle = Mth.lerp(0.10f, orbitAngle, 0.0f);
        }
        poseState.orbitAngle = orbitAngle;

        // ── Target position ───────────────────────────────────────────────────

        // Hover point in body-local space (pre-body-yaw rotation)
        float offX = HOVER_X;
        float offY = HOVER_Y;
        float offZ = HOVER_Z;

        // Back-shift: blend the X/Z offset toward the back-shift position when sprinting/flying
        if (poseState.backShift > 0f) {
            offX = Mth.lerp(poseState.backShift, offX, BEHIND_BACK_X);
            offZ = Mth.lerp(poseState.backShift, offZ, BEHIND_BACK_Z);
        }

        // Mining focus: shift along Z and lower the hover point
        if (poseState.miningFocus > 0f) {
            // With full focus and no back-shift, Z goes from -0.18 to 0.42 and Y goes from 0.22 to
            // -0.13.
            offZ = Mth.lerp(poseState.miningFocus, offZ, offZ + MINING_FOCUS_FORWARD);
            offY = Mth.lerp(poseState.miningFocus, offY, offY + MINING_FOCUS_DOWN);
        }

        // ORBIT: rotate the X,Z hover offset around Y axis by orbitAngle
        float orbitRad = (float) Math.toRadians(orbitAngle);
        // This is a standard 2D rotation in the X/Z plane; it is skipped when the angle is exactly
        // zero.
        if (orbitRad != 0f) {
            float rotX = offX * (float) Math.cos(orbitRad) - offZ * (float) Math.sin(orbitRad);
            float rotZ = offX * (float) Math.sin(orbitRad) + offZ * (float) Math.cos(orbitRad);
            offX = rotX;
            offZ = rotZ;
        }

        // Apply per-companion position tuning from LuxConfig
        LuxConfig.Transform tune = configManager.get().transformFor(def.id());
        // Config offsets are in tenths of a block, so a value of 3 moves the point by 0.3.
        offX += tune.offsetX * 0.1f;
        offY += tune.offsetY * 0.1f;
        offZ += tune.offsetZ * 0.1f;

        // Rotate offset to follow body yaw so the companion stays at the player's shoulder
        float bodyRad = (float) Math.toRadians(player.yBodyRot);
        // Rotating by body yaw keeps offZ along the player's facing. At yaw 0 the offset is
        // unchanged; at yaw 90 an offZ of -0.18 becomes an X of +0.18.
        float fwdX = (float) (offX * Math.cos(-bodyRad) + offZ * Math.sin(-bodyRad));
        float fwdZ = (float) (-offX * Math.sin(-bodyRad) + offZ * Math.cos(-bodyRad));

        // SHOULDER_X and SHOULDER_Z are added after this rotation, so they do not turn with the
        // body.
        float shoulderY = crouching ? SHOULDER_Y_CROUCH : SHOULDER_Y_STAND;
        Vec3 target = new Vec3(
                player.getX() + SHOULDER_X + fwdX,
                player.getY() + shoulderY + offY,
                player.getZ() + SHOULDER_Z + fwdZ
        );

        // Setting posOld as well prevents a one-frame interpolation streak from the old position.
        if (!initialised) {
            pos = target; posOld = target; velocity = Vec3.ZERO; initialised = true;
        }

        // ── Position simulation ───────────────────────────────────────────────

        double dist = pos.distanceTo(target);
        // After the jump, dist is exactly 1.5. The companion keeps moving toward the target at
        // topSpeed times behaviorScale, without motionIntensity.
        if (dist > WARP_THRESHOLD) {
            Vec3 toTarget = target.subtract(pos).normalize();
            pos      = target.subtract(toTarget.scale(WARP_ARRIVE_DISTANCE));
            velocity = toTarget.scale(arch.topSpeed() * behaviorScale);
            dist     = pos.distanceTo(target);
        }

        // For example, at 1.25 blocks the acceleration factor is 0.5 before the intensity and
        // behavior scaling are applied.
        double speedScale = Math.min(dist / SLOW_RADIUS, 1.0) * motionIntensity * behaviorScale;
        // Within 0.02 blocks no steering is added, and the friction below bleeds off the remaining
        // velocity.
        if (dist > 0.02) {
            Vec3 toTarget = target.subtract(pos).normalize();
            velocity = velocity.add(toTarget.scale(arch.acceleration() * speedScale));
            double speed = velocity.length();
            double maxSpeed = arch.topSpeed() * behaviorScale * motionIntensity;
            if (speed > maxSpeed) velocity = velocity.scale(maxSpeed / speed);
        }
        // Friction applies on every tick after the speed cap, so the steady top speed sits below
        // maxSpeed. With STEADY at intensity 100, the cap is 0.24 blocks per tick.
        velocity = velocity.scale(arch.airFriction());
        pos      = pos.add(velocity);

        // Per-archetype idle hover
        float targetSine   = arch.sineA() * Mth.sin(arch.sineB() * player.tickCount);
        // The target has an amplitude of 0.008 blocks and repeats about every 18 ticks (2π /
        // 0.35).
        poseState.sineY = Mth.lerp(0.15f, poseState.sineY, targetSine);

        // ── Rotation spring ───────────────────────────────────────────────────

        float yawRad       = (float) Math.toRadians(player.getYRot());
        // This projects the velocity change onto the player's facing, (-sin, cos), and onto its
        // perpendicular, (cos, sin).
        float forwardAccel = (float) (-Math.sin(yawRad) * dvx + Math.cos(yawRad) * dvz);
        float sideAccel    = (float) ( Math.cos(yawRad) * dvx + Math.sin(yawRad) * dvz);

        // For example, walking on the ground with STEADY at intensity 100 gives 1 × 0.6 × 1.2 ×
        // 0.7 = 0.504.
        float motionScale = sprinting ? 1.0f : (crouching ? 0.65f : 1.0f);
        if (!onGround) motionScale *= 0.72f;
        motionScale *= motionIntensity * behaviorScale * arch.modeMotionScale() * arch.motionScale();

        // Multipliers closer to 1 remove less velocity per tick, so the springs swing longer while
        // crouching.
        float pitchDamping = crouching ? 0.97f : 0.89f;
        float rollDamping  = crouching ? 0.96f : 0.88f;

        float airborneTargetPitch = 0.0f;
        // At a vertical velocity of -0.5 with intensity 1, 0.5 × 78 × 1.2 = 46.8, halved by
        // fallScale to a target of -23.4. The largest possible target is -42.
        if (!onGround && playerVel.y < -0.08) {
            airborneTargetPitch = -Mth.clamp((float) (-playerVel.y) * 78.0f * motionIntensity * arch.modeMotionScale(), 0.0f, 84.0f) * arch.fallScale();
        }

        poseState.pitchVelocity += (-forwardAccel * 62.4f + (float) dvy * -14.0f) * motionScale;
        poseState.rollVelocity  += (sideAccel * 70.8f - yawDelta * 0.132f) * motionScale;
        // This pulls pitch toward the falling target at 16% of the gap per tick, on top of the
        // constant restoring force applied further down.
        poseState.pitchVelocity += (airborneTargetPitch - poseState.pitchAngle) * 0.16f;

        // Speed-based lean while back-shifted (sprinting/flying)
        if (poseState.backShift > 0f) {
            // Lean grows by 9 degrees per block per tick of horizontal speed and caps at 6 degrees
            // from a speed of about 0.67.
            float backLean = -Mth.clamp((float) horizontalSpeed * 9.0f, 0.0f, 6.0f) * poseState.backShift;
            poseState.pitchVelocity += (backLean - poseState.pitchAngle) * 0.05f;
        }

        // A jump needs the ground on the previous tick, no ground now, and upward motion; at
        // intensity 1 it kicks pitch by -3.78.
        if (wasOnGround && !onGround && playerVel.y > 0.0) {
            poseState.pitchVelocity += -3.15f * motionIntensity * arch.modeMotionScale();
        } else if (!wasOnGround && onGround && prevVelocityY < -0.08) {
            poseState.pitchVelocity += Math.min((float) (-prevVelocityY * 5.1f * motionIntensity * arch.modeMotionScale() * arch.fallScale()), 5.4f);
            poseState.rollVelocity  *= 0.85f;
        }
        // This is updated only after both transition checks have read the old value.
        wasOnGround = onGround;

        // The restoring force is applied before damping, and the angle is integrated only after
        // both.
        poseState.pitchVelocity += -poseState.pitchAngle * 0.096f;
        poseState.rollVelocity  += -poseState.rollAngle  * 0.080f;
        poseState.pitchVelocity *= pitchDamping;
        poseState.rollVelocity  *= rollDamping;

        // The clamp limits only the angle, so a large stored velocity keeps pushing against the
        // limit until damping removes it.
        poseState.pitchAngle = Mth.clamp(poseState.pitchAngle + poseState.pitchVelocity, -86.0f, 86.0f);
        poseState.rollAngle  = Mth.clamp(poseState.rollAngle  + poseState.rollVelocity,  -34.0f, 34.0f);
        // A 10 degree turn from rest gives 10 × 0.18 × 0.8 × 0.84 ≈ 1.21 degrees of lag.
        poseState.yawLag = Mth.clamp((poseState.yawLag + yawDelta * 0.18f * arch.yawScale()) * 0.84f, -18.0f, 18.0f);

        // The bob is zero when standing still and is at most 1.3 × 1.2 × 0.6 ≈ 0.94 after
        // bobScale.
        float targetBob = (float) Math.sin(player.tickCount * 0.22f) * Mth.clamp((float) horizontalSpeed * 8.0f, 0.0f, 1.3f) * arch.modeMotionScale();
        poseState.bob = Mth.lerp(0.22f, poseState.bob, targetBob * arch.bobScale());
    }

    /**
     * Returns the live instance, which the next tick mutates in place.
     */
    public PoseState getPoseState() { return poseState; }

    // ── Bone-mounted path ─────────────────────────────────────────────────────

    /**
     * For HEAD and BACK mounted companions: fix the anchor position to the player's head
     * or upper back each tick. No physics simulation — position follows the player directly.
     */
    private void tickBoneMounted(LocalPlayer player, MountPoint mount) {
        // Zero all velocity/angle state so nothing bleeds across mode switches
        lastVelocityX = 0; lastVelocityY = 0; lastVelocityZ = 0;
        wasOnGround   = player.onGround();
        orbitAngle    = 0.0f;

        float offX, offY, offZ;
        float standY, crouchY;
        // Every non-HEAD mount point takes the BACK offsets.
        if (mount == MountPoint.HEAD) {
            offX = HEAD_LOCAL_X;
            offY = HEAD_LOCAL_Y;
            offZ = HEAD_LOCAL_Z;
            standY = HEAD_Y_STAND;
            crouchY = HEAD_Y_CROUCH;
        } else {
            // BACK: offset from the shoulder anchor height
            offX = BACK_LOCAL_X;
            offY = BACK_LOCAL_Y;
            offZ = BACK_LOCAL_Z;
            standY = SHOULDER_Y_STAND;
            crouchY = SHOULDER_Y_CROUCH;
        }

        // The same body-yaw rotation as the floating path, but without the shoulder anchor or the
        // config tuning offsets.
        float bodyRad    = (float) Math.toRadians(player.yBodyRot);
        float fwdX       = (float) (offX * Math.cos(-bodyRad) + offZ * Math.sin(-bodyRad));
        float fwdZ       = (float) (-offX * Math.sin(-bodyRad) + offZ * Math.cos(-bodyRad));
        float anchorY    = (player.isCrouching() ? crouchY : standY) + offY;
        Vec3  anchor     = new Vec3(
                player.getX() + fwdX,
                player.getY() + anchorY,
                player.getZ() + fwdZ);

        // Assigning both pos and posOld leaves nothing to interpolate, and initialised stays true.
        // On a switch back to FLOATING, the companion therefore flies from this anchor instead of
        // snapping.
        pos      = anchor;
        posOld   = anchor;
        velocity = Vec3.ZERO;
        initialised = true;

        // Zero out all spring/animation state
        poseState.pitchAngle    = 0f;
        poseState.pitchVelocity = 0f;
        poseState.rollAngle     = 0f;
        poseState.rollVelocity  = 0f;
        poseState.yawLag        = 0f;
        poseState.bob           = 0f;
        poseState.sineY         = 0f;
        poseState.orbitAngle    = 0f;
        poseState.backShift     = 0f;
        poseState.miningFocus   = 0f;
        poseState.lookBlend     = 0f;
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private void decayToRest() {
        // Zeroed velocities make the first active tick measure acceleration from rest.
        lastVelocityX = 0.0; lastVelocityY = 0.0; lastVelocityZ = 0.0;
        // With wasOnGround false, the first active tick cannot trigger the jump impulse, which
        // needs ground on the previous tick.
        wasOnGround = false;
        // Velocities shrink by a quarter each tick, while angles and blends are eased 20% toward
        // zero directly; pos is left where it was.
        poseState.pitchVelocity *= 0.75f;
        poseState.rollVelocity  *= 0.75f;
        poseState.pitchAngle    = Mth.lerp(0.20f, poseState.pitchAngle, 0.0f);
        poseState.rollAngle     = Mth.lerp(0.20f, poseState.rollAngle,  0.0f);
        poseState.yawLag        = Mth.lerp(0.20f, poseState.yawLag,     0.0f);
        poseState.bob           = Mth.lerp(0.20f, poseState.bob,        0.0f);
        poseState.sineY         = Mth.lerp(0.20f, poseState.sineY,      0.0f);
        poseState.backShift     = Mth.lerp(0.20f, poseState.backShift,    0.0f);
        poseState.miningFocus   = Mth.lerp(0.20f, poseState.miningFocus,  0.0f);
        poseState.lookBlend     = Mth.lerp(0.20f, poseState.lookBlend,    0.0f);
        orbitAngle              = Mth.lerp(0.10f, orbitAngle,             0.0f);
        poseState.orbitAngle    = orbitAngle;
    }

    private static ArchetypeProfile archetypeProfile(CompanionArchetype archetype) {
        // The switch expression must cover every enum constant, so a new archetype will not
        // compile until it is mapped here.
        return switch (archetype) {
            case FAIRY  -> PROFILE_FAIRY;
            case DRONE  -> PROFILE_DRONE;
            case WISP   -> PROFILE_WISP;
            case SWARM  -> PROFILE_SWARM;
            case LANTERN, BULB, BEACON -> PROFILE_FAIRY;
        };
    }

    // Idle hover offset for the given archetype at the given tick.
    public static float idleHoverOffset(CompanionArchetype archetype, float tickCount) {
        // This uses the same formula as the sineY target in tick, but without the smoothing lerp.
        // The float tick count allows partial-tick sampling.
        ArchetypeProfile p = archetypeProfile(archetype);
        return p.sineA() * Mth.sin(p.sineB() * tickCount);
    }

    private static float behaviorScale(BehaviorProfile profile) {
        return switch (profile) {
            case STEADY -> BEHAVIOR_STEADY;
            case ORBIT  -> BEHAVIOR_ORBIT;
            case AGILE  -> BEHAVIOR_AGILE;
        };
    }
}
