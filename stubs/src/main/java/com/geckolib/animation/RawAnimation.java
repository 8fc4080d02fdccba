/** Stand-in for GeckoLib's RawAnimation: an ordered list of named animation stages with their loop kinds. */
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RawAnimation {
	private final List<Stage> stages = new ArrayList<>();

	private RawAnimation() {
	}

	public static RawAnimation begin() {
		return new RawAnimation();
	}

	public RawAnimation thenPlay(String animationName) {
		return then(animationName, LoopType.PLAY_ONCE);
	}

	public RawAnimation thenLoop(String animationName) {
		return then(animationName, LoopType.LOOP);
	}

	public RawAnimation thenPlayAndHold(String animationName) {
		return then(animationName, LoopType.HOLD_ON_LAST_FRAME);
	}

	private RawAnimation then(String animationName, LoopType loopType) {
		stages.add(new Stage(animationName, loopType));
		return this;
	}

	public List<Stage> getAnimationStages() {
		return Collections.unmodifiableList(stages);
	}

	@Override
	public String toString() {
		return "RawAnimation" + stages;
	}

	public record Stage(String animationName, LoopType loopType) {
	}

	public enum LoopType {
		PLAY_ONCE,
		HOLD_ON_LAST_FRAME,
		LOOP
	}
}
