/*
 * Locates all five Great Village structures near a player, installs three landmark templates in
 * each one not yet marked as done, then teleports the player to the chosen village. For each
 * landmark, a grid search scores candidate footprints by terrain spread, water and distance to the
 * desired spot. The chosen site is then levelled and cleared, the template placed, and one block
 * at a known offset checked. A structure void block near the world bottom records finished
 * villages. Any failure to locate, load, place or verify returns false, though villages decorated
 * before the failure keep their landmarks and marker.
 */
package dev.valsalin.village;

import dev.valsalin.ValsaLin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class GreatVillageService {
	/**
	 * Array order is the index that callers select by and that shifts the marker height. Each id
	 * also names the structure tag, and each landmark's offset is measured from the located
	 * village position to the footprint centre.
	 */
	private static final VillageSpec[] VILLAGES = new VillageSpec[] {
		new VillageSpec("desert", Blocks.SANDSTONE, Blocks.SAND,
			new LandmarkSpec("desert/kage_residence", 48, -12, 2,
				new Anchor(0, 16, 0, Blocks.SMOOTH_SANDSTONE)),
			new LandmarkSpec("desert/shinobi_academy_1", -48, -10, 1,
				new Anchor(23, 9, 12, Blocks.SMOOTH_SANDSTONE_SLAB)),
			new LandmarkSpec("common/chunin_arena", 2, 48, 2,
				new Anchor(21, 9, 17, Blocks.IRON_BARS))),
		new VillageSpec("savanna", Blocks.DIRT, Blocks.GRASS_BLOCK,
			new LandmarkSpec("savanna/kage_residence", 48, -12, 0,
				new Anchor(19, 22, 19, Blocks.COBBLESTONE)),
			new LandmarkSpec("savanna/shinobi_academy_1", -48, -10, 1,
				new Anchor(23, 9, 12, Blocks.ACACIA_SLAB)),
			new LandmarkSpec("common/chunin_arena", 2, 48, 2,
				new Anchor(21, 9, 17, Blocks.IRON_BARS))),
		new VillageSpec("plains", Blocks.DIRT, Blocks.GRASS_BLOCK,
			new LandmarkSpec("plains/kage_residence", 48, -12, 0,
				new Anchor(19, 22, 19, Blocks.COBBLESTONE)),
			new LandmarkSpec("plains/shinobi_academy_1", -48, -10, 1,
				new Anchor(23, 9, 12, Blocks.OAK_SLAB)),
			new LandmarkSpec("common/chunin_arena", 2, 48, 2,
				new Anchor(21, 9, 17, Blocks.IRON_BARS))),
		new VillageSpec("taiga", Blocks.DIRT, Blocks.GRASS_BLOCK,
			new LandmarkSpec("taiga/kage_residence", 48, -12, 0,
				new Anchor(19, 22, 19, Blocks.MOSSY_COBBLESTONE)),
			new LandmarkSpec("taiga/shinobi_academy_1", -48, -10, 1,
				new Anchor(23, 9, 12, Blocks.SPRUCE_SLAB)),
			new LandmarkSpec("common/chunin_arena", 2, 48, 2,
				new Anchor(21, 9, 17, Blocks.IRON_BARS))),
		new VillageSpec("snow", Blocks.DIRT, Blocks.SNOW_BLOCK,
			new LandmarkSpec("snow/kage_residence", 48, -12, 0,
				new Anchor(19, 22, 19, Blocks.STONE_BRICKS)),
			new LandmarkSpec("snow/shinobi_academy_1", -48, -10, 1,
				new Anchor(23, 9, 12, Blocks.SPRUCE_SLAB)),
			new LandmarkSpec("common/chunin_arena", 2, 48, 2,
				new Anchor(21, 9, 17, Blocks.IRON_BARS)))
	};
	/**
	 * Radius in chunks handed to findNearestMapStructure for every village lookup.
	 */
	private static final int LOCATE_RADIUS_CHUNKS = 2048;
	/**
	 * The search grid runs dx and dz from -96 to 96 in steps of 4, so it has 49 values per axis.
	 * That gives 2401 candidate footprints per landmark, each sampling 25 columns.
	 */
	private static final int SITE_SEARCH_RADIUS = 96;
	private static final int SITE_SEARCH_STEP = 4;

	/**
	 * The marker sits at minY + 20 + villageIndex, so the five villages use rows minY+20 to
	 * minY+24 and never share a marker block even at the same x and z.
	 */
	private static final int LANDMARK_MARKER_Y_OFFSET = 20;

	private GreatVillageService() {
	}

	/**
	 * All five villages are located from the player's current position before any block is
	 * changed, so a village that cannot be found aborts with the world untouched.
	 */
	public static boolean prepareAllAndTeleport(ServerPlayer player, int selectedVillageIndex) {
		if (selectedVillageIndex < 0 || selectedVillageIndex >= VILLAGES.length) {
			return false;
		}

		ServerLevel level = player.level();
		BlockPos searchOrigin = player.blockPosition();
		BlockPos[] villagePositions = new BlockPos[VILLAGES.length];

		for (int i = 0; i < VILLAGES.length; i++) {
			VillageSpec spec = VILLAGES[i];
			BlockPos village = level.findNearestMapStructure(spec.structureTag(), searchOrigin, LOCATE_RADIUS_CHUNKS, false);
			if (village == null) {
				player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.village.prepare_failed"));
				ValsaLin.LOGGER
					.error("Could not locate Great Village '{}' while preparing all five for {}", spec.id(), player.getName().getString());
				return false;
			}
			villagePositions[i] = village;
		}

		for (int i = 0; i < VILLAGES.length; i++) {
			BlockPos village = villagePositions[i];
			VillageSpec spec = VILLAGES[i];
			// Loads the chunk holding the village position so the marker read in ensureLandmarks
			// sees generated blocks.
			level.getChunkAt(village);
			if (!ensureLandmarks(level, village, i, spec)) {
				player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.village.install_failed"));
				ValsaLin.LOGGER.error("Could not decorate Great Village '{}' at {}", spec.id(), village);
				return false;
			}
		}

		BlockPos selectedVillage = villagePositions[selectedVillageIndex];
		int x = selectedVillage.getX();
		int z = selectedVillage.getZ();
		// The heightmap gives the first air block above the surface; the extra 1 and the 0.5
		// offsets put the player one block higher, centred on the column.
		int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
		player.teleportTo(x + 0.5D, y, z + 0.5D);
		ValsaLin.LOGGER
			.info("Prepared all five Great Villages and teleported {} to '{}' at {}",
				player.getName().getString(), VILLAGES[selectedVillageIndex].id(), selectedVillage);
		return true;
	}

	/**
	 * Takes the same path as prepareAllAndTeleport, so all five villages are always prepared.
	 */
	public static boolean prepareAndTeleport(ServerPlayer player, int villageIndex) {
		return prepareAllAndTeleport(player, villageIndex);
	}

	/**
	 * The marker is written only after all three landmarks succeed. If one fails, the next call
	 * finds no marker and places all three again, including those already built.
	 */
	private static boolean ensureLandmarks(ServerLevel level, BlockPos village, int villageIndex, VillageSpec spec) {
		// A structure void block near the world bottom marks villages whose landmarks are already installed
		BlockPos marker = new BlockPos(village.getX(), level.getMinY() + LANDMARK_MARKER_Y_OFFSET + villageIndex, village.getZ());
		if (level.getBlockState(marker).is(Blocks.STRUCTURE_VOID)) {
			ValsaLin.LOGGER.info("Great Village '{}' at {} already has landmark set v2", spec.id(), village);
			return true;
		}

		PlacementResult kage = placeLandmark(level, village, spec, spec.kage());
		if (!kage.success()) {
			return false;
		}
		PlacementResult academy = placeLandmark(level, village, spec, spec.academy());
		if (!academy.success()) {
			return false;
		}
		PlacementResult arena = placeLandmark(level, village, spec, spec.arena());
		if (!arena.success()) {
			return false;
		}

		level.setBlockAndUpdate(marker, Blocks.STRUCTURE_VOID.defaultBlockState());
		ValsaLin.LOGGER.info("Great Village '{}' landmarks v2 ready at {} | kage={} academy={} arena={}",
			spec.id(), village, kage.origin(), academy.origin(), arena.origin());
		return true;
	}

	private static PlacementResult placeLandmark(ServerLevel level, BlockPos village, VillageSpec villageSpec, LandmarkSpec landmark) {
		Identifier templateId = id(landmark.templatePath());
		StructureTemplate template = level.getStructureManager().get(templateId).orElse(null);
		if (template == null) {
			ValsaLin.LOGGER.error("Missing structure template resource: {}", templateId);
			return PlacementResult.failed();
		}

		int width = template.getSize().getX();
		int height = template.getSize().getY();
		int depth = template.getSize().getZ();
		// Rejects an empty template before any chunk loading or terrain change happens.
		if (width <= 0 || height <= 0 || depth <= 0) {
			ValsaLin.LOGGER.error("Structure template {} loaded with invalid size {}x{}x{}", templateId, width, height, depth);
			return PlacementResult.failed();
		}

		// The offsets locate the footprint centre; findFlatPlacement subtracts half the width and
		// depth to get the corner origin.
		int desiredCenterX = village.getX() + landmark.offsetX();
		int desiredCenterZ = village.getZ() + landmark.offsetZ();
		Placement placement = findFlatPlacement(level, desiredCenterX, desiredCenterZ, width, depth, landmark.groundInset());
		BlockPos origin = placement.origin();
		// Every chunk under the footprint is loaded before levelling and placement write blocks
		// into it.
		forceTemplateChunks(level, origin, width, depth);
		prepareSite(level, origin, width, height, depth, landmark.groundInset(), villageSpec.foundationBlock(), villageSpec.surfaceBlock());

		StructurePlaceSettings settings = new StructurePlaceSettings();
		// Default settings apply no rotation or mirroring, so anchor offsets stay relative to the
		// unrotated corner; flag 3 both updates neighbours and sends the change to clients.
		boolean placed = template.placeInWorld(level, origin, origin, settings, level.getRandom(), 3);
		if (!placed) {
			ValsaLin.LOGGER.error("StructureTemplate.placeInWorld returned false for {} at {} (size={}x{}x{})",
				templateId, origin, width, height, depth);
			return PlacementResult.failed();
		}

		if (!verifyAnchor(level, origin, landmark.anchor(), templateId)) {
			return PlacementResult.failed();
		}

		ValsaLin.LOGGER.info("Placed and verified {} at {} (size={}x{}x{}, terrainSpread={})",
			templateId, origin, width, height, depth, placement.terrainSpread());
		return new PlacementResult(true, origin);
	}

	private static boolean verifyAnchor(ServerLevel level, BlockPos origin, Anchor anchor, Identifier templateId) {
		// Example: the desert kage anchor (0, 16, 0) expects smooth sandstone 16 blocks straight
		// above the origin.
		BlockPos anchorPos = origin.offset(anchor.x(), anchor.y(), anchor.z());
		BlockState actual = level.getBlockState(anchorPos);
		if (!actual.is(anchor.block())) {
			ValsaLin.LOGGER.error("Landmark verification failed for {}: expected {} at {}, got {}",
				templateId, anchor.block(), anchorPos, actual);
			return false;
		}
		return true;
	}

	private static void prepareSite(
		ServerLevel level,
		BlockPos origin,
		int width,
		int height,
		int depth,
		int groundInset,
		Block foundationBlock,
		Block surfaceBlock
	) {
		// The template's lowest groundInset layers sit below ground. With origin Y 62 and inset 2,
		// the surface block goes at 63 and air starts at 64.
		int surfaceAirY = origin.getY() + groundInset;
		// Clears up to two layers above the template's top, capped one below the level's maximum
		// Y.
		int topClearY = Math.min(level.getMaxY() - 1, origin.getY() + height + 2);
		int minY = level.getMinY();

		for (int x = origin.getX(); x < origin.getX() + width; x++) {
			for (int z = origin.getZ(); z < origin.getZ() + depth; z++) {
				int currentAirY = ground(level, x, z);
				int targetGroundY = surfaceAirY - 1;

				// A column at or below the target is filled from the block under its first air up
				// to the target. For first air at 60 and target 63, Y 59 to 62 get foundation and
				// 63 gets surface.
				if (currentAirY <= targetGroundY) {
					int fillStart = Math.max(minY, currentAirY - 1);
					for (int y = fillStart; y <= targetGroundY; y++) {
						BlockState fill = y == targetGroundY
							? surfaceBlock.defaultBlockState()
							: foundationBlock.defaultBlockState();
						level.setBlock(new BlockPos(x, y, z), fill, 3);
					}
				} else {
					// A higher column only has its target layer replaced; the clearing loop below
					// removes everything above it.
					level.setBlock(new BlockPos(x, targetGroundY, z), surfaceBlock.defaultBlockState(), 3);
				}

				for (int y = surfaceAirY; y <= topClearY; y++) {
					if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) {
						level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
					}
				}
			}
		}
	}

	private static void forceTemplateChunks(ServerLevel level, BlockPos origin, int width, int depth) {
		// Shifting by 4 floors to the chunk index for negative coordinates too. Origin X -5 with
		// width 40 covers chunks -1 through 2.
		int minChunkX = origin.getX() >> 4;
		int maxChunkX = (origin.getX() + width - 1) >> 4;
		int minChunkZ = origin.getZ() >> 4;
		int maxChunkZ = (origin.getZ() + depth - 1) >> 4;

		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				level.getChunkAt(new BlockPos(chunkX << 4, origin.getY(), chunkZ << 4));
			}
		}
	}

	private static Placement findFlatPlacement(
		ServerLevel level,
		int desiredCenterX,
		int desiredCenterZ,
		int width,
		int depth,
		int groundInset
	) {
		Placement best = null;
		int bestScore = Integer.MAX_VALUE;

		for (int dx = -SITE_SEARCH_RADIUS; dx <= SITE_SEARCH_RADIUS; dx += SITE_SEARCH_STEP) {
			for (int dz = -SITE_SEARCH_RADIUS; dz <= SITE_SEARCH_RADIUS; dz += SITE_SEARCH_STEP) {
				int originX = desiredCenterX + dx - width / 2;
				int originZ = desiredCenterZ + dz - depth / 2;
				HeightRange range = sampleHeightRange(level, originX, originZ, width, depth);
				// Manhattan distance from the desired centre, four points per block.
				int distancePenalty = (Math.abs(dx) + Math.abs(dz)) * 4;
				// Uneven terrain and water weigh far more than distance from the desired spot
				int score = range.spread() * 1000 + range.waterColumns() * 5000 + distancePenalty;

				// A strict comparison keeps the earliest candidate on a tie, ordered by smaller
				// dx, then smaller dz.
				if (score < bestScore) {
					bestScore = score;
					// Sinking the origin by groundInset below the average first-air height buries
					// the template's inset layers.
					best = new Placement(
						new BlockPos(originX, range.averageY() - groundInset, originZ),
						range.spread()
					);
				}
			}
		}

		if (best != null) {
			return best;
		}

		// Used only if the grid recorded no candidate; it centres on the desired spot at its own
		// ground height.
		int originX = desiredCenterX - width / 2;
		int originZ = desiredCenterZ - depth / 2;
		int y = ground(level, desiredCenterX, desiredCenterZ) - groundInset;
		return new Placement(new BlockPos(originX, y, originZ), 0);
	}

	private static HeightRange sampleHeightRange(ServerLevel level, int originX, int originZ, int width, int depth) {
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		int sum = 0;
		int count = 0;
		int waterColumns = 0;

		// Samples a 5 by 5 grid at quarter steps across the footprint including both edges. Width
		// 40 gives X offsets 0, 9, 19, 29 and 39.
		for (int ix = 0; ix < 5; ix++) {
			int x = originX + ((width - 1) * ix) / 4;
			for (int iz = 0; iz < 5; iz++) {
				int z = originZ + ((depth - 1) * iz) / 4;
				int h = ground(level, x, z);
				min = Math.min(min, h);
				max = Math.max(max, h);
				sum += h;
				count++;
				if (isLiquidSurface(level, x, z, h)) {
					waterColumns++;
				}
			}
		}

		// Count is always 25 here, so the average is the rounded float mean of the sampled
		// heights.
		int average = count == 0 ? min : Math.round((float) sum / count);
		return new HeightRange(min, max, average, waterColumns);
	}

	private static boolean isLiquidSurface(ServerLevel level, int x, int z, int airY) {
		// Inspects the top solid block just below first air, clamped to the level's minimum Y, for
		// any fluid.
		int surfaceY = Math.max(level.getMinY(), airY - 1);
		return !level.getFluidState(new BlockPos(x, surfaceY, z)).isEmpty();
	}

	/**
	 * The heightmap value is the first Y above the highest motion-blocking block, ignoring leaves.
	 */
	private static int ground(ServerLevel level, int x, int z) {
		return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
	}

	private static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("steve_way_of_shinobi", path);
	}

	private record HeightRange(int minY, int maxY, int averageY, int waterColumns) {
		private int spread() {
			return this.maxY - this.minY;
		}
	}

	private record Placement(BlockPos origin, int terrainSpread) {
	}

	private record PlacementResult(boolean success, BlockPos origin) {
		private static PlacementResult failed() {
			// Callers check success before reading origin, so this placeholder position is never
			// used.
			return new PlacementResult(false, new BlockPos(0, 0, 0));
		}
	}

	private record Anchor(int x, int y, int z, Block block) {
	}

	private record LandmarkSpec(String templatePath, int offsetX, int offsetZ, int groundInset, Anchor anchor) {
	}

	private record VillageSpec(
		String id,
		Block foundationBlock,
		Block surfaceBlock,
		LandmarkSpec kage,
		LandmarkSpec academy,
		LandmarkSpec arena
	) {
		/**
		 * The tag is great_village_<id> in the mod namespace, for example great_village_desert.
		 */
		private TagKey<Structure> structureTag() {
			return TagKey.create(Registries.STRUCTURE, GreatVillageService.id("great_village_" + this.id));
		}
	}
}
