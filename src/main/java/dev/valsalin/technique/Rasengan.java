/*
 * Runs a Rasengan cast on the server for each player, keeping one State per caster UUID in a
 * concurrent map. activate spends chakra, may enlist the nearest shadow clone the caster created
 * to shorten the forming wait, and stores the State. The end-of-tick handler then moves each State
 * along: it counts forming ticks, steps a dash that clips against walls and sweeps for a target,
 * and holds a 60-tick impact lock that pins caster and target before knocking the target back.
 * Attack callbacks start the dash, RasenganChidoriClash may take over on contact, and forceFinish
 * releases the clone, drops the entry and turns off poses 14, 15 and 16 for viewers in the same
 * level.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.clone.KageBunshinEntity;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.particle.ModParticles;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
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
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Standalone Rasengan state machine.
 * This class only owns the cast, forming wait, dash, collision and physical impact.
 */
public final class Rasengan {
    /**
     * Taken once per new cast; a repeat activate while a cast exists never charges again.
     */
    public static final int CHAKRA_COST = 13;
    /**
     * Dealt once through hurtAsNinjutsu at the moment of contact in beginImpact, not when the
     * impact lock ends.
     */
    public static final float DAMAGE = 30.0f;
    /**
     * Default forming wait: requestDash refuses until activeTicks reaches State.formationTicks,
     * and isFormed turns true at that count.
     */
    public static final int FORMATION_TICKS = 160; // eight seconds
    /**
     * Bounded lifetime for a cast, so an interrupted cast cannot stay active forever.
     */
    public static final int MAX_ACTIVE_TICKS = 800;
    /**
     * Used up in DASH_STEP pieces: five steps cover 8.75, and the sixth is clamped to 1.25, so an
     * unblocked dash lasts six ticks.
     */
    private static final double MAX_DASH_DISTANCE = 10.0;
    private static final double DASH_STEP = 1.75;
    /**
     * Base radius of the hit cylinder around the dash path; findFirstTarget adds half the target's
     * width.
     */
    private static final double HIT_RADIUS = 0.92;
    /**
     * tickImpact counts this down once per tick and launches the target on the tick it reaches
     * zero.
     */
    private static final int IMPACT_LOCK_TICKS = 60; // three seconds
    private static final float WALL_EXPLOSION_POWER = 3.0f;
    /**
     * Horizontal launch speed along the dash direction; 0.36 is added upward on release.
     */
    private static final double KNOCKBACK_SPEED = 1.55;
    /**
     * Search range for a nearby shadow clone owned by the caster.
     */
    private static final double CLONE_ASSIST_SEARCH_RADIUS = 64.0;
    /**
     * Shorter forming wait used when a shadow clone assists the cast.
     */
    public static final int CLONE_ASSIST_FORMATION_TICKS = 60;

    /**
     * tick loops over a copy of the keys, so forceFinish can remove entries during the loop.
     */
    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();

    private Rasengan() {
    }

    /**
     * Each call registers its handlers again, so it belongs in one-time startup.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (UUID uuid : new ArrayList<>(ACTIVE.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                State state = ACTIVE.get(uuid);
                // Covers a caster who went offline, or an entry removed between the key snapshot
                // and this lookup.
                if (player == null || state == null) {
                    ACTIVE.remove(uuid);
                    continue;
                }
                // Dying or losing technique 54 ends the cast at once, even during the impact lock
                // that cancel respects.
                if (!player.isAlive() || !ShinobiPlayerData.hasTechnique(player, 54)) {
                    forceFinish(player, state);
                    continue;
                }
                tick(player, state);
            }
        });

        AttackEntityCallback.EVENT.register((player, level, hand, target, hitResult) -> {
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
            if (!isActive(serverPlayer)) return InteractionResult.PASS;
            // SUCCESS is returned whether or not the dash is accepted, so swings while active,
            // even while forming, consume the normal attack.
            if (RasenganChidoriClash.tryStartFromTechniqueContact(serverPlayer, target)) return InteractionResult.SUCCESS;
            requestDash(serverPlayer);
            return InteractionResult.SUCCESS;
        });

        // Hitting a block while active likewise requests the dash and consumes the block attack.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
            if (!isActive(serverPlayer)) return InteractionResult.PASS;
            requestDash(serverPlayer);
            return InteractionResult.SUCCESS;
        });

        // Entries are dropped here directly rather than through forceFinish.
        ServerPlayerEvents.LEAVE.register(player -> ACTIVE.remove(player.getUUID()));
        // Both UUIDs are cleared so neither the old nor the new player object keeps a cast.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE.remove(oldPlayer.getUUID());
            ACTIVE.remove(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 54) || !(player.level() instanceof ServerLevel level)) return;
        State existing = ACTIVE.get(player.getUUID());
        if (existing != null) {
            // Casting again ends the current cast, unless it is in its impact lock.
            if (existing.impactTicks <= 0) forceFinish(player, existing);
            // No chakra is spent on this path; during an impact lock the second cast is simply
            // ignored.
            return;
        }
        // Failing to pay leaves nothing registered and sends no pose.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) return;
        State state = new State();
        KageBunshinEntity clone = findNearestShadowClone(level, player);
        if (clone != null) {
            // A nearby clone assists and shortens the forming time.
            state.formationTicks = CLONE_ASSIST_FORMATION_TICKS;
            state.helperCloneId = clone.getUUID();
            // The clone gets the same 60-tick count, and tick releases it once activeTicks reaches
            // formationTicks.
            clone.beginRasenganAssist(player, CLONE_ASSIST_FORMATION_TICKS);
            sendPose(player, 16, true);
        } else {
            state.formationTicks = FORMATION_TICKS;
            sendPose(player, 16, false);
        }
        ACTIVE.put(player.getUUID(), state);
        // Forming pose stays until the dash is requested.
        sendPose(player, 14, true);
    }

    /**
     * Stays true through forming, dash, impact and clash, until the entry is removed.
     */
    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    /**
     * With a clone this becomes true after 60 counted ticks, otherwise after 160; ticks spent in a
     * clash are not counted.
     */
    public static boolean isFormed(ServerPlayer player) {
        State state = player == null ? null : ACTIVE.get(player.getUUID());
        return state != null && state.activeTicks >= state.formationTicks;
    }

    /** Enters the shared Rasengan-vs-Chidori lock state while keeping the personal cast alive. */
    public static void enterClash(ServerPlayer player) {
        // Clears all dash and impact fields but keeps activeTicks and formationTicks. Clearing
        // impactTicks also removes the impact-lock protection in activate and cancel.
        State state = player == null ? null : ACTIVE.get(player.getUUID());
        if (state == null) return;
        if (player.level() instanceof ServerLevel level) releaseHelper(level, state);
        state.dashing = false;
        state.impactTicks = 0;
        state.targetId = null;
        state.casterLock = null;
        state.targetLock = null;
        state.impactCenter = null;
        state.distanceTravelled = 0.0;
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        sendPose(player, 15, true);
    }

    /**
     * Without a State, the three pose-off messages are still sent so clients clear the poses.
     */
    public static void finishAfterClash(ServerPlayer player) {
        if (player == null) return;
        State state = ACTIVE.get(player.getUUID());
        if (state != null) {
            forceFinish(player, state);
        } else {
            sendPose(player, 15, false);
            sendPose(player, 16, false);
            sendPose(player, 14, false);
        }
    }

    public static void requestDash(ServerPlayer player) {
        State state = player == null ? null : ACTIVE.get(player.getUUID());
        // The direction is fixed here, so turning during the dash does not steer it.
        if (state == null || !player.isAlive() || state.activeTicks < state.formationTicks || state.dashing || state.impactTicks > 0 || RasenganChidoriClash.isParticipant(player)) return;
        state.dashing = true;
        state.distanceTravelled = 0.0;
        state.direction = dashDirection(player);
        sendPose(player, 15, true);
    }

    public static void cancel(ServerPlayer player) {
        if (player == null) return;
        State state = ACTIVE.get(player.getUUID());
        // A clash participant must be ended through finishAfterClash instead.
        if (state == null || RasenganChidoriClash.isParticipant(player)) return;
        // Once the technique has made contact, its impact lock must finish naturally.
        if (state.impactTicks > 0) return;
        forceFinish(player, state);
    }

    private static void tick(ServerPlayer player, State state) {
        if (!(player.level() instanceof ServerLevel level)) {
            forceFinish(player, state);
            return;
        }
        // This check comes before the counter, so activeTicks is frozen while the clash runs.
        if (RasenganChidoriClash.isParticipant(player)) {
            // The clash controls the caster while it runs; hold still and skip dash/impact handling.
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = true;
            return;
        }
        state.activeTicks++;
        // Ends the clone's assist on the tick forming completes; helperReleased keeps it from
        // repeating.
        if (!state.helperReleased && state.helperCloneId != null && state.activeTicks >= state.formationTicks) releaseHelper(level, state);
        if (state.activeTicks >= MAX_ACTIVE_TICKS && state.impactTicks <= 0) {
            forceFinish(player, state);
            return;
        }
        // Impact is handled before the dash check; beginImpact has already cleared dashing.
        if (state.impactTicks > 0) {
            tickImpact(level, player, state);
            return;
        }
        if (!state.dashing) return;
        dashTick(level, player, state);
    }

    private static void dashTick(ServerLevel level, ServerPlayer player, State state) {
        // The 1.0e-4 tolerance absorbs rounding left in distanceTravelled.
        double remaining = MAX_DASH_DISTANCE - state.distanceTravelled;
        if (remaining <= 1.0e-4) {
            forceFinish(player, state);
            return;
        }

        double step = Math.min(DASH_STEP, remaining);
        Vec3 from = player.position();
        Vec3 desiredEnd = from.add(state.direction.scale(step));

        // The ray runs at 52% of the player's height, checks only collision shapes and ignores
        // fluids.
        BlockHitResult wall = level.clip(new ClipContext(
                from.add(0.0, player.getBbHeight() * 0.52, 0.0),
                desiredEnd.add(0.0, player.getBbHeight() * 0.52, 0.0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));

        Vec3 allowedEnd = desiredEnd;
        if (wall.getType() == HitResult.Type.BLOCK) {
            Vec3 hit = wall.getLocation();
            // The step stops 0.5 short of the hit: a wall 1.2 away allows 0.7, and one within 0.5
            // allows no movement.
            double safe = Math.max(0.0, from.add(0.0, player.getBbHeight() * 0.52, 0.0).distanceTo(hit) - 0.5);
            allowedEnd = from.add(state.direction.scale(Math.min(step, safe)));
        }

        // Targets are looked for along the clamped segment before the player moves, so contact
        // wins over both movement and the wall.
        LivingEntity target = findFirstTarget(level, player, from, allowedEnd, state.direction);
        if (target != null) {
            // If a clash starts, this step ends without moving and without beginImpact.
            if (RasenganChidoriClash.tryStartFromTechniqueContact(player, target)) return;
            beginImpact(level, player, state, target);
            return;
        }

        double intended = from.distanceTo(allowedEnd);
        if (intended > 1.0e-4) {
            movePlayer(player, allowedEnd.subtract(from));
            state.distanceTravelled += intended;
        }

        // A wall ends the dash after the final clamped move, with an explosion and no impact lock.
        if (wall.getType() == HitResult.Type.BLOCK) {
            explodeWallImpact(level, player, wall.getLocation());
            forceFinish(player, state);
            return;
        }
        // The 0.01 margin lets rounding in the summed steps still count as a full 10-block dash.
        if (state.distanceTravelled >= MAX_DASH_DISTANCE - 0.01) forceFinish(player, state);
    }

    /**
     * Places the caster 0.66 behind the target's feet along the dash direction at the caster's own
     * height, applies the damage, then records both positions after the teleport as the lock
     * points.
     */
    private static void beginImpact(ServerLevel level, ServerPlayer caster, State state, LivingEntity target) {
        Vec3 targetFeet = target.position();
        // Move the caster up against the target before locking both in place.
        Vec3 lockCaster = new Vec3(
                targetFeet.x - state.direction.x * 0.66,
                caster.getY(),
                targetFeet.z - state.direction.z * 0.66);
        caster.teleportTo(lockCaster.x, lockCaster.y, lockCaster.z);
        caster.setDeltaMovement(Vec3.ZERO);
        caster.hurtMarked = true;
        ShinobiAttributeSystem.hurtAsNinjutsu(caster, target, DAMAGE);
        state.dashing = false;
        state.impactTicks = IMPACT_LOCK_TICKS;
        state.targetId = target.getUUID();
        state.casterLock = caster.position();
        state.targetLock = target.position();
        // Pulls the box center back toward the caster by max(0.18, 0.34 × width): a 0.6-wide
        // target gives 0.204, while a 0.4-wide one gives 0.136, raised to 0.18.
        state.impactCenter = target.getBoundingBox().getCenter().subtract(state.direction.scale(Math.max(0.18, target.getBbWidth() * 0.34)));
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
    }

    /**
     * Both entities are re-pinned every tick. A target that dies or can't be found is no longer
     * pinned, but the lock still runs its full count.
     */
    private static void tickImpact(ServerLevel level, ServerPlayer caster, State state) {
        caster.setSprinting(false);
        lockEntity(caster, state.casterLock);
        Entity targetEntity = state.targetId == null ? null : level.getEntity(state.targetId);
        LivingEntity target = targetEntity instanceof LivingEntity living ? living : null;
        if (target != null && target.isAlive()) lockEntity(target, state.targetLock);
        spawnSpiralImpactSmoke(level, state);
        state.impactTicks--;
        if (state.impactTicks <= 0) {
            if (target != null && target.isAlive()) {
                // For direction (1, 0, 0) the launch is (1.55, 0.36, 0).
                Vec3 launch = state.direction.scale(KNOCKBACK_SPEED).add(0.0, 0.36, 0.0);
                target.setDeltaMovement(launch);
                target.hurtMarked = true;
                target.fallDistance = 0.0;
                Vec3 effectCenter = state.impactCenter != null ? state.impactCenter : target.getBoundingBox().getCenter();
                level.playSound(null, effectCenter.x, effectCenter.y, effectCenter.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.25f, 0.92f);
            }
            forceFinish(caster, state);
        }
    }

    /**
     * Creates two coiling smoke helices around the impact point whose radius and
     * position vary over time, emitted every other tick.
     */
    private static void spawnSpiralImpactSmoke(ServerLevel level, State state) {
        // Smoke is drawn before the decrement, so elapsed runs from 0 when impactTicks is 60 to 59
        // on the last tick.
        if (state.impactCenter == null || state.direction.lengthSqr() < 1.0e-7) return;
        int elapsed = IMPACT_LOCK_TICKS - state.impactTicks;
        Vec3 forward = state.direction.normalize();
        // A horizontal vector perpendicular to forward; with up it spans the plane the helices
        // circle in.
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        if (right.lengthSqr() < 1.0e-7) right = new Vec3(1.0, 0.0, 0.0);
        else right = right.normalize();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // Odd elapsed values return here, which makes emission every other tick.
        if ((elapsed & 1) != 0) return;
        for (int strand = 0; strand < 2; strand++) {
            // The two strands sit half a turn apart; radius swings between 0.045 and 0.155, and
            // axial drift is at most ±0.17 along the dash.
            double angle = elapsed * 0.72 + strand * Math.PI;
            double radius = 0.10 + 0.055 * Math.sin(elapsed * 0.21 + strand);
            double axial = Math.sin(elapsed * 0.28 + strand * 1.4) * 0.17;
            Vec3 point = state.impactCenter
                    .add(right.scale(Math.cos(angle) * radius))
                    .add(up.scale(Math.sin(angle) * radius))
                    .add(forward.scale(axial));
            level.sendParticles(ModParticles.TSUGA_SMOKE, point.x, point.y, point.z, 1, 0.012, 0.012, 0.012, 0.014);
            // POOF appears for strand 0 at elapsed 0, 6, 12… and for strand 1 at 4, 10, 16….
            if (((elapsed + strand * 2) % 6) == 0) {
                level.sendParticles(ParticleTypes.POOF, point.x, point.y, point.z, 1, 0.01, 0.01, 0.01, 0.01);
            }
        }
    }

    private static void explodeWallImpact(ServerLevel level, ServerPlayer caster, Vec3 center) {
        // Every other entity keeps the default damage decision; only the caster is excluded.
        ExplosionDamageCalculator protectedCaster = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                return entity != caster && super.shouldDamageEntity(explosion, entity);
            }
        };
        // The caster is exempt from the explosion's damage.
        level.explode(caster, null, protectedCaster, center.x, center.y, center.z, WALL_EXPLOSION_POWER, false, Level.ExplosionInteraction.TNT);
    }

    /**
     * The search box grows by 64 on every side, so it is a cube, not a sphere. The match uses the
     * caster's entity id rather than UUID and skips clones already assisting; the nearest by
     * squared distance wins.
     */
    private static KageBunshinEntity findNearestShadowClone(ServerLevel level, ServerPlayer player) {
        double radius = CLONE_ASSIST_SEARCH_RADIUS;
        AABB search = player.getBoundingBox().inflate(radius);
        return level.getEntitiesOfClass(KageBunshinEntity.class, search, clone ->
                        clone.isAlive()
                                && !clone.isRemoved()
                                && clone.getCreatorEntityId() == player.getId()
                                && !clone.isRasenganAssisting())
                .stream()
                .min(java.util.Comparator.comparingDouble(clone -> clone.distanceToSqr(player)))
                .orElse(null);
    }

    private static void releaseHelper(ServerLevel level, State state) {
        if (state == null || state.helperReleased) return;
        // The flag is set before the lookup, so a clone that can't be found at that moment is
        // never told to stop later.
        state.helperReleased = true;
        if (state.helperCloneId == null) return;
        Entity entity = level.getEntity(state.helperCloneId);
        if (entity instanceof KageBunshinEntity clone) clone.endRasenganAssist();
    }

    /**
     * First a coarse box around the step is taken, then a cylinder test. Each center is projected
     * onto the unit direction and may lie from 0.20 behind the start to 0.85 past the end, and its
     * distance is measured to the nearest point on the segment. A 0.6-wide entity must be within
     * 1.22 of that point. The nearest feet position to the start wins.
     */
    private static LivingEntity findFirstTarget(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to, Vec3 direction) {
        double distance = from.distanceTo(to);
        AABB swept = new AABB(from, to).inflate(1.62, 1.25, 1.62);
        return level.getEntitiesOfClass(LivingEntity.class, swept, entity -> entity != player && entity.isAlive() && !entity.isSpectator()).stream()
                .filter(entity -> {
                    Vec3 center = entity.getBoundingBox().getCenter();
                    double forward = center.subtract(from).dot(direction);
                    if (forward < -0.20 || forward > distance + 0.85) return false;
                    Vec3 axis = from.add(direction.scale(Math.max(0.0, Math.min(distance, forward))));
                    double radius = HIT_RADIUS + entity.getBbWidth() * 0.5;
                    return center.distanceToSqr(axis) <= radius * radius;
                })
                .min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(from)))
                .orElse(null);
    }

    /**
     * Always horizontal and unit length. Looking straight up or down falls back to yaw: yaw 0
     * gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
     */
    private static Vec3 dashDirection(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        if (horizontal.lengthSqr() < 1.0e-7) {
            double yaw = Math.toRadians(player.getYRot());
            return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        }
        return horizontal.normalize();
    }

    /**
     * Moves by teleport rather than velocity so the server position is exact each step; fall
     * distance is reset so the dash never builds fall damage.
     */
    private static void movePlayer(ServerPlayer player, Vec3 delta) {
        Vec3 next = player.position().add(delta);
        player.teleportTo(next.x, next.y, next.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.fallDistance = 0.0;
    }

    private static void lockEntity(Entity entity, Vec3 position) {
        if (entity == null || position == null) return;
        // Players are moved with teleportTo so their client is resynced, while other entities only
        // get setPos.
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(position.x, position.y, position.z);
            player.hurtMarked = true;
        } else {
            entity.setPos(position.x, position.y, position.z);
        }
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0.0;
    }

    private static void forceFinish(ServerPlayer player, State state) {
        if (player == null || state == null) return;
        if (player.level() instanceof ServerLevel level) releaseHelper(level, state);
        // Removes the entry only while it still maps to this State, so a newer cast under the same
        // UUID is left untouched.
        ACTIVE.remove(player.getUUID(), state);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        sendPose(player, 15, false);
        sendPose(player, 16, false);
        sendPose(player, 14, false);
    }

    private static void sendPose(ServerPlayer player, int pose, boolean active) {
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), pose, active);
        // Every player in the caster's level receives it, the caster included.
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) ServerPlayNetworking.send(viewer, payload);
        }
    }

    private static final class State {
        /**
         * Counted only on ticks outside a clash.
         */
        private int activeTicks;
        private int formationTicks = FORMATION_TICKS;
        private UUID helperCloneId;
        /**
         * Set once releaseHelper has run, whether or not a clone was involved.
         */
        private boolean helperReleased;
        private boolean dashing;
        /**
         * Zero until requestDash sets a horizontal unit vector.
         */
        private Vec3 direction = Vec3.ZERO;
        private double distanceTravelled;
        /**
         * Above zero means the impact lock is running, and activate and cancel then leave the cast
         * alone.
         */
        private int impactTicks;
        private UUID targetId;
        /**
         * The lock points and the smoke center are set by beginImpact and cleared again by
         * enterClash.
         */
        private Vec3 casterLock;
        private Vec3 targetLock;
        private Vec3 impactCenter;
    }
}
