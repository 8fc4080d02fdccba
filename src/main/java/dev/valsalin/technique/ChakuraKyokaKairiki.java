/*
 * Runs a toggleable empty-hand strength technique for server players, keeping the players who have
 * it on in a shared set that the end-of-tick handler checks again each tick. An empowered hit on
 * an entity spends Chakra, raises the damage and launches the target. The target is then tracked
 * in a map until a wall stops it, at which point an explosion that harms no entity goes off. An
 * empowered punch on a block queues a shockwave, which the same tick handler advances into a line
 * of terrain-breaking explosions. Leaving the server or respawning turns the technique off, and
 * each change of state is sent to the players in the same level.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Toggleable empty-hand strength technique.
 *
 * While active, empty-hand hits spend Chakra, deal 130% damage and knock the target back;
 * a harmless explosion follows when the knocked-back target runs into a wall. Punching a
 * block spends Chakra and sends a line of terrain-only explosions along the look direction.
 */
public final class ChakuraKyokaKairiki {
    public static final int CHAKRA_PER_HIT = 5;
    public static final float DAMAGE_MULTIPLIER = 1.3f;

    private static final double KNOCKBACK_HORIZONTAL = 0.78d;
    private static final double KNOCKBACK_UP = 0.30d;
    private static final int IMPACT_TRACK_TICKS = 24;
    private static final double IMPACT_PROBE_DISTANCE = 0.28d;
    private static final float IMPACT_EXPLOSION_POWER = 2.8f;

    private static final int SURFACE_BLAST_COUNT = 6;
    private static final double SURFACE_BLAST_LENGTH = 11.0d;
    private static final int SURFACE_BLAST_INTERVAL_TICKS = 2;
    private static final float SURFACE_BLAST_POWER = 2.15f;
    /**
     * Holds the UUIDs of players who have the technique on. Every path that adds to or removes
     * from it goes through tryActivate, deactivate or the tick handler.
     */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by target UUID, so a new hit on a target that is already tracked replaces its entry
     * and restarts the 24-tick window.
     */
    private static final Map<UUID, KnockbackImpact> KNOCKED_TARGETS = new ConcurrentHashMap<>();
    /**
     * Filled by the block-attack callback and drained by tickSurfaceShockwaves.
     */
    private static final List<SurfaceShockwave> SURFACE_SHOCKWAVES = new ArrayList<>();

    private ChakuraKyokaKairiki() {}

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!ACTIVE.isEmpty()) {
                // Iterates over a copy because deactivate removes entries from ACTIVE during the
                // loop.
                for (UUID playerId : new ArrayList<>(ACTIVE)) {
                    ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                    // An offline player is dropped silently, because there is no entity to send
                    // the pose update for.
                    if (player == null) {
                        ACTIVE.remove(playerId);
                        continue;
                    }

                    // Repeats the activation checks each tick, so losing the technique, dying or
                    // falling below one strike's Chakra turns it off and notifies viewers.
                    if (!player.isAlive()
                            || !ShinobiPlayerData.hasStartedJourney(player)
                            || !ShinobiPlayerData.hasTechnique(player, 63)
                            || !TechniqueRegistry.isAvailableForClan(63, ShinobiPlayerData.getVillageIndex(player), ShinobiPlayerData.getClanIndex(player))
                            || ChakraSystem.getChakra(player) < CHAKRA_PER_HIT) {
                        deactivate(player);
                    }
                }
            }

            tickKnockbackImpacts(server);
            tickSurfaceShockwaves();
        });

        // An empty-hand punch on a block spends Chakra and starts a surface shockwave.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, face) -> {
            // Every branch returns PASS, so vanilla block breaking goes ahead whether or not a
            // shockwave starts.
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer serverPlayer))
                return InteractionResult.PASS;
            if (!isActive(serverPlayer) || !serverPlayer.getMainHandItem().isEmpty())
                return InteractionResult.PASS;
            if (!consumeStrikeChakra(serverPlayer)) return InteractionResult.PASS;
            if (level instanceof ServerLevel serverLevel) startSurfaceShockwave(serverPlayer, serverLevel, pos);
            return InteractionResult.PASS;
        });

        ServerPlayerEvents.LEAVE.register(ChakuraKyokaKairiki::deactivate);
        // Clears both player instances so a respawned player never keeps the technique on.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    public static void tryActivate(ServerPlayer player) {
        if (player == null || !player.isAlive()
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 63)
                || !TechniqueRegistry.isAvailableForClan(63, ShinobiPlayerData.getVillageIndex(player), ShinobiPlayerData.getClanIndex(player))) {
            return;
        }

        // Acts as a toggle: a second call turns the technique off without checking Chakra.
        if (isActive(player)) {
            deactivate(player);
            return;
        }

        // Activation needs enough Chakra for at least one strike; the strikes themselves spend it.
        if (ChakraSystem.getChakra(player) < CHAKRA_PER_HIT) return;

        ACTIVE.add(player.getUUID());
        sendActiveState(player, true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE,
                SoundSource.PLAYERS, 0.95f, 1.05f);
    }

    public static void deactivate(ServerPlayer player) {
        if (player == null) return;
        // Sends the pose packet only when an entry was actually removed, so repeated calls send
        // nothing extra.
        if (ACTIVE.remove(player.getUUID())) sendActiveState(player, false);
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.contains(player.getUUID());
    }

    /**
     * Returns the damage the caller should apply. That is normalDamage unchanged for any case that
     * is not an empowered empty-hand hit, or for a failed Chakra spend, and normalDamage times 1.3
     * otherwise, for example 6.0 becomes 7.8.
     */
    public static float consumeEntityHit(ServerPlayer player, LivingEntity target, float normalDamage) {
        if (!isActive(player) || target == null || target == player || !target.isAlive())
            return normalDamage;

        // Only empty-hand strikes are empowered.
        if (!player.getMainHandItem().isEmpty()) return normalDamage;

        if (!consumeStrikeChakra(player)) return normalDamage;

        // Knockback pushes away from the player on the horizontal plane. If the two stand at the
        // same spot, it falls back to the player's look direction, and then to +Z.
        Vec3 away = target.position().subtract(player.position());
        Vec3 horizontal = new Vec3(away.x, 0.0d, away.z);
        if (horizontal.lengthSqr() < 1.0E-6d) {
            Vec3 look = player.getLookAngle();
            horizontal = new Vec3(look.x, 0.0d, look.z);
        }
        if (horizontal.lengthSqr() < 1.0E-6d) horizontal = new Vec3(0.0d, 0.0d, 1.0d);
        // Example: an offset of (3, y, 4) normalizes to (0.6, 0, 0.8), giving a velocity of about
        // (0.468, at least 0.30, 0.624).
        horizontal = horizontal.normalize();

        // Keep at least KNOCKBACK_UP of upward motion; the tracker below detects when
        // the horizontal travel is stopped by blocks.
        target.setDeltaMovement(horizontal.x * KNOCKBACK_HORIZONTAL, Math.max(target.getDeltaMovement().y, KNOCKBACK_UP), horizontal.z * KNOCKBACK_HORIZONTAL);
        // Marks the velocity change so the server pushes it to clients. Clearing fallDistance
        // drops any fall already built up before the launch.
        target.hurtMarked = true;
        target.fallDistance = 0.0d;

        KNOCKED_TARGETS.put(target.getUUID(), new KnockbackImpact(player.getUUID(), target, horizontal, IMPACT_TRACK_TICKS));
        if (player.level() instanceof ServerLevel level)
            level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.MACE_SMASH_GROUND, SoundSource.PLAYERS, 1.0f, 0.8f);
        return normalDamage * DAMAGE_MULTIPLIER;
    }

    /**
     * Returns true when the strike was paid for, even if the payment leaves too little for another
     * strike. For example, 7 Chakra drops to 2, the strike is empowered and the technique switches
     * off.
     */
    private static boolean consumeStrikeChakra(ServerPlayer player) {
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_PER_HIT)) {
            deactivate(player);
            return false;
        }
        if (ChakraSystem.getChakra(player) < CHAKRA_PER_HIT) deactivate(player);
        return true;
    }

    private static void tickKnockbackImpacts(MinecraftServer server) {
        if (KNOCKED_TARGETS.isEmpty()) return;
        // Works over a snapshot so entries can be removed during iteration.
        for (Map.Entry<UUID, KnockbackImpact> entry : new ArrayList<>(KNOCKED_TARGETS.entrySet())) {
            UUID targetId = entry.getKey();
            KnockbackImpact impact = entry.getValue();
            LivingEntity target = impact.target;
            // The post-decrement allows 24 probing ticks, when ticksLeft is 24 down to 1, and
            // drops the entry on the 25th.
            if (target == null || target.isRemoved() || !target.isAlive() || impact.ticksLeft-- <= 0) {
                // The two-argument remove deletes only this impact, so a newer entry for the same
                // target, added by another hit, is kept.
                KNOCKED_TARGETS.remove(targetId, impact);
                continue;
            }
            if (!(target.level() instanceof ServerLevel level)) {
                KNOCKED_TARGETS.remove(targetId, impact);
                continue;
            }

            Vec3 horizontalVelocity = new Vec3(target.getDeltaMovement().x, 0.0d, target.getDeltaMovement().z);
            // Probes along the actual motion when horizontal speed is above 0.1 blocks per tick,
            // and otherwise along the original launch direction.
            Vec3 probeDirection = horizontalVelocity.lengthSqr() > 0.01d ? horizontalVelocity.normalize() : impact.direction;
            // A wall counts as ahead when the target's bounding box, shifted 0.28 blocks along the
            // probe direction, would collide.
            boolean wallAhead = !level.noCollision(target, target.getBoundingBox().move(probeDirection.scale(IMPACT_PROBE_DISTANCE)));
            impact.age += 1;

            // A wall directly ahead means the knockback path has stopped.
            // The earliest tick is skipped, before the target has moved away from the player.
            if (wallAhead && impact.age >= 2) {
                // Places the blast just ahead of the target's center, 0.45 of its width toward the
                // wall, so it lands near the face that hit.
                Vec3 center = target.getBoundingBox().getCenter().add(probeDirection.scale(target.getBbWidth() * 0.45d));
                createHarmlessImpactExplosion(level, impact.ownerId, center);
                KNOCKED_TARGETS.remove(targetId, impact);
            }
        }
    }

    private static void createHarmlessImpactExplosion(ServerLevel level, UUID ownerId, Vec3 center) {
        Entity owner = ownerId == null ? null : level.getServer().getPlayerList().getPlayer(ownerId);
        ExplosionDamageCalculator harmless = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) { return false; }
        };
        // ExplosionInteraction.NONE leaves blocks intact and the calculator spares entities, so
        // this blast has effects only.
        level.explode(owner, null, harmless, center.x, center.y, center.z, IMPACT_EXPLOSION_POWER, false, Level.ExplosionInteraction.NONE);
    }

    private static void startSurfaceShockwave(ServerPlayer player, ServerLevel level, BlockPos hitBlock) {
        // The shockwave keeps the full 3D look direction, so it can run into the ground or upward.
        // If the look vector is zero, it points from the eyes to the block center, and straight
        // down if those coincide.
        Vec3 direction = player.getLookAngle();
        if (direction.lengthSqr() < 1.0E-6d) {
            Vec3 towardBlock = Vec3.atCenterOf(hitBlock).subtract(player.getEyePosition());
            direction = towardBlock.lengthSqr() < 1.0E-6d ? new Vec3(0.0d, -1.0d, 0.0d) : towardBlock.normalize();
        } else {
            direction = direction.normalize();
        }

        Vec3 center = Vec3.atCenterOf(hitBlock);

        SURFACE_SHOCKWAVES.add(new SurfaceShockwave(level, player.getUUID(), center, direction));
    }

    private static void tickSurfaceShockwaves() {
        if (SURFACE_SHOCKWAVES.isEmpty()) return;
        Iterator<SurfaceShockwave> iterator = SURFACE_SHOCKWAVES.iterator();
        while (iterator.hasNext()) {
            SurfaceShockwave wave = iterator.next();
            // Drops waves whose level is no longer attached to a server.
            if (wave.level == null || wave.level.getServer() == null) {
                iterator.remove();
                continue;
            }
            if (wave.delayTicks > 0) {
                wave.delayTicks -= 1;
                continue;
            }

            // Handles a wave that somehow reached the count without being removed below.
            if (wave.index >= SURFACE_BLAST_COUNT) {
                iterator.remove();
                continue;
            }

            // Spreads the six blasts evenly from the block center to 11 blocks away: index 0 at 0,
            // index 1 at 2.2, index 5 at 11.0.
            double distance = SURFACE_BLAST_LENGTH * wave.index / (SURFACE_BLAST_COUNT - 1.0d);
            Vec3 blast = wave.origin.add(wave.direction.scale(distance));
            createTerrainOnlyExplosion(wave.level, wave.ownerId, blast);

            wave.index += 1;
            // Setting the delay to 1 makes the next pass skip one tick, so blasts fire every 2
            // ticks. The first fires on the first pass, and the last about 10 ticks later.
            wave.delayTicks = SURFACE_BLAST_INTERVAL_TICKS - 1;
            // Removes the wave as soon as its last blast fires, instead of holding it for another
            // pass.
            if (wave.index >= SURFACE_BLAST_COUNT) iterator.remove();
        }
    }

    private static void createTerrainOnlyExplosion(ServerLevel level, UUID ownerId, Vec3 center) {
        Entity owner = ownerId == null ? null : level.getServer().getPlayerList().getPlayer(ownerId);
        ExplosionDamageCalculator terrainOnly = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) { return false; }
        };

        // The owner is passed as the explosion source; the calculator above keeps entities from taking damage.
        level.explode(owner, null, terrainOnly, center.x, center.y, center.z,
                SURFACE_BLAST_POWER, false, Level.ExplosionInteraction.TNT);
    }

    /**
     * Sends the pose payload, keyed by the player's entity id, to every player in the same level,
     * the player included.
     */
    private static void sendActiveState(ServerPlayer player, boolean active) {
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 23, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) ServerPlayNetworking.send(viewer, payload);
        }
    }

    /**
     * Mutable per-target tracking state. ticksLeft counts down the remaining window, and age
     * counts probes so the first one can be ignored.
     */
    private static final class KnockbackImpact {
        private final UUID ownerId;
        private final LivingEntity target;
        private final Vec3 direction;
        private int ticksLeft;
        private int age;

        private KnockbackImpact(UUID ownerId, LivingEntity target, Vec3 direction, int ticksLeft) {
            this.ownerId = ownerId; this.target = target; this.direction = direction; this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Mutable shockwave progress. index is the next blast to fire, and delayTicks is the number of
     * ticks to wait before firing it.
     */
    private static final class SurfaceShockwave {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 origin;
        private final Vec3 direction;
        private int index;
        private int delayTicks;

        private SurfaceShockwave(ServerLevel level, UUID ownerId, Vec3 origin, Vec3 direction) {
            this.level = level;
            this.ownerId = ownerId;
            this.origin = origin;
            this.direction = direction;
        }
    }
}
