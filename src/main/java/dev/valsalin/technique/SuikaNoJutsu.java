/*
 * Keeps a per-player water form on the server, tracked in shared sets and maps keyed by player
 * UUID. activate checks the player and chakra, ends four other techniques, and records the player.
 * An end-of-tick handler then keeps each active player air-full, fire-free and swimming faster,
 * and spends chakra on a fixed interval. Unless SuitonTateEboshi is active, it also grows a patch
 * of temporary water under the player. Each placed block is stored with the block it replaced, and
 * a wider snapshot of earlier states lets water that spread beyond the patch be reverted.
 * deactivate, leaving, respawn, a world change and suspendTemporaryWater all undo the water
 * through restoreTemporaryWater.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class SuikaNoJutsu {
    /**
     * Ticks between chakra charges; 120 ticks is six seconds at the normal 20 ticks per second.
     */
    private static final int CHAKRA_INTERVAL_TICKS = 120;
    private static final int CHAKRA_COST = 1;
    /**
     * A technique hit of at least this much damage ends the form, unless SuitonTateEboshi is
     * active.
     */
    private static final float TECHNIQUE_BREAK_HIT = 20.0F;
    /**
     * Largest water patch radius in blocks; the radius starts at 1 and grows with SPREAD_TICKS.
     */
    private static final int MAX_WATER_RADIUS = 3;
    /**
     * Horizontal radius of the baseline snapshot; together with the Y offsets below it marks the
     * area where new water not in the patch is reverted.
     */
    private static final int WATER_CLEANUP_RADIUS = 11;
    private static final int WATER_CLEANUP_MIN_Y = -10;
    private static final int WATER_CLEANUP_MAX_Y = 3;
    // Block update flags used when placing and restoring temporary water.
    private static final int TEMP_WATER_FLAGS = 530;

    private static final Identifier SWIM_SPEED_MODIFIER_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suika_no_jutsu_swim_speed");
    /**
     * ADD_MULTIPLIED_TOTAL with amount 1.0 doubles the final movement speed; the fixed ID lets the
     * same modifier be refreshed each tick and removed by ID.
     */
    private static final AttributeModifier SWIM_SPEED_MODIFIER = new AttributeModifier(SWIM_SPEED_MODIFIER_ID, 1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /**
     * Players currently in the form; the tick handler iterates a copy, so deactivate can remove
     * entries during the loop.
     */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();
    /**
     * Ticks counted toward the next chakra charge.
     */
    private static final Map<UUID, Integer> DRAIN_TICKS = new ConcurrentHashMap<>();
    /**
     * Ticks since activation or the last reset; tickActive derives the patch radius from it.
     */
    private static final Map<UUID, Integer> SPREAD_TICKS = new ConcurrentHashMap<>();
    /**
     * Per player, each position the form turned into water, mapped to the block state it replaced.
     */
    private static final Map<UUID, Map<BlockPos, BlockState>> TEMP_WATER = new ConcurrentHashMap<>();
    /**
     * Per player, block states recorded across the cleanup area before water is placed; used to
     * undo water that ends up outside the patch.
     */
    private static final Map<UUID, Map<BlockPos, BlockState>> WATER_BASELINE = new ConcurrentHashMap<>();

    private SuikaNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (UUID playerId : new ArrayList<>(ACTIVE)) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                // The player is no longer on the list, so only the set entry and the two counters
                // are dropped here.
                if (player == null) {
                    ACTIVE.remove(playerId);
                    DRAIN_TICKS.remove(playerId);
                    SPREAD_TICKS.remove(playerId);
                    continue;
                }
                tickActive(player);
            }
        });
        ServerPlayerEvents.LEAVE.register(SuikaNoJutsu::deactivate);
        // Water placed in the old level is reverted there, and the patch regrows in the new level.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> {
            if (isActive(player)) {
                // Resetting the spread counter makes the patch regrow from radius 1. The restore
                // also removes both water maps, which refreshTemporaryWater recreates on the next
                // tick.
                SPREAD_TICKS.put(player.getUUID(), 0);
                restoreTemporaryWater(player.getUUID(), origin);
            }
        });
        // The old and new player objects share a UUID; deactivating both clears the shared state
        // and removes the speed modifier from each entity.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    public static void activate(ServerPlayer player) {
        // Activation needs a living player who has started the journey, knows technique 17, is not
        // already active and has at least 1 chakra, which is the cost of one interval.
        if (player == null || ACTIVE.contains(player.getUUID()) || !player.isAlive()
            || !ShinobiPlayerData.hasStartedJourney(player)
            || !ShinobiPlayerData.hasTechnique(player, 17)
            || ChakraSystem.getChakra(player) <= 0) {
            return;
        }

        // These four are ended first so none of them stays active alongside the form.
        DotonKenganNoJutsu.deactivate(player);
        DotonKeijuganNoJutsu.deactivate(player);
        MizudeppoNoJutsu.deactivate(player);
        SuitonGosuiwanNoJutsu.deactivate(player);

        UUID id = player.getUUID();
        // Fresh counters and empty maps replace any state left from an earlier activation.
        ACTIVE.add(id);
        DRAIN_TICKS.put(id, 0);
        SPREAD_TICKS.put(id, 0);
        TEMP_WATER.put(id, new HashMap<>());
        WATER_BASELINE.put(id, new HashMap<>());

        // Applied at once, so the effects hold before the first tick runs.
        player.clearFire();
        player.setAirSupply(player.getMaxAirSupply());
        applySwimSpeed(player);
        sendVisual(player, true);

        player.level().playSound(
            null,
            player.getX(),
            player.getY(),
            player.getZ(),
            ModSounds.JUTSU_ACTIVATE,
            SoundSource.PLAYERS,
            0.95F,
            1.0F
        );
    }

    /**
     * Can be called while inactive: water restoration and speed removal always run, but the pose
     * reset, visual and smoke happen only if the player was in the form.
     */
    public static void deactivate(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // SuitonTateEboshi is ended on every call, whether or not this form was active.
        SuitonTateEboshi.deactivate(player);

        UUID id = player.getUUID();
        boolean wasActive = ACTIVE.remove(id);
        DRAIN_TICKS.remove(id);
        SPREAD_TICKS.remove(id);
        restoreTemporaryWater(player);
        removeSwimSpeed(player);

        if (wasActive) {
            player.setSwimming(false);
            if (player.getPose() == Pose.SWIMMING) {
                player.setPose(Pose.STANDING);
            }
            sendVisual(player, false);
            if (player.level() instanceof ServerLevel serverLevel) {
                TechniqueSmokeEffects.playSmokeBombPshh(serverLevel, player.position());
            }
        }
    }

    public static void handleTechniqueHit(ServerPlayer player, float damage) {
        // While SuitonTateEboshi is active, no hit ends the form; otherwise 20.0 damage ends it
        // and 19.9 does not.
        if (player == null || !isActive(player) || SuitonTateEboshi.isActive(player)) {
            return;
        }
        if (damage >= TECHNIQUE_BREAK_HIT) {
            deactivate(player);
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.contains(player.getUUID());
    }

    private static void tickActive(ServerPlayer player) {
        UUID id = player.getUUID();
        if (!player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)
            || !ShinobiPlayerData.hasTechnique(player, 17)) {
            deactivate(player);
            return;
        }

        player.clearFire();
        // Resetting fall distance every tick keeps fall damage from building up while in the form.
        player.fallDistance = 0.0D;
        player.setAirSupply(player.getMaxAirSupply());
        applySwimSpeed(player);

        // With SuitonTateEboshi active the player stands and the patch is not refreshed, so
        // existing water stays as it is.
        if (SuitonTateEboshi.isActive(player)) {
            player.setSwimming(false);
            if (player.getPose() == Pose.SWIMMING) {
                player.setPose(Pose.STANDING);
            }
        } else {
            player.setSwimming(true);
            player.setPose(Pose.SWIMMING);
            Vec3 movement = player.getDeltaMovement();
            // Caps upward speed at 0.055 per tick, which slows rising while swimming.
            if (movement.y > 0.055D) {
                player.setDeltaMovement(movement.x, 0.055D, movement.z);
            }

            int spreadTicks = SPREAD_TICKS.getOrDefault(id, 0) + 1;
            SPREAD_TICKS.put(id, spreadTicks);
            // Radius trace: spread tick 1 gives 1 + 0 = 1, tick 4 gives 2, tick 8 gives 3, and the
            // radius then stays at MAX_WATER_RADIUS.
            int radius = Math.min(MAX_WATER_RADIUS, 1 + (spreadTicks / 4));
            refreshTemporaryWater(player, radius);
        }

        // tickCount & 3 is zero only on every fourth tick, so splashes are sent at a quarter of
        // the tick rate.
        if (player.level() instanceof ServerLevel serverLevel && (player.tickCount & 3) == 0) {
            serverLevel.sendParticles(
                ParticleTypes.SPLASH,
                player.getX(),
                player.getY(0.45D),
                player.getZ(),
                8,
                0.35D,
                0.30D,
                0.35D,
                0.06D
            );
        }

        int drain = DRAIN_TICKS.getOrDefault(id, 0) + 1;
        // On the 120th tick the counter resets and one chakra is spent, so the first charge comes
        // 120 ticks after activation; if the spend fails, the form ends.
        if (drain >= CHAKRA_INTERVAL_TICKS) {
            DRAIN_TICKS.put(id, 0);
            if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
                deactivate(player);
            }
        } else {
            DRAIN_TICKS.put(id, drain);
        }
    }

    /**
     * Marks the desired patch cells, turns the non-water ones into water, reverts tracked cells
     * that left the patch, then cleans up water elsewhere in the snapshot area.
     */
    private static void refreshTemporaryWater(ServerPlayer player, int radius) {
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        UUID id = player.getUUID();
        Map<BlockPos, BlockState> originals = TEMP_WATER.computeIfAbsent(id, ignored -> new HashMap<>());
        Map<BlockPos, BlockState> baseline = WATER_BASELINE.computeIfAbsent(id, ignored -> new HashMap<>());
        Set<BlockPos> desired = new HashSet<>();
        BlockPos center = player.blockPosition();
        // The snapshot is taken before placing, and putIfAbsent keeps the first state seen, so
        // later ticks never record this patch's water as the baseline.
        snapshotWaterCleanupArea(serverLevel, center, baseline);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Keeps a disc: with radius 2, the offset (2,1) gives 5 > 4 and is skipped, while
                // (2,0) is kept.
                if ((dx * dx) + (dz * dz) > radius * radius) {
                    continue;
                }

                BlockPos target = findSurfaceWaterPosition(serverLevel, center.offset(dx, 0, dz));
                if (target == null) {
                    continue;
                }

                // An immutable copy is used so set and map keys cannot change.
                target = target.immutable();
                desired.add(target);
                BlockState current = serverLevel.getBlockState(target);
                // Existing water joins the desired set but is not recorded, so it is never
                // reverted.
                if (current.is(Blocks.WATER)) {
                    continue;
                }

                // Only the first replaced state is kept, so re-placing water never overwrites the
                // original block.
                if (!originals.containsKey(target)) {
                    originals.put(target, current);
                }
                serverLevel.setBlock(target, Blocks.WATER.defaultBlockState(), TEMP_WATER_FLAGS);
            }
        }

        // Each tracked cell outside this tick's patch is reverted if it still holds water, and is
        // forgotten either way.
        Iterator<Map.Entry<BlockPos, BlockState>> iterator = originals.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, BlockState> entry = iterator.next();
            if (desired.contains(entry.getKey())) {
                continue;
            }

            if (serverLevel.getBlockState(entry.getKey()).is(Blocks.WATER)) {
                serverLevel.setBlock(entry.getKey(), entry.getValue(), TEMP_WATER_FLAGS);
            }
            iterator.remove();
        }

        cleanupEscapedWater(serverLevel, center, desired, baseline);
    }

    /**
     * Records states in a disc of radius 11 over 14 layers, from 10 below to 3 above the player's
     * block.
     */
    private static void snapshotWaterCleanupArea(ServerLevel serverLevel, BlockPos center, Map<BlockPos, BlockState> baseline) {
        int radiusSq = WATER_CLEANUP_RADIUS * WATER_CLEANUP_RADIUS;
        for (int dx = -WATER_CLEANUP_RADIUS; dx <= WATER_CLEANUP_RADIUS; dx++) {
            for (int dz = -WATER_CLEANUP_RADIUS; dz <= WATER_CLEANUP_RADIUS; dz++) {
                if ((dx * dx) + (dz * dz) > radiusSq) {
                    continue;
                }

                for (int dy = WATER_CLEANUP_MIN_Y; dy <= WATER_CLEANUP_MAX_Y; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz).immutable();
                    baseline.putIfAbsent(pos, serverLevel.getBlockState(pos));
                }
            }
        }
    }

    private static void cleanupEscapedWater(ServerLevel serverLevel, BlockPos center, Set<BlockPos> desired, Map<BlockPos, BlockState> baseline) {
        // Entries beyond radius 13, or more than 2 layers past the snapshot's Y range, are
        // dropped, so the baseline follows the player instead of growing without limit.
        int keepRadius = WATER_CLEANUP_RADIUS + 2;
        int keepRadiusSq = keepRadius * keepRadius;
        Iterator<Map.Entry<BlockPos, BlockState>> iterator = baseline.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, BlockState> entry = iterator.next();
            BlockPos pos = entry.getKey();
            BlockState original = entry.getValue();
            boolean wantedNow = desired.contains(pos);
            BlockState current = serverLevel.getBlockState(pos);

            // Reverts only cells outside the patch that now hold water but were non-water air or
            // replaceable blocks; solid blocks are never touched.
            if (!wantedNow
                && !original.is(Blocks.WATER)
                && (original.isAir() || original.canBeReplaced())
                && current.is(Blocks.WATER)) {
                serverLevel.setBlock(pos, original, TEMP_WATER_FLAGS);
            }

            int dx = pos.getX() - center.getX();
            int dz = pos.getZ() - center.getZ();
            int dy = pos.getY() - center.getY();
            boolean farAway = (dx * dx) + (dz * dz) > keepRadiusSq
                || dy < WATER_CLEANUP_MIN_Y - 2
                || dy > WATER_CLEANUP_MAX_Y + 2;

            if (!wantedNow && farAway) {
                iterator.remove();
            }
        }
    }

    /**
     * Scans from one above to two below the column's level and returns the first water cell, or
     * the first empty, fluid-free cell resting on a solid, fluid-free block. Cells with other
     * fluids or solid blocks are skipped, and null means none qualified. On flat ground, dy 1 is
     * air over air and is skipped, while dy 0 is air over ground and is returned.
     */
    private static BlockPos findSurfaceWaterPosition(ServerLevel serverLevel, BlockPos column) {
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos candidate = column.offset(0, dy, 0);
            BlockState current = serverLevel.getBlockState(candidate);
            if (current.is(Blocks.WATER)) {
                return candidate;
            }

            if (!current.getFluidState().isEmpty() || (!current.isAir() && !current.canBeReplaced())) {
                continue;
            }

            BlockState below = serverLevel.getBlockState(candidate.below());
            if (!below.isAir() && below.getFluidState().isEmpty()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Reverts the water and empties both maps but keeps the player active; the patch regrows from
     * radius 1 on the next tick that refreshes it.
     */
    public static void suspendTemporaryWater(ServerPlayer player) {
        if (player == null) {
            return;
        }

        SPREAD_TICKS.put(player.getUUID(), 0);
        restoreTemporaryWater(player);
        TEMP_WATER.put(player.getUUID(), new HashMap<>());
        WATER_BASELINE.put(player.getUUID(), new HashMap<>());
    }

    private static void restoreTemporaryWater(ServerPlayer player) {
        // When the level is not a server level, the maps are still removed but nothing is
        // reverted.
        restoreTemporaryWater(player.getUUID(), player.level() instanceof ServerLevel serverLevel ? serverLevel : null);
    }

    private static void restoreTemporaryWater(UUID id, ServerLevel serverLevel) {
        // Both maps are removed before the level check, so the tracking is dropped even when no
        // level is given.
        Map<BlockPos, BlockState> originals = TEMP_WATER.remove(id);
        Map<BlockPos, BlockState> baseline = WATER_BASELINE.remove(id);
        if (serverLevel == null) {
            return;
        }

        if (originals != null) {
            for (Map.Entry<BlockPos, BlockState> entry : originals.entrySet()) {
                // Only cells that still hold water are reverted, so blocks changed since placement
                // are left alone.
                if (serverLevel.getBlockState(entry.getKey()).is(Blocks.WATER)) {
                    serverLevel.setBlock(entry.getKey(), entry.getValue(), TEMP_WATER_FLAGS);
                }
            }
        }

        if (baseline != null) {
            for (Map.Entry<BlockPos, BlockState> entry : baseline.entrySet()) {
                BlockState original = entry.getValue();
                // Same rule as cleanupEscapedWater: only non-water air or replaceable originals
                // now covered by water are put back.
                if (!original.is(Blocks.WATER)
                    && (original.isAir() || original.canBeReplaced())
                    && serverLevel.getBlockState(entry.getKey()).is(Blocks.WATER)) {
                    serverLevel.setBlock(entry.getKey(), original, TEMP_WATER_FLAGS);
                }
            }
        }
    }

    private static void applySwimSpeed(ServerPlayer player) {
        AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            movementSpeed.addOrUpdateTransientModifier(SWIM_SPEED_MODIFIER);
        }
    }

    private static void removeSwimSpeed(ServerPlayer player) {
        AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            movementSpeed.removeModifier(SWIM_SPEED_MODIFIER_ID);
        }
    }

    private static void sendVisual(ServerPlayer player, boolean active) {
        // Sends pose 8 with the on/off flag to every player in the same level, including the
        // player.
        if (player.level().getServer() == null) {
            return;
        }

        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 8, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }
}
