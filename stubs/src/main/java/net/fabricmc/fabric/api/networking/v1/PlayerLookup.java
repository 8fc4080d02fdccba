/** Stand-in for Fabric API's PlayerLookup: players of a level, and the players who can see an entity. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
	private PlayerLookup() {
	}

	public static Collection<ServerPlayer> level(ServerLevel level) {
		return new ArrayList<>(level.players());
	}

	/** Every other player in the entity's server level; the stand-in tracks whole levels. */
	public static Collection<ServerPlayer> tracking(Entity entity) {
		List<ServerPlayer> viewers = new ArrayList<>();
		if (entity.level() instanceof ServerLevel level) {
			for (ServerPlayer player : level.players()) {
				if (player != entity) {
					viewers.add(player);
				}
			}
		}
		return viewers;
	}
}
