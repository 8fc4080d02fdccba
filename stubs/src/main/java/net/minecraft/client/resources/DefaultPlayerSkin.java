/** Stand-in for Minecraft's DefaultPlayerSkin: the one default skin and its texture. */
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
	private static final Identifier DEFAULT_TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
	private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(new PlayerSkin.Texture(DEFAULT_TEXTURE));

	private DefaultPlayerSkin() {
	}

	public static PlayerSkin getDefaultSkin() {
		return DEFAULT_SKIN;
	}

	public static Identifier getDefaultTexture() {
		return DEFAULT_TEXTURE;
	}
}
