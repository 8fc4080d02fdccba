/*
 * Adds shinobi service buildings and villagers to vanilla villages, at most once per village,
 * driven by server events. Each loaded villager that is not already a service villager queues its
 * position, and each server tick takes one queued position and resolves the village structure at
 * it. Saved data keyed by the village's start chunk prevents repeat work. A block scan then
 * decides between only adding a missing clothing vendor and placing a full academy template plus
 * four workstation houses. The static installing flag stays true throughout an installation, so
 * villagers spawned by the installer are not queued again and the tick handler cannot run a second
 * installation inside the first.
 */
package dev.valsalin.villager;

import dev.valsalin.ValsaLin;
import dev.valsalin.block.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class VillageShinobiInfrastructure {
    /**
     * Horizontal padding, in blocks, added on each side of the village bounding box before
     * scanning for existing mod blocks.
     */
    private static final int INFRASTRUCTURE_SCAN_PADDING = 72;
    private static final int ACADEMY_GROUND_INSET = 1;
    /**
     * The academy's centre is placed at a random distance from the village origin within this
     * range, inclusive of both ends.
     */
    private static final int ACADEMY_MIN_CENTER_DISTANCE = 34;
    private static final int ACADEMY_MAX_CENTER_DISTANCE = 58;
    /**
     * These tags live in the mod's namespace, and their members come from data files. They choose
     * the academy template variant, with plains as the default.
     */
    private static final TagKey<Structure> VILLAGE_PLAINS = villageTag("vanilla_village_plains");
    private static final TagKey<Structure> VILLAGE_DESERT = villageTag("vanilla_village_desert");
    private static final TagKey<Structure> VILLAGE_SAVANNA = villageTag("vanilla_village_savanna");
    private static final TagKey<Structure> VILLAGE_TAIGA = villageTag("vanilla_village_taiga");
    private static final TagKey<Structure> VILLAGE_SNOW = villageTag("vanilla_village_snow");
    /**
     * Vanilla job-site blocks that count as house workstations. A chosen one is overwritten by a
     * mod workstation block.
     */
    private static final Set<Block> VANILLA_JOB_SITES = Set.of(
            Blocks.BLAST_FURNACE,
            Blocks.SMOKER,
            Blocks.CARTOGRAPHY_TABLE,
            Blocks.BREWING_STAND,
            Blocks.COMPOSTER,
            Blocks.BARREL,
            Blocks.FLETCHING_TABLE,
            Blocks.CAULDRON,
            Blocks.LECTERN,
            Blocks.STONECUTTER,
            Blocks.GRINDSTONE,
            Blocks.SMITHING_TABLE,
            Blocks.LOOM
    );

    /**
     * FIFO queue of candidate positions from loaded villagers. It is shared by every level, and
     * the tick handler drains one entry per tick.
     */
    private static final Deque<PendingVillage> PENDING = new ArrayDeque<>();
    private static boolean initialized;
    /**
     * Stays true while an installation runs. Both event handlers return early while it is set.
     */
    private static boolean installing;

    private VillageShinobiInfrastructure() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        // Fires for every villager load, whether from a chunk load or a spawn. Villagers outside
        // any village are still queued and are dropped later by the tick handler.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (installing) {
                return;
            }
            if (entity instanceof Villager villager && !isShinobiServiceVillager(villager)) {
                queueCandidate(level, villager.blockPosition());
            }
        });

        // Handles at most one queued entry per server tick, which spreads the cost of the large
        // block scans over time.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (installing || PENDING.isEmpty()) {
                return;
            }

            // The entry is removed before it is validated. A rejected or already-installed
            // position is therefore not retried unless another villager loads nearby.
            PendingVillage pending = PENDING.removeFirst();
            ServerLevel level = pending.level();
            BlockPos triggerPos = pending.origin();
            StructureStart villageStart = level.structureManager().getStructureWithPieceAt(triggerPos, StructureTags.VILLAGE);
            if (!villageStart.isValid()) {
                return;
            }

            // Keying by the structure start's chunk maps every villager of the same village to one
            // key, wherever the villager stands.
            ChunkPos villageKey = villageStart.getChunkPos();
            VillageShinobiInfrastructureData savedData = VillageShinobiInfrastructureData.get(level);
            if (savedData.isInstalled(villageKey)) {
                return;
            }

            // The bounding-box centre is lifted to the surface height. All later searches are
            // radii around this point.
            BlockPos structureCenter = villageStart.getBoundingBox().getCenter();
            BlockPos villageOrigin = new BlockPos(
                    structureCenter.getX(),
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, structureCenter.getX(), structureCenter.getZ()),
                    structureCenter.getZ()
            );

            // The flag is set before anything that spawns villagers, and the finally block clears
            // it even when an exception is thrown.
            installing = true;
            try {
                InfrastructureState existing = scanExistingInfrastructure(level, villageStart.getBoundingBox());
                // When any mod block is already present, no academy is placed. Only a clothing
                // vendor is added, and only when its counter is absent; the village is then marked
                // done.
                if (existing.any()) {
                    if (!existing.clothingVendor()) {
                        ensureClothingVendor(level, villageOrigin);
                    }
                    savedData.markInstalled(villageKey);
                    ValsaLin.LOGGER.info("Recognized existing shinobi infrastructure for village {} and skipped academy regeneration.", villageKey);
                    return;
                }

                AcademyVariant academyVariant = resolveAcademyVariant(level, triggerPos);
                // The village is marked only when installation succeeds. After a failure or an
                // exception it stays unmarked, so a later villager load in the same village can
                // retry.
                if (installVillage(level, villageOrigin, academyVariant)) {
                    savedData.markInstalled(villageKey);
                }
            } catch (RuntimeException exception) {
                ValsaLin.LOGGER.error("Could not install shinobi infrastructure in village near {}", villageOrigin, exception);
            } finally {
                installing = false;
            }
        });

        ValsaLin.LOGGER.info("Vanilla village shinobi infrastructure hook registered.");
    }

    // Skips villagers within 80 blocks of an already queued candidate in the same level.
    private static void queueCandidate(ServerLevel level, BlockPos origin) {
        for (PendingVillage pending : PENDING) {
            if (pending.level() != level) {
                continue;
            }
            double dx = pending.origin().getX() - origin.getX();
            double dz = pending.origin().getZ() - origin.getZ();
            // Only x and z are compared, against 80 squared, which is 6400. For example, an entry
            // queued at (0, 64, 0) and a villager at (50, 70, 60) give 2500 + 3600 = 6100, so the
            // villager is skipped.
            if (dx * dx + dz * dz <= 80.0 * 80.0) {
                return;
            }
        }

        // immutable() makes sure the queued position cannot change afterwards if a mutable
        // position was passed in.
        PENDING.addLast(new PendingVillage(level, origin.immutable()));
    }

    private static InfrastructureState scanExistingInfrastructure(ServerLevel level, BoundingBox villageBox) {
        // Only the inflated x and z bounds are used, because each column's y range comes from its
        // own surface. A 100-wide box becomes 244 columns wide, so the scan reads roughly 244 by
        // 244 columns of up to 21 blocks each.
        BoundingBox area = villageBox.inflatedBy(INFRASTRUCTURE_SCAN_PADDING, 16, INFRASTRUCTURE_SCAN_PADDING);
        boolean any = false;
        boolean clothingVendor = false;
        int minX = area.minX();
        int maxX = area.maxX();
        int minZ = area.minZ();
        int maxZ = area.maxZ();

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // The vertical window runs from 16 blocks below to 4 blocks above the surface and
                // is clamped to the level's height limits.
                int minY = Math.max(level.getMinY(), surfaceY - 16);
                int maxY = Math.min(level.getMaxY() - 1, surfaceY + 4);
                for (int y = minY; y <= maxY; y++) {
                    Block block = level.getBlockState(new BlockPos(x, y, z)).getBlock();
                    // The loops never stop early, so both flags reflect the whole area. The
                    // clothing counter also sets any, since it belongs to the infrastructure set.
                    if (isShinobiInfrastructureBlock(block)) {
                        any = true;
                    }
                    if (block == ModBlocks.CLOTHING_VENDOR_COUNTER) {
                        clothingVendor = true;
                    }
                }
            }
        }

        return new InfrastructureState(any, clothingVendor);
    }

    private static boolean isShinobiInfrastructureBlock(Block block) {
        return block == ModBlocks.ACADEMY_TEACHER_DESK
                || block == ModBlocks.YOUTH_SENSEI_TRAINING_MAT
                || block == ModBlocks.FOOD_VENDOR_COUNTER
                || block == ModBlocks.CLOTHING_VENDOR_COUNTER
                || block == ModBlocks.NINJA_WEAPONSMITH_WORKBENCH
                || block == ModBlocks.MISSION_DISPATCHER_DESK;
    }

    /**
     * The spot is tried in order: a random vanilla job site, then a free spot beside a random bed,
     * then random standing ground 8 to 22 blocks from the origin. The block at the chosen spot is
     * replaced by the counter.
     */
    private static void ensureClothingVendor(ServerLevel level, BlockPos villageOrigin) {
        RandomSource random = level.getRandom();
        List<BlockPos> candidates = findVillageWorkstations(level, villageOrigin);
        BlockPos chosen = candidates.isEmpty() ? null : candidates.get(random.nextInt(candidates.size()));

        if (chosen == null) {
            List<BlockPos> beds = findBedInteriorSpots(level, villageOrigin);
            if (!beds.isEmpty()) {
                chosen = beds.get(random.nextInt(beds.size()));
            }
        }

        if (chosen == null) {
            chosen = randomGroundNear(level, villageOrigin, random, 8, 22);
        }

        installServiceInHouse(level, chosen, ModBlocks.CLOTHING_VENDOR_COUNTER, ClothingVendorBootstrap.CLOTHING_VENDOR);
        ValsaLin.LOGGER.info("Added Clothing Vendor to existing village near {}", villageOrigin);
    }

    /**
     * Service villagers are recognised through the bootstrap helpers. Excluding them keeps
     * villagers the installer spawns from re-triggering queueing.
     */
    private static boolean isShinobiServiceVillager(Villager villager) {
        return AcademyTeacherBootstrap.isAcademyTeacher(villager)
                || YouthSenseiBootstrap.isYouthSensei(villager)
                || FoodVendorBootstrap.isFoodVendor(villager)
                || ClothingVendorBootstrap.isClothingVendor(villager)
                || NinjaWeaponsmithBootstrap.isNinjaWeaponsmith(villager)
                || MissionDispatcherBootstrap.isMissionDispatcher(villager);
    }

    /**
     * The academy goes first. If it cannot be placed, the method returns false before any service
     * block or villager is created, which leaves the village unmarked.
     */
    private static boolean installVillage(ServerLevel level, BlockPos villageOrigin, AcademyVariant academyVariant) {
        RandomSource random = level.getRandom();

        BlockPos academyOrigin = placeAuthoredAcademy(level, villageOrigin, academyVariant, random);
        if (academyOrigin == null) {
            ValsaLin.LOGGER.error("Could not place authored Shinobi Academy NBT for {} village near {}", academyVariant.id(), villageOrigin);
            return false;
        }

        // These offsets are relative to the template's minimum corner, because placement uses
        // default settings with no rotation. They assume every variant template has its interior
        // at these coordinates. Each villager spawns one block outside its block on the x axis.
        BlockPos teacherDesk = academyOrigin.offset(20, 2, 10);
        BlockPos senseiMat = academyOrigin.offset(24, 2, 10);
        level.setBlockAndUpdate(teacherDesk, ModBlocks.ACADEMY_TEACHER_DESK.defaultBlockState());
        level.setBlockAndUpdate(senseiMat, ModBlocks.YOUTH_SENSEI_TRAINING_MAT.defaultBlockState());
        spawnServiceVillager(level, academyOrigin.offset(19, 2, 10), AcademyTeacherBootstrap.ACADEMY_TEACHER);
        spawnServiceVillager(level, academyOrigin.offset(25, 2, 10), YouthSenseiBootstrap.YOUTH_SENSEI);

        List<BlockPos> houseWorkstations = findVillageWorkstations(level, villageOrigin);
        // Up to four job sites are picked at random, each at least 7 blocks from the others
        // horizontally.
        List<BlockPos> selected = chooseSeparatedPositions(houseWorkstations, random, 4, 7.0);
        if (selected.size() < 4) {
            // Bed-side spots fill the remaining slots in scan order, not at random, each at least
            // 5 blocks from the spots already chosen.
            for (BlockPos fallback : findBedInteriorSpots(level, villageOrigin)) {
                if (selected.size() >= 4) {
                    break;
                }
                if (isFarEnough(fallback, selected, 5.0)) {
                    selected.add(fallback);
                }
            }
        }
        while (selected.size() < 4) {
            // The ring grows with each fallback. With two spots already chosen the radius is 13 to
            // 23, and with three it is 17 to 28.
            BlockPos fallback = randomGroundNear(level, villageOrigin, random, 5 + selected.size() * 4, 13 + selected.size() * 5);
            selected.add(fallback);
        }

        // The list index decides the service: 0 is food, 1 clothing, 2 weaponsmith and 3 mission
        // dispatcher.
        installServiceInHouse(level, selected.get(0), ModBlocks.FOOD_VENDOR_COUNTER, FoodVendorBootstrap.FOOD_VENDOR);
        installServiceInHouse(level, selected.get(1), ModBlocks.CLOTHING_VENDOR_COUNTER, ClothingVendorBootstrap.CLOTHING_VENDOR);
        installServiceInHouse(level, selected.get(2), ModBlocks.NINJA_WEAPONSMITH_WORKBENCH, NinjaWeaponsmithBootstrap.NINJA_WEAPONSMITH);
        installServiceInHouse(level, selected.get(3), ModBlocks.MISSION_DISPATCHER_DESK, MissionDispatcherBootstrap.MISSION_DISPATCHER);

        ValsaLin.LOGGER.info("Installed academy and shinobi service villagers in vanilla village near {}", villageOrigin);
        return true;
    }

    private static void installServiceInHouse(ServerLevel level, BlockPos workstationPos, Block workstation, ResourceKey<VillagerProfession> profession) {
        // Whatever block is at the position is replaced. The villager then spawns on a free spot
        // next to the new block.
        level.setBlockAndUpdate(workstationPos, workstation.defaultBlockState());
        BlockPos spawnPos = findNearbyStandingSpot(level, workstationPos);
        spawnServiceVillager(level, spawnPos, profession);
    }

    /**
     * Looks up the villager entity type by its id and spawns it with the EVENT reason. Any entity
     * that is not a Villager is discarded, and null is returned. Callers ignore the return value.
     */
    private static Villager spawnServiceVillager(ServerLevel level, BlockPos pos, ResourceKey<VillagerProfession> profession) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
                .getValue(Identifier.fromNamespaceAndPath("minecraft", "villager"));
        if (type == null) {
            return null;
        }

        Entity raw = type.spawn(level, pos, EntitySpawnReason.EVENT);
        if (raw instanceof Villager villager) {
            // getOrThrow throws if the profession key is not registered. During installation that
            // exception is caught and logged by the tick handler.
            villager.setVillagerData(villager.getVillagerData().withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(profession)));
            // Persistence stops the villager from despawning. Stopping navigation clears any path
            // it started at spawn time.
            villager.setPersistenceRequired();
            villager.getNavigation().stop();
            return villager;
        }
        if (raw != null) {
            raw.discard();
        }
        return null;
    }

    /**
     * Scans 97 by 97 columns, since the radius of 48 is inclusive, from 5 below to 3 above each
     * surface height. That is 84,681 block reads, with results in x-major order.
     */
    private static List<BlockPos> findVillageWorkstations(ServerLevel level, BlockPos origin) {
        List<BlockPos> found = new ArrayList<>();
        int radius = 48;
        for (int x = origin.getX() - radius; x <= origin.getX() + radius; x++) {
            for (int z = origin.getZ() - radius; z <= origin.getZ() + radius; z++) {
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                for (int y = surfaceY - 5; y <= surfaceY + 3; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (VANILLA_JOB_SITES.contains(level.getBlockState(pos).getBlock())) {
                        found.add(pos);
                    }
                }
            }
        }
        return found;
    }

    /**
     * Scans 85 by 85 columns. Each bed block can add one spot, and a bed has two halves.
     * Neighbours are tried north, south, east, then west, and the first standing spot is taken.
     */
    private static List<BlockPos> findBedInteriorSpots(ServerLevel level, BlockPos origin) {
        List<BlockPos> found = new ArrayList<>();
        int radius = 42;
        for (int x = origin.getX() - radius; x <= origin.getX() + radius; x++) {
            for (int z = origin.getZ() - radius; z <= origin.getZ() + radius; z++) {
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                for (int y = surfaceY - 5; y <= surfaceY + 3; y++) {
                    BlockPos bedPos = new BlockPos(x, y, z);
                    if (!level.getBlockState(bedPos).is(BlockTags.BEDS)) {
                        continue;
                    }
                    for (BlockPos candidate : horizontalNeighbors(bedPos)) {
                        if (isStandingSpot(level, candidate)) {
                            found.add(candidate);
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Draws randomly without replacement from a copy, so the caller's list is not changed. The
     * greedy choice may return fewer than count positions even when enough well-spaced positions
     * exist.
     */
    private static List<BlockPos> chooseSeparatedPositions(List<BlockPos> candidates, RandomSource random, int count, double minimumDistance) {
        List<BlockPos> pool = new ArrayList<>(candidates);
        List<BlockPos> selected = new ArrayList<>();
        while (!pool.isEmpty() && selected.size() < count) {
            BlockPos candidate = pool.remove(random.nextInt(pool.size()));
            if (isFarEnough(candidate, selected, minimumDistance)) {
                selected.add(candidate);
            }
        }
        return selected;
    }

    /**
     * Distance is horizontal only, and the comparison is strict, so a gap of exactly the given
     * distance passes. An empty selection always passes.
     */
    private static boolean isFarEnough(BlockPos candidate, List<BlockPos> selected, double distance) {
        double minSq = distance * distance;
        for (BlockPos existing : selected) {
            double dx = candidate.getX() - existing.getX();
            double dz = candidate.getZ() - existing.getZ();
            if (dx * dx + dz * dz < minSq) {
                return false;
            }
        }
        return true;
    }

    /**
     * Block types treated as signs of village buildings. They only add penalty to academy site
     * scores.
     */
    private static boolean looksLikeVillageBuildingBlock(BlockState state) {
        Block block = state.getBlock();
        return state.is(BlockTags.PLANKS)
                || state.is(BlockTags.LOGS)
                || state.is(BlockTags.WOODEN_SLABS)
                || state.is(BlockTags.WOODEN_STAIRS)
                || block == Blocks.COBBLESTONE
                || block == Blocks.MOSSY_COBBLESTONE
                || block == Blocks.CUT_SANDSTONE
                || block == Blocks.SMOOTH_SANDSTONE
                || block == Blocks.GLASS
                || block == Blocks.GLASS_PANE;
    }

    /**
     * Tags are checked in order and the first match wins. The trigger position is used here, not
     * the village centre. Desert gets a sandstone foundation and every other variant gets dirt.
     */
    private static AcademyVariant resolveAcademyVariant(ServerLevel level, BlockPos villageOrigin) {
        if (isVillageVariant(level, villageOrigin, VILLAGE_DESERT)) {
            return new AcademyVariant("desert", Blocks.SANDSTONE);
        }
        if (isVillageVariant(level, villageOrigin, VILLAGE_SAVANNA)) {
            return new AcademyVariant("savanna", Blocks.DIRT);
        }
        if (isVillageVariant(level, villageOrigin, VILLAGE_TAIGA)) {
            return new AcademyVariant("taiga", Blocks.DIRT);
        }
        if (isVillageVariant(level, villageOrigin, VILLAGE_SNOW)) {
            return new AcademyVariant("snow", Blocks.DIRT);
        }
        return new AcademyVariant("plains", Blocks.DIRT);
    }

    private static boolean isVillageVariant(ServerLevel level, BlockPos pos, TagKey<Structure> tag) {
        return level.structureManager().getStructureWithPieceAt(pos, tag).isValid();
    }

    /**
     * Loads the template at the path "<variant id>/shinobi_academy_1" in the mod namespace. It
     * returns the template's minimum corner, or null if the template is missing, has a zero size,
     * or fails to place.
     */
    private static BlockPos placeAuthoredAcademy(ServerLevel level, BlockPos villageOrigin, AcademyVariant variant, RandomSource random) {
        Identifier templateId = Identifier.fromNamespaceAndPath(
                "steve_way_of_shinobi",
                variant.id() + "/shinobi_academy_1"
        );

        StructureTemplate template = level
                .getStructureManager()
                .get(templateId)
                .orElse(null);

        if (template == null) {
            ValsaLin.LOGGER.error("Missing authored academy NBT: {}", templateId);
            return null;
        }

        int width = template.getSize().getX();
        int height = template.getSize().getY();
        int depth = template.getSize().getZ();

        if (width <= 0 || height <= 0 || depth <= 0) {
            ValsaLin.LOGGER.error("Academy NBT {} has invalid size {}x{}x{}", templateId, width, height, depth);
            return null;
        }

        BlockPos academyOrigin = findAcademyTemplateSite(level, villageOrigin, width, depth, random);

        // Chunks are loaded before the site is filled and cleared, and the site is prepared before
        // the template is placed, so the template lands on the levelled ground.
        forceTemplateChunks(level, academyOrigin, width, depth);
        prepareAcademyTemplateSite(level, academyOrigin, width, height, depth, variant.foundation());

        // Default settings apply no rotation or mirror, so the template's minimum corner is
        // academyOrigin. Flag 3 both updates neighbours and sends the changes to clients.
        StructurePlaceSettings settings = new StructurePlaceSettings();
        boolean placed = template.placeInWorld(level, academyOrigin, academyOrigin, settings, random, 3);
        if (!placed) {
            ValsaLin.LOGGER.error("StructureTemplate.placeInWorld returned false for {} at {}", templateId, academyOrigin);
            return null;
        }

        ValsaLin.LOGGER.info(
                "Placed authored {} Shinobi Academy NBT {} at {} ({}x{}x{})",
                variant.id(),
                templateId,
                academyOrigin,
                width,
                height,
                depth
        );

        return academyOrigin;
    }

    // Samples random sites around the village and picks the flattest, driest one with the fewest village blocks.
    private static BlockPos findAcademyTemplateSite(ServerLevel level, BlockPos villageOrigin, int width, int depth, RandomSource random) {
        BlockPos best = null;
        int bestScore = Integer.MAX_VALUE;

        // Tries 48 random directions. nextInt(25) returns 0 to 24, which gives a centre distance
        // of 34 to 58 blocks. The origin is the centre minus half the template size.
        for (int attempt = 0; attempt < 48; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            int distance = ACADEMY_MIN_CENTER_DISTANCE + random.nextInt(ACADEMY_MAX_CENTER_DISTANCE - ACADEMY_MIN_CENTER_DISTANCE + 1);
            int centerX = villageOrigin.getX() + (int) Math.round(Math.cos(angle) * distance);
            int centerZ = villageOrigin.getZ() + (int) Math.round(Math.sin(angle) * distance);
            int originX = centerX - width / 2;
            int originZ = centerZ - depth / 2;
            forceTemplateChunks(level, new BlockPos(originX, villageOrigin.getY(), originZ), width, depth);

            int minHeight = Integer.MAX_VALUE;
            int maxHeight = Integer.MIN_VALUE;
            int sumHeight = 0;
            int samples = 0;
            int waterColumns = 0;
            int villageObstruction = 0;

            // Samples a 5 by 5 grid that includes the edges and the quarter points. For a width of
            // 31, the x offsets are 0, 7, 15, 22 and 30.
            for (int ix = 0; ix < 5; ix++) {
                int x = originX + ((width - 1) * ix) / 4;
                for (int iz = 0; iz < 5; iz++) {
                    int z = originZ + ((depth - 1) * iz) / 4;
                    int airY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    minHeight = Math.min(minHeight, airY);
                    maxHeight = Math.max(maxHeight, airY);
                    sumHeight += airY;
                    samples++;

                    // The heightmap gives the first free y, so the block just below it is the
                    // surface ground.
                    BlockPos ground = new BlockPos(x, airY - 1, z);
                    if (!level.getFluidState(ground).isEmpty()) {
                        waterColumns++;
                    }
                    // A building block as ground weighs 3, and each building block in the 7 blocks
                    // above the surface adds 1.
                    if (looksLikeVillageBuildingBlock(level.getBlockState(ground))) {
                        villageObstruction += 3;
                    }
                    for (int dy = 0; dy <= 6; dy++) {
                        if (looksLikeVillageBuildingBlock(level.getBlockState(new BlockPos(x, airY + dy, z)))) {
                            villageObstruction++;
                        }
                    }
                }
            }

            int spread = maxHeight - minHeight;
            // Sites are rejected outright when more than 2 of the 25 samples are fluid or when the
            // surface heights differ by more than 4.
            if (waterColumns > 2 || spread > 4) {
                continue;
            }

            int averageAirY = Math.round((float) sumHeight / Math.max(1, samples));
            // For example, a spread of 2, one fluid sample and an obstruction of 4 give 2000 +
            // 5000 + 1000 = 8000. Only a perfect score of 0 ends the search early.
            int score = spread * 1000 + waterColumns * 5000 + villageObstruction * 250;
            if (score < bestScore) {
                bestScore = score;
                // The origin y is the rounded average free height minus 1, which is the average
                // ground level.
                best = new BlockPos(originX, averageAirY - 1, originZ);
                if (score == 0) {
                    break;
                }
            }
        }

        if (best != null) {
            return best;
        }

        // Used only when all 48 trials were rejected: the site lies due +X at the maximum
        // distance, grounded at that centre column with no quality checks.
        int centerX = villageOrigin.getX() + ACADEMY_MAX_CENTER_DISTANCE;
        int centerZ = villageOrigin.getZ();
        int originX = centerX - width / 2;
        int originZ = centerZ - depth / 2;
        forceTemplateChunks(level, new BlockPos(originX, villageOrigin.getY(), originZ), width, depth);
        int airY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ);
        return new BlockPos(originX, airY - 1, originZ);
    }

    /**
     * Fills each column upward from its ground with the foundation until it reaches the origin y,
     * then sets the origin layer up to height + 2 above it to air. For example, with an origin y
     * of 70 and a column ground of 67, foundation goes at 67 to 69, and blocks from 70 upward are
     * cleared.
     */
    private static void prepareAcademyTemplateSite(ServerLevel level, BlockPos origin, int width, int height, int depth, Block foundation) {
        int structureGroundY = origin.getY();
        int topClearY = Math.min(level.getMaxY() - 1, origin.getY() + height + 2);

        for (int x = origin.getX(); x < origin.getX() + width; x++) {
            for (int z = origin.getZ(); z < origin.getZ() + depth; z++) {
                int currentAirY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                int currentGroundY = currentAirY - 1;

                if (currentGroundY < structureGroundY) {
                    for (int y = currentGroundY; y < structureGroundY; y++) {
                        level.setBlock(new BlockPos(x, y, z), foundation.defaultBlockState(), 3);
                    }
                }

                for (int y = structureGroundY; y <= topClearY; y++) {
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                        level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    private static void forceTemplateChunks(ServerLevel level, BlockPos origin, int width, int depth) {
        int minChunkX = origin.getX() >> 4;
        // Shifting right by 4 floors to the chunk coordinate, including for negatives. For
        // example, x = -5 with a width of 31 covers chunks -1 to 1.
        int maxChunkX = (origin.getX() + width - 1) >> 4;
        int minChunkZ = origin.getZ() >> 4;
        int maxChunkZ = (origin.getZ() + depth - 1) >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                BlockPos chunkPos = new BlockPos(chunkX << 4, origin.getY(), chunkZ << 4);
                // getChunkAt loads or generates the chunk, so later block reads and writes in the
                // area have a chunk to work on.
                level.getChunkAt(chunkPos);
            }
        }
    }

    private static TagKey<Structure> villageTag(String path) {
        return TagKey.create(
                Registries.STRUCTURE,
                Identifier.fromNamespaceAndPath("steve_way_of_shinobi", path)
        );
    }


    /**
     * Tries the four horizontal neighbours, then the block above the workstation, and finally the
     * surface of the workstation's column without checking it.
     */
    private static BlockPos findNearbyStandingSpot(ServerLevel level, BlockPos workstation) {
        for (BlockPos candidate : horizontalNeighbors(workstation)) {
            if (isStandingSpot(level, candidate)) {
                return candidate;
            }
        }
        if (isStandingSpot(level, workstation.above())) {
            return workstation.above();
        }
        return new BlockPos(workstation.getX(), level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, workstation.getX(), workstation.getZ()), workstation.getZ());
    }

    private static List<BlockPos> horizontalNeighbors(BlockPos pos) {
        return List.of(pos.north(), pos.south(), pos.east(), pos.west());
    }

    /**
     * Requires two air blocks to stand in, a non-air block below and no fluid at the feet. Any
     * non-air block below counts as support.
     */
    private static boolean isStandingSpot(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && !level.getBlockState(pos.below()).isAir()
                && level.getFluidState(pos).isEmpty();
    }

    /**
     * Makes 24 tries on a ring whose radius runs from minRadius to maxRadius inclusive; Math.max
     * keeps the bound at least 1. If every try fails, the surface at +3, +3 from the origin is
     * returned without a check.
     */
    private static BlockPos randomGroundNear(ServerLevel level, BlockPos origin, RandomSource random, int minRadius, int maxRadius) {
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            int radius = minRadius + random.nextInt(Math.max(1, maxRadius - minRadius + 1));
            int x = origin.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = origin.getZ() + (int) Math.round(Math.sin(angle) * radius);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            if (isStandingSpot(level, pos)) {
                return pos;
            }
        }
        int x = origin.getX() + 3;
        int z = origin.getZ() + 3;
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    /**
     * One queued candidate: the level and the position of the villager that triggered it.
     */
    private record PendingVillage(ServerLevel level, BlockPos origin) {
    }

    /**
     * Template folder name plus the block used to fill gaps under the academy.
     */
    private record AcademyVariant(String id, Block foundation) {
    }

    /**
     * Result of the area scan: whether any mod workstation was found, and whether a clothing
     * counter was found.
     */
    private record InfrastructureState(boolean any, boolean clothingVendor) {
    }
}
