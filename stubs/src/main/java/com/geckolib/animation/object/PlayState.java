/** Stand-in for GeckoLib's PlayState: whether a controller keeps playing or stops. */
package com.geckolib.animation.object;

public enum PlayState {
	CONTINUE,
	STOP
}
