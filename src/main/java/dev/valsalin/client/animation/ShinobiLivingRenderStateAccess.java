/*
 * Declares accessors for a petrified flag plus a width and height, which are set together through
 * a single call.
 */
package dev.valsalin.client.animation;

public interface ShinobiLivingRenderStateAccess {
    void shinobi$setKajuganPetrified(boolean kajuganPetrified);

    boolean shinobi$isKajuganPetrified();

    void shinobi$setKajuganDimensions(float width, float height);

    float shinobi$getKajuganWidth();

    float shinobi$getKajuganHeight();
}
