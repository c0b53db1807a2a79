// Stand-in for GeckoLib's AnimationController: its handler picks the animation to play.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private RawAnimation currentRawAnimation;

    /**
     * transitionTickTime is ignored; GeckoLib blends between animations over that many ticks.
     */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.handler = handler;
    }

    public String getName() { return name; }

    public void setAnimation(RawAnimation animation) { this.currentRawAnimation = animation; }

    public RawAnimation getCurrentRawAnimation() { return currentRawAnimation; }

    /** Runs the handler for this frame. */
    public PlayState process() { return handler.handle(new AnimationState<>(animatable, this)); }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
