/** Stand-in for Minecraft's PlayerSkin: the skin's body texture (shell made by the client helper; owner: entity helper). */
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Texture body) {
	/** The texture of one skin part, by its path. */
	public record Texture(Identifier texturePath) {
	}
}
