/*
 * Runs a water-shell technique on the server for each player who turns it on, with all state kept
 * in static maps keyed by the player's UUID. activate checks the preconditions, suspends
 * SuikaNoJutsu's temporary water, spawns a TateEboshiEntity visual and seeds every per-player map.
 * The end-of-server-tick handler then calls tickActive for each active player. tickActive keeps
 * the visual alive, pushes and damages living entities inside a vertical cylinder around the
 * player, and rebuilds a ring of temporary water every second tick. deactivate runs on leave, on
 * respawn, on a heavy technique hit or when a tick check fails; it drops the state, puts back the
 * blocks that were replaced and broadcasts the pose as off.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.projectile.TateEboshiEntity;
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

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SuitonTateEboshi {
    /**
     * These define the contact cylinder: radius 8.75 around the player's X/Z, from the player's
     * feet up 17.35 blocks.
     */
    private static final double SHELL_RADIUS = 8.75D;
    private static final double SHELL_HEIGHT = 17.35D;
    private static final float CONTACT_DAMAGE = 4.0F;
    /**
     * A single technique hit of at least this much damage ends the shell: 30.0 breaks it and 29.9
     * does not.
     */
    private static final float TECHNIQUE_BREAK_HIT = 30.0F;
    /**
     * Minimum ticks between two damaging contacts on the same target; knockback is still applied
     * on every tick.
     */
    private static final int CONTACT_DAMAGE_COOLDOWN_TICKS = 10;
    private static final double CONTACT_KNOCKBACK_SPEED = 1.55D;
    private static final double CONTACT_KNOCKBACK_UP = 0.36D;

    /**
     * Water lands in columns 8 to 13 blocks out horizontally, with 0.15 slack at each end; the
     * outer radius bounds the square scan.
     */
    private static final double WATER_INNER_RADIUS = 8.0D;
    private static final double WATER_SPREAD_LENGTH = 5.0D;
    private static final int WATER_OUTER_RADIUS = 13;
    /**
     * The baseline area is a disc of radius 21 around the player's block, from 12 below it to 5
     * above it, which is wider than the water band.
     */
    private static final int WATER_CLEANUP_RADIUS = WATER_OUTER_RADIUS + 8;
    private static final int WATER_CLEANUP_MIN_Y = -12;
    private static final int WATER_CLEANUP_MAX_Y = 5;
    /**
     * With a value of 2, the water ring is rebuilt every second tick.
     */
    private static final int WATER_REFRESH_INTERVAL_TICKS = 2;
    /**
     * The same flags go to every setBlock call that places or restores temporary water.
     */
    private static final int TEMP_WATER_FLAGS = 530;

    /**
     * Every map holds one entry per caster UUID; activate adds them all, and deactivate or the
     * offline branch of the tick handler removes them.
     */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, TateEboshiEntity> VISUALS = new ConcurrentHashMap<>();
    /**
     * Inner map: target UUID mapped to the caster tickCount of that target's last damaging
     * contact.
     */
    private static final Map<UUID, Map<UUID, Integer>> CONTACT_LAST_HIT_TICKS = new ConcurrentHashMap<>();

    private static final Map<UUID, Integer> WATER_REFRESH_TICKS = new ConcurrentHashMap<>();
    /**
     * TEMP_WATER records the prior state of each block this technique turned into water;
     * WATER_BASELINE records the first-seen state of each block in the cleanup area so that water
     * which flowed out can be undone.
     */
    private static final Map<UUID, Map<BlockPos, BlockState>> TEMP_WATER = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<BlockPos, BlockState>> WATER_BASELINE = new ConcurrentHashMap<>();

    private SuitonTateEboshi() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The loop iterates a copy, so entries can be removed from ACTIVE while it runs.
            for (UUID playerId : new ArrayList<>(ACTIVE)) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                // The player is no longer in the player list, so there is no ServerPlayer to pass
                // to deactivate and the state is dropped directly; the LEAVE handler runs
                // deactivate, which restores blocks.
                if (player == null) {
                    ACTIVE.remove(playerId);
                    WATER_REFRESH_TICKS.remove(playerId);
                    TEMP_WATER.remove(playerId);
                    WATER_BASELINE.remove(playerId);
                    CONTACT_LAST_HIT_TICKS.remove(playerId);
                    TateEboshiEntity visual = VISUALS.remove(playerId);
                    if (visual != null) {
                        visual.discard();
                    }
                    continue;
                }
                tickActive(player);
            }
        });

        ServerPlayerEvents.LEAVE.register(SuitonTateEboshi::deactivate);
        // After a respawn, the old and new player objects share a UUID; the first call clears the
        // state and the second only repeats the cleanup steps.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    /**
     * The method works as a toggle: a call while the shell is active ends it. Starting the shell
     * requires SuikaNoJutsu to be active, and no chakra is spent here.
     */
    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive() || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (isActive(player)) {
            deactivate(player);
            return;
        }
        if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 57)) {
            return;
        }
        if (!SuikaNoJutsu.isActive(player)) {
            return;
        }

        SuikaNoJutsu.suspendTemporaryWater(player);
        TateEboshiEntity visual = new TateEboshiEntity(player, level);
        level.addFreshEntity(visual);

        UUID id = player.getUUID();
        ACTIVE.add(id);
        VISUALS.put(id, visual);
        // The maps are seeded before refreshTemporaryWater, so its computeIfAbsent calls find
        // these fresh maps.
        CONTACT_LAST_HIT_TICKS.put(id, new HashMap<>());
        WATER_REFRESH_TICKS.put(id, 0);
        TEMP_WATER.put(id, new HashMap<>());
        WATER_BASELINE.put(id, new HashMap<>());

        player.setSwimming(false);
        if (player.getPose() == Pose.SWIMMING) {
            player.setPose(Pose.STANDING);
        }
        // The first ring is placed at once instead of waiting for the refresh counter.
        refreshTemporaryWater(player);
        sendVisual(player, true);

        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.10F, 0.82F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.80F, 0.72F);
    }

    /**
     * Works whether or not the shell is active: the removals do nothing on absent keys and
     * restoreTemporaryWater accepts missing maps. The pose packet goes out only if the player was
     * in ACTIVE, so repeated calls do not rebroadcast it.
     */
    public static void deactivate(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID id = player.getUUID();
        boolean wasActive = ACTIVE.remove(id);
        CONTACT_LAST_HIT_TICKS.remove(id);
        WATER_REFRESH_TICKS.remove(id);
        restoreTemporaryWater(player);

        TateEboshiEntity visual = VISUALS.remove(id);
        if (visual != null && !visual.isRemoved()) {
            visual.discard();
        }
        if (wasActive) {
            sendVisual(player, false);
        }
    }

    public static void handleTechniqueHit(ServerPlayer player, float damage) {
        if (player == null || !isActive(player)) {
            return;
        }
        if (damage >= TECHNIQUE_BREAK_HIT) {
            deactivate(player);
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.contains(player.getUUID());
    }

    /**
     * These checks repeat every tick, so losing the technique or ending SuikaNoJutsu also ends
     * this shell on the next tick.
     */
    private static void tickActive(ServerPlayer player) {
        if (!player.isAlive() || !ShinobiPlayerData.hasTechnique(player, 57) || !SuikaNoJutsu.isActive(player)) {
            deactivate(player);
            return;
        }

        TateEboshiEntity visual = VISUALS.get(player.getUUID());
        // The visual is rebuilt if it was removed or the player is now in another level; a
        // still-live entity in the old level is discarded first.
        if (visual == null || visual.isRemoved() || visual.level() != player.level()) {
            if (visual != null && !visual.isRemoved()) {
                visual.discard();
            }
            if (!(player.level() instanceof ServerLevel level)) {
                deactivate(player);
                return;
            }
            visual = new TateEboshiEntity(player, level);
            level.addFreshEntity(visual);
            VISUALS.put(player.getUUID(), visual);
        }

        player.setSwimming(false);
        if (player.getPose() == Pose.SWIMMING) {
            player.setPose(Pose.STANDING);
        }
        // Fire is cleared and fall distance reset each tick, so a fall during the shell builds up
        // no fall damage.
        player.clearFire();
        player.fallDistance = 0.0D;

        tickShellContact(player);

        UUID id = player.getUUID();
        // The counter goes 0 to 1 and is stored; on the next tick it reaches 2, resets to 0 and
        // the ring is refreshed.
        int waterTicks = WATER_REFRESH_TICKS.getOrDefault(id, 0) + 1;
        if (waterTicks >= WATER_REFRESH_INTERVAL_TICKS) {
            WATER_REFRESH_TICKS.put(id, 0);
            refreshTemporaryWater(player);
        } else {
            WATER_REFRESH_TICKS.put(id, waterTicks);
        }

        // The mask test is true every fourth tick.
        if (player.level() instanceof ServerLevel level && (player.tickCount & 3) == 0) {
            level.sendParticles(ParticleTypes.SPLASH, player.getX(), player.getY() + 0.35D, player.getZ(), 28, 7.5D, 0.65D, 7.5D, 0.09D);
        }
    }

    private static void tickShellContact(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        double bottomY = player.getY();
        double topY = bottomY + SHELL_HEIGHT;
        // The coarse search box adds a 2.5-block horizontal and a 0.5-block vertical margin; the
        // exact cylinder test follows.
        double searchRadius = SHELL_RADIUS + 2.5D;
        AABB search = new AABB(
                player.getX() - searchRadius, bottomY - 0.5D, player.getZ() - searchRadius,
                player.getX() + searchRadius, topY + 0.5D, player.getZ() + searchRadius
        );

        Map<UUID, Integer> lastHits = CONTACT_LAST_HIT_TICKS.computeIfAbsent(player.getUUID(), ignored -> new HashMap<>());
        int now = player.tickCount;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, search, candidate ->
                candidate != player && candidate.isAlive() && !candidate.isSpectator())) {
            AABB targetBox = target.getBoundingBox();
            // A target counts only if its box overlaps the cylinder's height span.
            if (targetBox.maxY < bottomY || targetBox.minY > topY) {
                continue;
            }
            double dx = target.getX() - player.getX();
            double dz = target.getZ() - player.getZ();
            double distanceSq = dx * dx + dz * dz;
            // Contact reaches the target's edge: a width of 0.6 gives 0.3, so contact happens
            // within 9.05 blocks horizontally. The 0.25 floor covers very thin entities.
            double targetRadius = Math.max(0.25D, target.getBbWidth() * 0.5D);
            double contactRadius = SHELL_RADIUS + targetRadius;
            if (distanceSq > contactRadius * contactRadius) {
                continue;
            }

            double distance = Math.sqrt(distanceSq);
            Vec3 away;
            // For a target at the caster's exact centre, the push goes opposite the caster's
            // horizontal look; if the look is straight up or down, it goes toward +X.
            if (distance > 0.0001D) {
                away = new Vec3(dx / distance, 0.0D, dz / distance);
            } else {
                Vec3 look = player.getLookAngle();
                Vec3 horizontalLook = new Vec3(look.x, 0.0D, look.z);
                away = horizontalLook.lengthSqr() > 0.000001D ? horizontalLook.normalize().scale(-1.0D) : new Vec3(1.0D, 0.0D, 0.0D);
            }

            double penetration = Math.max(0.0D, contactRadius - distance);
            // The penetration bonus is capped at 0.75. For example, a distance of 4 with
            // contactRadius 9.05 gives 5.05 × 0.18 = 0.909, capped, so the speed is 2.30. A
            // distance of 8.5 gives 0.099, so the speed is about 1.65.
            double pushSpeed = CONTACT_KNOCKBACK_SPEED + Math.min(0.75D, penetration * 0.18D);
            // Horizontal velocity is replaced outright; vertical velocity is raised to at least
            // 0.36 but a faster upward motion is kept.
            target.setDeltaMovement(
                    away.x * pushSpeed,
                    Math.max(target.getDeltaMovement().y, CONTACT_KNOCKBACK_UP),
                    away.z * pushSpeed
            );
            // Flags the changed velocity for sending to clients.
            target.hurtMarked = true;
            target.fallDistance = 0.0D;

            // A target with no record defaults far below any normal tick count, so its first
            // contact passes the cooldown and deals damage.
            int lastHit = lastHits.getOrDefault(target.getUUID(), -1073741824);
            if (now - lastHit >= CONTACT_DAMAGE_COOLDOWN_TICKS) {
                lastHits.put(target.getUUID(), now);
                ShinobiAttributeSystem.hurtAsNinjutsu(player, target, CONTACT_DAMAGE);
            }
        }

        // Entries more than 100 ticks old are pruned, so the map only holds recent targets.
        lastHits.entrySet().removeIf(entry -> now - entry.getValue() > 100);
    }

    /**
     * Rebuilds the ring around the player's current block. It snapshots the baseline, fills the
     * band, reverts earlier placements that are now outside the band, then undoes water that
     * escaped.
     */
    private static void refreshTemporaryWater(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        UUID id = player.getUUID();
        // putIfAbsent below keeps the first-seen state of a block across refreshes, so a block
        // that is already temporary water is never recorded as its own original.
        Map<BlockPos, BlockState> originals = TEMP_WATER.computeIfAbsent(id, ignored -> new HashMap<>());
        Map<BlockPos, BlockState> baseline = WATER_BASELINE.computeIfAbsent(id, ignored -> new HashMap<>());
        Set<BlockPos> desired = new java.util.HashSet<>();
        BlockPos center = player.blockPosition();

        // Before the recurring sweep touches anything, remember the local terrain so that
        // restoring these baselines later cleans up the old area.
        snapshotWaterCleanupArea(level, center, baseline);

        // Perimeter band: columns between eight and thirteen blocks out form the radial
        // spread outside the shell.
        for (int dx = -WATER_OUTER_RADIUS; dx <= WATER_OUTER_RADIUS; dx++) {
            for (int dz = -WATER_OUTER_RADIUS; dz <= WATER_OUTER_RADIUS; dz++) {
                double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
                double distanceBeyondShell = horizontalDistance - WATER_INNER_RADIUS;
                // For example, (8,0) has distance 8 and is 0 beyond, so it is kept. (13,1) is
                // 13.04 and 5.04 beyond, so it is kept. (13,4) is 13.6, so it is skipped. (5,6) is
                // 7.81, which is −0.19 beyond, so it is skipped.
                if (distanceBeyondShell < -0.15D || distanceBeyondShell > WATER_SPREAD_LENGTH + 0.15D) {
                    continue;
                }

                BlockPos surface = findSurfaceWaterPosition(level, center.offset(dx, 0, dz));
                if (surface == null) {
                    continue;
                }

                // Column heights thin out toward the outer edge.
                int height = distanceBeyondShell < 1.7D ? 3 : distanceBeyondShell < 3.4D ? 2 : 1;
                for (int dy = 0; dy < height; dy++) {
                    BlockPos target = surface.above(dy).immutable();
                    BlockState current = level.getBlockState(target);
                    // The column stops at the first solid block, so water never replaces a
                    // non-replaceable block and is never stacked above one.
                    if (!current.is(Blocks.WATER) && !current.isAir() && !current.canBeReplaced()) {
                        break;
                    }
                    desired.add(target);
                    // Existing water counts as desired but is not recorded, so the reverting below
                    // never removes it.
                    if (!current.is(Blocks.WATER)) {
                        originals.putIfAbsent(target, current);
                        level.setBlock(target, Blocks.WATER.defaultBlockState(), TEMP_WATER_FLAGS);
                    }
                }
            }
        }

        // Blocks placed earlier that fall outside this refresh's band get their original state
        // back if they are still water. Either way their entry is dropped.
        Iterator<Map.Entry<BlockPos, BlockState>> iterator = originals.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, BlockState> entry = iterator.next();
            if (desired.contains(entry.getKey())) {
                continue;
            }
            if (level.getBlockState(entry.getKey()).is(Blocks.WATER)) {
                level.setBlock(entry.getKey(), entry.getValue(), TEMP_WATER_FLAGS);
            }
            iterator.remove();
        }

        cleanupEscapedWater(level, center, desired, baseline);
    }

    /**
     * putIfAbsent means the first snapshot wins, so a later snapshot taken after water was placed
     * keeps the pre-water state. Each call reads every position in the disc across 18 heights.
     */
    private static void snapshotWaterCleanupArea(ServerLevel level, BlockPos center, Map<BlockPos, BlockState> baseline) {
        int radiusSq = WATER_CLEANUP_RADIUS * WATER_CLEANUP_RADIUS;
        for (int dx = -WATER_CLEANUP_RADIUS; dx <= WATER_CLEANUP_RADIUS; dx++) {
            for (int dz = -WATER_CLEANUP_RADIUS; dz <= WATER_CLEANUP_RADIUS; dz++) {
                // Only the round disc is kept: (15,15) gives 450 > 441 and is skipped.
                if (dx * dx + dz * dz > radiusSq) {
                    continue;
                }
                for (int dy = WATER_CLEANUP_MIN_Y; dy <= WATER_CLEANUP_MAX_Y; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz).immutable();
                    baseline.putIfAbsent(pos, level.getBlockState(pos));
                }
            }
        }
    }

    private static void cleanupEscapedWater(
            ServerLevel level,
            BlockPos center,
            Set<BlockPos> desired,
            Map<BlockPos, BlockState> baseline
    ) {
        // The keep area reaches 23 blocks horizontally and runs from 14 below the centre to 7
        // above it; entries outside it that are not in the band are pruned.
        final int keepRadius = WATER_CLEANUP_RADIUS + 2;
        final int keepRadiusSq = keepRadius * keepRadius;
        Iterator<Map.Entry<BlockPos, BlockState>> iterator = baseline.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, BlockState> entry = iterator.next();
            BlockPos pos = entry.getKey();
            BlockState original = entry.getValue();
            boolean wantedNow = desired.contains(pos);
            BlockState current = level.getBlockState(pos);

            // Repair any water that escaped outside the perimeter band. Band blocks stay because
            // they are still in desired. Undesired positions get their original block back, and
            // entries are pruned once they are far from the player.
            if (!wantedNow && !original.is(Blocks.WATER) && (original.isAir() || original.canBeReplaced())
                    && current.is(Blocks.WATER)) {
                level.setBlock(pos, original, TEMP_WATER_FLAGS);
            }

            int dx = pos.getX() - center.getX();
            int dz = pos.getZ() - center.getZ();
            int dy = pos.getY() - center.getY();
            boolean farAway = dx * dx + dz * dz > keepRadiusSq
                    || dy < WATER_CLEANUP_MIN_Y - 2
                    || dy > WATER_CLEANUP_MAX_Y + 2;
            // Entries still near the player stay tracked, so water that later flows onto them can
            // still be undone.
            if (!wantedNow && farAway) {
                iterator.remove();
            }
        }
    }

    /**
     * The scan runs from 2 above the player's level down to 6 below and returns the first water
     * block. Failing that, it returns the first empty, replaceable, fluid-free block resting on a
     * non-air, non-fluid block. It returns null if none of the 9 positions qualifies.
     */
    private static BlockPos findSurfaceWaterPosition(ServerLevel level, BlockPos column) {
        for (int dy = 2; dy >= -6; dy--) {
            BlockPos candidate = column.offset(0, dy, 0);
            BlockState current = level.getBlockState(candidate);
            if (current.is(Blocks.WATER)) {
                return candidate;
            }
            if (current.getFluidState().isEmpty() && (current.isAir() || current.canBeReplaced())) {
                BlockState below = level.getBlockState(candidate.below());
                if (!below.isAir() && below.getFluidState().isEmpty()) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static void restoreTemporaryWater(ServerPlayer player) {
        UUID id = player.getUUID();
        // Both maps are removed before the level check, so the tracking is gone even if no restore
        // happens.
        Map<BlockPos, BlockState> originals = TEMP_WATER.remove(id);
        Map<BlockPos, BlockState> baseline = WATER_BASELINE.remove(id);
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (originals != null) {
            for (Map.Entry<BlockPos, BlockState> entry : originals.entrySet()) {
                if (level.getBlockState(entry.getKey()).is(Blocks.WATER)) {
                    level.setBlock(entry.getKey(), entry.getValue(), TEMP_WATER_FLAGS);
                }
            }
        }
        // Baseline positions are restored only if they were air or replaceable and are water now;
        // solid originals are never placed back.
        if (baseline != null) {
            for (Map.Entry<BlockPos, BlockState> entry : baseline.entrySet()) {
                BlockState original = entry.getValue();
                if (!original.is(Blocks.WATER) && (original.isAir() || original.canBeReplaced())
                        && level.getBlockState(entry.getKey()).is(Blocks.WATER)) {
                    level.setBlock(entry.getKey(), original, TEMP_WATER_FLAGS);
                }
            }
        }
    }

    /**
     * Sends the pose state to every player in the caster's level, including the caster.
     */
    private static void sendVisual(ServerPlayer player, boolean active) {
        if (player.level().getServer() == null) {
            return;
        }
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 20, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }
}
