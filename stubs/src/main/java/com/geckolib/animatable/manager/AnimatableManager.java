/** Stand-in for GeckoLib's AnimatableManager: the named animation controllers of one animatable instance. */
package com.geckolib.animatable.manager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

public final class AnimatableManager<T extends GeoAnimatable> {
	private final T animatable;
	private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

	public AnimatableManager(T animatable) {
		this.animatable = animatable;
		animatable.registerControllers(new ControllerRegistrar(this));
	}

	public Map<String, AnimationController<T>> getAnimationControllers() {
		return Collections.unmodifiableMap(controllers);
	}

	/** Runs every controller's state handler once, in registration order. */
	public void processControllers() {
		for (AnimationController<T> controller : controllers.values()) {
			controller.process(animatable);
		}
	}

	/** Collects the controllers an animatable registers. */
	public static final class ControllerRegistrar {
		private final AnimatableManager<?> manager;

		private ControllerRegistrar(AnimatableManager<?> manager) {
			this.manager = manager;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public ControllerRegistrar add(AnimationController<?> controller) {
			if (manager.controllers.containsKey(controller.getName())) {
				throw new IllegalArgumentException("Duplicate animation controller name: " + controller.getName());
			}
			((Map) manager.controllers).put(controller.getName(), controller);
			return this;
		}
	}
}
