/** Stand-in for GeckoLib's AnimationTest: what a controller's state handler sees; it sets the controller's animation. */
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;

public final class AnimationTest<T extends GeoAnimatable> {
	private final T animatable;
	private final AnimationController<T> controller;

	AnimationTest(T animatable, AnimationController<T> controller) {
		this.animatable = animatable;
		this.controller = controller;
	}

	public T animatable() {
		return animatable;
	}

	public AnimationController<T> controller() {
		return controller;
	}

	public PlayState setAndContinue(RawAnimation animation) {
		controller.setAnimation(animation);
		return PlayState.CONTINUE;
	}
}
