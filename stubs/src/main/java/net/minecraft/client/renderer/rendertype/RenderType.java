/** Stand-in for Minecraft's RenderType: a named render setup with an optional texture; it draws nothing. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderType {
	private final String name;
	private final Identifier texture;

	RenderType(String name, Identifier texture) {
		this.name = name;
		this.texture = texture;
	}

	public String name() {
		return name;
	}

	/** The texture this type samples, or null. */
	public Identifier texture() {
		return texture;
	}

	@Override
	public String toString() {
		return texture == null ? name : name + "[" + texture + "]";
	}
}
