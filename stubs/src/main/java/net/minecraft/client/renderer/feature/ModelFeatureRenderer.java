/** Stand-in for Minecraft's ModelFeatureRenderer: only its crumbling overlay type, which the mod passes as null. */
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
	private ModelFeatureRenderer() {
	}

	/** Block-breaking overlay for a submitted model; the stand-in never draws it. */
	public record CrumblingOverlay(int progress) {
	}
}
