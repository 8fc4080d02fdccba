package dev.valsalin.item;

/**
 * A wearable that says which of the player skin's overlay layers it covers. ShinobiVestOverlayMixin
 * reads these for every worn piece and hides a layer if any piece hides it.
 */
public interface ShinobiOverlayHider {
	boolean hidesHat();

	boolean hidesJacket();

	boolean hidesLeftSleeve();

	boolean hidesRightSleeve();

	boolean hidesLeftPants();

	boolean hidesRightPants();
}
