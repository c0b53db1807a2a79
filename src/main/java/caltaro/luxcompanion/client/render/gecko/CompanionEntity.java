package caltaro.luxcompanion.client.render.gecko;

import caltaro.luxcompanion.client.companion.CompanionDefinition;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Thin {@link GeoAnimatable} wrapper that GeckoLib's
 * {@link software.bernie.geckolib.renderer.GeoRenderer} treats as the
 * "entity" being rendered.
 *
 * <p>Holds two pieces of per-render state the model layer cannot reach from
 * within the GeckoLib pipeline:
 *
 * <ul>
 *   <li>The current tint color (set by {@code CompanionRenderFeature} before
 *       each render to the companion's chosen hex).</li>
 *   <li>The current "physics-active" flag, which enables per-bone physics
 *       for the render.</li>
 * </ul>
 *
 * <p>A single shared instance per {@link CompanionDefinition} is fine because
 * the renderer serialises draw calls — but the tint and physics flags are
 * scratch state, so the renderer sets them at the top of every render call.
 */
public final class CompanionEntity implements GeoAnimatable {

    private final CompanionDefinition definition;
    /**
     * One animation state per instance. Because CompanionModelCache shares an instance per
     * definition, every player with the same companion shares that state.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    private final RawAnimation idleAnimation;

    /** ARGB tint color. */
    private int tintColor = 0xFFFFFFFF;

    /** Animation tick counter — incremented by {@link #advanceTick()}. */
    private long tickCount = 0L;

    /**
     * True when the model should render with per-bone physics. False for
     * float-only mode (floating companions and remote companions).
     */
    private boolean physicsActive = false;

    public CompanionEntity(CompanionDefinition definition) {
        this.definition = definition;
        // The definition's idle animation, looped with no end.
        this.idleAnimation = RawAnimation.begin().thenLoop(definition.idleAnimationName());
    }

    public void setTintColor(int argb) { this.tintColor = argb; }

    public int getTintColor() { return tintColor; }

    public CompanionDefinition definition() { return definition; }

    public void setPhysicsActive(boolean active) { this.physicsActive = active; }

    public boolean isPhysicsActive() { return physicsActive; }

    /**
     * Animation time only advances when CompanionModelCache.tickAll runs. It counts those calls,
     * not render frames.
     */
    public void advanceTick() { this.tickCount++; }

    /* ── GeoAnimatable ───────────────────────────────────────────────── */

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // 5 is the controller's transition length in ticks when the animation changes.
        registrar.add(new AnimationController<>(this, "idle_controller", 5, this::idlePredicate));
    }

    private PlayState idlePredicate(AnimationState<CompanionEntity> state) {
        // The idle loop is the only animation played.
        state.getController().setAnimation(idleAnimation);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /**
     * The argument is ignored; every caller gets the shared counter.
     */
    @Override
    public double getTick(Object obj) { return this.tickCount; }
}
