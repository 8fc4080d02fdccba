/*
 * Lays one ground trap per player, draws its web of spark particles, and stuns the first other
 * living entity that steps in. activate pays the chakra, drops the caster's old trap and records a
 * new TrapState. Each server tick runs tickTraps and then tickStuns. A triggered trap damages its
 * target, then applyElectricStun adds a StunState that pins the target in place each tick and
 * switches mob AI off until it expires. Both lists are copy-on-write and are looped over snapshot
 * copies, so entries can be removed mid-loop. Player leave, respawn and entity load events clear
 * or repair leftover state.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.RaitonStunPayload;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RaitonAmigumo {
    public static final int CHAKRA_COST = 5;
    public static final float BASE_DAMAGE = 5.0F;
    /**
     * At 20 ticks a second this is 30 seconds of life for a trap.
     */
    public static final int TRAP_LIFETIME_TICKS = 600;
    /**
     * A stun lasts 100 ticks, which is 5 seconds.
     */
    public static final int STUN_TICKS = 100;

    /**
     * The trigger box is 7 blocks across on X and Z, centred on the trap.
     */
    private static final double HALF_SIZE = 3.5;
    private static final double TRIGGER_HEIGHT_BELOW = 0.45;
    /**
     * Vertically the box runs from 0.45 below the trap centre to 2.25 above it, so it is 2.7
     * blocks tall.
     */
    private static final double TRIGGER_HEIGHT_ABOVE = 2.25;
    private static final int GROUND_SPARK_INTERVAL = 3;
    /**
     * The surface search covers one block above the reference Y down to five below, seven blocks
     * in all.
     */
    private static final int SURFACE_SEARCH_UP = 1;
    private static final int SURFACE_SEARCH_DOWN = 5;
    // Marks a mob whose AI was turned off by a stun, so it can be turned back on when the mob is
    // loaded again after being saved mid-stun.
    private static final String STUN_TAG = "sws_raiton_stunned";

    /**
     * Only the server tick thread and event callbacks change these lists; removal inside loops is
     * made safe by the snapshot copies.
     */
    private static final List<TrapState> ACTIVE_TRAPS = new CopyOnWriteArrayList<>();
    private static final List<StunState> ACTIVE_STUNS = new CopyOnWriteArrayList<>();

    private RaitonAmigumo() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Traps run before stuns, so a stun added by a trap this tick is handled in the same
            // tick. It is pinned again and is already down to 99 ticks by the end of that tick.
            tickTraps();
            tickStuns();
        });

        // Only traps are dropped on logout; a stun on the leaving player ends later, once
        // tickStuns sees the entity as removed.
        ServerPlayerEvents.LEAVE.register(player -> clearOwner(player.getUUID()));
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // removeTag returns true only when the tag was present, and the tag is only added when
            // a stun switched the AI off. So this never turns on AI for a mob that was already
            // AI-less.
            if (entity instanceof Mob mob && mob.removeTag(STUN_TAG)) {
                mob.setNoAi(false);
            }
        });
        // Clears stuns under both the old and the new player's UUID, so no stale lock follows the
        // respawned player.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            clearOwner(oldPlayer.getUUID());
            clearStun(oldPlayer.getUUID());
            clearStun(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        // The technique id 49 is checked as-is; the caster must be alive and have started the
        // journey.
        if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 49)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Chakra is paid before anything else changes; if payment fails the existing trap is left
        // in place.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        // Casting again replaces the earlier trap, so a player never has more than one.
        clearOwner(player.getUUID());

        BlockPos playerPos = player.blockPosition();
        double surfaceY = findSurfaceY(level, playerPos.getX(), playerPos.getZ(), playerPos.getY());
        // The centre keeps the exact X and Z of the player rather than the block centre, and sits
        // 0.04 above the surface found.
        Vec3 center = new Vec3(player.getX(), surfaceY + 0.04D, player.getZ());

        // The player's block Y is kept as the reference band, so later spark lookups search around
        // the same height.
        ACTIVE_TRAPS.add(new TrapState(level, player.getUUID(), center, playerPos.getY()));

        level.playSound(null, center.x, center.y, center.z, ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.16F);
        spawnChargedGround(level, center, playerPos.getY(), true);
    }

    private static void tickTraps() {
        for (TrapState trap : new ArrayList<>(ACTIVE_TRAPS)) {
            // Age goes up before the lifetime check, so a trap is active from age 1 to 599 and is
            // removed on reaching 600.
            trap.ageTicks++;
            if (trap.ageTicks >= TRAP_LIFETIME_TICKS) {
                ACTIVE_TRAPS.remove(trap);
                continue;
            }

            // Sparks are redrawn every third tick, at ages 3, 6, 9 and so on.
            if (trap.ageTicks % GROUND_SPARK_INTERVAL == 0) {
                spawnChargedGround(trap.level, trap.center, trap.referenceY, false);
            }

            ServerPlayer caster = trap.level.getServer().getPlayerList().getPlayer(trap.ownerId);
            // A trap is dropped once its owner is offline, dead or in a different level, because
            // the damage needs the caster.
            if (caster == null || !caster.isAlive() || caster.level() != trap.level) {
                ACTIVE_TRAPS.remove(trap);
                continue;
            }

            LivingEntity target = findTriggerTarget(trap);
            if (target == null) {
                continue;
            }

            triggerTrap(trap, caster, target);
            // Traps fire only once and hit one target.
            ACTIVE_TRAPS.remove(trap);
        }
    }

    private static LivingEntity findTriggerTarget(TrapState trap) {
        AABB area = new AABB(
                trap.center.x - HALF_SIZE,
                trap.center.y - TRIGGER_HEIGHT_BELOW,
                trap.center.z - HALF_SIZE,
                trap.center.x + HALF_SIZE,
                trap.center.y + TRIGGER_HEIGHT_ABOVE,
                trap.center.z + HALF_SIZE
        );

        List<LivingEntity> candidates = trap.level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                entity -> entity.isAlive() && !entity.isSpectator() && !trap.ownerId.equals(entity.getUUID())
        );

        // The target is whichever entity the query returns first; no sorting by distance is done.
        return candidates.isEmpty() ? null : candidates.getFirst();
    }

    private static void triggerTrap(TrapState trap, ServerPlayer caster, LivingEntity target) {
        // Damage comes first, so the stun is applied only if the target survives. The sounds and
        // sparks play in either case.
        ShinobiAttributeSystem.hurtAsNinjutsu(caster, target, BASE_DAMAGE);
        if (target.isAlive()) {
            applyElectricStun(target);
        }

        trap.level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.MACE_SMASH_GROUND, SoundSource.PLAYERS, 1.35F, 1.32F);
        trap.level.playSound(null, target.getX(), target.getY() + target.getBbHeight() * 0.45D, target.getZ(), ModSounds.RAIJU_RUN, SoundSource.PLAYERS, 1.05F, 1.0F);
        spawnTriggerBurst(trap.level, target);
    }

    /**
     * This method is public, so a stun can be applied from outside the trap as well.
     */
    public static void applyElectricStun(LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return;
        }
        // The position is captured before stopRiding, so a target that was riding is pinned where
        // it was while mounted.
        Vec3 lockPosition = target.position();
        target.stopRiding();
        lockAt(target, lockPosition);
        addStun(target, lockPosition);

        if (target instanceof ServerPlayer targetPlayer) {
            // Players have no AI flag to switch off; they are pinned by teleport each tick, and
            // their client is sent the stun length of 100 ticks.
            ServerPlayNetworking.send(targetPlayer, new RaitonStunPayload(STUN_TICKS));
        }
    }

    private static void addStun(LivingEntity target, Vec3 lockPosition) {
        // Ending any earlier stun first restores the mob's AI flag. wasNoAi then records the mob's
        // real state and not the true value set by the earlier stun.
        clearStun(target.getUUID());
        boolean wasNoAi = false;

        if (target instanceof Mob mob) {
            wasNoAi = mob.isNoAi();
            // A mob that already had no AI is neither tagged nor woken up later, so it keeps its
            // AI-less state.
            if (!wasNoAi) {
                mob.addTag(STUN_TAG);
            }
            mob.setNoAi(true);
            // Stopping navigation drops the current path, so the mob doesn't resume it the moment
            // the stun ends.
            mob.getNavigation().stop();
        }

        ACTIVE_STUNS.add(new StunState(target, target.getUUID(), lockPosition, STUN_TICKS, wasNoAi));
    }

    private static void tickStuns() {
        for (StunState stun : new ArrayList<>(ACTIVE_STUNS)) {
            LivingEntity target = stun.target;
            // A stun ends early when its entity is removed or dead, or when its UUID no longer
            // matches the one stored at the start.
            if (target.isRemoved() || !target.isAlive() || !stun.targetId.equals(target.getUUID())) {
                finishStun(stun);
                continue;
            }

            lockAt(target, stun.lockPosition);
            // The check comes before the decrement, so sparks appear at 100, 95 and so on down to
            // 5 remaining: 20 times over a full stun.
            if (target.level() instanceof ServerLevel level && stun.remainingTicks % 5 == 0) {
                spawnStunSparks(level, target);
            }

            // Starting from 100, the count reaches 0 on the hundredth tick and the stun ends.
            stun.remainingTicks--;
            if (stun.remainingTicks <= 0) {
                finishStun(stun);
            }
        }
    }

    private static void lockAt(LivingEntity target, Vec3 lockPosition) {
        // Players are moved with teleportTo so that their client position is set too; other
        // entities only get setPos.
        if (target instanceof ServerPlayer player) {
            player.teleportTo(lockPosition.x, lockPosition.y, lockPosition.z);
        } else {
            target.setPos(lockPosition.x, lockPosition.y, lockPosition.z);
        }
        target.setDeltaMovement(Vec3.ZERO);
        target.setSprinting(false);
        // hurtMarked flags the entity so that its zeroed velocity is sent to clients.
        target.hurtMarked = true;
    }

    private static void finishStun(StunState stun) {
        ACTIVE_STUNS.remove(stun);
        // Removed mobs are skipped; they keep their saved tag, so the load handler can turn their
        // AI back on.
        if (stun.target instanceof Mob mob && !mob.isRemoved()) {
            mob.setNoAi(stun.wasNoAi);
            mob.removeTag(STUN_TAG);
        }
        if (!stun.target.isRemoved()) {
            stun.target.setDeltaMovement(Vec3.ZERO);
        }
    }

    private static void clearStun(UUID targetId) {
        // Goes through every entry for the id; addStun clears old entries first, so normally there
        // is at most one.
        for (StunState stun : new ArrayList<>(ACTIVE_STUNS)) {
            if (stun.targetId.equals(targetId)) {
                finishStun(stun);
            }
        }
    }

    private static void clearOwner(UUID ownerId) {
        ACTIVE_TRAPS.removeIf(trap -> trap.ownerId.equals(ownerId));
    }

    /**
     * The first draw is a complete web with no skipped points. Later redraws use wider spacing and
     * random skips, up to 12% on the outer ring. The ring offsets rotate the rings so their points
     * don't line up with the spokes.
     */
    private static void spawnChargedGround(ServerLevel level, Vec3 center, int referenceY, boolean initial) {
        RandomSource random = level.getRandom();
        spawnWebRadials(level, center, referenceY, random, initial);
        spawnWebRing(level, center, referenceY, random, 1.10D, initial ? 0.50D : 0.62D, 0.0D, initial ? 0.00D : 0.06D);
        spawnWebRing(level, center, referenceY, random, 2.05D, initial ? 0.50D : 0.62D, Math.PI / 10.0D, initial ? 0.00D : 0.08D);
        spawnWebRing(level, center, referenceY, random, 3.05D, initial ? 0.54D : 0.68D, Math.PI / 6.0D, initial ? 0.00D : 0.12D);
    }

    private static void spawnWebRadials(ServerLevel level, Vec3 center, int referenceY, RandomSource random, boolean initial) {
        final int spokeCount = 8;
        final double maxRadius = 3.35D;
        final double step = initial ? 0.42D : 0.48D;
        final double skipChance = initial ? 0.00D : 0.05D;

        for (int spoke = 0; spoke < spokeCount; spoke++) {
            // The 8 spokes lie 45 degrees apart. With the 0.42 step each spoke gets points at
            // 0.35, 0.77 and on up to 3.29, which is 8 points. With the 0.48 step it gets 7.
            double angle = (Math.PI * 2.0D * spoke) / spokeCount;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            for (double radius = 0.35D; radius <= maxRadius; radius += step) {
                if (skipChance > 0.0D && random.nextDouble() < skipChance) {
                    continue;
                }
                double x = center.x + cos * radius;
                double z = center.z + sin * radius;
                spawnGroundSpark(level, x, z, referenceY, random);
            }
        }
    }

    private static void spawnWebRing(ServerLevel level, Vec3 center, int referenceY, RandomSource random, double radius, double spacing, double angleOffset, double skipChance) {
        double circumference = Math.PI * 2.0D * radius;
        // At least 12 points are drawn. For example, radius 1.10 at spacing 0.50 gives a
        // circumference of about 6.91, which rounds up to 14 points; radius 3.05 at spacing 0.54
        // gives 36 points.
        int points = Math.max(12, (int) Math.ceil(circumference / spacing));
        for (int i = 0; i < points; i++) {
            if (skipChance > 0.0D && random.nextDouble() < skipChance) {
                continue;
            }
            double angle = angleOffset + (Math.PI * 2.0D * i) / points;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            spawnGroundSpark(level, x, z, referenceY, random);
        }
    }

    private static void spawnGroundSpark(ServerLevel level, double x, double z, int referenceY, RandomSource random) {
        // Jitter moves each spark by up to 0.0175 on X and Z.
        double jitterX = (random.nextDouble() - 0.5D) * 0.035D;
        double jitterZ = (random.nextDouble() - 0.5D) * 0.035D;
        // The surface is looked up per block column, so the web follows uneven ground within the
        // search band.
        double y = findSurfaceY(level, (int) Math.floor(x), (int) Math.floor(z), referenceY) + 0.022D;
        level.sendParticles(ModParticles.AMIGUMO_SPARK, x + jitterX, y, z + jitterZ, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private static void spawnTriggerBurst(ServerLevel level, LivingEntity target) {
        RandomSource random = level.getRandom();
        spawnBodySparks(level, target, random, 9, true);
    }

    private static void spawnStunSparks(ServerLevel level, LivingEntity target) {
        RandomSource random = level.getRandom();
        spawnBodySparks(level, target, random, 2, false);
    }

    private static void spawnBodySparks(ServerLevel level, LivingEntity target, RandomSource random, int sparks, boolean initialBurst) {
        // For a body 0.6 wide, halfWidth is 0.18, so sparks land within 0.18 of the centre on X
        // and Z. The 0.10 floor keeps very thin bodies visible.
        double halfWidth = Math.max(0.10D, target.getBbWidth() * 0.30D);
        double minY = target.getY() + 0.08D;
        // For a body 1.8 tall, sparks fall between 0.08 and 1.72 above the feet. The 0.20 floor
        // keeps the range from going negative on very short bodies.
        double maxY = target.getY() + Math.max(0.20D, target.getBbHeight() - 0.08D);
        for (int i = 0; i < sparks; i++) {
            double x = target.getX() + (random.nextDouble() - 0.5D) * halfWidth * 2.0D;
            double z = target.getZ() + (random.nextDouble() - 0.5D) * halfWidth * 2.0D;
            double y = minY + random.nextDouble() * (maxY - minY);
            // Only the trigger burst gets a small spread and speed; stun sparks sit still where
            // they spawn.
            level.sendParticles(ModParticles.AMIGUMO_SPARK, x, y, z, 1, initialBurst ? 0.01D : 0.0D, initialBurst ? 0.006D : 0.0D, initialBurst ? 0.01D : 0.0D, initialBurst ? 0.001D : 0.0D);
        }
    }

    private static double findSurfaceY(ServerLevel level, int x, int z, int referenceY) {
        // The scan goes from the top down, so the highest colliding block in the band wins. With
        // reference 64 it checks 65 down to 59; a solid block at 63 gives a result of 64.0.
        for (int y = referenceY + SURFACE_SEARCH_UP; y >= referenceY - SURFACE_SEARCH_DOWN; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.getCollisionShape(level, pos).isEmpty()) {
                return y + 1.0D;
            }
        }
        // If nothing solid is found, the reference Y itself is used as the surface.
        return referenceY;
    }

    /**
     * Everything but the age is fixed when the trap is made; the level is kept so the entity query
     * and particles use the level where the trap was cast.
     */
    private static final class TrapState {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private final int referenceY;
        private int ageTicks;

        private TrapState(ServerLevel level, UUID ownerId, Vec3 center, int referenceY) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
            this.referenceY = referenceY;
        }
    }

    /**
     * The entity is held directly for per-tick pinning, and its UUID is kept separately so that
     * clearStun can match by id.
     */
    private static final class StunState {
        private final LivingEntity target;
        private final UUID targetId;
        private final Vec3 lockPosition;
        private int remainingTicks;
        private final boolean wasNoAi;

        private StunState(LivingEntity target, UUID targetId, Vec3 lockPosition, int remainingTicks, boolean wasNoAi) {
            this.target = target;
            this.targetId = targetId;
            this.lockPosition = lockPosition;
            this.remainingTicks = remainingTicks;
            this.wasNoAi = wasNoAi;
        }
    }
}
