/** Stand-in for GeckoLib's AnimationController: a named state handler and the animation it last chose; plays nothing. */
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;
import org.jspecify.annotations.Nullable;

public class AnimationController<T extends GeoAnimatable> {
	private final String name;
	private final int transitionTicks;
	private final AnimationStateHandler<T> stateHandler;
	private @Nullable RawAnimation currentAnimation;
	private PlayState playState = PlayState.STOP;

	public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
		this.name = name;
		this.transitionTicks = transitionTicks;
		this.stateHandler = stateHandler;
	}

	public String getName() {
		return name;
	}

	public int getTransitionTicks() {
		return transitionTicks;
	}

	public @Nullable RawAnimation getCurrentAnimation() {
		return currentAnimation;
	}

	public PlayState getPlayState() {
		return playState;
	}

	public void setAnimation(RawAnimation animation) {
		this.currentAnimation = animation;
	}

	/** Asks the state handler what to play now; STOP clears the current animation. */
	public PlayState process(T animatable) {
		playState = stateHandler.handle(new AnimationTest<>(animatable, this));
		if (playState == PlayState.STOP) {
			currentAnimation = null;
		}
		return playState;
	}

	@FunctionalInterface
	public interface AnimationStateHandler<T extends GeoAnimatable> {
		PlayState handle(AnimationTest<T> test);
	}
}
