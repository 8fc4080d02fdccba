/**
 * Stand-in for Minecraft's PlayerList: the online players in join order, found by UUID or name; the operators;
 * each player's stats and advancements by UUID (kept across respawns and rejoins); joining, leaving and respawning
 * with their events.
 */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.Entity;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Set<UUID> ops = new HashSet<>();
	private final Map<UUID, ServerStatsCounter> stats = new HashMap<>();
	private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public ServerStatsCounter getPlayerStats(UUID player) {
		return stats.computeIfAbsent(player, uuid -> new ServerStatsCounter());
	}

	public PlayerAdvancements getPlayerAdvancements(UUID player) {
		return advancements.computeIfAbsent(player, uuid -> new PlayerAdvancements());
	}

	public void op(UUID player) {
		ops.add(player);
	}

	public boolean isOp(UUID player) {
		return ops.contains(player);
	}

	/** A player joins: listed, added to its level (entity load fires), then the join event fires. */
	public void placeNewPlayer(ServerPlayer player) {
		players.add(player);
		player.level().addFreshEntity(player);
		ServerPlayerEvents.JOIN.invoker().onJoin(player);
	}

	/** A player leaves: the leave event fires, then the player is taken out of its level and the list. */
	public void remove(ServerPlayer player) {
		ServerPlayerEvents.LEAVE.invoker().onLeave(player);
		player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
		players.remove(player);
	}

	/**
	 * Replaces the player by a new one with the same UUID and entity id in the same level (at the origin after a
	 * death, the stand-in has no spawn point): the new one restores from the old (copy-from fires), joins the level (entity load
	 * fires), and the after-respawn event fires.
	 */
	public ServerPlayer respawn(ServerPlayer oldPlayer, boolean alive) {
		ServerLevel level = oldPlayer.level();
		ServerPlayer newPlayer = new ServerPlayer(server, level, oldPlayer.getUUID(), oldPlayer.getName().getString());
		newPlayer.setId(oldPlayer.getId());
		newPlayer.restoreFrom(oldPlayer, alive);
		oldPlayer.remove(Entity.RemovalReason.DISCARDED);
		int index = players.indexOf(oldPlayer);
		if (index >= 0) {
			players.set(index, newPlayer);
		} else {
			players.add(newPlayer);
		}
		level.addFreshEntity(newPlayer);
		ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, alive);
		return newPlayer;
	}

	public void addPlayer(ServerPlayer player) {
		players.add(player);
	}

	public void removePlayer(ServerPlayer player) {
		players.remove(player);
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public ServerPlayer getPlayer(UUID uuid) {
		for (ServerPlayer player : players) {
			if (player.getUUID().equals(uuid)) {
				return player;
			}
		}
		return null;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : players) {
			if (player.getName().getString().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}
}
