/*
 * Runs a server-side blade technique as a per-player state machine, keyed by player UUID in
 * ACTIVE. activate spends chakra and creates a State, and a server-tick hook then moves each State
 * through idle running, a forward dash or a timed impale. While a State exists, main-hand attack
 * and use clicks are captured and turned into dash requests. Contact with an entity may instead
 * hand control to RasenganChidoriClash through enterClash and finishAfterClash. An impale pins the
 * caster and the target at fixed positions and records both UUIDs in IMMOBILIZED. Exits go through
 * forceFinish (which also sends pose-off messages), forceRemove, or the leave and respawn hooks,
 * and each drops the State and clears its IMMOBILIZED entries.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.particle.ModParticles;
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
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A close-range lightning blade.
 *
 * Activating costs chakra. While active, a click dashes forward and impales the
 * first living target on the path; every gameplay decision is made on the server.
 */
public final class Chidori {

    /**
     * Deducted once in activate, after every other precondition has passed. A failed spend leaves
     * the player inactive.
     */
    public static final int CHAKRA_COST = 13;
    /**
     * Dealt once per impale, when it starts in beginImpale. The pinned ticks that follow deal no
     * further damage.
     */
    public static final float DAMAGE = 30.0F;

    /** Maximum distance covered by one dash. */
    private static final double MAX_DASH_DISTANCE = 10.0D;
    /** Distance covered per dash tick. */
    private static final double DASH_STEP = 1.75D;
    /** Radius of the blade's hit cylinder around the dash path. */
    private static final double HIT_RADIUS = 0.92D;
    /** A five-second impaled pose, after which both participants are released. */
    private static final int IMPALE_TICKS = 100;
    /** Thirty-second cap on an active cast that is not impaling. */
    private static final int MAX_ACTIVE_TICKS = 600;

    /**
     * One State per caster UUID. isActive and all four click hooks test only whether the key is
     * present, so removing the key ends input capture at once.
     */
    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Holds the UUIDs of casters and targets pinned by an impale. Entries are added only in
     * beginImpale, and findFirstTarget skips them, so a pinned entity cannot be picked as a dash
     * target.
     */
    private static final Set<UUID> IMMOBILIZED = ConcurrentHashMap.newKeySet();

    private Chidori() {
    }

    /**
     * Each call registers another full set of listeners, so ticks and clicks would be handled once
     * per call.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates a copy of the keys because tick, forceFinish and forceRemove remove entries
            // from ACTIVE during the loop.
            for (UUID playerId : new ArrayList<>(ACTIVE.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                State state = ACTIVE.get(playerId);
                // A player missing from the player list is cleaned up through forceRemove, which
                // sends no pose messages because there is no player object to attach them to.
                if (player == null || state == null) {
                    forceRemove(playerId, server);
                } else if (!player.isAlive() || !ShinobiPlayerData.hasTechnique(player, 51)) {
                    forceFinish(player, state);
                } else {
                    tick(player, state);
                }
            }
        });

        // Each click hook ignores client-side calls, the off hand, non-server players and players
        // without a State. Otherwise it returns SUCCESS, so the vanilla attack or use of that
        // click does not go ahead.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, result) -> {
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer serverPlayer) || !isActive(serverPlayer)) {
                return InteractionResult.PASS;
            }
            // Striking an entity first offers the contact to the clash system. The click becomes a
            // dash request only if no clash starts.
            if (RasenganChidoriClash.tryStartFromTechniqueContact(
                    serverPlayer, entity)) {
                return InteractionResult.SUCCESS;
            }
            // While the blade is active, a left click means "dash/stab", never ordinary melee.
            requestDash(serverPlayer);
            return InteractionResult.SUCCESS;
        });
        // Left-clicking a block also dashes, and the non-PASS result stops the vanilla handling of
        // that click.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer serverPlayer) || !isActive(serverPlayer)) {
                return InteractionResult.PASS;
            }
            requestDash(serverPlayer);
            return InteractionResult.SUCCESS;
        });
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer serverPlayer) || !isActive(serverPlayer)) {
                return InteractionResult.PASS;
            }
            requestDash(serverPlayer);
            return InteractionResult.SUCCESS;
        });
        // Right-clicking an entity dashes without the clash check that the attack hook makes.
        UseEntityCallback.EVENT.register((player, level, hand, entity, result) -> {
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer serverPlayer) || !isActive(serverPlayer)) {
                return InteractionResult.PASS;
            }
            requestDash(serverPlayer);
            return InteractionResult.SUCCESS;
        });

        // On disconnect the State is discarded, and the caster and any target are released. No
        // pose messages are sent.
        ServerPlayerEvents.LEAVE.register(player -> {
            State state = ACTIVE.remove(player.getUUID());
            if (state != null) {
                clearImmobilized(state, player.getUUID());
            }
        });
        // Respawn produces a new player object. Both the old and the new UUIDs are purged from
        // ACTIVE and IMMOBILIZED, so the respawned player starts neither active nor pinned.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            State oldState = ACTIVE.remove(oldPlayer.getUUID());
            if (oldState != null) {
                clearImmobilized(oldState, oldPlayer.getUUID());
            }
            ACTIVE.remove(newPlayer.getUUID());
            IMMOBILIZED.remove(oldPlayer.getUUID());
            IMMOBILIZED.remove(newPlayer.getUUID());
        });
    }

    /**
     * All preconditions are checked before spending chakra. An already active player, a missing
     * technique or a non-server level therefore costs nothing.
     */
    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 51)
                || !(player.level() instanceof ServerLevel serverLevel) || ACTIVE.containsKey(player.getUUID())) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        State state = new State();
        // lastPosition must start at the current position. Left at Vec3.ZERO, the first idle tick
        // would see a huge movement toward the world origin and could trigger block cutting.
        state.lastPosition = player.position();
        ACTIVE.put(player.getUUID(), state);
        // Pose 12 is switched on for viewers in the same level, and forceFinish switches it off
        // again.
        sendPose(player, 12, true);
        serverLevel.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.15F, 1.36F);
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    /**
     * Hands control to the clash: any impale is released and the dash and impale fields are reset.
     * The State stays in ACTIVE, so the player remains active, and while they take part in the
     * clash, tick only holds their velocity at zero.
     */
    public static void enterClash(ServerPlayer player) {
        State state = player == null ? null : ACTIVE.get(player.getUUID());
        if (state == null) {
            return;
        }
        clearImmobilized(state, player.getUUID());
        state.dashing = false;
        state.impaleTicks = 0;
        state.targetId = null;
        state.casterLock = null;
        state.targetLock = null;
        state.distanceTravelled = 0.0D;
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        sendPose(player, 13, true);
    }

    /**
     * Ends the cast after a clash. When no State remains, the pose-off messages are still sent so
     * viewers stop showing both poses.
     */
    public static void finishAfterClash(ServerPlayer player) {
        if (player == null) {
            return;
        }
        State state = ACTIVE.get(player.getUUID());
        if (state != null) {
            forceFinish(player, state);
        } else {
            sendPose(player, 13, false);
            sendPose(player, 12, false);
        }
    }

    /**
     * True only while the entity is a caster or target of a running impale, since IMMOBILIZED is
     * filled only by beginImpale.
     */
    public static boolean isEntityImmobilized(Entity entity) {
        return entity != null && IMMOBILIZED.contains(entity.getUUID());
    }

    public static void requestDash(ServerPlayer player) {
        State state = player == null ? null : ACTIVE.get(player.getUUID());
        // Ignored while a dash or impale is running, so repeated clicks during a dash do not reset
        // its travelled distance.
        if (state == null || state.dashing || state.impaleTicks > 0 || !player.isAlive()
                || RasenganChidoriClash.isParticipant(player)) {
            return;
        }
        state.dashing = true;
        state.distanceTravelled = 0.0D;
        // The direction is fixed when the dash starts, so turning the camera mid-dash does not
        // steer it.
        state.direction = dashDirection(player);
        sendPose(player, 13, true);
        if (player.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.35F, 1.48F);
        }
    }

    public static void cancel(ServerPlayer player) {
        if (player == null) {
            return;
        }
        State state = ACTIVE.get(player.getUUID());
        // Refused during a clash or an impale. An impale therefore runs its full IMPALE_TICKS
        // unless death, technique loss, disconnect or a clash ends it first.
        if (state == null || RasenganChidoriClash.isParticipant(player)) {
            return;
        }
        if (state.impaleTicks > 0) {
            return;
        }
        forceFinish(player, state);
    }

    /**
     * Called once per server tick for each active player. At most one of impale, dash or idle
     * effects runs per tick, checked in that order.
     */
    private static void tick(ServerPlayer player, State state) {
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            forceFinish(player, state);
            return;
        }
        // activeTicks is not advanced during a clash, so clash time does not count toward
        // MAX_ACTIVE_TICKS.
        if (RasenganChidoriClash.isParticipant(player)) {
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = true;
            return;
        }
        state.activeTicks++;
        // The cap is skipped while impaling, because the impale's own countdown ends the cast
        // instead.
        if (state.activeTicks >= MAX_ACTIVE_TICKS && state.impaleTicks <= 0) {
            forceFinish(player, state);
            return;
        }
        if (state.impaleTicks > 0) {
            tickImpale(serverLevel, player, state);
        } else if (state.dashing) {
            dashTick(serverLevel, player, state);
        } else {
            tickActiveRunEffects(serverLevel, player, state);
        }
    }

    private static void tickActiveRunEffects(ServerLevel level, ServerPlayer player, State state) {
        Vec3 position = player.position();
        Vec3 movement = position.subtract(state.lastPosition);
        state.lastPosition = position;
        Vec3 horizontal = new Vec3(movement.x, 0.0D, movement.z);
        Vec3 forward = horizontalForward(player);
        double forwardDistance = horizontal.dot(forward);
        // The thresholds are squared horizontal movement above 0.002 (about 0.045 blocks per tick)
        // and a forward component above 0.018. Standing still, strafing or walking backward
        // therefore cut nothing.
        if (horizontal.lengthSqr() > 0.002D && forwardDistance > 0.018D) {
            breakBlocksBesideHand(level, player, forward);
            spawnGroundCutDust(level, player, forward, false);
        }
    }

    /**
     * Moves at most DASH_STEP per tick. Unobstructed, steps of 1.75 reach 1.75, 3.5, 5.25, 7.0 and
     * 8.75, then a final 1.25 reaches 10.0, so a dash lasts six ticks.
     */
    private static void dashTick(ServerLevel level, ServerPlayer player, State state) {
        double remaining = MAX_DASH_DISTANCE - state.distanceTravelled;
        if (remaining <= 0.0001D) {
            stopDash(player, state);
            return;
        }
        double step = Math.min(DASH_STEP, remaining);
        Vec3 start = player.position();
        Vec3 desiredEnd = start.add(state.direction.scale(step));
        // The collision ray runs at 52% of the player's height. Blocks lying entirely below or
        // above that line are not detected and do not stop the dash.
        BlockHitResult blockHit = level.clip(new ClipContext(
                start.add(0.0D, player.getBbHeight() * 0.52D, 0.0D),
                desiredEnd.add(0.0D, player.getBbHeight() * 0.52D, 0.0D),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 allowedEnd = desiredEnd;
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            Vec3 blocked = blockHit.getLocation();
            // The player stops 0.52 short of the hit point. For example, a hit 1.2 away along the
            // ray allows 0.68 of movement, and a hit within 0.52 allows none.
            double allowed = Math.max(0.0D, start.add(0.0D, player.getBbHeight() * 0.52D, 0.0D).distanceTo(blocked) - 0.52D);
            allowedEnd = start.add(state.direction.scale(Math.min(step, allowed)));
        }

        // Targets are searched only along the shortened segment, so an entity behind the blocking
        // surface is not reached this tick.
        LivingEntity target = findFirstTarget(level, player, start, allowedEnd, state.direction);
        if (target != null) {
            // If the contact starts a clash, this tick ends without moving or impaling.
            if (RasenganChidoriClash.tryStartFromTechniqueContact(player, target)) {
                return;
            }
            beginImpale(level, player, state, target);
            return;
        }

        double movedDistance = start.distanceTo(allowedEnd);
        if (movedDistance > 0.0001D) {
            movePlayer(player, allowedEnd.subtract(start));
            state.distanceTravelled += movedDistance;
            breakBlocksBesideHand(level, player, state.direction);
            spawnGroundCutDust(level, player, state.direction, true);
        }
        // A block hit ends the dash after the partial move. Ending a dash ends the whole cast,
        // because stopDash calls forceFinish.
        if (blockHit.getType() == HitResult.Type.BLOCK || state.distanceTravelled >= 9.99D) {
            stopDash(player, state);
        }
    }

    /**
     * Teleports the caster 0.66 back from the target's feet along the dash direction, at the
     * caster's own height, and damages the target once. Both positions are then recorded as locks.
     */
    private static void beginImpale(ServerLevel level, ServerPlayer caster, State state, LivingEntity target) {
        if (IMMOBILIZED.contains(target.getUUID())) {
            stopDash(caster, state);
            return;
        }
        Vec3 targetFeet = target.position();
        // Stop just before the body.
        Vec3 lockCaster = new Vec3(
                targetFeet.x - state.direction.x * 0.66D,
                caster.getY(),
                targetFeet.z - state.direction.z * 0.66D);
        caster.teleportTo(lockCaster.x, lockCaster.y, lockCaster.z);
        caster.setDeltaMovement(Vec3.ZERO);
        caster.hurtMarked = true;
        ShinobiAttributeSystem.hurtAsNinjutsu(caster, target, DAMAGE);
        level.playSound(null, target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(),
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.85F, 1.08F);

        state.dashing = false;
        // A positive impaleTicks is what routes tick to tickImpale and makes requestDash and
        // cancel refuse.
        state.impaleTicks = IMPALE_TICKS;
        state.targetId = target.getUUID();
        // The locks are captured after the teleport, so each later tick pins both entities exactly
        // where they now stand.
        state.casterLock = caster.position();
        state.targetLock = target.position();
        IMMOBILIZED.add(caster.getUUID());
        IMMOBILIZED.add(target.getUUID());
        target.setDeltaMovement(Vec3.ZERO);
        spawnImpactDust(level, target.getBoundingBox().getCenter());
    }

    /**
     * Re-pins both entities every tick. A target no longer found in the level stops being pinned,
     * but the countdown still runs to zero.
     */
    private static void tickImpale(ServerLevel level, ServerPlayer caster, State state) {
        caster.setSprinting(false);
        lockEntity(caster, state.casterLock);
        Entity target = state.targetId == null ? null : level.getEntity(state.targetId);
        if (target != null) {
            lockEntity(target, state.targetLock);
        }
        state.impaleTicks--;
        if (state.impaleTicks <= 0) {
            // When the count reaches zero, forceFinish releases both UUIDs through
            // clearImmobilized.
            forceFinish(caster, state);
        }
    }

    /**
     * Players are moved with teleportTo so their client is told of the new position, while other
     * entities are simply repositioned. Resetting fallDistance keeps fall damage from building
     * while the entity is held in place.
     */
    private static void lockEntity(Entity entity, Vec3 position) {
        if (entity == null || position == null) {
            return;
        }
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.teleportTo(position.x, position.y, position.z);
            serverPlayer.hurtMarked = true;
        } else {
            entity.setPos(position.x, position.y, position.z);
        }
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0.0D;
    }

    private static void stopDash(ServerPlayer player, State state) {
        forceFinish(player, state);
    }

    /**
     * Uses the horizontal part of the look vector. Looking straight up or down leaves almost none,
     * so the yaw-based forward is used instead.
     */
    private static Vec3 dashDirection(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        if (horizontal.lengthSqr() < 1.0E-7D) {
            return horizontalForward(player);
        }
        return horizontal.normalize();
    }

    /**
     * Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
     */
    private static Vec3 horizontalForward(ServerPlayer player) {
        double yaw = Math.toRadians(player.getYRot());
        return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
    }

    /**
     * Treats the path as a capsule. Candidates come from a padded box around the segment, and each
     * must lie within HIT_RADIUS plus half its width of the nearest point on the segment. The
     * candidate whose feet are closest to start wins.
     */
    private static LivingEntity findFirstTarget(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 end, Vec3 direction) {
        double segmentLength = start.distanceTo(end);
        AABB searchBox = new AABB(start, end).inflate(1.62D, 1.25D, 1.62D);
        return level.getEntitiesOfClass(LivingEntity.class, searchBox,
                entity -> entity != player && entity.isAlive() && !entity.isSpectator()
                        && !IMMOBILIZED.contains(entity.getUUID()))
                .stream()
                .filter(entity -> {
                    Vec3 center = entity.getBoundingBox().getCenter();
                    double projected = center.subtract(start).dot(direction);
                    // Allows 0.20 behind the start and 0.85 past the end, so an entity just beyond
                    // this tick's step is still caught.
                    if (projected < -0.20D || projected > segmentLength + 0.85D) {
                        return false;
                    }
                    Vec3 nearest = start.add(direction.scale(Math.max(0.0D, Math.min(segmentLength, projected))));
                    double radius = HIT_RADIUS + entity.getBbWidth() * 0.5D;
                    // The nearest point is at foot height, so the vertical gap counts. A target
                    // 0.6 wide with its centre 0.9 above the path gives 0.81, against a squared
                    // radius of 1.22² ≈ 1.49, which is a hit.
                    return center.distanceToSqr(nearest) <= radius * radius;
                })
                .min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(start)))
                .orElse(null);
    }

    /**
     * Moves by teleport with no collision check of its own; the clip in dashTick is the only
     * obstacle test.
     */
    private static void movePlayer(ServerPlayer player, Vec3 delta) {
        Vec3 next = player.position().add(delta);
        player.teleportTo(next.x, next.y, next.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.fallDistance = 0.0D;
    }

    private static void breakBlocksBesideHand(ServerLevel level, ServerPlayer player, Vec3 forward) {
        Vec3 horizontal = new Vec3(forward.x, 0.0D, forward.z);
        if (horizontal.lengthSqr() < 1.0E-7D) {
            horizontal = horizontalForward(player);
        } else {
            horizontal = horizontal.normalize();
        }
        // side is the forward vector turned a quarter turn; forward (0, 0, 1) gives side (-1, 0,
        // 0).
        Vec3 side = new Vec3(-horizontal.z, 0.0D, horizontal.x);
        // Clear blocks on the player's right-hand side, slightly in front of the body, at waist,
        // foot and below-foot height, plus one low block further out.
        Vec3 handPath = player.position().add(side.scale(0.72D)).add(horizontal.scale(0.16D));
        tryBreak(level, player, BlockPos.containing(handPath.x, player.getY() + 0.82D, handPath.z));
        tryBreak(level, player, BlockPos.containing(handPath.x, player.getY() + 0.04D, handPath.z));
        tryBreak(level, player, BlockPos.containing(handPath.x, player.getY() - 0.46D, handPath.z));
        Vec3 outerLowerPath = handPath.add(side.scale(1.0D));
        // The outer block sits one further block out to the side, at the same below-foot height.
        tryBreak(level, player, BlockPos.containing(outerLowerPath.x, player.getY() - 0.46D, outerLowerPath.z));
    }

    private static void tryBreak(ServerLevel level, ServerPlayer player, BlockPos position) {
        if (isUnderPlayerFootprint(player, position)) {
            return;
        }
        BlockState state = level.getBlockState(position);
        // Skips air, blocks with a block entity and unbreakable blocks, whose destroy speed is
        // negative.
        if (state.isAir() || level.getBlockEntity(position) != null || state.getDestroySpeed(level, position) < 0.0F) {
            return;
        }
        // Passing false means the broken block drops no items.
        level.destroyBlock(position, false, player);
    }

    /**
     * Protects blocks whose column overlaps the player's box widened by 0.08, in the feet row and
     * the row below. For example, a box spanning x 0.2 to 0.8 with the hand path at x -0.22 gives
     * block -1, whose edge at 0 is not past 0.12, so along x it does not overlap and can be
     * broken.
     */
    private static boolean isUnderPlayerFootprint(ServerPlayer player, BlockPos pos) {
        AABB box = player.getBoundingBox();
        double epsilon = 0.08D;
        boolean xOverlap = pos.getX() + 1.0D > box.minX - epsilon && pos.getX() < box.maxX + epsilon;
        boolean zOverlap = pos.getZ() + 1.0D > box.minZ - epsilon && pos.getZ() < box.maxZ + epsilon;
        if (!xOverlap || !zOverlap) {
            return false;
        }
        // The tiny offset keeps a minY just under a whole number, say 63.999999 from rounding,
        // mapped to cell 64 rather than 63.
        int feetCell = (int) Math.floor(box.minY + 1.0E-5D);
        // Walking on top needs the floor. Never delete the block occupying the player's own body
        // or the single standing cell immediately below it.
        return pos.getY() >= feetCell - 1 && pos.getY() <= feetCell;
    }


    /**
     * A dash spawns more and faster particles than running: 10 smoke, 12 poof and 4 trailing
     * puffs, against 6, 7 and 2.
     */
    private static void spawnGroundCutDust(ServerLevel level, ServerPlayer player, Vec3 travelDirection, boolean dash) {
        Vec3 forward = new Vec3(travelDirection.x, 0.0D, travelDirection.z);
        forward = forward.lengthSqr() < 1.0E-7D ? horizontalForward(player) : forward.normalize();
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        // The origin is 0.68 to the side, 0.18 behind and 0.14 up from the feet. The puffs trail a
        // further 0.18 to 0.73 behind, with up to 0.09 of sideways jitter.
        Vec3 origin = player.position()
                .add(side.scale(0.68D))
                .add(forward.scale(-0.18D))
                .add(0.0D, 0.14D, 0.0D);
        RandomSource random = level.getRandom();
        int smoke = dash ? 10 : 6;
        int poof = dash ? 12 : 7;
        level.sendParticles(ModParticles.TSUGA_SMOKE,
                origin.x, origin.y, origin.z, smoke, 0.28D, 0.12D, 0.28D, dash ? 0.10D : 0.065D);
        level.sendParticles(ParticleTypes.POOF,
                origin.x, origin.y + 0.04D, origin.z, poof, 0.30D, 0.10D, 0.30D, dash ? 0.085D : 0.05D);
        for (int index = 0; index < (dash ? 4 : 2); index++) {
            Vec3 puff = origin.add(forward.scale(-(0.18D + random.nextDouble() * 0.55D)))
                    .add((random.nextDouble() - 0.5D) * 0.18D, 0.0D, (random.nextDouble() - 0.5D) * 0.18D);
            level.sendParticles(ModParticles.TSUGA_SMOKE,
                    puff.x, puff.y, puff.z, 1, 0.02D, 0.03D, 0.02D, 0.025D);
        }
    }

    private static void spawnImpactDust(ServerLevel level, Vec3 center) {
        level.sendParticles(ParticleTypes.POOF, center.x, center.y, center.z, 26, 0.45D, 0.65D, 0.45D, 0.12D);
    }

    private static void forceFinish(ServerPlayer player, State state) {
        if (player == null || state == null) {
            return;
        }
        // Removes the entry only if it still maps to this State, so a stale State cannot drop a
        // newer one. It then releases the pins, stops the player and turns both poses off.
        ACTIVE.remove(player.getUUID(), state);
        clearImmobilized(state, player.getUUID());
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        sendPose(player, 13, false);
        sendPose(player, 12, false);
    }

    private static void forceRemove(UUID playerId, MinecraftServer server) {
        // With no State, only the player's own UUID can be released, because no targetId is known.
        State state = ACTIVE.remove(playerId);
        if (state == null) {
            IMMOBILIZED.remove(playerId);
        } else {
            clearImmobilized(state, playerId);
        }
    }

    private static void clearImmobilized(State state, UUID casterId) {
        IMMOBILIZED.remove(casterId);
        // A target is released only if this State recorded one; targetId is null before an impale
        // and after enterClash.
        if (state != null && state.targetId != null) {
            IMMOBILIZED.remove(state.targetId);
        }
    }

    private static void sendPose(ServerPlayer player, int hand, boolean active) {
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), hand, active);
        // Sends to every player in the caster's level, the caster included. Players in other
        // levels get no update.
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    /**
     * Per-cast record. direction and distanceTravelled describe the current dash, while
     * impaleTicks, targetId and the two locks describe the current impale.
     */
    private static final class State {
        /**
         * Counts ticks spent outside clashes and is compared with MAX_ACTIVE_TICKS.
         */
        private int activeTicks;
        private boolean dashing;
        private Vec3 direction = Vec3.ZERO;
        private double distanceTravelled;
        private int impaleTicks;
        private UUID targetId;
        private Vec3 casterLock;
        private Vec3 targetLock;
        /**
         * Position at the previous idle tick, used to measure how far the player ran forward.
         */
        private Vec3 lastPosition = Vec3.ZERO;
    }
}
