package dev.valsalin.item;

/**
 * Marker for chunin vests. ShinobiVestOverlayMixin hides the player's jacket and both sleeve
 * overlay layers while one is worn in the chest slot.
 */
public interface ShinobiVest {
}
