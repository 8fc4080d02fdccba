/**
 * Stand-in for Minecraft's Level: its entities, a block map (BlockPos to BlockState, air by default; optionally a superflat
 * floor each chunk gets when first touched), game time, difficulty and weather flags; block ray clips, box collision
 * checks and simple explosions. Sounds and particles do nothing.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelReader {
	private static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "dimension"));
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, Identifier.fromNamespaceAndPath("minecraft", "overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION_REGISTRY, Identifier.fromNamespaceAndPath("minecraft", "the_nether"));
	public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION_REGISTRY, Identifier.fromNamespaceAndPath("minecraft", "the_end"));

	private final ResourceKey<Level> dimension;
	private final boolean clientSide;
	private final RandomSource random = RandomSource.create();
	private final List<Entity> entities = new ArrayList<>();
	private final Map<Long, BlockState> blocks = new HashMap<>();
	private final Map<Long, LevelChunk> chunks = new HashMap<>();
	private final java.util.Set<Long> generatedChunks = new java.util.HashSet<>();
	private BlockState flatFloor;
	private int flatFloorY;
	private final Holder<Biome> biome = Holder.direct(new Biome());
	protected long gameTime;
	protected long dayTime;
	protected Difficulty difficulty = Difficulty.NORMAL;
	protected boolean thundering;
	protected boolean raining;

	protected Level(ResourceKey<Level> dimension, boolean clientSide) {
		this.dimension = dimension;
		this.clientSide = clientSide;
	}

	protected Level() {
		this(OVERWORLD, false);
	}

	public boolean isClientSide() {
		return clientSide;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	/** The server this level runs on; null here, ServerLevel answers with its server. */
	public MinecraftServer getServer() {
		return null;
	}

	public RandomSource getRandom() {
		return random;
	}

	public long getGameTime() {
		return gameTime;
	}

	public long getDayTime() {
		return dayTime;
	}

	/** Daylight: outside a thunderstorm, the part of each 24000-tick day before 12542 and from 23460 on (when beds can't be slept in). */
	public boolean isBrightOutside() {
		long time = dayTime % 24000L;
		return !thundering && (time < 12542L || time >= 23460L);
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	/** The difficulty the server's world settings give this level (see MinecraftServer.setDifficulty). */
	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	public boolean isThundering() {
		return thundering;
	}

	// ---- blocks ----

	@Override
	public BlockState getBlockState(BlockPos pos) {
		BlockState state = blockAt(pos.getX(), pos.getY(), pos.getZ());
		return state != null ? state : Blocks.AIR.defaultBlockState();
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		// No block entities are kept here, so this is null at every position; Minecraft's Level
		// returns the block entity stored there.
		return null;
	}

	/**
	 * Makes the level a superflat world: from now on each chunk, the first time any of its blocks is read or written,
	 * gets the state across its 16x16 columns at the Y (what is stored there already stays).
	 */
	public void setFlatFloor(BlockState state, int y) {
		this.flatFloor = state;
		this.flatFloorY = y;
	}

	private void generateChunk(int chunkX, int chunkZ) {
		if (flatFloor == null || !generatedChunks.add(ChunkPos.pack(chunkX, chunkZ))) {
			return;
		}
		for (int dx = 0; dx < 16; dx++) {
			for (int dz = 0; dz < 16; dz++) {
				blocks.putIfAbsent(BlockPos.asLong((chunkX << 4) + dx, flatFloorY, (chunkZ << 4) + dz), flatFloor);
			}
		}
	}

	/** The stored state (null for air), after the block's chunk got its floor. */
	private BlockState blockAt(int x, int y, int z) {
		generateChunk(x >> 4, z >> 4);
		return blocks.get(BlockPos.asLong(x, y, z));
	}

	/** Stores the state (air removes the entry); returns whether anything changed. Flags are accepted and not used. */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (pos.getY() < getMinY() || pos.getY() > getMaxY()) {
			return false;
		}
		BlockState previous = getBlockState(pos);
		if (previous == state) {
			return false;
		}
		if (state.isAir()) {
			blocks.remove(pos.asLong());
		} else {
			blocks.put(pos.asLong(), state);
		}
		return true;
	}

	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
		return setBlock(pos, state, 3);
	}

	public boolean removeBlock(BlockPos pos, boolean isMoving) {
		return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
	}

	public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
		return destroyBlock(pos, dropBlock, null);
	}

	/** Replaces the block with air (or its fluid); no drops are spawned by the stand-in. */
	public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
		BlockState state = getBlockState(pos);
		if (state.isAir()) {
			return false;
		}
		return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
	}

	/**
	 * Fixed at -64 and 319 here for every dimension, Nether and End included, while Minecraft's
	 * Level takes both bounds from the dimension type.
	 */
	@Override
	public int getMinY() {
		return -64;
	}

	@Override
	public int getMaxY() {
		return 319;
	}

	/** One above the highest block that blocks motion or holds a fluid in the column; the minimum Y when the column is empty. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		generateChunk(x >> 4, z >> 4);
		for (int y = getMaxY(); y >= getMinY(); y--) {
			BlockState state = blocks.get(BlockPos.asLong(x, y, z));
			if (state != null && type.isOpaque().test(state)) {
				return y + 1;
			}
		}
		return getMinY();
	}

	/**
	 * Always true here; Minecraft's Level answers whether the chunk is actually loaded.
	 */
	public boolean hasChunkAt(BlockPos pos) {
		return true;
	}

	public LevelChunk getChunk(int chunkX, int chunkZ) {
		generateChunk(chunkX, chunkZ);
		return chunks.computeIfAbsent(ChunkPos.pack(chunkX, chunkZ), key -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
	}

	public LevelChunk getChunkAt(BlockPos pos) {
		return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	/**
	 * Every position shares one default biome here; Minecraft's Level looks up the biome stored
	 * for the position's area.
	 */
	public Holder<Biome> getBiome(BlockPos pos) {
		return biome;
	}

	// ---- entities ----

	public boolean addFreshEntity(Entity entity) {
		if (entity == null || entity.isRemoved() || entities.contains(entity)) {
			return false;
		}
		entities.add(entity);
		return true;
	}

	/** The entities still in this level, in the order they were added. */
	public List<Entity> getAllEntities() {
		entities.removeIf(Entity::isRemoved);
		return new ArrayList<>(entities);
	}

	public Entity getEntity(int id) {
		for (Entity entity : getAllEntities()) {
			if (entity.getId() == id) {
				return entity;
			}
		}
		return null;
	}

	public Entity getEntity(UUID uuid) {
		for (Entity entity : getAllEntities()) {
			if (entity.getUUID().equals(uuid)) {
				return entity;
			}
		}
		return null;
	}

	public List<? extends Player> players() {
		List<Player> players = new ArrayList<>();
		for (Entity entity : getAllEntities()) {
			if (entity instanceof Player player) {
				players.add(player);
			}
		}
		return players;
	}

	public Player getPlayerByUUID(UUID uuid) {
		for (Player player : players()) {
			if (player.getUUID().equals(uuid)) {
				return player;
			}
		}
		return null;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		return getEntitiesOfClass(type, box, entity -> true);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
		List<T> result = new ArrayList<>();
		for (Entity entity : getAllEntities()) {
			if (type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
				T typed = type.cast(entity);
				if (predicate.test(typed)) {
					result.add(typed);
				}
			}
		}
		return result;
	}

	public List<Entity> getEntities(Entity except, AABB box) {
		return getEntities(except, box, entity -> true);
	}

	public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
		List<Entity> result = new ArrayList<>();
		for (Entity entity : getAllEntities()) {
			if (entity != except && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
				result.add(entity);
			}
		}
		return result;
	}

	// ---- collision and rays ----

	public boolean noCollision(AABB box) {
		return noCollision(null, box);
	}

	/** True when no block collision shape intersects the box. */
	public boolean noCollision(Entity entity, AABB box) {
		return blockCollisionBoxes(entity, box).isEmpty();
	}

	/** The boxes (in level coordinates) of the block collision shapes that intersect the box. */
	public List<AABB> blockCollisionBoxes(Entity entity, AABB box) {
		List<AABB> boxes = new ArrayList<>();
		CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
		int minX = (int) Math.floor(box.minX), maxX = (int) Math.floor(box.maxX);
		int minY = (int) Math.floor(box.minY), maxY = (int) Math.floor(box.maxY);
		int minZ = (int) Math.floor(box.minZ), maxZ = (int) Math.floor(box.maxZ);
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					BlockState state = blockAt(x, y, z);
					if (state == null) {
						continue;
					}
					BlockPos pos = new BlockPos(x, y, z);
					for (AABB part : state.getCollisionShape(this, pos, context).toAabbs()) {
						if (part.move(x, y, z).intersects(box)) {
							boxes.add(part.move(x, y, z));
						}
					}
				}
			}
		}
		return boxes;
	}

	/** Walks the blocks along the ray and returns the first face hit, or a miss at the ray's end. */
	public BlockHitResult clip(ClipContext context) {
		Vec3 from = context.getFrom();
		Vec3 to = context.getTo();
		Vec3 delta = to.subtract(from);
		double length = delta.length();
		int steps = Math.max(1, (int) Math.ceil(length * 8.0D));
		CollisionContext collisionContext = context.entity() == null ? CollisionContext.empty() : CollisionContext.of(context.entity());
		BlockPos last = null;
		for (int i = 0; i <= steps; i++) {
			Vec3 point = from.lerp(to, (double) i / steps);
			BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
			if (pos.equals(last)) {
				continue;
			}
			last = pos;
			BlockState state = blockAt(pos.getX(), pos.getY(), pos.getZ());
			if (state == null) {
				continue;
			}
			// Any mode but COLLIDER takes the outline shape here; Minecraft gives VISUAL its own
			// visual shape.
			VoxelShape shape = switch (context.block()) {
				case COLLIDER -> state.getCollisionShape(this, pos, collisionContext);
				default -> state.getShape(this, pos);
			};
			// Here any fluid counts as a full cube for every fluid mode but NONE, and only when
			// the block's own shape is empty; Minecraft's clip checks the fluid's own shape
			// separately, keeps only sources for SOURCE_ONLY and only water for WATER, and returns
			// whichever hit is nearer.
			if (shape.isEmpty() && context.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty()) {
				shape = net.minecraft.world.phys.shapes.Shapes.block();
			}
			Vec3 best = null;
			for (AABB part : shape.toAabbs()) {
				AABB box = part.move(pos.getX(), pos.getY(), pos.getZ());
				Vec3 hit = box.contains(from) ? from : box.clip(from, to).orElse(null);
				if (hit != null && (best == null || hit.distanceToSqr(from) < best.distanceToSqr(from))) {
					best = hit;
				}
			}
			if (best != null) {
				return new BlockHitResult(best, faceOf(best, pos, delta), pos, false);
			}
		}
		// The miss faces along the ray here, so a ray with delta (0, -3, 1) gives DOWN (dot 3
		// beats SOUTH's 1); Minecraft's miss takes the direction nearest the reverse of the ray.
		return BlockHitResult.miss(to, nearestDirection(delta), BlockPos.containing(to.x, to.y, to.z));
	}

	private static Direction nearestDirection(Vec3 delta) {
		Direction best = Direction.NORTH;
		double bestDot = -Double.MAX_VALUE;
		for (Direction direction : Direction.values()) {
			double dot = direction.getStepX() * delta.x + direction.getStepY() * delta.y + direction.getStepZ() * delta.z;
			if (dot > bestDot) {
				bestDot = dot;
				best = direction;
			}
		}
		return best;
	}

	private static Direction faceOf(Vec3 hit, BlockPos pos, Vec3 rayDelta) {
		double lx = hit.x - pos.getX(), ly = hit.y - pos.getY(), lz = hit.z - pos.getZ();
		double[] distances = {ly, 1.0D - ly, lz, 1.0D - lz, lx, 1.0D - lx};
		Direction[] faces = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
		Direction best = faces[0];
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < faces.length; i++) {
			Direction face = faces[i];
			boolean facingRay = face.getStepX() * rayDelta.x + face.getStepY() * rayDelta.y + face.getStepZ() * rayDelta.z <= 0.0D;
			if (facingRay && distances[i] < bestDistance) {
				bestDistance = distances[i];
				best = face;
			}
		}
		return best;
	}

	// ---- effects ----

	public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
	}

	public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
	}

	public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
	}

	/**
	 * Hurts and pushes the entities within twice the radius as the calculator decides (on the server), and with
	 * any interaction but NONE removes the breakable blocks within the radius. No fire, no drops, no rays.
	 */
	public void explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z,
			float radius, boolean fire, ExplosionInteraction interaction) {
		ExplosionDamageCalculator damageCalculator = calculator != null ? calculator : new ExplosionDamageCalculator();
		Vec3 center = new Vec3(x, y, z);
		Explosion explosion = new SimpleExplosion(center, radius, source);
		if (interaction != ExplosionInteraction.NONE) {
			int r = (int) Math.ceil(radius);
			BlockPos origin = BlockPos.containing(x, y, z);
			for (int dx = -r; dx <= r; dx++) {
				for (int dy = -r; dy <= r; dy++) {
					for (int dz = -r; dz <= r; dz++) {
						BlockPos pos = origin.offset(dx, dy, dz);
						BlockState state = blockAt(pos.getX(), pos.getY(), pos.getZ());
						if (state != null && Vec3.atCenterOf(pos).distanceToSqr(center) <= (double) radius * radius
								&& state.getDestroySpeed(this, pos) >= 0.0F && state.getFluidState().isEmpty()
								&& damageCalculator.shouldBlockExplode(explosion, this, pos, state, radius)) {
							setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
						}
					}
				}
			}
		}
		if (!(this instanceof ServerLevel serverLevel)) {
			return;
		}
		double reach = radius * 2.0D;
		for (Entity entity : getEntities(null, new AABB(center, center).inflate(reach + 1.0D))) {
			double distance = Math.sqrt(entity.distanceToSqr(center)) / reach;
			if (distance > 1.0D || !damageCalculator.shouldDamageEntity(explosion, entity)) {
				continue;
			}
			float amount = damageCalculator.getEntityDamageAmount(explosion, entity, 1.0F);
			DamageSource used = damageSource != null ? damageSource : entity.damageSources().explosion(source, source);
			entity.hurtServer(serverLevel, used, amount);
			Vec3 away = entity.position().subtract(center);
			if (away.lengthSqr() > 1.0E-8D) {
				entity.push(away.normalize().scale(1.0D - distance));
			}
		}
	}

	private record SimpleExplosion(Vec3 center, float radius, Entity getDirectSourceEntity) implements Explosion {
	}

	public enum ExplosionInteraction {
		NONE,
		BLOCK,
		MOB,
		TNT,
		TRIGGER
	}
}
