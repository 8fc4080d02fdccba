/*
 * Holds presentation flags, a controller flag and two hand-relative vectors, one per hand, stored
 * as separate x, y and z doubles.
 */
package dev.valsalin.client.render.state;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Extracted Kuroari presentation and both controller-relative directions. */
public final class KuroariRenderState extends LivingEntityRenderState {
	public boolean controlled;
	public boolean broken;
	public boolean captured;
	public boolean hasController;
	public double toLeftHandX;
	public double toLeftHandY;
	public double toLeftHandZ;
	public double toRightHandX;
	public double toRightHandY;
	public double toRightHandZ;
}
