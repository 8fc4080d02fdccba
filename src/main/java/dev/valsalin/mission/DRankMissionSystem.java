/*
 * Runs the server side of the dispatcher missions of ranks D, C and B: a player accepts a mission
 * from a dispatcher villager, Fabric event callbacks and a per-tick pass track its progress, and
 * the player turns it in for rewards. Active missions are kept as one packed string in player
 * data. loadStates parses it into MissionState objects and saveAllStates writes it back after
 * every change, so each handler re-reads the state instead of holding it. The first online real
 * player of a team owns that string, and it is mirrored to each teammate. Dispatcher boards (taken
 * slots, rotation cycle, cooldown end) are stored the same way. A mission goes from accept through
 * prepareMission or spawnAdvancedIfNeeded, then advance and markReady, and ends in
 * finalizeMission, abandon or failMission, each of which removes the entities and blocks it
 * spawned.
 */
package dev.valsalin.mission;

import dev.valsalin.ValsaLin;
import dev.valsalin.block.ModBlocks;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.genin.GeninTeamSystem;
import dev.valsalin.entity.mission.BanditEntity;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.ModNetworking;
import dev.valsalin.network.QuestCompletedPayload;
import dev.valsalin.network.QuestSyncPayload;
import dev.valsalin.villager.AcademyTeacherBootstrap;
import dev.valsalin.villager.FoodVendorBootstrap;
import dev.valsalin.villager.MissionDispatcherBootstrap;
import dev.valsalin.villager.MissionDispatcherPoolSystem;
import dev.valsalin.villager.NinjaWeaponsmithBootstrap;
import dev.valsalin.villager.YouthSenseiBootstrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder. initialize must run once at startup so that the event hooks feeding every
 * mission handler below are registered.
 */
public final class DRankMissionSystem {
    /**
     * Cooldown a board enters once all its offered slots are taken and finished. 20 * 60 * 1000 =
     * 1,200,000 ms. It is stored as an absolute System.currentTimeMillis end time, so it counts
     * wall-clock time, not game ticks.
     */
    public static final long DISPATCHER_COOLDOWN_MILLIS = 20L * 60L * 1000L;

    /** Bit 30 marks a board mask stored as slot bits rather than legacy quest bits. */
    private static final int BOARD_FORMAT_FLAG = 1 << 30;
    /**
     * Keeps the low ten bits, one per board slot 0 to 9. accept refuses any slot outside that
     * range, so higher bits never carry a taken slot.
     */
    private static final int BOARD_SLOT_MASK = 0x3FF;
    /**
     * Recipient indices for the parcel delivery mission (106). accept stores one of them in
     * state.extra via nextInt(4), giving 0 to 3, and matchesDeliveryTarget maps each index to a
     * villager profession check.
     */
    private static final int DELIVERY_YOUTH_SENSEI = 0;
    private static final int DELIVERY_FOOD_VENDOR = 1;
    private static final int DELIVERY_WEAPONSMITH = 2;
    private static final int DELIVERY_ACADEMY_TEACHER = 3;

    /**
     * One pending seed placement per player. The block-use hook sets it and tickServer removes it
     * once wheat appears at the expected spot, the player leaves, or the short expiry passes.
     */
    private static final Map<UUID, PendingWheatPlant> PENDING_WHEAT = new HashMap<>();
    /**
     * Whether each player had a fishing hook out on the previous tick. tickFishing compares it
     * with the current tick to find the moment a cast starts.
     */
    private static final Map<UUID, Boolean> FISHING_ACTIVE = new HashMap<>();
    /**
     * Raw fish count in the player's inventory when the current cast began. It stays until a gain
     * is seen, so a slow pickup is still credited.
     */
    private static final Map<UUID, Integer> FISH_COUNT_AT_CAST = new HashMap<>();
    /**
     * Player position on the previous tick for the dog-walking mission (110). Each tick's movement
     * is measured against it.
     */
    private static final Map<UUID, LastWalkPosition> DOG_LAST_POSITION = new HashMap<>();
    /**
     * Fractional blocks walked that are not yet credited. For example, a stored 0.6 plus a 0.7
     * step gives 1.3: one block is credited and 0.3 is kept for the next tick.
     */
    private static final Map<UUID, Double> DOG_WALK_FRACTION = new HashMap<>();

    /**
     * Guards initialize, so that a second call does not register every callback a second time and
     * count each event twice.
     */
    private static boolean initialized;

    private DRankMissionSystem() {
    }

    /**
     * Registers the interaction, block, death, join and tick hooks that drive all mission
     * progress. Later calls return at once.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        // Entity use is delegated to handleEntityInteraction. A null result means no mission
        // claimed the click, so PASS lets normal vanilla handling go on.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }
            InteractionResult result = handleEntityInteraction(serverPlayer, entity, serverPlayer.getItemInHand(hand));
            return result == null ? InteractionResult.PASS : result;
        });

        // While the wheat-planting mission (104) is active and seeds are used on a block, records
        // the neighbouring position on the clicked face, where the crop would appear, with a
        // 4-tick expiry. It always returns PASS so vanilla planting still happens. Credit is given
        // later in tickServer only if a wheat block really appears there, so clicks that fail to
        // plant earn nothing.
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }
            BlockPos pos = hitResult.getBlockPos();
            ItemStack held = serverPlayer.getItemInHand(hand);
            if (isActive(serverPlayer, 104)
                    && held.is(Items.WHEAT_SEEDS)) {
                BlockPos expected = pos.relative(hitResult.getDirection());
                PENDING_WHEAT.put(serverPlayer.getUUID(), new PendingWheatPlant(expected, serverPlayer.level().getGameTime() + 4L));
            }
            return InteractionResult.PASS;
        });

        // Punching a fire block puts it out before any break event fires, so the fire mission
        // (107) is handled here. Only positions the mission placed count. The block is removed
        // directly, and SUCCESS stops further processing of the click.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }
            MissionState fire = getState(serverPlayer, 107);
            // The block state must still be fire. A tracked position whose fire already burned out
            // is credited by the periodic check in tickPlayer instead.
            if (fire == null || fire.ready() || !fire.containsPosition(pos) || !level.getBlockState(pos).is(Blocks.FIRE)) {
                return InteractionResult.PASS;
            }
            level.removeBlock(pos, false);
            fire.removePosition(pos);
            advance(serverPlayer, fire, 1);
            return InteractionResult.SUCCESS;
        });

        // Each check below runs on its own, so one broken block can count for several missions. A
        // cobweb tracked by both web missions (118 and 215) advances both. Each position is
        // removed from its list before advancing, so breaking the same spot again cannot count
        // twice.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }
            MissionState harvest = getState(serverPlayer, 113);
            // The harvest mission (113) has no tracked positions. Any wheat broken at its maximum
            // crop age counts, and younger wheat is ignored.
            if (harvest != null && !harvest.ready() && state.is(Blocks.WHEAT)
                    && state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)) {
                advance(serverPlayer, harvest, 1);
            }

            MissionState fire = getState(serverPlayer, 107);
            if (fire != null && !fire.ready() && fire.containsPosition(pos) && state.is(Blocks.FIRE)) {
                fire.removePosition(pos);
                advance(serverPlayer, fire, 1);
            }

            MissionState debris = getState(serverPlayer, 108);
            if (debris != null && !debris.ready() && debris.containsPosition(pos) && state.is(Blocks.DEAD_BUSH)) {
                debris.removePosition(pos);
                advance(serverPlayer, debris, 1);
            }

            MissionState web = getState(serverPlayer, 118);
            if (web != null && !web.ready() && web.containsPosition(pos) && state.is(Blocks.COBWEB)) {
                web.removePosition(pos);
                advance(serverPlayer, web, 1);
            }
            MissionState spiderDen = getState(serverPlayer, 215);
            if (spiderDen != null && !spiderDen.ready() && spiderDen.containsPosition(pos) && state.is(Blocks.COBWEB)) {
                spiderDen.removePosition(pos);
                advance(serverPlayer, spiderDen, 1);
            }

            MissionState crates = getState(serverPlayer, 119);
            if (crates != null && !crates.ready() && crates.containsPosition(pos) && state.is(Blocks.BARREL)) {
                crates.removePosition(pos);
                // About a 35% chance per tracked barrel of a junk item, a stick or paper with even
                // odds. The barrel counts whether or not an item drops.
                if (serverPlayer.getRandom().nextFloat() < 0.35F) {
                    ItemStack junk = new ItemStack(serverPlayer.getRandom().nextBoolean() ? Items.STICK : Items.PAPER);
                    giveOrDrop(serverPlayer, junk);
                }
                advance(serverPlayer, crates, 1);
            }

            MissionState herbs = getState(serverPlayer, 115);
            // fireflyBush() is resolved each time, so the check matches whichever block
            // prepareMission placed, including the flowering azalea fallback.
            if (herbs != null && !herbs.ready() && herbs.containsPosition(pos) && state.is(fireflyBush())) {
                herbs.removePosition(pos);
                advance(serverPlayer, herbs, 1);
            }
        });

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // The killer is the damage source's entity, which may be null or a non-player.
            // handleLivingDeath copes with both.
            handleLivingDeath(entity, damageSource.getEntity());
        });

        // The join sync is queued on the server's task executor rather than run inside the join
        // callback itself.
        ServerPlayerEvents.JOIN.register(player -> player.level().getServer().execute(() -> sync(player)));
        // Runs once at the end of every server tick: pending wheat checks, then per-player mission
        // logic.
        ServerTickEvents.END_SERVER_TICK.register(DRankMissionSystem::tickServer);

        ValsaLin.LOGGER.info(
                "Dispatcher mission runtime initialized with {} missions (D/C/B).",
                DispatcherMissionRegistry.ALL.size()
        );
    }

    /**
     * Falls back to a one-element list holding only the player when no online team is found, so
     * callers can always iterate and use index 0.
     */
    private static List<ServerPlayer> missionTeamPlayers(ServerPlayer player) {
        List<ServerPlayer> team = GeninTeamSystem.getOnlineRealPlayerTeam(player);
        return team.isEmpty() ? List.of(player) : team;
    }

    /** Mission progress and board selections are shared by real players in the same team. */
    private static ServerPlayer missionStateOwner(ServerPlayer player) {
        if (player == null) {
            return null;
        }
        List<ServerPlayer> team = missionTeamPlayers(player);
        // With a single member the player owns their own data. Otherwise index 0 of the team list
        // is the storage owner, so members that get the same team list read and write one shared
        // record.
        return team.size() <= 1 ? player : team.get(0);
    }


    /**
     * Checks run in order: known mission, valid dispatcher, within 8 blocks (64 is 8 squared),
     * board not cooling down, mission not already active, slot 0 to 9 on the current board, slot
     * not taken. Only the last two failures send a chat message; the rest return false silently.
     */
    public static boolean accept(ServerPlayer player, Villager dispatcher, int questId) {
        DispatcherMissionRegistry.Entry definition = DispatcherMissionRegistry.find(questId);
        if (player == null || dispatcher == null || definition == null || !MissionDispatcherBootstrap.isMissionDispatcher(dispatcher)) {
            return false;
        }
        if (player.distanceToSqr(dispatcher) > 64.0D) {
            return false;
        }
        if (isDispatcherOnCooldown(player, dispatcher.getUUID())) {
            return false;
        }
        if (getState(player, questId) != null) {
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.mission.already_active"));
            return false;
        }
        DispatcherBoardState board = getDispatcherBoardState(player, dispatcher.getUUID());
        // The slot depends on the board's persisted cycle, so the same quest can sit in different
        // slots after a board rotates.
        int slot = MissionDispatcherPoolSystem.slotForQuest(dispatcher, board.cycle, questId);
        if (slot < 0 || slot >= 10) {
            return false;
        }
        int takenMask = getTakenMask(player, dispatcher.getUUID());
        int bit = 1 << slot;
        if ((takenMask & bit) != 0) {
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.mission.already_taken_here"));
            return false;
        }

        // home is the nearest dispatcher desk around the villager, or the villager's own block if
        // none is found. generateInitialTarget then returns home itself for every D mission, so D
        // missions treat the desk as their origin.
        BlockPos home = findDispatcherWorkstation(player.level(), dispatcher.blockPosition());
        BlockPos target = generateInitialTarget(player.level(), home, questId);
        // The origin fields hold the mission target. Progress starts at 0 and the source
        // dispatcher UUID is kept so the board slot can be freed later.
        MissionState state = new MissionState(questId, 0, target.getX(), target.getY(), target.getZ(), 0, "", "", dispatcher.getUUID().toString());
        state.homeX = home.getX();
        state.homeY = home.getY();
        state.homeZ = home.getZ();
        // The issue position is the player's block at acceptance. syncOne sends it to the client
        // alongside the target.
        BlockPos issuedAt = player.blockPosition();
        state.issuedX = issuedAt.getX();
        state.issuedY = issuedAt.getY();
        state.issuedZ = issuedAt.getZ();
        // Per-mission extras. The delivery mission gets a recipient index 0 to 3. Mission 114 gets
        // a random value from 1 to Integer.MAX_VALUE - 1. The potion mission records how many
        // potions the team already holds, and refreshInventoryProgress subtracts that so only
        // newly brewed potions count.
        if (questId == 106) {
            state.extra = player.getRandom().nextInt(4);
        } else if (questId == 114) {
            state.extra = 1 + player.getRandom().nextInt(Integer.MAX_VALUE - 1);
        } else if (questId == 112) {
            state.extra = countTeamInventory(player, stack -> stack.is(Items.POTION));
        }
        // Clears the D completion bit for every member, so the client shows the mission as active
        // rather than already completed. finalizeMission sets the bit again on turn-in.
        if (definition.rank() == 'D') {
            int dBit = DRankMissionRegistry.bitFor(questId);
            for (ServerPlayer member : missionTeamPlayers(player)) {
                ShinobiPlayerData.setDRankCompletedMask(
                        member,
                        ShinobiPlayerData.getDRankCompletedMask(member) & ~dBit
                );
            }
        }
        // Order matters. The state is stored first, then the slot is marked taken, then
        // prepareMission spawns entities and blocks, writing their UUIDs and positions into the
        // in-memory state, and saveState persists those additions. Without the second save the
        // spawned objects would not be tracked.
        putState(player, state);
        setTakenMask(player, dispatcher.getUUID(), takenMask | bit);
        prepareMission(player, state);
        saveState(player, state);
        sync(player);
        // Every online teammate gets the acceptance message because they all share the mission.
        for (ServerPlayer member : missionTeamPlayers(player)) {
            member.sendSystemMessage(Component.translatable(
                    "message.steve_way_of_shinobi.mission.accepted",
                    Component.translatable(definition.titleKey())
            ));
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.85F, 1.15F);
        return true;
    }

    /**
     * Iterates over a copy because finalizeMission rewrites the stored map. Item-collection
     * missions are re-counted first, so a mission that just reached its count becomes ready and
     * can be claimed in the same click.
     */
    public static boolean tryTurnInAtDispatcher(ServerPlayer player, Villager dispatcher) {
        if (player == null || dispatcher == null || !MissionDispatcherBootstrap.isMissionDispatcher(dispatcher)) {
            return false;
        }
        boolean claimedAny = false;
        List<MissionState> states = new ArrayList<>(loadStates(player).values());
        for (MissionState state : states) {
            if (!state.ready() && isInventoryObjective(state.questId)) {
                refreshInventoryProgress(player, state);
            }
            if (!state.ready()) {
                continue;
            }
            // Item missions must hand over their items to claim. If the team no longer holds
            // enough, nothing is removed and the mission stays ready for a later try. All other
            // ready missions claim without cost.
            boolean canClaim = switch (state.questId) {
                case 100 -> removeRequiredFromTeam(player, stack -> stack.is(Items.COBBLESTONE), 64);
                case 101 -> removeRequiredFromTeam(player, stack -> stack.is(ItemTags.LOGS), 64);
                case 102 -> removeRequiredFromTeam(player, DRankMissionSystem::isSapling, 20);
                case 103 -> removeRequiredFromTeam(player, stack -> stack.is(Items.COAL), 64);
                // The potion mission takes 3 potions from the team, whatever the baseline recorded
                // at acceptance.
                case 112 -> removeRequiredFromTeam(player, stack -> stack.is(Items.POTION), 3);
                default -> true;
            };
            if (canClaim) {
                finalizeMission(player, state);
                claimedAny = true;
            }
        }
        if (claimedAny) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.9F, 1.0F);
        }
        return claimedAny;
    }

    /**
     * Public entry point that rolls over any boards whose offers are all taken and finished.
     */
    public static void refreshCompletedDispatcherCooldowns(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The real work is in startCooldownForCompletedBoards. Its null handling is kept here for
        // outside callers.
        startCooldownForCompletedBoards(player);
    }

    public static int getTakenMask(ServerPlayer player, UUID dispatcherUuid) {
        return getDispatcherBoardState(player, dispatcherUuid).takenMask;
    }

    public static int getBoardCycle(ServerPlayer player, UUID dispatcherUuid) {
        return getDispatcherBoardState(player, dispatcherUuid).cycle;
    }

    /**
     * Rounds up to whole seconds: 1 ms left gives 1, 1000 ms gives 1, 1001 ms gives 2. The result
     * is clamped to the int range.
     */
    public static int getCooldownSeconds(ServerPlayer player, UUID dispatcherUuid) {
        long remaining = getCooldownRemainingMillis(player, dispatcherUuid);
        return remaining <= 0L ? 0 : (int) Math.min(Integer.MAX_VALUE, (remaining + 999L) / 1000L);
    }

    /**
     * Never negative. A board with no cooldown (end time 0) gives 0.
     */
    public static long getCooldownRemainingMillis(ServerPlayer player, UUID dispatcherUuid) {
        DispatcherBoardState state = getDispatcherBoardState(player, dispatcherUuid);
        return Math.max(0L, state.cooldownEndMillis - System.currentTimeMillis());
    }

    public static boolean isDispatcherOnCooldown(ServerPlayer player, UUID dispatcherUuid) {
        return getCooldownRemainingMillis(player, dispatcherUuid) > 0L;
    }

    /**
     * Read-modify-write of the whole packed board string. Cycle and cooldown are kept as loaded.
     */
    private static void setTakenMask(ServerPlayer player, UUID dispatcherUuid, int mask) {
        DispatcherBoardState state = getDispatcherBoardState(player, dispatcherUuid);
        state.takenMask = mask;
        putDispatcherBoardState(player, dispatcherUuid, state);
    }

    /**
     * A board with no stored entry, or a null input, gets a fresh zeroed state. It is not
     * persisted until something is put.
     */
    private static DispatcherBoardState getDispatcherBoardState(ServerPlayer player, UUID dispatcherUuid) {
        if (player == null || dispatcherUuid == null) {
            return new DispatcherBoardState(0, 0, 0L);
        }
        Map<UUID, DispatcherBoardState> states = loadDispatcherBoardStates(player);
        return states.getOrDefault(dispatcherUuid, new DispatcherBoardState(0, 0, 0L));
    }

    /**
     * Parses entries of the form uuid=hexMask@cycle@cooldownEndMillis, separated by ';'. Any
     * malformed entry is skipped by the RuntimeException catch, so one bad entry does not lose the
     * others.
     */
    private static Map<UUID, DispatcherBoardState> loadDispatcherBoardStates(ServerPlayer player) {
        LinkedHashMap<UUID, DispatcherBoardState> result = new LinkedHashMap<>();
        ServerPlayer storage = missionStateOwner(player);
        if (storage == null) {
            return result;
        }
        String raw = ShinobiPlayerData.getDRankDispatcherTaken(storage);
        for (String entry : raw.split(";")) {
            if (entry.isBlank()) {
                continue;
            }
            int equals = entry.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            try {
                UUID uuid = UUID.fromString(entry.substring(0, equals));
                // The -1 limit keeps trailing empty fields, so a missing cycle or cooldown reads
                // as blank and defaults to 0.
                String[] parts = entry.substring(equals + 1).split("@", -1);
                // The mask is parsed as a long and then cast, because saveDispatcherBoardStates
                // writes it as unsigned hex that could exceed Integer.parseInt's range.
                int storedMask = parts.length > 0 && !parts[0].isBlank()
                        ? (int) Long.parseLong(parts[0], 16) : 0;
                int cycle = parts.length > 1 && !parts[1].isBlank()
                        ? Integer.parseInt(parts[1]) : 0;
                long cooldownEnd = parts.length > 2 && !parts[2].isBlank()
                        ? Long.parseLong(parts[2]) : 0L;
                int mask;
                // The flag bit marks the slot format, and only the ten slot bits are kept.
                if ((storedMask & BOARD_FORMAT_FLAG) != 0) {
                    mask = storedMask & BOARD_SLOT_MASK;
                } else {
                    // Older saves stored global quest-id bits. Convert them to the
                    // stable slot matching the board's persisted rotation.
                    mask = 0;
                    List<MissionDispatcherPoolSystem.MissionOffer> offers =
                            MissionDispatcherPoolSystem.getOffersForSeed(
                                    MissionDispatcherPoolSystem.boardSeed(uuid, Math.max(0, cycle)));
                    // Walks the board's offers in slot order for its seed. For example, if slot 3
                    // holds a D mission whose legacy bit is set, bit 3 is set. Non-D offers never
                    // had legacy bits, so they come out untaken.
                    for (int slot = 0; slot < offers.size() && slot < 10; slot++) {
                        MissionDispatcherPoolSystem.MissionOffer offer = offers.get(slot);
                        if (offer.rank() == 'D' && (storedMask & DRankMissionRegistry.bitFor(offer.questId())) != 0) {
                            mask |= 1 << slot;
                        }
                    }
                }
                // A negative cycle or cooldown read from data is clamped to 0.
                result.put(uuid, new DispatcherBoardState(
                        mask,
                        Math.max(0, cycle),
                        Math.max(0L, cooldownEnd)
                ));
            } catch (RuntimeException ignored) {
            }
        }
        return result;
    }

    /**
     * Replaces a single board's entry. All other dispatchers' boards are kept and rewritten
     * unchanged.
     */
    private static void putDispatcherBoardState(ServerPlayer player, UUID dispatcherUuid, DispatcherBoardState state) {
        Map<UUID, DispatcherBoardState> states = loadDispatcherBoardStates(player);
        states.put(dispatcherUuid, state);
        saveDispatcherBoardStates(player, states);
    }

    /**
     * Always writes the slot-format flag. For example, taken slots 0 and 2 (mask 5) become
     * 0x40000005, written as "40000005". The string goes to the storage owner and is copied to
     * each other online member.
     */
    private static void saveDispatcherBoardStates(ServerPlayer player, Map<UUID, DispatcherBoardState> states) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<UUID, DispatcherBoardState> entry : states.entrySet()) {
            if (out.length() > 0) {
                out.append(';');
            }
            DispatcherBoardState state = entry.getValue();
            out.append(entry.getKey())
                    .append('=')
                    .append(Integer.toUnsignedString((state.takenMask & BOARD_SLOT_MASK) | BOARD_FORMAT_FLAG, 16))
                    .append('@')
                    .append(state.cycle)
                    .append('@')
                    .append(state.cooldownEndMillis);
        }
        String packed = out.toString();
        ServerPlayer storage = missionStateOwner(player);
        if (storage == null) {
            return;
        }
        ShinobiPlayerData.setDRankDispatcherTaken(storage, packed);
        for (ServerPlayer member : missionTeamPlayers(player)) {
            if (member != storage) {
                ShinobiPlayerData.setDRankDispatcherTaken(member, packed);
            }
        }
    }

    /**
     * Rolls over a board only if it is not already cooling down, it has offers, every offered slot
     * is taken, and no active mission still names it as source. Rollover clears the mask, advances
     * the cycle (wrapping from Integer.MAX_VALUE to 1) and starts the 20-minute cooldown. The new
     * cycle gives a new board seed and so a new set of offers.
     */
    private static void startCooldownForCompletedBoards(ServerPlayer player) {
        Map<Integer, MissionState> active = loadStates(player);
        Map<UUID, DispatcherBoardState> boards = loadDispatcherBoardStates(player);
        boolean changed = false;
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, DispatcherBoardState> boardEntry : boards.entrySet()) {
            UUID dispatcherUuid = boardEntry.getKey();
            DispatcherBoardState board = boardEntry.getValue();
            if (board.cooldownEndMillis > now) {
                continue;
            }
            int fullMask = MissionDispatcherPoolSystem.fullSlotMask(dispatcherUuid, board.cycle);
            // A zero full mask means the board offers nothing, so it can never count as completed.
            if (fullMask == 0 || (board.takenMask & fullMask) != fullMask) {
                continue;
            }
            boolean hasOutstanding = false;
            // Active missions are compared by dispatcher UUID string. A board with a mission still
            // in progress or unclaimed is left alone until that mission ends.
            for (MissionState mission : active.values()) {
                if (dispatcherUuid.toString().equals(mission.sourceDispatcher)) {
                    hasOutstanding = true;
                    break;
                }
            }
            if (!hasOutstanding) {
                board.takenMask = 0;
                board.cycle = board.cycle == Integer.MAX_VALUE ? 1 : board.cycle + 1;
                board.cooldownEndMillis = now + DISPATCHER_COOLDOWN_MILLIS;
                changed = true;
            }
        }
        if (changed) {
            saveDispatcherBoardStates(player, boards);
        }
    }


    /**
     * Mutable holder for one dispatcher's board. Callers change it and write it back with
     * putDispatcherBoardState or saveDispatcherBoardStates.
     */
    private static final class DispatcherBoardState {
        /**
         * One bit per board slot 0 to 9 that has been taken during the current cycle.
         */
        private int takenMask;
        /**
         * Rotation index passed to MissionDispatcherPoolSystem to choose the offers and their
         * slots.
         */
        private int cycle;
        /**
         * Absolute epoch milliseconds at which the cooldown ends. 0 means no cooldown.
         */
        private long cooldownEndMillis;

        private DispatcherBoardState(int takenMask, int cycle, long cooldownEndMillis) {
            this.takenMask = takenMask;
            this.cycle = cycle;
            this.cooldownEndMillis = cooldownEndMillis;
        }
    }

    /**
     * First copies the owner's active-mission and board strings to every other member, so
     * everyone's stored data matches. Then it parses the owner's missions once and sends each
     * viewer one packet per registered mission.
     */
    public static void sync(ServerPlayer player) {
        if (player == null) {
            return;
        }
        ServerPlayer storage = missionStateOwner(player);
        if (storage == null) {
            return;
        }
        List<ServerPlayer> viewers = missionTeamPlayers(player);
        String activePacked = ShinobiPlayerData.getDRankActiveMissions(storage);
        String boardPacked = ShinobiPlayerData.getDRankDispatcherTaken(storage);
        for (ServerPlayer viewer : viewers) {
            if (viewer != storage) {
                ShinobiPlayerData.setDRankActiveMissions(viewer, activePacked);
                ShinobiPlayerData.setDRankDispatcherTaken(viewer, boardPacked);
            }
        }
        Map<Integer, MissionState> active = loadStates(storage);
        for (ServerPlayer viewer : viewers) {
            syncOne(viewer, active);
        }
    }

    /**
     * Sends a packet for every registered mission, not only active ones. The state code is 1 for
     * active, 2 for a completed D mission, and 0 otherwise, so C and B missions never report as
     * completed. Progress is clamped to the goal so a ready mission shows full rather than goal +
     * 1. For example, goal 64 with stored progress 65 is sent as 64.
     */
    private static void syncOne(ServerPlayer viewer, Map<Integer, MissionState> active) {
        int completedMask = ShinobiPlayerData.getDRankCompletedMask(viewer);
        for (DispatcherMissionRegistry.Entry definition : DispatcherMissionRegistry.ALL) {
            MissionState state = active.get(definition.questId());
            int questState;
            if (state != null) {
                questState = 1;
            } else if (definition.rank() == 'D'
                    && (completedMask & DRankMissionRegistry.bitFor(definition.questId())) != 0) {
                questState = 2;
            } else {
                questState = 0;
            }
            // An active mission uses its own goal, which can be dynamic. An inactive one uses the
            // registry goal.
            int goal = state != null ? state.goal() : definition.goal();
            int progress = state != null
                    ? Mth.clamp(state.progress, 0, goal)
                    : (questState == 2 ? definition.goal() : 0);
            // Inactive missions send zero positions for both the issue point and the target.
            int issuedX = state == null ? 0 : state.issuedX;
            int issuedY = state == null ? 0 : state.issuedY;
            int issuedZ = state == null ? 0 : state.issuedZ;
            int targetX = state == null ? 0 : state.originX;
            int targetY = state == null ? 0 : state.originY;
            int targetZ = state == null ? 0 : state.originZ;
            // The delivery mission sends its recipient index in the target Y slot.
            if (state != null && state.questId == 106) {
                targetY = state.extra;
            }
            ServerPlayNetworking.send(viewer, new QuestSyncPayload(
                    definition.questId(),
                    questState,
                    progress,
                    goal,
                    new BlockPos(issuedX, issuedY, issuedZ),
                    new BlockPos(targetX, targetY, targetZ)
            ));
        }
    }

    /**
     * Blocks damage only to the first tracked entity (the escort, rescued person or similar) of an
     * unfinished mission in the listed set. Hostiles added later to the same list stay damageable.
     * Because it reads the shared team state, it protects these NPCs from every teammate.
     */
    public static boolean blocksFriendlyMissionNpcDamage(ServerPlayer attacker, LivingEntity target) {
        if (attacker == null || target == null) {
            return false;
        }
        for (MissionState state : loadStates(attacker).values()) {
            if (state.ready() || !isPrimaryEntity(state, target.getUUID())) {
                continue;
            }
            switch (state.questId) {
                case 117, 204, 206, 211, 212, 216, 301, 302, 303, 307 -> {
                    return true;
                }
                default -> {
                }
            }
        }
        return false;
    }

    /**
     * Checks missions in a fixed order and returns SUCCESS at the first match, so one click
     * affects at most one mission. Returns null when nothing matched.
     */
    private static InteractionResult handleEntityInteraction(ServerPlayer player, Entity entity, ItemStack held) {
        MissionState delivery = getState(player, 106);
        // The delivery mission completes when a decorated pot is used on a villager whose
        // profession matches the recipient index stored in extra.
        if (delivery != null && !delivery.ready() && held.is(Items.DECORATED_POT) && entity instanceof Villager villager
                && matchesDeliveryTarget(villager, delivery.extra)) {
            // Creative players keep the item. The same check guards every item consumed below.
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
            }
            markReady(player, delivery);
            return InteractionResult.SUCCESS;
        }

        MissionState cat = getState(player, 105);
        // Right-clicking the tracked cat removes it from the world and finishes the mission at
        // once.
        if (cat != null && !cat.ready() && cat.hasEntity(entity.getUUID())) {
            entity.discard();
            markReady(player, cat);
            return InteractionResult.SUCCESS;
        }

        MissionState chickens = getState(player, 109);
        if (chickens != null && !chickens.ready() && chickens.hasEntity(entity.getUUID())) {
            entity.discard();
            // The chicken's UUID is dropped from the list before advancing, so cleanup will not
            // look for it and the same chicken cannot count twice.
            chickens.removeEntity(entity.getUUID());
            advance(player, chickens, 1);
            return InteractionResult.SUCCESS;
        }

        MissionState child = getState(player, 117);
        if (child != null && !child.ready() && child.hasEntity(entity.getUUID())) {
            // extra = 1 marks the child as following. tickPlayer then moves it toward the player
            // and finishes once both are near the origin, which for D missions is the dispatcher
            // desk.
            child.extra = 1;
            saveState(player, child);
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.mission.child_following"));
            sync(player);
            return InteractionResult.SUCCESS;
        }

        MissionState feed = getState(player, 114);
        // Each animal counts once because its UUID is added to the list and then excluded.
        // cleanupState skips this mission, so fed farm animals are not discarded when it ends.
        if (feed != null && !feed.ready() && canFeedMissionAnimal(entity, held) && !feed.hasEntity(entity.getUUID())) {
            feed.addEntity(entity.getUUID());
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
            }
            advance(player, feed, 1);
            return InteractionResult.SUCCESS;
        }

        MissionState scrollDelivery = getState(player, 200);
        // Needs the recipient spawned by spawnAdvancedIfNeeded and the scroll item in hand. The
        // scroll is consumed and the recipient removed.
        if (scrollDelivery != null && !scrollDelivery.ready()
                && scrollDelivery.hasEntity(entity.getUUID()) && held.is(ModItems.SVITOK_ITEM)) {
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
            }
            entity.discard();
            markReady(player, scrollDelivery);
            return InteractionResult.SUCCESS;
        }

        MissionState boar = getState(player, 207);
        // The boar can be leashed only at or below a quarter of its health, for example 5 or less
        // of its 20 max. A mission lead or any plain lead works.
        if (boar != null && !boar.ready() && boar.hasEntity(entity.getUUID()) && held.is(Items.LEAD)
                && entity instanceof LivingEntity living
                && living.getHealth() <= living.getMaxHealth() * 0.25F) {
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
            }
            entity.discard();
            markReady(player, boar);
            return InteractionResult.SUCCESS;
        }

        MissionState scout = getState(player, 211);
        if (scout != null && !scout.ready() && scout.hasEntity(entity.getUUID())) {
            entity.discard();
            markReady(player, scout);
            return InteractionResult.SUCCESS;
        }

        MissionState wounded = getState(player, 212);
        // Interacting with the wounded NPC at stage 1 moves it to stage 2. tickAdvancedMissions
        // then makes it follow the player and completes near the desk.
        if (wounded != null && !wounded.ready() && wounded.hasEntity(entity.getUUID()) && wounded.stage == 1) {
            wounded.stage = 2;
            saveState(player, wounded);
            sync(player);
            return InteractionResult.SUCCESS;
        }

        MissionState thief = getState(player, 213);
        // The thief can be leashed at any health once the player catches it.
        if (thief != null && !thief.ready() && thief.hasEntity(entity.getUUID()) && held.is(Items.LEAD)) {
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
            }
            entity.discard();
            markReady(player, thief);
            return InteractionResult.SUCCESS;
        }

        MissionState cargo = getState(player, 216);
        // Hands over a named cargo crate and removes the keeper. Stage 2 makes
        // tickAdvancedMissions slow the player while a crate is carried and finish the mission at
        // the desk. The entity list is cleared because the only tracked entity is gone.
        if (cargo != null && !cargo.ready() && cargo.hasEntity(entity.getUUID()) && cargo.stage == 1) {
            ItemStack crate = new ItemStack(Items.CHEST);
            crate.set(DataComponents.CUSTOM_NAME,
                    Component.translatable("mission.steve_way_of_shinobi.item.cargo_crate"));
            giveOrDrop(player, crate);
            cargo.stage = 2;
            entity.discard();
            cargo.entities = "";
            saveState(player, cargo);
            sync(player);
            return InteractionResult.SUCCESS;
        }

        MissionState teacher = getState(player, 303);
        if (teacher != null && !teacher.ready() && teacher.hasEntity(entity.getUUID())
                && isPrimaryEntity(teacher, entity.getUUID()) && teacher.aux <= 0) {
            entity.discard();
            markReady(player, teacher);
            return InteractionResult.SUCCESS;
        }

        MissionState leader = getState(player, 305);
        // The gang leader must be the primary entity, at or below 25% health, and the player must
        // hold a lead.
        if (leader != null && !leader.ready() && leader.hasEntity(entity.getUUID())
                && isPrimaryEntity(leader, entity.getUUID()) && held.is(Items.LEAD)
                && entity instanceof LivingEntity living
                && living.getHealth() <= living.getMaxHealth() * 0.25F) {
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
            }
            entity.discard();
            markReady(player, leader);
            return InteractionResult.SUCCESS;
        }

        MissionState prisoner = getState(player, 307);
        if (prisoner != null && !prisoner.ready() && prisoner.hasEntity(entity.getUUID())
                && isPrimaryEntity(prisoner, entity.getUUID()) && prisoner.aux <= 0) {
            entity.discard();
            markReady(player, prisoner);
            return InteractionResult.SUCCESS;
        }
        return null;
    }

    /**
     * Handles pending wheat placements first, then runs tickPlayer for every online player. The
     * explicit iterator allows entries to be removed while looping.
     */
    private static void tickServer(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingWheatPlant>> pending = PENDING_WHEAT.entrySet().iterator();
        while (pending.hasNext()) {
            Map.Entry<UUID, PendingWheatPlant> entry = pending.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                pending.remove();
                continue;
            }
            PendingWheatPlant value = entry.getValue();
            // An entry is kept while game time is at or below its expiry, i.e. use tick + 4. After
            // that an unplanted seed is dropped without credit.
            if (player.level().getGameTime() > value.expiresAtTick) {
                pending.remove();
                continue;
            }
            // Wheat at the expected spot counts once and the entry is removed. The mission is
            // re-read because it may have ended since the click.
            if (player.level().getBlockState(value.pos).is(Blocks.WHEAT)) {
                MissionState state = getState(player, 104);
                if (state != null) {
                    advance(player, state, 1);
                }
                pending.remove();
            }
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            tickPlayer(player);
        }
    }

    /**
     * Every online member loads the same shared missions, so this per-player pass runs once per
     * member each tick. The raid and night-watch cases guard with missionStateOwner so their
     * timers advance once per tick. Local changes are collected in dirty and saved together at the
     * end. Branches that complete a mission return at once, because markReady has already saved
     * and synced.
     */
    private static void tickPlayer(ServerPlayer player) {
        Map<Integer, MissionState> states = loadStates(player);
        if (states.isEmpty()) {
            return;
        }
        long gameTime = player.level().getGameTime();
        boolean dirty = false;

        // Inventory counts are refreshed once per second (every 20 ticks) rather than every tick.
        if (gameTime % 20L == 0L) {
            dirty |= refreshInventoryProgress(player, states.get(100));
            dirty |= refreshInventoryProgress(player, states.get(101));
            dirty |= refreshInventoryProgress(player, states.get(102));
            dirty |= refreshInventoryProgress(player, states.get(103));
            dirty |= refreshInventoryProgress(player, states.get(112));
        }

        // Dog walking. The dog is steered toward the player when farther than 3 blocks (9 is 3
        // squared). Distance counts only while the dog is within 16 blocks (256 is 16 squared),
        // and only for per-tick moves between 0.02 and 3.5 blocks, which ignores jitter and
        // teleports.
        MissionState dog = states.get(110);
        if (dog != null) {
            Entity entity = firstEntity(player.level(), dog);
            if (entity instanceof Mob mob && entity.isAlive()) {
                double distanceToPlayer = entity.distanceToSqr(player);
                if (distanceToPlayer > 9.0D) {
                    mob.getNavigation().moveTo(player, 1.15D);
                }
                // The last position is replaced every tick, even when nothing is credited, so a
                // teleport does not count as one long step on the next tick.
                LastWalkPosition previous = DOG_LAST_POSITION.put(
                        player.getUUID(), new LastWalkPosition(player.getX(), player.getY(), player.getZ()));
                if (previous != null && distanceToPlayer <= 256.0D && dog.progress < dog.goal()) {
                    double dx = player.getX() - previous.x;
                    double dy = player.getY() - previous.y;
                    double dz = player.getZ() - previous.z;
                    double moved = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (moved > 0.02D && moved < 3.5D) {
                        double total = DOG_WALK_FRACTION.getOrDefault(player.getUUID(), 0.0D) + moved;
                        int whole = (int) total;
                        DOG_WALK_FRACTION.put(player.getUUID(), total - whole);
                        if (whole > 0) {
                            dog.progress = Math.min(dog.goal(), dog.progress + whole);
                            dirty = true;
                        }
                    }
                }
                // Finishing needs the walked distance at goal, the player within 6 blocks and the
                // dog within 8 blocks of the origin, which is the dispatcher desk.
                if (dog.progress >= dog.goal() && nearOrigin(player, dog, 6.0D)
                        && nearOrigin(entity, dog, 8.0D)) {
                    entity.discard();
                    markReady(player, dog);
                    return;
                }
            }
        }

        MissionState child = states.get(117);
        if (child != null) {
            Entity entity = firstEntity(player.level(), child);
            if (entity instanceof Mob mob && entity.isAlive()) {
                // Until found, the lost child makes a villager sound every 80 ticks so the player
                // can locate it.
                if (gameTime % 80L == 0L && child.extra == 0) {
                    player.level().playSound(null, entity.blockPosition(), SoundEvents.VILLAGER_AMBIENT,
                            SoundSource.NEUTRAL, 0.8F, 1.35F);
                }
                if (child.extra != 0) {
                    // Once following, the child is steered toward the player when farther than 2
                    // blocks (4 is 2 squared).
                    if (entity.distanceToSqr(player) > 4.0D) {
                        mob.getNavigation().moveTo(player, 1.05D);
                    }
                    if (nearOrigin(player, child, 6.0D) && nearOrigin(entity, child, 8.0D)) {
                        entity.discard();
                        markReady(player, child);
                        return;
                    }
                }
            }
        }

        MissionState fire = states.get(107);
        if (fire != null && !fire.ready()) {
            // Called every tick while the mission runs so that placed fires cannot spread into
            // untracked fire nearby.
            suppressMissionFireSpread(player.level(), fire);
            if (gameTime % 10L == 0L) {
                List<BlockPos> vanished = new ArrayList<>();
                // Every 10 ticks, any tracked position no longer holding fire counts as
                // extinguished: burnt out, rained out or put out some other way. It is removed
                // from the list so it counts only once.
                for (BlockPos firePos : fire.positions()) {
                    if (!player.level().getBlockState(firePos).is(Blocks.FIRE)) {
                        vanished.add(firePos);
                    }
                }
                for (BlockPos firePos : vanished) {
                    fire.removePosition(firePos);
                    fire.progress = Math.min(fire.goal(), fire.progress + 1);
                    dirty = true;
                }
                // The save before markReady persists the last increments. markReady then pushes
                // progress past the goal and clears the tracked positions.
                if (fire.progress >= fire.goal()) {
                    saveState(player, fire);
                    markReady(player, fire);
                    return;
                }
            }
        }

        MissionState cat = states.get(105);
        // The lost cat makes an ambient sound every 70 ticks to guide the search.
        if (cat != null && gameTime % 70L == 0L) {
            Entity entity = firstEntity(player.level(), cat);
            if (entity instanceof Mob mob && entity.isAlive()) {
                mob.playAmbientSound();
            }
        }

        MissionState route = states.get(120);
        // Progress is used as an index into the route points, so the next point is
        // positions()[progress] until every point has been visited.
        if (route != null && route.progress < route.positions().size()) {
            BlockPos next = route.positions().get(route.progress);
            // END_ROD particles mark the next point every 5 ticks, one block above its ground
            // position.
            if (gameTime % 5L == 0L) {
                player.level().sendParticles(ParticleTypes.END_ROD,
                        next.getX() + 0.5D, next.getY() + 1.0D, next.getZ() + 0.5D,
                        4, 0.25D, 0.6D, 0.25D, 0.01D);
            }
            // A point is reached within 3 blocks (9 is 3 squared), measured from the block's
            // horizontal centre and its base Y.
            if (player.distanceToSqr(next.getX() + 0.5D, next.getY(), next.getZ() + 0.5D) <= 9.0D) {
                route.progress++;
                dirty = true;
                player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                        SoundSource.PLAYERS, 0.7F, 1.4F);
                if (route.progress >= route.goal()) {
                    saveState(player, route);
                    markReady(player, route);
                    return;
                }
            }
        }

        // Fishing runs every tick because it must see the exact tick a cast starts.
        tickFishing(player, states.get(116));
        dirty |= tickAdvancedMissions(player, states, gameTime);
        if (dirty) {
            saveAllStates(player, states);
            // Saving happens on every dirty tick, but the client sync is limited to every 10 ticks
            // to cut packet volume.
            if (gameTime % 10L == 0L) {
                sync(player);
            }
        }
    }

    /**
     * Records the raw fish count when a cast starts (no hook before, hook now). After the hook is
     * gone it keeps comparing each tick until the count rises, then credits the gain. For example,
     * 3 fish at the cast and 4 two ticks after reeling in adds 1. A cast that catches nothing
     * leaves the baseline in place until the next cast replaces it.
     */
    private static void tickFishing(ServerPlayer player, MissionState fishMission) {
        UUID id = player.getUUID();
        boolean now = player.fishing != null;
        boolean was = FISHING_ACTIVE.getOrDefault(id, false);
        // Without an active fishing mission the trackers are dropped, so no stale baseline is left
        // for a later mission.
        if (fishMission == null) {
            FISHING_ACTIVE.remove(id);
            FISH_COUNT_AT_CAST.remove(id);
            return;
        }
        if (now && !was) {
            FISH_COUNT_AT_CAST.put(id, rawFishCount(player));
        } else if (!now && FISH_COUNT_AT_CAST.containsKey(id)) {
            // The catch reaches the inventory a few ticks after the hook is gone, so keep watching until it lands.
            int before = FISH_COUNT_AT_CAST.get(id);
            int gained = Math.max(0, rawFishCount(player) - before);
            if (gained > 0) {
                advance(player, fishMission, gained);
                FISH_COUNT_AT_CAST.remove(id);
            }
        }
        FISHING_ACTIVE.put(id, now);
    }

    /**
     * The first switch sets up D missions around the origin, which is the dispatcher desk. The
     * second switch sets up the C and B missions that begin at acceptance. Other C and B missions
     * wait for spawnAdvancedIfNeeded when the player gets close. Every spawned UUID and placed
     * position is written into the state, and the caller saves it.
     */
    private static void prepareMission(ServerPlayer player, MissionState state) {
        ServerLevel level = player.level();
        RandomSource random = player.getRandom();
        BlockPos origin = new BlockPos(state.originX, state.originY, state.originZ);
        switch (state.questId) {
            case 105 -> {
                // The cat is placed 30 to 50 blocks away and tagged with the player's owner tag.
                // Only a successful spawn is tracked.
                Entity cat = spawnVanilla(level, "cat", randomGroundPos(level, origin, 30, 50));
                if (cat != null) {
                    markMissionEntity(cat, player, "Потерявшаяся кошка");
                    state.entities = cat.getUUID().toString();
                }
            }
            case 106 -> {
                ItemStack parcel = new ItemStack(Items.DECORATED_POT);
                parcel.set(DataComponents.CUSTOM_NAME,
                        Component.translatable("mission.steve_way_of_shinobi.item.parcel"));
                giveOrDrop(player, parcel);
            }
            case 107 -> {
                // Places 5 to 8 fires 10 to 40 blocks out. extra stores how many were actually
                // placed, and goal() uses it. For example, 7 requested and 6 placed gives goal 6.
                // If none could be placed, extra is 0 and goal() falls back to the registry goal.
                int count = 5 + random.nextInt(4);
                state.positions = placeMissionBlocks(level, origin, count, 10, 40, Blocks.FIRE);
                state.extra = state.positions().size();
            }
            case 108 -> {
                state.positions = placeMissionBlocks(level, origin, 10, 8, 34, Blocks.DEAD_BUSH);
            }
            case 109 -> {
                List<String> ids = new ArrayList<>();
                // Five chickens 12 to 34 blocks away. Only those that spawn are tracked, one UUID
                // each.
                for (int i = 0; i < 5; i++) {
                    Entity chicken = spawnVanilla(level, "chicken", randomGroundPos(level, origin, 12, 34));
                    if (chicken != null) {
                        markMissionEntity(chicken, player, "Сбежавшая курица");
                        ids.add(chicken.getUUID().toString());
                    }
                }
                state.entities = String.join(",", ids);
            }
            case 110 -> {
                // The dog spawns 3 to 7 blocks from the origin. The walk trackers are reset so
                // earlier movement is not credited.
                Entity dog = spawnVanilla(level, "wolf", randomGroundPos(level, origin, 3, 7));
                if (dog != null) {
                    markMissionEntity(dog, player, "Собака на прогулке");
                    state.entities = dog.getUUID().toString();
                    DOG_LAST_POSITION.put(player.getUUID(), new LastWalkPosition(player.getX(), player.getY(), player.getZ()));
                    DOG_WALK_FRACTION.put(player.getUUID(), 0.0D);
                }
            }
            case 112 -> {
                // Three empty bottles for the potion mission, whose baseline was recorded in
                // accept.
                giveOrDrop(player, new ItemStack(Items.GLASS_BOTTLE, 3));
            }
            case 115 -> {
                // Eight bushes 12 to 42 blocks out, each with a hidden armor stand carrying a name
                // label. The labels are tracked as mission entities so cleanup removes them.
                state.positions = placeMissionBlocks(level, origin, 8, 12, 42, fireflyBush());
                List<String> labels = new ArrayList<>();
                for (BlockPos herbPos : state.positions()) {
                    Entity label = spawnHerbLabel(level, herbPos, player);
                    if (label != null) {
                        labels.add(label.getUUID().toString());
                    }
                }
                state.entities = String.join(",", labels);
            }
            case 117 -> {
                Entity child = spawnVanilla(level, "villager", randomGroundPos(level, origin, 35, 65));
                if (child instanceof Villager villager) {
                    // A negative age of -24000 makes the villager a baby, the usual vanilla baby
                    // age.
                    villager.setAge(-24000);
                    markMissionEntity(villager, player, "Потерявшийся ребёнок");
                    state.entities = villager.getUUID().toString();
                }
            }
            case 118 -> {
                state.positions = placeMissionBlocks(level, origin, 10, 8, 32, Blocks.COBWEB);
            }
            case 119 -> {
                state.positions = placeMissionBlocks(level, origin, 8, 8, 28, Blocks.BARREL);
            }
            case 120 -> {
                List<BlockPos> points = new ArrayList<>();
                // Five route points on growing rings (14 to 46 blocks), each within plus or minus
                // 3 of its ring, so the route leads outward in stages.
                for (int radius : new int[]{14, 22, 30, 38, 46}) {
                    points.add(randomGroundPos(level, origin, radius - 3, radius + 3));
                }
                state.positions = encodePositions(points);
            }
            default -> {
            }
        }

        switch (state.questId) {
            case 200 -> giveOrDrop(player, new ItemStack(ModItems.SVITOK_ITEM));
            case 204 -> spawnEscortNearPlayer(player, state, "Житель", true);
            case 206 -> {
                // Stores 1 or 2 as the ambush count, which tickProtectedEscort later clamps to 1
                // or 2.
                state.extra = 1 + random.nextInt(2);
                spawnEscortNearPlayer(player, state, "Торговец", false);
            }
            // These missions capture a target with a lead, so a named mission lead is issued at
            // acceptance. abandon takes one back.
            case 207, 213, 305 -> giveMissionLead(player);
            // Bad Omen for 12,000 ticks (10 minutes) starts the raid-defence mission.
            case 300 -> player.addEffect(new MobEffectInstance(MobEffects.BAD_OMEN, 12_000, 0));
            case 301 -> spawnEscortNearPlayer(player, state, "Важная персона", false);
            case 302 -> spawnEscortNearPlayer(player, state, "Охраняемая персона", false);
            default -> {
            }
        }
    }

    /**
     * Counts matching items across the whole online team, capped at the goal. For the potion
     * mission the acceptance baseline is subtracted: baseline 2 and 4 held now gives progress 2.
     * Returns true only when progress changed. Reaching the goal calls markReady, which saves on
     * its own. Missions that are not item-based fall to the default and never change here.
     */
    private static boolean refreshInventoryProgress(ServerPlayer player, MissionState state) {
        if (state == null || state.ready()) {
            return false;
        }
        int value = switch (state.questId) {
            case 100 -> countTeamInventory(player, stack -> stack.is(Items.COBBLESTONE));
            case 101 -> countTeamInventory(player, stack -> stack.is(ItemTags.LOGS));
            case 102 -> countTeamInventory(player, DRankMissionSystem::isSapling);
            case 103 -> countTeamInventory(player, stack -> stack.is(Items.COAL));
            case 112 -> Math.max(0,
                    countTeamInventory(player, stack -> stack.is(Items.POTION)) - state.extra);
            default -> state.progress;
        };
        value = Math.min(state.goal(), value);
        // Even without a change, a mission sitting at its goal is marked ready, in case it reached
        // the goal without being marked ready.
        if (value == state.progress) {
            if (state.progress >= state.goal()) {
                markReady(player, state);
            }
            return false;
        }
        state.progress = value;
        if (state.progress >= state.goal()) {
            markReady(player, state);
        }
        return true;
    }

    private static void updateInventoryProgress(ServerPlayer player, int questId) {
        Map<Integer, MissionState> states = loadStates(player);
        MissionState state = states.get(questId);
        if (state != null && refreshInventoryProgress(player, state)) {
            saveAllStates(player, states);
            sync(player);
        }
    }

    /**
     * The single path for counted progress. Non-positive amounts and finished missions are
     * ignored, and progress is capped at the goal. Reaching the goal hands over to markReady,
     * which saves, syncs and notifies. Otherwise this saves and syncs directly.
     */
    private static void advance(ServerPlayer player, MissionState state, int amount) {
        if (state == null || amount <= 0 || state.ready()) {
            return;
        }
        state.progress = Math.min(state.goal(), state.progress + amount);
        saveState(player, state);
        if (state.progress >= state.goal()) {
            markReady(player, state);
        } else {
            sync(player);
        }
    }

    /**
     * Ready is encoded as progress = goal + 1, which ready() checks, so "at goal" and "finished,
     * waiting for turn-in" stay distinct. World objects are removed and both lists cleared, so
     * later ticks find nothing to track. Each online member hears the level-up sound and gets a
     * completion packet.
     */
    private static void markReady(ServerPlayer player, MissionState state) {
        if (player == null || state == null || state.ready()) {
            return;
        }
        state.progress = state.goal() + 1;
        cleanupState(player.level(), state);
        state.entities = "";
        state.positions = "";
        saveState(player, state);
        sync(player);
        for (ServerPlayer member : missionTeamPlayers(player)) {
            member.level().playSound(null, member.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 0.95F, 1.05F);
            ServerPlayNetworking.send(member, new QuestCompletedPayload(state.questId));
        }
    }

    /**
     * Only ready missions can be finalized. Recipients are collected first, then the mission's
     * world objects and stored record are removed. Each online member gets the rank reward: 5
     * RYO_10 and the D completion bit, 5 RYO_100, or 1 RYO_1000. Per-player dog and fishing
     * trackers are cleared for the missions that use them.
     */
    private static void finalizeMission(ServerPlayer player, MissionState state) {
        if (state == null || !state.ready()) {
            return;
        }
        int questId = state.questId;
        List<ServerPlayer> recipients = missionTeamPlayers(player);
        cleanupState(player.level(), state);
        Map<Integer, MissionState> states = loadStates(player);
        states.remove(questId);
        saveAllStates(player, states);
        char rank = DispatcherMissionRegistry.rankOf(questId);
        for (ServerPlayer recipient : recipients) {
            if (rank == 'D') {
                int bit = DRankMissionRegistry.bitFor(questId);
                ShinobiPlayerData.setDRankCompletedMask(
                        recipient,
                        ShinobiPlayerData.getDRankCompletedMask(recipient) | bit
                );
                ShinobiPlayerData.incrementMissionD(recipient);
                giveOrDrop(recipient, new ItemStack(ModItems.RYO_10, 5));
            } else if (rank == 'C') {
                ShinobiPlayerData.incrementMissionC(recipient);
                giveOrDrop(recipient, new ItemStack(ModItems.RYO_100, 5));
            } else if (rank == 'B') {
                ShinobiPlayerData.incrementMissionB(recipient);
                giveOrDrop(recipient, new ItemStack(ModItems.RYO_1000));
            }
            if (questId == 110) {
                DOG_LAST_POSITION.remove(recipient.getUUID());
                DOG_WALK_FRACTION.remove(recipient.getUUID());
            }
            if (questId == 116) {
                FISHING_ACTIVE.remove(recipient.getUUID());
                FISH_COUNT_AT_CAST.remove(recipient.getUUID());
            }
            // Each recipient's player data is synced to them after their counters and bits change.
            ModNetworking.syncPlayerData(recipient);
        }
        // The board rollover check runs after the record is removed, so this mission no longer
        // counts as outstanding on its board.
        startCooldownForCompletedBoards(player);
        sync(player);
    }

    /**
     * Removes an active mission without reward and frees its board slot so it can be taken again.
     * An empty or malformed dispatcher UUID skips the slot step but still clears the mission. Each
     * member loses one issued mission item (scroll, mission lead or cargo crate) and is told the
     * mission was abandoned.
     */
    public static void abandon(ServerPlayer player, int questId) {
        if (player == null || !DispatcherMissionRegistry.isDispatcherMission(questId)) {
            return;
        }
        Map<Integer, MissionState> states = loadStates(player);
        MissionState state = states.remove(questId);
        if (state == null) {
            return;
        }
        cleanupState(player.level(), state);
        saveAllStates(player, states);
        try {
            if (!state.sourceDispatcher.isBlank()) {
                UUID dispatcherUuid = UUID.fromString(state.sourceDispatcher);
                DispatcherBoardState board = getDispatcherBoardState(player, dispatcherUuid);
                // The slot is looked up with the board's current cycle. A negative result leaves
                // the mask unchanged.
                int slot = MissionDispatcherPoolSystem.slotForQuest(
                        dispatcherUuid, board.cycle, questId);
                if (slot >= 0) {
                    board.takenMask &= ~(1 << slot);
                    putDispatcherBoardState(player, dispatcherUuid, board);
                }
            }
        } catch (IllegalArgumentException ignored) {
        }
        for (ServerPlayer member : missionTeamPlayers(player)) {
            removeIssuedMissionItem(member, questId);
            member.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.mission.abandoned"));
        }
        sync(player);
    }

    /**
     * Discards every tracked entity that is still loaded, then removes tracked positions only if
     * they still hold a block type the missions place. A tracked spot the player has since filled
     * with something else is left intact.
     */
    private static void cleanupState(ServerLevel level, MissionState state) {
        // The feeding mission tracks ordinary farm animals, which must not be removed.
        if (state.questId != 114) {
            for (UUID uuid : state.entityUuids()) {
                Entity entity = level.getEntity(uuid);
                if (entity != null) {
                    entity.discard();
                }
            }
        }
        for (BlockPos pos : state.positions()) {
            BlockState current = level.getBlockState(pos);
            if (current.is(Blocks.FIRE) || current.is(Blocks.DEAD_BUSH) || current.is(fireflyBush())
                    || current.is(Blocks.BARREL) || current.is(Blocks.CAMPFIRE)
                    || current.is(Blocks.IRON_BARS) || current.is(Blocks.COBWEB)) {
                level.removeBlock(pos, false);
            }
        }
    }

    /**
     * True only for a mission that exists and is not yet ready.
     */
    private static boolean isActive(ServerPlayer player, int questId) {
        MissionState state = getState(player, questId);
        return state != null && !state.ready();
    }

    /**
     * Parses the stored string on every call. Any change to the returned object needs saveState to
     * persist.
     */
    private static MissionState getState(ServerPlayer player, int questId) {
        return loadStates(player).get(questId);
    }

    /**
     * Stores by quest id, replacing any earlier record for the same mission. It behaves the same
     * as saveState.
     */
    private static void putState(ServerPlayer player, MissionState state) {
        Map<Integer, MissionState> states = loadStates(player);
        states.put(state.questId, state);
        saveAllStates(player, states);
    }

    /**
     * Re-reads the stored map before inserting, so records changed elsewhere since the caller
     * loaded theirs are kept.
     */
    private static void saveState(ServerPlayer player, MissionState state) {
        Map<Integer, MissionState> states = loadStates(player);
        states.put(state.questId, state);
        saveAllStates(player, states);
    }

    /**
     * Records are separated by ';'. A record that fails to parse or names an unregistered quest is
     * dropped, and the next save removes it for good.
     */
    private static Map<Integer, MissionState> loadStates(ServerPlayer player) {
        LinkedHashMap<Integer, MissionState> out = new LinkedHashMap<>();
        ServerPlayer storage = missionStateOwner(player);
        if (storage == null) {
            return out;
        }
        String raw = ShinobiPlayerData.getDRankActiveMissions(storage);
        if (raw.isBlank()) {
            return out;
        }
        for (String record : raw.split(";")) {
            MissionState state = MissionState.parse(record);
            if (state != null && DispatcherMissionRegistry.find(state.questId) != null) {
                out.put(state.questId, state);
            }
        }
        return out;
    }

    /**
     * Writes the records in map order to the storage owner and copies the same string to every
     * other online member, so any member's data can be read as the team's.
     */
    private static void saveAllStates(ServerPlayer player, Map<Integer, MissionState> states) {
        StringBuilder raw = new StringBuilder();
        for (MissionState state : states.values()) {
            if (raw.length() > 0) {
                raw.append(';');
            }
            raw.append(state.serialize());
        }
        String packed = raw.toString();
        ServerPlayer storage = missionStateOwner(player);
        if (storage == null) {
            return;
        }
        ShinobiPlayerData.setDRankActiveMissions(storage, packed);
        for (ServerPlayer member : missionTeamPlayers(player)) {
            if (member != storage) {
                ShinobiPlayerData.setDRankActiveMissions(member, packed);
            }
        }
    }

    /**
     * Resolves a vanilla entity by path in the minecraft namespace and spawns it with the EVENT
     * reason. Mobs are made persistent so they do not despawn while a mission tracks them.
     */
    private static Entity spawnVanilla(ServerLevel level, String path, BlockPos pos) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("minecraft", path));
        if (type == null) {
            return null;
        }
        Entity entity = type.spawn(level, pos, EntitySpawnReason.EVENT);
        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
        }
        return entity;
    }

    /**
     * Named, visible, tagged with the owner's tag and invulnerable, so the mission NPC cannot be
     * killed before it is rescued or delivered.
     */
    private static void markMissionEntity(Entity entity, ServerPlayer owner, String name) {
        entity.setCustomName(missionDisplayName(name));
        entity.setCustomNameVisible(true);
        entity.addTag(ownerTag(owner));
        entity.setInvulnerable(true);
        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
        }
    }

    /**
     * Maps the fixed legacy name strings used by the spawners to translation keys. A name not in
     * the table is shown as literal text, and null gives an empty name.
     */
    private static Component missionDisplayName(String legacy) {
        if (legacy == null) {
            return Component.empty();
        }
        String key = switch (legacy) {
            case "Потерявшаяся кошка" -> "mission.steve_way_of_shinobi.entity.lost_cat";
            case "Сбежавшая курица" -> "mission.steve_way_of_shinobi.entity.escaped_chicken";
            case "Собака на прогулке" -> "mission.steve_way_of_shinobi.entity.walk_dog";
            case "Потерявшийся ребёнок" -> "mission.steve_way_of_shinobi.entity.lost_child";
            case "Житель" -> "mission.steve_way_of_shinobi.entity.villager";
            case "Торговец" -> "mission.steve_way_of_shinobi.entity.trader";
            case "Важная персона" -> "mission.steve_way_of_shinobi.entity.vip";
            case "Охраняемая персона" -> "mission.steve_way_of_shinobi.entity.protected_person";
            case "Получатель" -> "mission.steve_way_of_shinobi.entity.recipient";
            case "Бандит" -> "mission.steve_way_of_shinobi.entity.bandit";
            case "Пропавший разведчик" -> "mission.steve_way_of_shinobi.entity.lost_scout";
            case "Раненый" -> "mission.steve_way_of_shinobi.entity.wounded";
            case "Вор" -> "mission.steve_way_of_shinobi.entity.thief";
            case "Хранитель груза" -> "mission.steve_way_of_shinobi.entity.cargo_keeper";
            case "Учитель Академии" -> "entity.steve_way_of_shinobi.academy_teacher.custom_name";
            case "Главарь банды" -> "mission.steve_way_of_shinobi.entity.gang_leader";
            case "Пленник" -> "mission.steve_way_of_shinobi.entity.prisoner";
            default -> null;
        };
        return key == null ? Component.literal(legacy) : Component.translatable(key);
    }

    /**
     * Matches either a translatable name with the given key or a plain-text name equal to the
     * legacy string, so items named either way are recognised.
     */
    private static boolean hasTranslationName(Component name, String key, String legacy) {
        if (name == null) {
            return false;
        }
        if (name.getContents() instanceof TranslatableContents translatable
                && key.equals(translatable.getKey())) {
            return true;
        }
        return legacy.equals(name.getString());
    }

    /**
     * Builds a tag from "sws_d_" plus the UUID with its dashes removed, giving 32 hex characters
     * after the prefix.
     */
    private static String ownerTag(ServerPlayer player) {
        return "sws_d_" + player.getUUID().toString().replace("-", "");
    }

    /**
     * Returns the first tracked entity that is currently loaded in this level. Entities in
     * unloaded chunks are skipped, and null is returned if none is loaded.
     */
    private static Entity firstEntity(ServerLevel level, MissionState state) {
        for (UUID uuid : state.entityUuids()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Swapped or negative radii are normalised: (50, 30) becomes 30 to 50. It makes up to 32
     * random tries on that ring for an air, fluid-free spot on solid, fluid-free ground at surface
     * height. Otherwise it falls back to min blocks east of the origin (at least 1) at surface
     * height, with no checks.
     */
    private static BlockPos randomGroundPos(ServerLevel level, BlockPos origin, int minRadius, int maxRadius) {
        RandomSource random = level.getRandom();
        int min = Math.max(0, Math.min(minRadius, maxRadius));
        int max = Math.max(min, Math.max(minRadius, maxRadius));
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int radius = min + random.nextInt(Math.max(1, max - min + 1));
            int x = origin.getX() + Mth.floor(Math.cos(angle) * radius);
            int z = origin.getZ() + Mth.floor(Math.sin(angle) * radius);
            // Loading the chunk first makes the heightmap lookup below return real terrain height.
            level.getChunk(x >> 4, z >> 4);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos floor = pos.below();
            if (level.getBlockState(pos).isAir() && level.getFluidState(pos).isEmpty()
                    && !level.getBlockState(floor).isAir() && level.getFluidState(floor).isEmpty()) {
                return pos;
            }
        }
        int forcedRadius = Math.max(1, min);
        int x = origin.getX() + forcedRadius;
        int z = origin.getZ();
        level.getChunk(x >> 4, z >> 4);
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    /**
     * Makes up to max(40, count * 35) tries, for example 350 for 10 blocks. Duplicates, occupied
     * spots and places where the block cannot survive are skipped. The list may hold fewer than
     * count positions, encoded as packed longs.
     */
    private static String placeMissionBlocks(ServerLevel level, BlockPos origin, int count, int minRadius, int maxRadius, Block block) {
        List<BlockPos> positions = new ArrayList<>();
        int attempts = 0;
        int maxAttempts = Math.max(40, count * 35);
        while (positions.size() < count && attempts++ < maxAttempts) {
            BlockPos pos = randomGroundPos(level, origin, minRadius, maxRadius);
            if (positions.contains(pos) || !level.getBlockState(pos).isAir()) {
                continue;
            }
            BlockState missionState = block.defaultBlockState();
            if (!missionState.canSurvive(level, pos)) {
                continue;
            }
            level.setBlockAndUpdate(pos, missionState);
            positions.add(pos);
        }
        return encodePositions(positions);
    }

    /**
     * Scans a 21 by 9 by 21 box around the villager for the closest dispatcher desk by squared
     * distance. On a tie the first one found is kept.
     */
    private static BlockPos findDispatcherWorkstation(ServerLevel level, BlockPos around) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dx = -10; dx <= 10; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -10; dz <= 10; dz++) {
                    BlockPos pos = around.offset(dx, dy, dz);
                    if (!level.getBlockState(pos).is(ModBlocks.MISSION_DISPATCHER_DESK)) {
                        continue;
                    }
                    double ddx = pos.getX() - around.getX();
                    double ddy = pos.getY() - around.getY();
                    double ddz = pos.getZ() - around.getZ();
                    double distance = ddx * ddx + ddy * ddy + ddz * ddz;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = pos;
                    }
                }
            }
        }
        return best == null ? around : best;
    }

    /**
     * Looks up the firefly bush by id and uses the flowering azalea if the lookup gives null or
     * air. Placement, break checks and cleanup all call this, so they always agree on the block.
     */
    private static Block fireflyBush() {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", "firefly_bush"));
        return block == null || block == Blocks.AIR ? Blocks.FLOWERING_AZALEA : block;
    }

    /**
     * An invisible, gravity-free armor stand placed 1.05 below the bush, so only its name label
     * floats at the bush.
     */
    private static Entity spawnHerbLabel(ServerLevel level, BlockPos pos, ServerPlayer owner) {
        Entity label = spawnVanilla(level, "armor_stand", pos);
        if (label == null) {
            return null;
        }
        label.setPos(pos.getX() + 0.5D, pos.getY() - 1.05D, pos.getZ() + 0.5D);
        label.setCustomName(Component.translatable("mission.steve_way_of_shinobi.item.medicinal_herbs"));
        label.setCustomNameVisible(true);
        label.setInvisible(true);
        label.setInvulnerable(true);
        label.setNoGravity(true);
        label.addTag(ownerTag(owner));
        return label;
    }

    /**
     * Removes any untracked fire within 2 blocks sideways and from 1 below to 2 above each tracked
     * fire. Tracked fires next to each other are never removed, because of the contains check.
     */
    private static void suppressMissionFireSpread(ServerLevel level, MissionState state) {
        List<BlockPos> tracked = state.positions();
        if (tracked.isEmpty()) {
            return;
        }
        for (BlockPos firePos : tracked) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = -1; dy <= 2; dy++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        BlockPos other = firePos.offset(dx, dy, dz);
                        if (!tracked.contains(other) && level.getBlockState(other).is(Blocks.FIRE)) {
                            level.removeBlock(other, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * D missions and the C kill-count missions (201 to 203) use the desk itself. The raid-defence
     * mission (300) also uses the desk. Other C and B missions get a ground target 300 to 500
     * blocks away.
     */
    private static BlockPos generateInitialTarget(ServerLevel level, BlockPos home, int questId) {
        char rank = DispatcherMissionRegistry.rankOf(questId);
        if (rank == 'C') {
            return switch (questId) {
                case 201, 202, 203 -> home;
                default -> randomGroundPos(level, home, 300, 500);
            };
        }
        if (rank == 'B') {
            if (questId == 300) {
                return home;
            }
            return randomGroundPos(level, home, 300, 500);
        }
        return home;
    }

    /**
     * Takes back one issued item per member. removeInventory skips creative players.
     */
    private static void removeIssuedMissionItem(ServerPlayer player, int questId) {
        if (questId == 200) {
            removeInventory(player, stack -> stack.is(ModItems.SVITOK_ITEM), 1);
        } else if (questId == 207
                || questId == 213
                || questId == 305) {
            removeInventory(player, DRankMissionSystem::isMissionLead, 1);
        } else if (questId == 216) {
            removeInventory(player, DRankMissionSystem::isCargoCrate, 1);
        }
    }

    /**
     * Only leads carrying the mission name match, so the player's ordinary leads are never taken
     * back.
     */
    private static boolean isMissionLead(ItemStack stack) {
        if (!stack.is(Items.LEAD)) {
            return false;
        }
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        return hasTranslationName(name, "mission.steve_way_of_shinobi.item.mission_lead",
                "Поводок для задания");
    }

    private static boolean isCargoCrate(ItemStack stack) {
        if (!stack.is(Items.CHEST)) {
            return false;
        }
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        return hasTranslationName(name, "mission.steve_way_of_shinobi.item.cargo_crate",
                "Ящик с грузом");
    }

    private static void giveMissionLead(ServerPlayer player) {
        ItemStack lead = new ItemStack(Items.LEAD);
        lead.set(DataComponents.CUSTOM_NAME,
                Component.translatable("mission.steve_way_of_shinobi.item.mission_lead"));
        giveOrDrop(player, lead);
    }

    /**
     * Spawns a villager 2 to 5 blocks from the player and sets stage 1, so spawnAdvancedIfNeeded
     * will not spawn it again. A failed spawn leaves the state unchanged.
     */
    private static void spawnEscortNearPlayer(ServerPlayer player, MissionState state, String name, boolean invulnerable) {
        BlockPos pos = randomGroundPos(player.level(), player.blockPosition(), 2, 5);
        Entity entity = spawnVanilla(player.level(), "villager", pos);
        if (entity instanceof Villager villager) {
            villager.setCustomName(missionDisplayName(name));
            villager.setCustomNameVisible(true);
            villager.setInvulnerable(invulnerable);
            villager.setPersistenceRequired();
            entity.addTag(ownerTag(player));
            state.entities = entity.getUUID().toString();
            state.stage = 1;
        }
    }

    /**
     * Iterates over a copy of the values. D missions are skipped because tickPlayer handles them.
     * spawnAdvancedIfNeeded runs first, so a mission's entities exist before its behaviour runs on
     * the same tick.
     */
    private static boolean tickAdvancedMissions(ServerPlayer player, Map<Integer, MissionState> states, long gameTime) {
        boolean dirty = false;
        for (MissionState state : new ArrayList<>(states.values())) {
            if (state.ready() || DispatcherMissionRegistry.rankOf(state.questId) == 'D') {
                continue;
            }
            if (spawnAdvancedIfNeeded(player, state)) {
                dirty = true;
            }
            if (state.ready()) {
                continue;
            }
            switch (state.questId) {
                case 204 -> {
                    Entity e = firstEntity(player.level(), state);
                    if (e instanceof Mob mob && e.isAlive()) {
                        followPlayer(mob, player, 1.05D);
                        // The escorted villager completes within 7 blocks of the target.
                        if (nearTarget(e, state, 7.0D)) {
                            e.discard();
                            markReady(player, state);
                            dirty = true;
                        }
                    }
                }
                // Ambushes come from extra, clamped to 1 or 2, and use zombies rather than
                // bandits.
                case 206 -> dirty |= tickProtectedEscort(player, state, Math.max(1, Math.min(2, state.extra)), false);
                case 207 -> {
                    Entity e = firstEntity(player.level(), state);
                    if (e instanceof Mob mob && e.isAlive()) {
                        followPlayer(mob, player, 1.25D);
                        // The captured boar bites the player for 4 damage once a second while
                        // within 2.5 blocks (6.25 is 2.5 squared).
                        if (gameTime % 20L == 0L && e.distanceToSqr(player) <= 6.25D) {
                            player.hurtServer(player.level(), player.damageSources().mobAttack(mob), 4.0F);
                        }
                    }
                }
                case 210 -> {
                    // Each arrival within 4 blocks counts one checkpoint. Before the third, the
                    // target moves to a new spot 25 to 55 blocks from the current one. For
                    // example, reaching the first gives progress 1 and a new origin.
                    if (nearTarget(player, state, 4.0D)) {
                        state.progress++;
                        if (state.progress >= 3) {
                            markReady(player, state);
                        } else {
                            BlockPos next = randomGroundPos(player.level(), state.target(), 25, 55);
                            state.originX = next.getX();
                            state.originY = next.getY();
                            state.originZ = next.getZ();
                            saveState(player, state);
                            player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                                    SoundSource.PLAYERS, 0.7F, 1.4F);
                            sync(player);
                        }
                        dirty = true;
                    }
                }
                case 211 -> {
                    Entity e = firstEntity(player.level(), state);
                    // The missing scout makes a sound every 80 ticks to help the player find it.
                    if (e instanceof Mob mob && e.isAlive() && gameTime % 80L == 0L) {
                        mob.playAmbientSound();
                    }
                }
                case 212 -> {
                    Entity e = firstEntity(player.level(), state);
                    // After the wounded NPC is picked up (stage 2) it follows the player, and the
                    // mission completes within 8 blocks of the desk.
                    if (e instanceof Mob mob && e.isAlive() && state.stage >= 2) {
                        followPlayer(mob, player, 0.9D);
                        if (nearHome(e, state, 8.0D)) {
                            e.discard();
                            markReady(player, state);
                            dirty = true;
                        }
                    }
                }
                case 213 -> {
                    // The thief runs directly away from a nearby player.
                    Entity e = firstEntity(player.level(), state);
                    if (e instanceof Mob mob && e.isAlive() && e.distanceToSqr(player) < 225.0D) {
                        double dx = e.getX() - player.getX();
                        double dz = e.getZ() - player.getZ();
                        // Normalised horizontal direction away from the player; the floor of 0.01
                        // prevents division by zero. A thief 3 blocks east of the player heads for
                        // a point 15 blocks east, i.e. 12 beyond itself, while the player is
                        // within 15 blocks (225 is 15 squared).
                        double len = Math.max(0.01D, Math.sqrt(dx * dx + dz * dz));
                        mob.getNavigation().moveTo(e.getX() + (dx / len) * 12.0D, e.getY(), e.getZ() + (dz / len) * 12.0D, 1.35D);
                    }
                }
                case 216 -> {
                    // While carrying a crate the player gets Slowness for 35 ticks, refreshed each
                    // tick. Reaching the desk within 8 blocks consumes one crate and completes.
                    if (state.stage >= 2 && countInventory(player, DRankMissionSystem::isCargoCrate) > 0) {
                        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 35, 0, false, false));
                        if (nearHome(player, state, 8.0D)) {
                            removeInventory(player, DRankMissionSystem::isCargoCrate, 1);
                            markReady(player, state);
                            dirty = true;
                        }
                    }
                }
                case 300 -> {
                    // Raid mobs within a 128-block box around the desk set stage 1 and reset the
                    // timer. Once the raid has started, 200 ticks (10 seconds) with no raid mobs
                    // nearby completes it. A quiet area before the raid arrives does nothing while
                    // stage is 0.
                    if (player == missionStateOwner(player)) {
                        int raiders = countNearbyRaidMobs(player.level(), state.home(), 128.0D);
                        if (raiders > 0) {
                            state.stage = 1;
                            state.timerTicks = 0L;
                            dirty = true;
                        } else if (state.stage == 1) {
                            state.timerTicks += 1L;
                            dirty = true;
                            if (state.timerTicks >= 200L) {
                                markReady(player, state);
                            }
                        }
                    }
                }
                case 301 -> dirty |= tickProtectedEscort(player, state, 2, true);
                case 302 -> dirty |= tickAssassination(player, state);
                case 306 -> {
                    // Only the storage owner's tick counts, so a team does not speed up the watch
                    // timer by having more members online.
                    if (player == missionStateOwner(player)) {
                        dirty |= tickNightWatch(player, state, gameTime);
                    }
                }
                default -> {
                }
            }
        }
        return dirty;
    }

    /**
     * Runs only at stage 0 and only once the player is within 80 blocks (6400 is 80 squared) of
     * the target. Each case sets stage 1 so it does not spawn again. Missions with nothing to
     * spawn return false. Otherwise the state is saved and synced and true is returned.
     */
    private static boolean spawnAdvancedIfNeeded(ServerPlayer player, MissionState state) {
        if (state.stage != 0 || player.distanceToSqr(state.originX + 0.5D, state.originY, state.originZ + 0.5D) > 6400.0D) {
            return false;
        }
        ServerLevel level = player.level();
        RandomSource r = player.getRandom();
        BlockPos target = state.target();
        switch (state.questId) {
            case 200 -> {
                Entity v = spawnVanilla(level, "villager", target);
                if (v != null) {
                    markMissionEntity(v, player, "Получатель");
                    state.entities = v.getUUID().toString();
                    state.stage = 1;
                }
            }
            case 205 -> {
                int n = 5 + r.nextInt(4);
                // The kill goal is the planned bandit count, 5 to 8. Bandits join the entity list
                // through addHostile.
                state.dynamicGoal = n;
                state.stage = 1;
                spawnCampDecor(level, state, target, false);
                for (int i = 0; i < n; i++) addHostile(state, spawnBandit(level, player, randomGroundPos(level, target, 2, 10), "Бандит"), player);
            }
            case 207 -> {
                Entity raw = spawnVanilla(level, "pig", target);
                if (raw instanceof Mob pig) {
                    pig.setCustomName(Component.translatable("mission.steve_way_of_shinobi.entity.wild_boar"));
                    pig.setCustomNameVisible(true);
                    pig.setPersistenceRequired();
                    // The boar is a pig with 20 max health and twice the normal scale.
                    AttributeInstance hp = pig.getAttribute(Attributes.MAX_HEALTH);
                    if (hp != null) {
                        hp.setBaseValue(20.0D);
                        pig.setHealth(20.0F);
                    }
                    AttributeInstance sc = pig.getAttribute(Attributes.SCALE);
                    if (sc != null) {
                        sc.setBaseValue(2.0D);
                    }
                    state.entities = pig.getUUID().toString();
                    state.stage = 1;
                }
            }
            case 208 -> {
                // 6 to 8 wolves, each made hostile to the player. The goal is the number planned.
                int n = 6 + r.nextInt(3);
                state.dynamicGoal = n;
                state.stage = 1;
                for (int i = 0; i < n; i++) {
                    Entity wolf = spawnVanilla(level, "wolf", randomGroundPos(level, target, 1, 10));
                    if (wolf instanceof Mob mob) {
                        mob.setTarget(player);
                        mob.setPersistenceRequired();
                        addHostile(state, wolf, player);
                    }
                }
            }
            case 209 -> {
                Entity bear = spawnVanilla(level, "polar_bear", target);
                if (bear instanceof Mob mob) {
                    AttributeInstance hp = mob.getAttribute(Attributes.MAX_HEALTH);
                    if (hp != null) {
                        // The bear gets 30 max health and is set to attack the player at once.
                        hp.setBaseValue(30.0D);
                        mob.setHealth(30.0F);
                    }
                    mob.setTarget(player);
                    mob.setPersistenceRequired();
                    mob.setCustomName(Component.translatable("mission.steve_way_of_shinobi.entity.dangerous_bear"));
                    mob.setCustomNameVisible(true);
                    state.entities = mob.getUUID().toString();
                    state.stage = 1;
                }
            }
            case 211 -> spawnFarVillager(player, state, "Пропавший разведчик", true);
            case 212 -> spawnFarVillager(player, state, "Раненый", true);
            case 213 -> spawnFarVillager(player, state, "Вор", true);
            case 214 -> {
                state.stage = 1;
                // Ten enemies in total: 5 zombies, 3 skeletons and 2 spiders, placed ahead of the
                // player. Each enemy gets up to 4 tries with shifted lane indices. The goal
                // becomes the number actually spawned (at least 1). If none spawned, stage goes
                // back to 0 so spawning is tried again later.
                int[] counts = {5, 3, 2};
                String[] ids = {"zombie", "skeleton", "spider"};
                int spawnIndex = 0;
                int spawned = 0;
                for (int j = 0; j < ids.length; j++) {
                    for (int i = 0; i < counts[j]; i++) {
                        Entity enemy = null;
                        for (int retry = 0; retry < 4 && enemy == null; retry++) {
                            BlockPos p = clearRoadSpawnPos(player, spawnIndex + retry);
                            enemy = spawnVanilla(level, ids[j], p);
                        }
                        spawnIndex++;
                        if (enemy != null) {
                            markClearRoadTarget(enemy);
                            addHostile(state, enemy, player);
                            spawned++;
                        }
                    }
                }
                state.dynamicGoal = Math.max(1, spawned);
                if (spawned == 0) {
                    state.stage = 0;
                }
            }
            case 215 -> {
                int spiders = 8 + r.nextInt(3);
                // The first goal counts spiders plus the 10 webs requested. It is replaced by
                // spiders plus the webs actually placed, since placement can fall short.
                state.dynamicGoal = spiders + 10;
                state.stage = 1;
                for (int i = 0; i < spiders; i++) addHostile(state, spawnVanilla(level, "spider", randomGroundPos(level, target, 1, 9)), player);
                state.positions = placeMissionBlocks(level, target, 10, 2, 12, Blocks.COBWEB);
                state.dynamicGoal = spiders + state.positions().size();
            }
            case 216 -> spawnFarVillager(player, state, "Хранитель груза", true);
            case 303 -> {
                int n = 4 + r.nextInt(3);
                state.stage = 1;
                // aux holds the guard count that must die before the teacher can be freed. The
                // teacher gets the academy profession, sits in the cage and has no AI so it stays
                // put.
                state.aux = n;
                spawnCampDecor(level, state, target, true);
                Entity teacher = spawnVanilla(level, "villager", target);
                if (teacher instanceof Villager academy) {
                    academy.setVillagerData(academy.getVillagerData().withProfession(
                            BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(AcademyTeacherBootstrap.ACADEMY_TEACHER)));
                    markMissionEntity(academy, player, "Учитель Академии");
                    academy.setNoAi(true);
                    state.entities = academy.getUUID().toString();
                }
                for (int i = 0; i < n; i++) addHostile(state, spawnBandit(level, player, randomGroundPos(level, target, 3, 11), "Бандит"), player);
            }
            case 304 -> {
                int n = 5 + r.nextInt(4);
                state.dynamicGoal = n;
                state.stage = 1;
                spawnCampDecor(level, state, target, false);
                for (int i = 0; i < n; i++) addHostile(state, spawnBandit(level, player, randomGroundPos(level, target, 2, 12), "Бандит"), player);
            }
            case 305 -> {
                int n = 3 + r.nextInt(3);
                state.stage = 1;
                spawnCampDecor(level, state, target, false);
                // The leader is written as the first tracked entity before the pillagers are
                // appended. isPrimaryEntity and countLivingEnemies treat index 0 as the primary,
                // so this order matters.
                Entity leader = spawnBandit(level, player, target, "Главарь банды");
                if (leader instanceof LivingEntity le) {
                    AttributeInstance hp = le.getAttribute(Attributes.MAX_HEALTH);
                    if (hp != null) {
                        hp.setBaseValue(20.0D);
                        le.setHealth(20.0F);
                    }
                    state.entities = leader.getUUID().toString();
                }
                for (int i = 0; i < n; i++) addHostile(state, spawnVanilla(level, "pillager", randomGroundPos(level, target, 3, 11)), player);
            }
            case 307 -> {
                int n = 5 + r.nextInt(3);
                state.stage = 1;
                state.aux = n;
                spawnCampDecor(level, state, target, true);
                Entity prisoner = spawnVanilla(level, "villager", target);
                if (prisoner != null) {
                    markMissionEntity(prisoner, player, "Пленник");
                    if (prisoner instanceof Mob captive) captive.setNoAi(true);
                    // The prisoner is written first, then the guards are appended, so the prisoner
                    // is the primary entity and the pillagers count down aux when they die.
                    state.entities = prisoner.getUUID().toString();
                }
                for (int i = 0; i < n; i++) addHostile(state, spawnVanilla(level, "pillager", randomGroundPos(level, target, 3, 11)), player);
            }
            default -> {
                return false;
            }
        }
        saveState(player, state);
        sync(player);
        return true;
    }

    /**
     * Spawns a named villager at the mission target and sets stage 1. If the spawn fails, stage
     * stays 0 and spawnAdvancedIfNeeded tries again.
     */
    private static void spawnFarVillager(ServerPlayer player, MissionState state, String name, boolean invulnerable) {
        Entity e = spawnVanilla(player.level(), "villager", state.target());
        if (e instanceof Villager v) {
            v.setCustomName(missionDisplayName(name));
            v.setCustomNameVisible(true);
            v.setInvulnerable(invulnerable);
            v.setPersistenceRequired();
            e.addTag(ownerTag(player));
            state.entities = e.getUUID().toString();
            state.stage = 1;
        }
    }

    /**
     * Progress along the route is one minus the NPC's distance to the target over the
     * desk-to-target distance, which is at least 1 to avoid division by zero. With 2 ambushes the
     * thresholds are 1/3 and 2/3. On a 300-block route with the NPC 190 blocks from the target,
     * the ratio is about 0.37, so the first ambush fires. Bits in aux record fired ambushes.
     */
    private static boolean tickProtectedEscort(ServerPlayer player, MissionState state, int ambushes, boolean bandits) {
        Entity e = firstEntity(player.level(), state);
        if (!(e instanceof Mob mob) || !e.isAlive()) {
            return false;
        }
        followPlayer(mob, player, 1.05D);
        double total = Math.max(1.0D, Math.sqrt(state.home().distSqr(state.target())));
        double left = Math.sqrt(e.blockPosition().distSqr(state.target()));
        double ratio = 1.0D - (left / total);
        boolean dirty = false;
        // Each ambush triggers once, at evenly spaced fractions of the route.
        for (int i = 0; i < ambushes; i++) {
            int bit = 1 << i;
            double threshold = (i + 1.0D) / (ambushes + 1.0D);
            if ((state.aux & bit) == 0 && ratio >= threshold) {
                state.aux |= bit;
                int n = 2 + player.getRandom().nextInt(2);
                for (int j = 0; j < n; j++) {
                    Entity enemy = bandits
                            ? spawnBandit(player.level(), player, randomGroundPos(player.level(), e.blockPosition(), 6, 12), "Бандит")
                            : spawnVanilla(player.level(), "zombie", randomGroundPos(player.level(), e.blockPosition(), 6, 12));
                    addHostile(state, enemy, player);
                }
                dirty = true;
            }
        }
        int full = (1 << ambushes) - 1;
        // Finishing needs every ambush fired, the NPC within 7 blocks of the target, and no
        // tracked enemy besides the primary still alive.
        if ((state.aux & full) == full && nearTarget(e, state, 7.0D) && countLivingEnemies(player.level(), state) <= 0) {
            e.discard();
            markReady(player, state);
            dirty = true;
        }
        return dirty;
    }

    /**
     * At stage 1 the VIP follows the player. Within 7 blocks of the target it stops, 3 to 5
     * bandits spawn around the target, the goal becomes that count and progress resets to 0. Kills
     * then advance through handleLivingDeath, and the VIP's death fails the mission.
     */
    private static boolean tickAssassination(ServerPlayer player, MissionState state) {
        Entity vip = firstEntity(player.level(), state);
        if (!(vip instanceof Mob mob) || !vip.isAlive()) {
            return false;
        }
        if (state.stage == 1) {
            followPlayer(mob, player, 1.05D);
            if (nearTarget(vip, state, 7.0D)) {
                mob.getNavigation().stop();
                int n = 3 + player.getRandom().nextInt(3);
                state.dynamicGoal = n;
                state.progress = 0;
                state.stage = 2;
                for (int i = 0; i < n; i++) {
                    addHostile(state, spawnBandit(player.level(), player, randomGroundPos(player.level(), state.target(), 7, 14), "Бандит"), player);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The timer advances only while some member in the same level is within 20 blocks of the
     * target. Progress is the elapsed seconds, capped at 300, and completes at 300 (5 minutes). A
     * wave of 3 to 5 mobs, cycling zombie, skeleton and spider, spawns when the timer reads 1,
     * 1201, 2401 and so on, i.e. each minute starting from the first counted tick.
     */
    private static boolean tickNightWatch(ServerPlayer player, MissionState state, long gameTime) {
        ServerPlayer watcher = null;
        for (ServerPlayer member : missionTeamPlayers(player)) {
            if (member.level() == player.level() && nearTarget(member, state, 20.0D)) {
                watcher = member;
                break;
            }
        }
        if (watcher == null) return false;
        state.timerTicks += 1L;
        int seconds = (int) (state.timerTicks / 20L);
        state.progress = Math.min(300, seconds);
        if (state.timerTicks % 1200L == 1L) {
            int wave = 3 + watcher.getRandom().nextInt(3);
            for (int i = 0; i < wave; i++) {
                String id = switch (i % 3) {
                    case 0 -> "zombie";
                    case 1 -> "skeleton";
                    default -> "spider";
                };
                addHostile(state, spawnVanilla(watcher.level(), id, randomGroundPos(watcher.level(), state.target(), 8, 18)), watcher);
            }
        }
        if (state.progress >= 300) {
            markReady(player, state);
        }
        return true;
    }

    /**
     * Pathing is triggered only beyond 2 blocks, so an NPC already close is not pushed into the
     * player.
     */
    private static void followPlayer(Mob mob, ServerPlayer player, double speed) {
        if (mob.distanceToSqr(player) > 4.0D) {
            mob.getNavigation().moveTo(player, speed);
        }
    }

    /**
     * Distance is measured to the block's horizontal centre (+0.5 on X and Z) and to its base Y,
     * compared as squares to avoid a square root.
     */
    private static boolean nearTarget(Entity e, MissionState s, double r) {
        double dx = e.getX() - (s.originX + 0.5D);
        double dy = e.getY() - s.originY;
        double dz = e.getZ() - (s.originZ + 0.5D);
        return dx * dx + dy * dy + dz * dz <= r * r;
    }

    private static boolean nearHome(Entity e, MissionState s, double r) {
        double dx = e.getX() - (s.homeX + 0.5D);
        double dy = e.getY() - s.homeY;
        double dz = e.getZ() - (s.homeZ + 0.5D);
        return dx * dx + dy * dy + dz * dz <= r * r;
    }

    /**
     * The primary entity is the first UUID in the list. Missions that spawn NPCs write it before
     * appending hostiles.
     */
    private static boolean isPrimaryEntity(MissionState s, UUID id) {
        List<UUID> l = s.entityUuids();
        return !l.isEmpty() && l.get(0).equals(id);
    }

    /**
     * Picks one of three bandit variants with equal odds. The name is set but kept hidden, and the
     * bandit is tagged with the owner's tag.
     */
    private static Entity spawnBandit(ServerLevel level, ServerPlayer owner, BlockPos pos, String name) {
        int which = owner.getRandom().nextInt(3);
        EntityType<BanditEntity> type = which == 0 ? ModEntityTypes.BANDIT_1 : which == 1 ? ModEntityTypes.BANDIT_2 : ModEntityTypes.BANDIT_3;
        BanditEntity b = type.spawn(level, pos, EntitySpawnReason.EVENT);
        if (b != null) {
            b.setCustomName(missionDisplayName(name));
            b.setCustomNameVisible(false);
            b.setPersistenceRequired();
            b.addTag(ownerTag(owner));
        }
        return b;
    }

    /**
     * Failed spawns (null) are skipped silently. Mobs are made persistent and set to target the
     * owner, and the UUID is appended once, even if added again.
     */
    private static void addHostile(MissionState state, Entity entity, ServerPlayer owner) {
        if (entity == null) return;
        entity.addTag(ownerTag(owner));
        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
            mob.setTarget(owner);
        }
        state.addEntity(entity.getUUID());
    }

    /** Counts living tracked entities, skipping the first one (the mission's primary NPC). */
    private static int countLivingEnemies(ServerLevel level, MissionState state) {
        List<UUID> ids = state.entityUuids();
        int n = 0;
        for (int i = 1; i < ids.size(); i++) {
            Entity e = level.getEntity(ids.get(i));
            if (e instanceof LivingEntity le && le.isAlive()) n++;
        }
        return n;
    }

    /**
     * Picks a spot 8 to 18.5 blocks ahead along the player's horizontal look direction. The lane
     * is (index mod 5 - 2) * 1.8 plus or minus 1, spreading enemies over five lanes across the
     * road. Looking straight up or down uses +Z. Only the player's own Y is tested, needing two
     * air blocks above solid ground. After 18 misses it returns the spot 8 blocks straight ahead.
     */
    private static BlockPos clearRoadSpawnPos(ServerPlayer player, int index) {
        ServerLevel level = player.level();
        RandomSource random = player.getRandom();
        Vec3 look = player.getLookAngle();
        double lx = look.x;
        double lz = look.z;
        double horizontal = Math.sqrt(lx * lx + lz * lz);
        if (horizontal < 0.001D) {
            lx = 0.0D;
            lz = 1.0D;
        } else {
            lx /= horizontal;
            lz /= horizontal;
        }
        double rx = -lz;
        double rz = lx;
        int y = player.blockPosition().getY();
        for (int attempt = 0; attempt < 18; attempt++) {
            double distance = 8.0D + random.nextDouble() * 10.5D;
            double lane = ((index % 5) - 2) * 1.8D + (random.nextDouble() - 0.5D) * 2.0D;
            int x = Mth.floor(player.getX() + lx * distance + rx * lane);
            int z = Mth.floor(player.getZ() + lz * distance + rz * lane);
            BlockPos candidate = new BlockPos(x, y, z);
            if (level.getBlockState(candidate).isAir() && level.getBlockState(candidate.above()).isAir()
                    && !level.getBlockState(candidate.below()).isAir()) {
                return candidate;
            }
        }
        return new BlockPos(Mth.floor(player.getX() + lx * 8.0D), y, Mth.floor(player.getZ() + lz * 8.0D));
    }

    /**
     * Glowing for 160 ticks (8 seconds) shows where the road enemies are right after they spawn.
     */
    private static void markClearRoadTarget(Entity entity) {
        if (entity instanceof LivingEntity living) {
            living.setCustomName(Component.translatable("mission.steve_way_of_shinobi.entity.mission_target"));
            living.setCustomNameVisible(false);
            living.addEffect(new MobEffectInstance(MobEffects.GLOWING, 160, 0, false, false));
            if (living instanceof Mob mob) {
                mob.setPersistenceRequired();
            }
        }
    }

    private static BlockPos routePoint(ServerLevel level, BlockPos a, BlockPos b, double t, RandomSource r) {
        int x = Mth.floor(a.getX() + (b.getX() - a.getX()) * t) + r.nextInt(9) - 4;
        int z = Mth.floor(a.getZ() + (b.getZ() - a.getZ()) * t) + r.nextInt(9) - 4;
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    /**
     * Puts two barrels and a campfire at fixed offsets on the surface around the centre. With cage
     * set, iron bars two high fill the eight cells around the centre. Whatever was placed replaces
     * the position list, so cleanupState removes the decor later.
     */
    private static void spawnCampDecor(ServerLevel level, MissionState state, BlockPos center, boolean cage) {
        List<BlockPos> placed = new ArrayList<>();
        BlockPos[] rel = {center.offset(2, 0, 0), center.offset(-2, 0, 1), center.offset(0, 0, 3)};
        Block[] blocks = {Blocks.BARREL, Blocks.BARREL, Blocks.CAMPFIRE};
        for (int i = 0; i < rel.length; i++) {
            BlockPos p = groundAt(level, rel[i]);
            if (level.getBlockState(p).isAir() && blocks[i].defaultBlockState().canSurvive(level, p)) {
                level.setBlockAndUpdate(p, blocks[i].defaultBlockState());
                placed.add(p);
            }
        }
        if (cage) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Skips only the centre cell (0, 0), where the captive stands. The other eight
                    // cells of the 3 by 3 ring get bars.
                    if (Math.abs(dx) != 1 && Math.abs(dz) != 1) continue;
                    BlockPos bottom = groundAt(level, center.offset(dx, 0, dz));
                    for (int dy = 0; dy < 2; dy++) {
                        BlockPos p = bottom.above(dy);
                        if (level.getBlockState(p).isAir()) {
                            level.setBlockAndUpdate(p, Blocks.IRON_BARS.defaultBlockState());
                            placed.add(p);
                        }
                    }
                }
            }
        }
        state.positions = encodePositions(placed);
    }

    /**
     * Surface height from the heightmap, ignoring leaves, so decor lands on the first solid block
     * under the sky.
     */
    private static BlockPos groundAt(ServerLevel level, BlockPos p) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getX(), p.getZ());
        return new BlockPos(p.getX(), y, p.getZ());
    }

    /**
     * The box reaches 128 blocks out from the centre block in every direction. Mobs are matched by
     * registry path only (pillager, vindicator, evoker, ravager, witch), whatever their namespace.
     */
    private static int countNearbyRaidMobs(ServerLevel level, BlockPos center, double radius) {
        int n = 0;
        for (Mob m : level.getEntitiesOfClass(Mob.class, new AABB(center).inflate(radius))) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(m.getType());
            if (id == null) continue;
            String p = id.getPath();
            if (p.equals("pillager") || p.equals("vindicator") || p.equals("evoker") || p.equals("ravager") || p.equals("witch")) n++;
        }
        return n;
    }

    /**
     * Scans every online player in the dying entity's level. Teammates share one record and each
     * loads it fresh, so once the first pass removes the UUID the others skip it.
     */
    private static void handleLivingDeath(LivingEntity dead, Entity attacker) {
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }
        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }
        for (ServerPlayer owner : server.getPlayerList().getPlayers()) {
            if (owner.level() != level) {
                continue;
            }
            for (MissionState state : new ArrayList<>(loadStates(owner).values())) {
                if (state.ready() || !state.hasEntity(dead.getUUID())) {
                    continue;
                }
                boolean primary = isPrimaryEntity(state, dead.getUUID());
                if (primary) {
                    switch (state.questId) {
                        // Death of the escorted NPC, the boar, the VIP or the gang leader fails
                        // these missions outright.
                        case 206, 207, 301, 302, 305 -> {
                            failMission(owner, state);
                            continue;
                        }
                        default -> {
                        }
                    }
                }
                // For rescue and delivery missions the primary NPC's death is ignored and it stays
                // in the list.
                boolean nonCombat = primary && switch (state.questId) {
                    case 200, 204, 211, 212, 213, 216, 303, 307 -> true;
                    default -> false;
                };
                if (nonCombat) {
                    continue;
                }
                state.removeEntity(dead.getUUID());
                // Kill missions advance by one. The caged-captive missions count down their
                // remaining guards and sync. Other missions just drop the dead UUID and save.
                switch (state.questId) {
                    case 205, 208, 209, 214, 215, 302, 304 -> advance(owner, state, 1);
                    case 303, 307 -> {
                        state.aux = Math.max(0, state.aux - 1);
                        saveState(owner, state);
                        sync(owner);
                    }
                    default -> saveState(owner, state);
                }
            }
        }
        // The C kill-count missions for zombies, skeletons and spiders credit whoever landed the
        // kill, matched by type path, not by any tracked UUID.
        if (attacker instanceof ServerPlayer player) {
            Map<Integer, MissionState> states = loadStates(player);
            Identifier type = BuiltInRegistries.ENTITY_TYPE.getKey(dead.getType());
            String id = type == null ? "" : type.getPath();
            MissionState simple = null;
            if (id.equals("zombie")) simple = states.get(201);
            else if (id.equals("skeleton")) simple = states.get(202);
            else if (id.equals("spider")) simple = states.get(203);
            if (simple != null && !simple.ready()) advance(player, simple, 1);
        }
    }

    /**
     * Removes the mission and its world objects, frees its board slot so it can be retried, and
     * tells every member it failed. No reward is given.
     */
    private static void failMission(ServerPlayer player, MissionState state) {
        cleanupState(player.level(), state);
        Map<Integer, MissionState> states = loadStates(player);
        states.remove(state.questId);
        saveAllStates(player, states);
        clearBoardSlot(player, state);
        for (ServerPlayer member : missionTeamPlayers(player)) {
            member.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.mission.failed"));
            member.level().playSound(null, member.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.9F, 0.8F);
        }
        sync(player);
    }

    /**
     * A blank or malformed dispatcher UUID leaves the board unchanged.
     */
    private static void clearBoardSlot(ServerPlayer player, MissionState state) {
        try {
            if (state.sourceDispatcher.isBlank()) {
                return;
            }
            UUID id = UUID.fromString(state.sourceDispatcher);
            DispatcherBoardState board = getDispatcherBoardState(player, id);
            int slot = MissionDispatcherPoolSystem.slotForQuest(id, board.cycle, state.questId);
            if (slot >= 0) {
                board.takenMask &= ~(1 << slot);
                putDispatcherBoardState(player, id, board);
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * The item-collection missions whose progress is recounted from inventories rather than
     * advanced by events.
     */
    private static boolean isInventoryObjective(int questId) {
        return questId == 100
                || questId == 101
                || questId == 102
                || questId == 103
                || questId == 112;
    }

    private static boolean removeRequired(ServerPlayer player, Predicate<ItemStack> predicate, int amount) {
        if (countInventory(player, predicate) < amount) {
            return false;
        }
        removeInventory(player, predicate, amount);
        return true;
    }

    /**
     * Stores each position as its packed BlockPos long, separated by commas. An empty list gives
     * an empty string, which positions() reads back as empty.
     */
    private static String encodePositions(List<BlockPos> positions) {
        StringBuilder out = new StringBuilder();
        for (BlockPos pos : positions) {
            if (out.length() > 0) {
                out.append(',');
            }
            out.append(pos.asLong());
        }
        return out.toString();
    }

    /**
     * Same measure as nearTarget, used by the D missions, whose origin is the dispatcher desk.
     */
    private static boolean nearOrigin(Entity entity, MissionState state, double radius) {
        double dx = entity.getX() - (state.originX + 0.5D);
        double dy = entity.getY() - state.originY;
        double dz = entity.getZ() - (state.originZ + 0.5D);
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /**
     * Sums the counts of matching, non-empty stacks over every slot the player's inventory
     * exposes.
     */
    private static int countInventory(ServerPlayer player, Predicate<ItemStack> predicate) {
        int total = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && predicate.test(stack)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Adds up the counts of every online teammate, or of the player alone when not in a team.
     */
    private static int countTeamInventory(ServerPlayer player, Predicate<ItemStack> predicate) {
        int total = 0;
        for (ServerPlayer member : missionTeamPlayers(player)) {
            total += countInventory(member, predicate);
        }
        return total;
    }

    /**
     * Checks the team total first, so nothing is taken unless the full amount exists. Items are
     * then taken from members in list order. For example, needing 64 with the owner holding 40 and
     * a teammate 30 takes 40 and then 24. A creative member covers the whole remainder without
     * losing items.
     */
    private static boolean removeRequiredFromTeam(ServerPlayer player, Predicate<ItemStack> predicate, int amount) {
        if (amount <= 0) {
            return true;
        }
        if (countTeamInventory(player, predicate) < amount) {
            return false;
        }
        int remaining = amount;
        for (ServerPlayer member : missionTeamPlayers(player)) {
            if (remaining <= 0) {
                break;
            }
            remaining -= removeInventory(member, predicate, remaining);
        }
        return remaining <= 0;
    }

    /** Removes up to {@code wanted} matching items; creative players count as having removed everything. */
    private static int removeInventory(ServerPlayer player, Predicate<ItemStack> predicate, int wanted) {
        if (wanted <= 0 || player.getAbilities().instabuild) {
            return wanted;
        }
        int remaining = wanted;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty() || !predicate.test(stack)) {
                continue;
            }
            int take = Math.min(remaining, stack.getCount());
            stack.shrink(take);
            remaining -= take;
        }
        // Returns how many were actually removed, which can be fewer than wanted when the player
        // lacks enough.
        return wanted - remaining;
    }

    private static boolean isSapling(ItemStack stack) {
        return stack.is(ItemTags.SAPLINGS);
    }

    /**
     * Counts the four raw fish that fishing yields. Cooked fish and other catches are ignored.
     */
    private static int rawFishCount(ServerPlayer player) {
        return countInventory(player, stack -> stack.is(Items.COD)
                || stack.is(Items.SALMON)
                || stack.is(Items.TROPICAL_FISH)
                || stack.is(Items.PUFFERFISH));
    }

    /**
     * Only each species' breeding foods count, compared by full entity id: wheat for cows and
     * sheep, root crops for pigs, seeds for chickens. Any other animal is rejected.
     */
    private static boolean canFeedMissionAnimal(Entity entity, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (id == null) {
            return false;
        }
        return switch (id.toString()) {
            case "minecraft:cow", "minecraft:sheep" -> stack.is(Items.WHEAT);
            case "minecraft:pig" -> stack.is(Items.CARROT) || stack.is(Items.POTATO) || stack.is(Items.BEETROOT);
            case "minecraft:chicken" -> stack.is(Items.WHEAT_SEEDS)
                    || stack.is(Items.BEETROOT_SEEDS)
                    || stack.is(Items.MELON_SEEDS)
                    || stack.is(Items.PUMPKIN_SEEDS);
            default -> false;
        };
    }

    private static boolean matchesDeliveryTarget(Villager villager, int target) {
        return switch (target) {
            case DELIVERY_YOUTH_SENSEI -> YouthSenseiBootstrap.isYouthSensei(villager);
            case DELIVERY_FOOD_VENDOR -> FoodVendorBootstrap.isFoodVendor(villager);
            case DELIVERY_WEAPONSMITH -> NinjaWeaponsmithBootstrap.isNinjaWeaponsmith(villager);
            case DELIVERY_ACADEMY_TEACHER -> AcademyTeacherBootstrap.isAcademyTeacher(villager);
            default -> false;
        };
    }

    /**
     * Empty stacks are ignored. If addItem reports that it could not store the stack, the stack is
     * dropped at the player instead.
     */
    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
    }

    /**
     * One mission's runtime record, kept in the shared string as pipe-separated fields. The field
     * order in serialize must match the indices parse reads.
     */
    private static final class MissionState {
        private final int questId;
        /**
         * Counted progress. goal + 1 means finished and waiting for turn-in.
         */
        private int progress;
        /**
         * Target position. It is the desk for D missions, and the checkpoint mission moves it to
         * each new checkpoint.
         */
        private int originX;
        private int originY;
        private int originZ;
        /**
         * Per-mission value: delivery recipient index, fire count placed, potion baseline,
         * child-following flag, escort ambush count, or mission 114's random number.
         */
        private int extra;
        /**
         * Comma-separated UUIDs. The first is the mission's primary NPC where the mission spawns
         * one.
         */
        private String entities;
        /**
         * Comma-separated packed BlockPos longs for placed blocks or route points.
         */
        private String positions;
        /**
         * UUID string of the issuing dispatcher, used to free or roll over its board slot.
         */
        private String sourceDispatcher;
        /**
         * 0 until advanced missions spawn their world content; 1 after; 2 for a later phase
         * (picked up, crate taken, ambush started).
         */
        private int stage;
        /**
         * When above 0, overrides the registry goal with the count actually spawned.
         */
        private int dynamicGoal;
        /**
         * Tick counter for the raid quiet period and the night watch.
         */
        private long timerTicks;
        /**
         * Ambush bits for escorts, or the number of guards left for the caged-captive missions.
         */
        private int aux;
        /**
         * Dispatcher desk position, the return point for missions that end at home.
         */
        private int homeX;
        private int homeY;
        private int homeZ;
        /**
         * Player's position at acceptance, sent to the client.
         */
        private int issuedX;
        private int issuedY;
        private int issuedZ;

        private MissionState(int questId, int progress, int originX, int originY, int originZ, int extra,
                             String entities, String positions, String sourceDispatcher) {
            this.questId = questId;
            this.progress = progress;
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.extra = extra;
            this.entities = entities == null ? "" : entities;
            this.positions = positions == null ? "" : positions;
            this.sourceDispatcher = sourceDispatcher == null ? "" : sourceDispatcher;
        }

        /**
         * Order of precedence: a positive dynamic goal, then 1 for an unregistered quest, then the
         * fire count stored in extra for the fire mission, then the registry goal.
         */
        private int goal() {
            if (dynamicGoal > 0) {
                return dynamicGoal;
            }
            DispatcherMissionRegistry.Entry entry = DispatcherMissionRegistry.find(questId);
            if (entry == null) {
                return 1;
            }
            if (questId == 107 && extra > 0) {
                return extra;
            }
            return entry.goal();
        }

        /** A mission is ready to turn in once progress has been pushed past its goal. */
        private boolean ready() {
            return progress > goal();
        }

        /**
         * Nineteen fields. Entity and position lists use commas and records are joined with ';',
         * so neither clashes with the '|' separator.
         */
        private String serialize() {
            return questId + "|" + progress + "|" + originX + "|" + originY + "|" + originZ
                    + "|" + extra + "|" + entities + "|" + positions + "|" + sourceDispatcher
                    + "|" + stage + "|" + dynamicGoal + "|" + timerTicks + "|" + aux
                    + "|" + homeX + "|" + homeY + "|" + homeZ + "|" + issuedX + "|" + issuedY + "|" + issuedZ;
        }

        /**
         * Needs at least 8 fields. Shorter records fill the later fields with defaults: home
         * copies the origin and the issue point copies home. Any number format or index error
         * returns null, and loadStates drops that record.
         */
        private static MissionState parse(String raw) {
            try {
                String[] p = raw.split("\\|", -1);
                if (p.length < 8) {
                    return null;
                }
                MissionState s = new MissionState(Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                        Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]),
                        Integer.parseInt(p[5]), p[6], p[7], p.length > 8 ? p[8] : "");
                if (p.length > 9) s.stage = Integer.parseInt(p[9]);
                if (p.length > 10) s.dynamicGoal = Integer.parseInt(p[10]);
                if (p.length > 11) s.timerTicks = Long.parseLong(p[11]);
                if (p.length > 12) s.aux = Integer.parseInt(p[12]);
                if (p.length > 15) {
                    s.homeX = Integer.parseInt(p[13]);
                    s.homeY = Integer.parseInt(p[14]);
                    s.homeZ = Integer.parseInt(p[15]);
                } else {
                    s.homeX = s.originX; s.homeY = s.originY; s.homeZ = s.originZ;
                }
                if (p.length > 18) {
                    s.issuedX = Integer.parseInt(p[16]);
                    s.issuedY = Integer.parseInt(p[17]);
                    s.issuedZ = Integer.parseInt(p[18]);
                } else {
                    s.issuedX = s.homeX; s.issuedY = s.homeY; s.issuedZ = s.homeZ;
                }
                return s;
            } catch (RuntimeException ignored) {
                return null;
            }
        }

        /**
         * Malformed entries are skipped rather than failing the whole list.
         */
        private List<UUID> entityUuids() {
            List<UUID> out = new ArrayList<>();
            if (entities.isBlank()) {
                return out;
            }
            for (String raw : entities.split(",")) {
                try {
                    out.add(UUID.fromString(raw));
                } catch (IllegalArgumentException ignored) {
                }
            }
            return out;
        }

        private boolean hasEntity(UUID uuid) {
            return entityUuids().contains(uuid);
        }

        /**
         * Null and duplicate UUIDs are ignored, so repeated adds keep the list unique.
         */
        private void addEntity(UUID uuid) {
            if (uuid == null || hasEntity(uuid)) {
                return;
            }
            entities = entities.isBlank() ? uuid.toString() : entities + "," + uuid;
        }

        /**
         * Rebuilds the list without the UUID, keeping the remaining order, so the primary stays
         * first unless it is the one removed.
         */
        private void removeEntity(UUID uuid) {
            List<String> left = new ArrayList<>();
            for (UUID u : entityUuids()) {
                if (!u.equals(uuid)) {
                    left.add(u.toString());
                }
            }
            entities = String.join(",", left);
        }

        /**
         * Unparseable entries are skipped, as with entityUuids.
         */
        private List<BlockPos> positions() {
            List<BlockPos> out = new ArrayList<>();
            if (positions.isBlank()) {
                return out;
            }
            for (String raw : positions.split(",")) {
                try {
                    out.add(BlockPos.of(Long.parseLong(raw)));
                } catch (NumberFormatException ignored) {
                }
            }
            return out;
        }

        private boolean containsPosition(BlockPos pos) {
            return positions().contains(pos);
        }

        /**
         * Removes the first matching position and re-encodes the rest.
         */
        private void removePosition(BlockPos pos) {
            List<BlockPos> left = new ArrayList<>(positions());
            left.remove(pos);
            positions = DRankMissionSystem.encodePositions(left);
        }

        private BlockPos home() {
            return new BlockPos(homeX, homeY, homeZ);
        }

        private BlockPos target() {
            return new BlockPos(originX, originY, originZ);
        }
    }

    /**
     * Where the seed should turn into wheat, and the last game tick at which tickServer still
     * checks.
     */
    private record PendingWheatPlant(BlockPos pos, long expiresAtTick) {
    }

    /**
     * Exact previous coordinates, so movement under one block still adds up.
     */
    private record LastWalkPosition(double x, double y, double z) {
    }
}
