/*
 * Runs a two-stage move on the server for players who have technique 59 while RaitonChakuraModo is
 * active. activate spends chakra and arms the move. A main-hand attack on an entity or block then
 * starts a horizontal dash that advances a bounded step each server tick and stops at walls. The
 * first living entity in its path takes ninjutsu damage, and caster and target are then pinned in
 * place for a fixed number of ticks. Per-player State is kept in ACTIVE and all progress is driven
 * by the end-of-tick handler, while IMMOBILIZED records pinned UUIDs for isEntityImmobilized.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Jigokuzuki {
    public static final int CHAKRA_COST = 15;
    public static final float DAMAGE = 25.0F;

    private static final double MAX_DASH_DISTANCE = 5.0D;
    private static final double DASH_STEP = 1.65D;
    private static final double HIT_RADIUS = 0.90D;
    private static final int IMPALE_TICKS = 60; // 3.0 seconds, after the one-time hit.
    /**
     * One State per armed player; an entry exists whether the player is idle and waiting, dashing
     * or impaling, and its presence is what isActive reports.
     */
    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Shared by all casters, so an entity pinned by one caster is skipped by every other caster's
     * target search; it holds both caster and target UUIDs only while an impale runs.
     */
    private static final Set<UUID> IMMOBILIZED = ConcurrentHashMap.newKeySet();

    private Jigokuzuki() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates over a copy because forceFinish and forceRemove remove entries from ACTIVE
            // during the loop.
            for (UUID playerId : new ArrayList<>(ACTIVE.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                State state = ACTIVE.get(playerId);
                if (player == null || state == null) {
                    forceRemove(playerId);
                    continue;
                }
                // Preconditions are checked again every tick, so losing the technique or leaving
                // the mode ends a dash or impale at once.
                if (!player.isAlive() || !ShinobiPlayerData.hasTechnique(player, 59) || !RaitonChakuraModo.isActive(player)) {
                    forceFinish(player, state);
                    continue;
                }
                tick(player, state);
            }
        });

        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // Only the server-side main-hand swing acts; while armed, returning SUCCESS stops
            // further handling of the attack, so the dash replaces the normal hit.
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.PASS;
            }
            if (player instanceof ServerPlayer serverPlayer && isActive(serverPlayer)) {
                requestDash(serverPlayer);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        // Swinging at a block starts the dash as well, so the move does not need an entity in
        // reach to begin.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.PASS;
            }
            if (player instanceof ServerPlayer serverPlayer && isActive(serverPlayer)) {
                requestDash(serverPlayer);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        ServerPlayerEvents.LEAVE.register(player -> forceRemove(player.getUUID()));
        // Both the old and the new player UUIDs are cleared so no armed state or pin outlives a
        // respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            forceRemove(oldPlayer.getUUID());
            forceRemove(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        // The ACTIVE check keeps an armed player from arming again and paying twice.
        if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 59) || !RaitonChakuraModo.isActive(player) || !(player.level() instanceof ServerLevel level) || ACTIVE.containsKey(player.getUUID())) {
            return;
        }
        // Chakra is spent only after every other check passes; a failed spend leaves no state
        // behind.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }
        State state = new State();
        ACTIVE.put(player.getUUID(), state);
        sendPose(player, 21, true);
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.30F);
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    public static void requestDash(ServerPlayer player) {
        State state = player == null ? null : ACTIVE.get(player.getUUID());
        // A dash cannot restart while one is in progress or during an impale, so repeated swings
        // are ignored until the move returns to idle.
        if (state == null || state.dashing || state.impaleTicks > 0 || !player.isAlive() || !RaitonChakuraModo.isActive(player)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        state.dashing = true;
        state.distanceTravelled = 0.0D;
        // The direction is fixed here for the whole dash; turning the camera afterwards does not
        // steer it.
        state.direction = dashDirection(player);
        sendPose(player, 22, true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.15F, 1.32F);
    }

    public static boolean isEntityImmobilized(Entity entity) {
        return entity != null && IMMOBILIZED.contains(entity.getUUID());
    }

    public static void cancel(ServerPlayer player) {
        State state = player == null ? null : ACTIVE.get(player.getUUID());
        // Cancel is ignored while an impale counts down, so the pin always runs its full time
        // unless the target or preconditions fail.
        if (state != null && state.impaleTicks <= 0) {
            forceFinish(player, state);
        }
    }

    private static void tick(ServerPlayer player, State state) {
        if (!(player.level() instanceof ServerLevel level)) {
            forceFinish(player, state);
            return;
        }

        // Impale takes precedence; an armed player who is not dashing does nothing per tick and
        // waits for requestDash.
        if (state.impaleTicks > 0) {
            tickImpale(level, player, state);
            return;
        }

        if (state.dashing) {
            dashTick(level, player, state);
        }
    }

    private static void dashTick(ServerLevel level, ServerPlayer player, State state) {
        // With a maximum of 5.0 and steps of 1.65, the moves are 1.65, 1.65, 1.65, then 0.05, so a
        // clear-path dash lasts four ticks.
        double remaining = MAX_DASH_DISTANCE - state.distanceTravelled;
        if (remaining <= 0.0001D) {
            forceFinish(player, state);
            return;
        }

        double step = Math.min(DASH_STEP, remaining);
        Vec3 from = player.position();
        Vec3 desiredEnd = from.add(state.direction.scale(step));
        // The ray is cast at 0.52 of body height against block colliders only, with fluids
        // ignored.
        BlockHitResult blockHit = level.clip(new ClipContext(
                from.add(0.0D, player.getBbHeight() * 0.52D, 0.0D),
                desiredEnd.add(0.0D, player.getBbHeight() * 0.52D, 0.0D),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));

        Vec3 allowedEnd = desiredEnd;
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            Vec3 hit = blockHit.getLocation();
            // The player stops 0.52 short of the wall hit; a hit 1.0 away allows 0.48 of movement,
            // and a hit closer than 0.52 allows none.
            double safe = Math.max(0.0D, from.add(0.0D, player.getBbHeight() * 0.52D, 0.0D).distanceTo(hit) - 0.52D);
            allowedEnd = from.add(state.direction.scale(Math.min(step, safe)));
        }

        // The search covers only the shortened segment, so entities behind a wall cannot be
        // struck.
        LivingEntity target = findFirstTarget(level, player, from, allowedEnd, state.direction);
        if (target != null) {
            beginImpale(level, player, state, target);
            return;
        }

        double moved = from.distanceTo(allowedEnd);
        // Near-zero moves are skipped, so no teleport is issued and no distance is counted when
        // pressed flat against a wall.
        if (moved > 0.0001D) {
            movePlayer(player, allowedEnd.subtract(from));
            state.distanceTravelled += moved;
        }

        // Any wall hit ends the dash after this step; the 0.01 tolerance absorbs rounding in the
        // accumulated distance.
        if (blockHit.getType() == HitResult.Type.BLOCK || state.distanceTravelled >= MAX_DASH_DISTANCE - 0.01D) {
            forceFinish(player, state);
        }
    }

    private static void beginImpale(ServerLevel level, ServerPlayer caster, State state, LivingEntity target) {
        // A target already pinned by someone else ends the dash with no damage.
        if (isEntityImmobilized(target)) {
            forceFinish(caster, state);
            return;
        }

        Vec3 targetFeet = target.position();
        // The caster is placed 0.66 behind the target along the dash direction at the caster's own
        // height; with direction (1,0,0) and the target at x=10, the caster lands at x=9.34.
        Vec3 casterLock = new Vec3(
                targetFeet.x - state.direction.x * 0.66D,
                caster.getY(),
            targetFeet.z - state.direction.z * 0.66D
        );
        caster.teleportTo(casterLock.x, casterLock.y, casterLock.z);
        caster.setDeltaMovement(Vec3.ZERO);
        caster.hurtMarked = true;

        ShinobiAttributeSystem.hurtAsNinjutsu(caster, target, DAMAGE);
        level.playSound(null, target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.70F, 0.94F);
        level.sendParticles(ParticleTypes.POOF, target.getX(), target.getY(0.5D), target.getZ(), 18, 0.30D, 0.42D, 0.30D, 0.08D);

        state.dashing = false;
        // A target killed by the hit is not pinned, and the move ends right away.
        if (!target.isAlive()) {
            forceFinish(caster, state);
            return;
        }

        state.impaleTicks = IMPALE_TICKS;
        state.targetId = target.getUUID();
        // Lock points are recorded after the teleport, so each tick snaps both entities back to
        // where the hit left them.
        state.casterLock = caster.position();
        state.targetLock = target.position();
        IMMOBILIZED.add(caster.getUUID());
        IMMOBILIZED.add(target.getUUID());
        target.setDeltaMovement(Vec3.ZERO);
    }

    private static void tickImpale(ServerLevel level, ServerPlayer caster, State state) {
        // Sprinting is cleared on every tick of the pin so the caster cannot hold it through the
        // lock.
        caster.setSprinting(false);
        lockEntity(caster, state.casterLock);
        // The target is looked up by UUID in the caster's level; if it is missing there or dead,
        // the pin ends early.
        Entity target = state.targetId == null ? null : level.getEntity(state.targetId);
        if (target == null || !target.isAlive()) {
            forceFinish(caster, state);
            return;
        }
        lockEntity(target, state.targetLock);
        // Counts down once per tick; with 60 the pin lasts 60 ticks after the hit tick.
        state.impaleTicks--;
        if (state.impaleTicks <= 0) {
            forceFinish(caster, state);
        }
    }

    private static LivingEntity findFirstTarget(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to, Vec3 direction) {
        double distance = from.distanceTo(to);
        // Broad phase: the box around the segment is grown 1.6 sideways and 1.2 vertically before
        // the precise test below.
        AABB swept = new AABB(from, to).inflate(1.60D, 1.20D, 1.60D);
        return level.getEntitiesOfClass(LivingEntity.class, swept, entity ->
                        entity != player
                                && entity.isAlive()
                                && !entity.isSpectator()
                                && !isEntityImmobilized(entity))
                .stream()
                .filter(entity -> {
                    Vec3 center = entity.getBoundingBox().getCenter();
                    // The direction is a unit vector, so this is the distance along the dash;
                    // centers slightly behind the start (to -0.2) or up to 0.8 past the end still
                    // count.
                    double forward = center.subtract(from).dot(direction);
                    if (forward < -0.20D || forward > distance + 0.80D) {
                        return false;
                    }
                    // The closest point on the segment to the entity's center; the hit radius is
                    // 0.9 plus half the entity's width, so a 0.6-wide entity counts within 1.2.
                    Vec3 axis = from.add(direction.scale(Math.max(0.0D, Math.min(distance, forward))));
                    double radius = HIT_RADIUS + entity.getBbWidth() * 0.5D;
                    return center.distanceToSqr(axis) <= radius * radius;
                })
                .min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(from)))
                .orElse(null);
    }

    private static Vec3 dashDirection(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        // Looking straight up or down leaves almost no horizontal component, so the direction
        // falls back to yaw; a yaw of 0 gives (0,0,1).
        if (horizontal.lengthSqr() < 1.0E-7D) {
            double yaw = Math.toRadians(player.getYRot());
            return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        }
        return horizontal.normalize();
    }

    /**
     * Movement is done by teleporting with velocity zeroed, so physics and knockback do not bend
     * the dash; hurtMarked flags the zeroed motion for sync.
     */
    private static void movePlayer(ServerPlayer player, Vec3 delta) {
        Vec3 next = player.position().add(delta);
        player.teleportTo(next.x, next.y, next.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
    }

    private static void lockEntity(Entity entity, Vec3 position) {
        if (entity == null || position == null) {
            return;
        }
        // Players are moved with teleportTo so their own client follows; other entities only have
        // their position set.
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(position.x, position.y, position.z);
            player.hurtMarked = true;
        } else {
            entity.setPos(position.x, position.y, position.z);
        }
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0.0F;
    }

    private static void forceFinish(ServerPlayer player, State state) {
        if (player == null || state == null) {
            return;
        }
        // The two-argument remove deletes the entry only if it still maps to this State, so a
        // finished state cannot evict a newer one.
        ACTIVE.remove(player.getUUID(), state);
        clearImmobilized(state, player.getUUID());
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        // Both poses are cleared whichever one was sent, so viewers never keep a stale pose.
        sendPose(player, 22, false);
        sendPose(player, 21, false);
    }

    /**
     * Used when the player object is gone; unlike forceFinish it sends no poses.
     */
    private static void forceRemove(UUID playerId) {
        State state = ACTIVE.remove(playerId);
        if (state == null) {
            // With no state of its own, the UUID is still cleared, which releases a player who was
            // pinned as another caster's target.
            IMMOBILIZED.remove(playerId);
            return;
        }
        clearImmobilized(state, playerId);
    }

    private static void clearImmobilized(State state, UUID casterId) {
        IMMOBILIZED.remove(casterId);
        if (state != null && state.targetId != null) {
            IMMOBILIZED.remove(state.targetId);
        }
    }

    private static void sendPose(ServerPlayer player, int pose, boolean active) {
        var payload = new dev.valsalin.network.HandTechniquePosePayload(player.getId(), pose, active);
        // Sent to every player in the caster's level, the caster included.
        for (var viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    /**
     * Mutable per-player progress; targetId and both lock points stay null until an impale begins.
     */
    private static final class State {
        private boolean dashing;
        private Vec3 direction = Vec3.ZERO;
        private double distanceTravelled;
        private int impaleTicks;
        private UUID targetId;
        private Vec3 casterLock;
        private Vec3 targetLock;
    }
}
