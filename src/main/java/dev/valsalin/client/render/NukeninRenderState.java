package dev.valsalin.client.render;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

// ============================================================
//  "NukeninRenderState"
//
//  Bär tillstånd mellan `NukeninEntity` (logik) och
//  `NukeninModel`/`NukeninRenderer` (rendering).
//
//  Utökar vanilj `ArmedEntityRenderState` så att
//  `ItemInHandLayer` kan rita vapnet i handen.
// ============================================================
public final class NukeninRenderState extends ArmedEntityRenderState {
	/**
	 * Sant om entiteten är i sin vattenform —
	 * {@link NukeninRenderer#getTextureLocation} byter textur utifrån
	 * den här.
	 */
	public boolean waterForm;
}
