/** Stand-in for Minecraft's AbstractClientPlayer: a player as seen on the client, with its skin. */
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
	private PlayerSkin skin = DefaultPlayerSkin.getDefaultSkin();

	protected AbstractClientPlayer(ClientLevel level, UUID uuid, String name) {
		super(level, uuid, name);
	}

	public PlayerSkin getSkin() {
		return skin;
	}

	public void setSkin(PlayerSkin skin) {
		this.skin = skin;
	}
}
