/** Stand-in for Minecraft's RenderTypes: factories for the render types the mod uses, keyed by name and texture. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
	private static final RenderType LIGHTNING = new RenderType("lightning", null);

	private RenderTypes() {
	}

	public static RenderType entityCutout(Identifier texture) {
		return new RenderType("entity_cutout", texture);
	}

	public static RenderType entityTranslucent(Identifier texture) {
		return new RenderType("entity_translucent", texture);
	}

	public static RenderType entityTranslucentEmissive(Identifier texture, boolean outline) {
		return new RenderType(outline ? "entity_translucent_emissive" : "entity_translucent_emissive_no_outline", texture);
	}

	public static RenderType lightning() {
		return LIGHTNING;
	}
}
