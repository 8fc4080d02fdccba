/*
 * Holds presentation flags, a controller flag and two offsets stored as separate x, y and z
 * doubles, one per hand.
 */
package dev.valsalin.client.render.state;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Extracted Karasu presentation and offsets to both controller hands. */
public final class KarasuRenderState extends LivingEntityRenderState {
	public boolean controlled;
	public boolean broken;
	public boolean mechanicalShot;
	public boolean hasController;
	public double toLeftHandX;
	public double toLeftHandY;
	public double toLeftHandZ;
	public double toRightHandX;
	public double toRightHandY;
	public double toRightHandZ;
}
