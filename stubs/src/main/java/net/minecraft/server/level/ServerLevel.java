/**
 * Stand-in for Minecraft's ServerLevel: a level on the server with its server, saved data and structure managers.
 * Particles go to the players in the level as a particles packet; no structures are generated, so structure searches find nothing.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final DimensionDataStorage dataStorage = new DimensionDataStorage();
	private final StructureManager structureManager = new StructureManager();
	private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension, false);
		this.server = server;
	}

	/** Adds the entity and fires the entity load event, as the host does when an entity enters a server level. */
	@Override
	public boolean addFreshEntity(Entity entity) {
		if (!super.addFreshEntity(entity)) {
			return false;
		}
		ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
		return true;
	}

	/**
	 * One level tick: when every player here has slept long enough the night is skipped to the next morning and they
	 * wake; the clocks advance and each entity still in the level ticks once (a passenger as a rider), in the order they were added.
	 */
	public void tick() {
		List<ServerPlayer> sleepers = players();
		if (!sleepers.isEmpty() && sleepers.stream().allMatch(Player::isSleepingLongEnough)) {
			setDayTime(dayTime + 24000L - dayTime % 24000L);
			sleepers.forEach(Player::stopSleeping);
		}
		gameTime++;
		dayTime++;
		for (Entity entity : getAllEntities()) {
			if (entity.isRemoved()) {
				continue;
			}
			if (entity.isPassenger()) {
				entity.rideTick();
			} else {
				entity.tick();
			}
		}
	}

	@Override
	public MinecraftServer getServer() {
		return server;
	}

	/** Sets the time of day (as /time set does). */
	public void setDayTime(long dayTime) {
		this.dayTime = dayTime;
	}

	public DimensionDataStorage getDataStorage() {
		return dataStorage;
	}

	public StructureManager structureManager() {
		return structureManager;
	}

	public StructureTemplateManager getStructureManager() {
		return structureTemplateManager;
	}

	/** Sets rain and thunder; the clear/rain durations are not counted down by the stand-in. */
	public void setWeatherParameters(int clearWeatherTime, int rainTime, boolean raining, boolean thundering) {
		this.raining = raining;
		this.thundering = thundering;
	}

	/** The overworld's time of day (this level's when it is the only one). */
	public long getOverworldClockTime() {
		for (ServerLevel level : server.getAllLevels()) {
			if (level.dimension().equals(Level.OVERWORLD)) {
				return level.getDayTime();
			}
		}
		return getDayTime();
	}

	/** Looks the entity up in this level first, then in the server's other levels. */
	public Entity getEntityInAnyDimension(UUID uuid) {
		Entity entity = getEntity(uuid);
		if (entity != null) {
			return entity;
		}
		for (ServerLevel level : server.getAllLevels()) {
			if (level != this) {
				entity = level.getEntity(uuid);
				if (entity != null) {
					return entity;
				}
			}
		}
		return null;
	}

	/** The stand-in generates no structures, so there is never one to find. */
	public BlockPos findNearestMapStructure(TagKey<Structure> structureTag, BlockPos origin, int searchRadius, boolean skipKnownStructures) {
		return null;
	}

	/** The players in this level (all server players). */
	@Override
	public List<ServerPlayer> players() {
		List<ServerPlayer> players = new ArrayList<>();
		for (Player player : super.players()) {
			if (player instanceof ServerPlayer serverPlayer) {
				players.add(serverPlayer);
			}
		}
		return players;
	}

	/** Sends the particles to every player in this level; returns how many players they were sent to. */
	public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
			double xDist, double yDist, double zDist, double speed) {
		List<ServerPlayer> players = players();
		for (ServerPlayer player : players) {
			sendParticles(player, particle, false, false, x, y, z, count, xDist, yDist, zDist, speed);
		}
		return players.size();
	}

	/** Sends the particles to one player; true when that player is in this level. */
	public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter, boolean alwaysShow,
			double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
		if (player.level() != this) {
			return false;
		}
		player.connection.send(new ClientboundLevelParticlesPacket(particle, x, y, z, (float) xDist, (float) yDist, (float) zDist, (float) speed, count));
		return true;
	}
}
