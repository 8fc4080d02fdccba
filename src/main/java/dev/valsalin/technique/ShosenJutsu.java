/*
 * Lets a player enter a healing stance and restore a chosen player's health, paying chakra for
 * each heal. tryActivate adds the healer to ACTIVE. updateHealingTarget must be called repeatedly,
 * since each call stores or refreshes the target in HEAL_TARGETS with a short keepalive. The
 * server-tick handler from initialize revalidates each healer, updates the pose broadcasts,
 * advances HEAL_PROGRESS through tickHealing, and ends the stance when chakra runs out. A second
 * pass in the same handler expires targets that were not refreshed. HEALING_VISUAL remembers the
 * last healing-pose state sent, so that packet goes out only when the state changes.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.ShosenActiveAnimationPayload;
import dev.valsalin.network.ShosenHealingAnimationPayload;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/**
 * Shosen Jutsu.
 * Activating enters the healing state pose.
 * Heals the targeted player periodically, spending chakra for each heal.
 */
public final class ShosenJutsu {
    public static final int HEAL_INTERVAL_TICKS = 20;
    public static final int CHAKRA_PER_HEAL = 1;
    public static final float HEALTH_PER_HEAL = 2.0F;
    /**
     * Reach limit for healing another player. It is compared as a square: 4.25 squared is 18.0625.
     */
    public static final double MAX_HEAL_DISTANCE = 4.25D;

    /**
     * A target stays selected for this many ticks after its last refresh by updateHealingTarget.
     */
    private static final int TARGET_KEEPALIVE_TICKS = 6;

    private static final Set<UUID> ACTIVE = new HashSet<>();
    /**
     * Keyed by healer UUID. The target is held by entity id, so it is looked up again in the
     * healer's level on every use.
     */
    private static final Map<UUID, HealingTarget> HEAL_TARGETS = new HashMap<>();
    private static final Map<UUID, Integer> HEAL_PROGRESS = new HashMap<>();
    private static final Map<UUID, Boolean> HEALING_VISUAL = new HashMap<>();

    private ShosenJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            Iterator<UUID> iterator = ACTIVE.iterator();
            while (iterator.hasNext()) {
                UUID playerId = iterator.next();
                ServerPlayer healer = server.getPlayerList().getPlayer(playerId);
                if (healer == null
                        || !healer.isAlive()
                        || !ShinobiPlayerData.hasStartedJourney(healer)
                        || !ShinobiPlayerData.hasTechnique(healer, 2)) {
                    if (healer != null) {
                        broadcastHealingVisual(healer, false);
                        broadcastActiveVisual(healer, false);
                    }
                    HEALING_VISUAL.remove(playerId);
                    HEAL_TARGETS.remove(playerId);
                    HEAL_PROGRESS.remove(playerId);
                    iterator.remove();
                    continue;
                }

                // The healing pose shows only when a heal could actually land, not merely when a
                // target is stored.
                boolean activelyHealing = isActivelyHealing(healer);
                broadcastHealingVisual(healer, activelyHealing);
                if (activelyHealing) {
                    spawnHealingTargetParticles(healer);
                }
                // A true result means chakra could not be paid, which ends the stance the same way
                // losing eligibility does.
                if (tickHealing(healer)) {
                    broadcastHealingVisual(healer, false);
                    broadcastActiveVisual(healer, false);
                    HEAL_TARGETS.remove(playerId);
                    HEAL_PROGRESS.remove(playerId);
                    iterator.remove();
                }
            }
            Iterator<Map.Entry<UUID, HealingTarget>> targetIterator = HEAL_TARGETS.entrySet().iterator();
            while (targetIterator.hasNext()) {
                Map.Entry<UUID, HealingTarget> entry = targetIterator.next();
                HealingTarget target = entry.getValue();
                // This pass runs after the healing pass. A target refreshed to 6 counts down 5, 4
                // and so on, and is removed together with the healer's progress on the tick it
                // reaches 0. Targets of healers no longer in ACTIVE are removed at once.
                target.keepAliveTicks--;
                if (target.keepAliveTicks > 0 && ACTIVE.contains(entry.getKey())) {
                    continue;
                }
                HEAL_PROGRESS.remove(entry.getKey());
                targetIterator.remove();
            }
        });

        ServerPlayerEvents.LEAVE.register(player ->
                deactivate(player));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    /**
     * Does not check chakra. Activating again clears any target, restarts progress at 0, and
     * rebroadcasts the active pose to every player in the level.
     */
    public static void tryActivate(ServerPlayer player) {
        if (!ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 2)) {
            return;
        }
        ACTIVE.add(player.getUUID());
        HEAL_TARGETS.remove(player.getUUID());
        HEAL_PROGRESS.put(player.getUUID(), 0);
        broadcastActiveVisual(player, true);
    }

    /**
     * The visuals are sent before the state is cleared; HEALING_VISUAL is removed last, after
     * broadcastHealingVisual has recorded false.
     */
    public static void deactivate(ServerPlayer player) {
        UUID playerId = player.getUUID();
        broadcastHealingVisual(player, false);
        broadcastActiveVisual(player, false);
        ACTIVE.remove(playerId);
        HEAL_TARGETS.remove(playerId);
        HEAL_PROGRESS.remove(playerId);
        HEALING_VISUAL.remove(playerId);
    }

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.contains(player.getUUID());
    }

    /**
     * Accepts a target only while the healer is active, and only a living player in the same
     * level. Healing oneself requires sneaking; healing others requires range and line of sight.
     * Rejected requests are ignored, so the previous target keeps counting down its keepalive.
     */
    public static void updateHealingTarget(ServerPlayer healer, int targetEntityId) {
        if (!isActive(healer)) {
            return;
        }
        var entity = healer.level().getEntity(targetEntityId);
        if (!(entity instanceof ServerPlayer target) || !target.isAlive()) {
            return;
        }
        boolean selfHeal = target == healer;
        if (selfHeal && !healer.isShiftKeyDown()) {
            return;
        }
        if (target.level() != healer.level()) {
            return;
        }
        double maxDistanceSq = MAX_HEAL_DISTANCE * MAX_HEAL_DISTANCE;
        if (!selfHeal && (healer.distanceToSqr(target) > maxDistanceSq || !healer.hasLineOfSight(target))) {
            return;
        }

        HealingTarget previous = HEAL_TARGETS.get(healer.getUUID());
        // Switching to a different entity restarts progress toward the next heal; refreshing the
        // same target keeps it.
        if (previous == null || previous.entityId != targetEntityId) {
            HEAL_PROGRESS.put(healer.getUUID(), 0);
        }
        HEAL_TARGETS.put(healer.getUUID(), new HealingTarget(targetEntityId, TARGET_KEEPALIVE_TICKS));
    }

    private static boolean tickHealing(ServerPlayer healer) {
        UUID healerId = healer.getUUID();
        HealingTarget healingTarget = HEAL_TARGETS.get(healerId);
        if (healingTarget == null) {
            HEAL_PROGRESS.put(healerId, 0);
            return false;
        }

        var entity = healer.level().getEntity(healingTarget.entityId);
        // Repeats updateHealingTarget's checks, because the target may have moved, died or changed
        // level since it was chosen. Failing any check drops the target and resets progress.
        if (!(entity instanceof ServerPlayer target)
                || !target.isAlive()
                || target.level() != healer.level()
                || (target == healer && !healer.isShiftKeyDown())
                || (target != healer && (healer.distanceToSqr(target) > MAX_HEAL_DISTANCE * MAX_HEAL_DISTANCE || !healer.hasLineOfSight(target)))) {
            HEAL_TARGETS.remove(healerId);
            HEAL_PROGRESS.put(healerId, 0);
            return false;
        }

        // progress counts ticks toward the next heal. With an interval of 20, ticks 1 to 19 only
        // store progress; on the 20th the counter resets and a heal is attempted. The interval is
        // 20 as scaled per healer by ShinobiAttributeSystem.
        int progress = HEAL_PROGRESS.getOrDefault(healerId, 0) + 1;
        int healInterval = ShinobiAttributeSystem.scaleHealingInterval(healer, HEAL_INTERVAL_TICKS);
        if (progress < healInterval) {
            HEAL_PROGRESS.put(healerId, progress);
            return false;
        }

        HEAL_PROGRESS.put(healerId, 0);
        // A target at full health costs nothing, but the counter has already restarted, so the
        // next attempt is a full interval later.
        if (target.getHealth() >= target.getMaxHealth()) {
            return false;
        }

        // A failed chakra payment is the only case that returns true, which makes the tick handler
        // end the stance.
        if (!ChakraSystem.trySpendChakra(healer, CHAKRA_PER_HEAL)) {
            return true;
        }

        target.heal(HEALTH_PER_HEAL);
        healer.level().playSound(null,
                target.getX(), target.getY(), target.getZ(),
                ModSounds.SHOSEN_HEAL,
                SoundSource.PLAYERS,
                0.45F,
                1.0F);
        return false;
    }

    private static boolean isActivelyHealing(ServerPlayer healer) {
        HealingTarget healingTarget = HEAL_TARGETS.get(healer.getUUID());
        // Mirrors tickHealing's checks and also requires chakra above 0 and a target below max
        // health. It decides only the pose and particles, not whether a heal happens.
        if (healingTarget == null || ChakraSystem.getChakra(healer) <= 0) {
            return false;
        }
        var entity = healer.level().getEntity(healingTarget.entityId);
        if (!(entity instanceof ServerPlayer target)
                || !target.isAlive()
                || target.level() != healer.level()
                || (target == healer && !healer.isShiftKeyDown())
                || (target != healer && (healer.distanceToSqr(target) > MAX_HEAL_DISTANCE * MAX_HEAL_DISTANCE || !healer.hasLineOfSight(target)))) {
            return false;
        }
        return target.getHealth() < target.getMaxHealth();
    }

    private static void spawnHealingTargetParticles(ServerPlayer healer) {
        HealingTarget healingTarget = HEAL_TARGETS.get(healer.getUUID());
        if (healingTarget == null || !(healer.level() instanceof ServerLevel)) {
            return;
        }
        var entity = healer.level().getEntity(healingTarget.entityId);
        if (!(entity instanceof ServerPlayer target)) {
            return;
        }
        // Only spawn particles on every other tick.
        if ((healer.level().getGameTime() & 1L) != 0L) {
            return;
        }

        RandomSource random = healer.level().getRandom();
        // Each particle starts within 0.25 blocks of the target horizontally and 0.35 to 1.5
        // blocks above its feet, and drifts slowly upward.
        double x = target.getX() + (random.nextDouble() - 0.5D) * 0.5D;
        double y = target.getY() + 0.35D + random.nextDouble() * 1.15D;
        double z = target.getZ() + (random.nextDouble() - 0.5D) * 0.5D;
        double vx = (random.nextDouble() - 0.5D) * 0.005D;
        double vy = 0.003D + random.nextDouble() * 0.005D;
        double vz = (random.nextDouble() - 0.5D) * 0.005D;

        ((ServerLevel) healer.level()).sendParticles(
                ModParticles.SHOSEN_HEAL,
                x, y, z,
                1,
                vx, vy, vz,
                0.0D
        );
    }

    private static void broadcastHealingVisual(ServerPlayer player, boolean active) {
        UUID playerId = player.getUUID();
        // A player with no entry counts as false, so a first false broadcast sends nothing. The
        // new state is recorded before the level check.
        boolean previous = HEALING_VISUAL.getOrDefault(playerId, false);
        if (previous == active) {
            return;
        }
        HEALING_VISUAL.put(playerId, active);
        ShosenHealingAnimationPayload payload = new ShosenHealingAnimationPayload(player.getId(), active);
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        for (ServerPlayer viewer : PlayerLookup.level(level)) {
            ServerPlayNetworking.send(viewer, payload);
        }
    }

    private static void broadcastActiveVisual(ServerPlayer player, boolean active) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Unlike the healing visual, this packet is sent on every call, with no cache.
        ShosenActiveAnimationPayload payload = new ShosenActiveAnimationPayload(player.getId(), active);
        for (ServerPlayer viewer : PlayerLookup.level(level)) {
            ServerPlayNetworking.send(viewer, payload);
        }
    }

    /**
     * Holds the target's entity id and a mutable keepalive counter that the tick handler
     * decrements in place.
     */
    private static final class HealingTarget {
        private final int entityId;
        private int keepAliveTicks;

        private HealingTarget(int entityId, int keepAliveTicks) {
            this.entityId = entityId;
            this.keepAliveTicks = keepAliveTicks;
        }
    }
}
