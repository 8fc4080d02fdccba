/*
 * Runs server-side control of up to two puppet entities per player, each linked by looking at a
 * nearby free puppet. Per-player state lives in a concurrent map keyed by UUID, and a player's
 * entry is removed once their last puppet is gone. At the end of each server tick, every tracked
 * player's puppets are pruned and re-bound, then placed in one mode: guard positions around the
 * owner, chasing the last mob the owner hurt, a queued dash along the look direction, or hovering
 * ahead. initialize must run once to hook ticking, leaving and respawning, and guard mode also
 * lets a puppet take hits through tryInterceptOwnerDamage.
 */
package dev.valsalin.technique;

import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.puppet.ChikamatsuPuppetEntity;
import dev.valsalin.entity.puppet.KarasuEntity;
import dev.valsalin.entity.puppet.KuroariEntity;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class KugutsuNoJutsu {

    /**
     * Used twice in findLookedAtPuppet: as the inflation of the player's box for the entity query,
     * and as the cap on both distance and forward projection from the eye.
     */
    public static final double LINK_RANGE = 3.0D;

    /**
     * How far along the full look vector, pitch included, from the eye the puppet hovers in
     * default follow.
     */
    public static final double CONTROL_DISTANCE = 5.0D;

    /**
     * Checked in tryActivate after pruning, so broken or removed puppets do not use up a slot.
     */
    private static final int MAX_CONTROLLED_PUPPETS = 2;
    /**
     * Lateral offset in default follow when two puppets are linked: index 0 goes to -1.55 and
     * index 1 to +1.55 along the side vector.
     */
    private static final double DUAL_PUPPET_SIDE_OFFSET = 1.55D;

    /**
     * Fraction of the remaining gap covered per tick by moveSmoothly; e.g. 2 blocks away gives
     * max(0.04, 0.48) = 0.48, under the 0.85 cap.
     */
    private static final double FOLLOW_FACTOR = 0.24D;
    private static final double FOLLOW_MAX_STEP = 0.85D;

    /**
     * A dash covers 10 blocks in steps of 2, so an unobstructed dash lasts five ticks.
     */
    private static final double MANUAL_DASH_DISTANCE = 10.0D;
    private static final double MANUAL_DASH_STEP = 2.0D;
    private static final double AUTO_CHASE_STEP = 1.35D;
    /**
     * Added to half the target's width in findDashHit; a 0.6-wide target gets a 1.35-block hit
     * radius.
     */
    private static final double ATTACK_HIT_RADIUS = 1.05D;

    private static final double GUARD_FORWARD_OFFSET = 0.78D;
    private static final double GUARD_BACK_OFFSET = 0.72D;
    private static final double GUARD_FOLLOW_FACTOR = 0.42D;
    private static final double GUARD_MAX_STEP = 1.35D;
    /**
     * Compared against squared distances, so no square root is needed.
     */
    private static final double GUARD_INTERCEPT_RANGE_SQR = 5.0625D; // 2.25 blocks

    private static final float PUPPET_DAMAGE = 2.0F;
    /**
     * Counted in ticks and decremented once per tick in tickControl, only for puppets not busy
     * with another technique.
     */
    private static final int AUTO_ATTACK_COOLDOWN = 40;

    /**
     * Iterated only over copies of its keys or entries, so removals during a tick or detach do not
     * disturb the loop.
     */
    private static final Map<UUID, PlayerControlState> ACTIVE = new ConcurrentHashMap<>();

    private KugutsuNoJutsu() {
    }

    public static void initialize() {
        // Copies the key set because tickControl and deactivate remove entries while iterating; a
        // player who is offline or dead is dropped, and their puppets are released.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (ACTIVE.isEmpty()) {
                return;
            }

            for (UUID playerId : new ArrayList<>(ACTIVE.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null || !player.isAlive()) {
                    deactivate(playerId, player);
                    continue;
                }
                tickControl(player);
            }
        });

        ServerPlayerEvents.LEAVE.register(KugutsuNoJutsu::deactivate);
        // Both the old and the new player instance are passed, so the entry is cleared whichever
        // one is supplied.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    public static void tryActivate(ServerPlayer player) {
        // Technique 31 must be learned and allowed for the player's village and clan; otherwise
        // nothing is created or changed.
        if (player == null
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 31)
                || !TechniqueRegistry.isAvailableForClan(
                31,
                ShinobiPlayerData.getVillageIndex(player),
                ShinobiPlayerData.getClanIndex(player))) {
            return;
        }

        // Seeding with the current attack timestamp keeps a hit made before linking from sending
        // the new puppet after that target on the first tick.
        PlayerControlState state = ACTIVE.computeIfAbsent(player.getUUID(), ignored ->
                new PlayerControlState(player.getLastHurtMobTimestamp()));
        pruneInvalidPuppets(player, state);

        if (state.puppets.size() >= MAX_CONTROLLED_PUPPETS) {
            return;
        }

        ChikamatsuPuppetEntity puppet = findLookedAtPuppet(player);
        if (puppet == null || puppet.isBroken() || puppet.isCaptured() || puppet.isControlled()) {
            // Drops the entry computeIfAbsent may have just created, so no empty state is left in
            // the map; the two-argument remove leaves any other state alone.
            if (state.puppets.isEmpty()) {
                ACTIVE.remove(player.getUUID(), state);
            }
            return;
        }

        // The new puppet takes the next index, which decides its side in follow mode and front or
        // rear in guard mode.
        state.puppets.add(new PuppetControlState(puppet));
        puppet.setControlledBy(player);
        playPuppetSound(player.level(), puppet.position());
    }

    public static void deactivate(ServerPlayer player) {
        if (player != null) {
            deactivate(player.getUUID(), player);
        }
    }

    /**
     * Any attack request leaves guard mode, even when the look vector is too short to use. Each
     * eligible puppet then gets a 10-block dash, which tickManualDash carries out. The player must
     * be non-null.
     */
    public static void requestManualAttack(ServerPlayer player) {
        PlayerControlState state = ACTIVE.get(player.getUUID());
        if (state == null || state.puppets.isEmpty()) {
            return;
        }

        state.guardMode = false;
        for (PuppetControlState puppetState : state.puppets) {
            if (puppetState.puppet != null && !puppetState.puppet.isRemoved()) {
                puppetState.puppet.setGuarding(false);
            }
        }

        Vec3 look = player.getLookAngle();
        // A near-zero look vector cannot be normalized, so no dash is queued.
        if (look.lengthSqr() < 1.0E-5D) {
            return;
        }
        look = look.normalize();

        for (PuppetControlState puppetState : state.puppets) {
            ChikamatsuPuppetEntity puppet = puppetState.puppet;
            // Puppets still cooling down, mid-dash, or busy with another technique keep their
            // current action.
            if (!isUsableLinkedPuppet(player, puppet)
                    || KarasuKikoShageki.isActivePuppet(player, puppet)
                    || puppetState.attackCooldown > 0
                    || puppetState.manualDashRemaining > 0.001D) {
                continue;
            }
            if (KuroariHokakuNoJutsu.isCaptureDashPuppet(player, puppet)) {
                continue;
            }

            puppetState.manualDashDirection = look;
            puppetState.manualDashRemaining = MANUAL_DASH_DISTANCE;
        }
    }

    /**
     * Toggles guard mode for every linked puppet. Entering guard clears targets, dashes and
     * cooldowns, so when guard later ends the puppets fall back to default follow until new orders
     * arrive.
     */
    public static void requestRecall(ServerPlayer player) {
        if (player == null) {
            return;
        }

        PlayerControlState state = ACTIVE.get(player.getUUID());
        if (state == null || state.puppets.isEmpty()) {
            return;
        }

        state.guardMode = !state.guardMode;
        for (PuppetControlState puppetState : state.puppets) {
            if (puppetState.puppet != null && !puppetState.puppet.isRemoved()) {
                puppetState.puppet.setGuarding(state.guardMode);
            }
        }

        if (state.guardMode) {
            for (PuppetControlState puppetState : state.puppets) {
                if (!isUsableLinkedPuppet(player, puppetState.puppet)) {
                    continue;
                }
                puppetState.autoTargetEntityId = 0;
                puppetState.manualDashRemaining = 0.0D;
                puppetState.manualDashDirection = Vec3.ZERO;
                puppetState.attackCooldown = 0;
            }
        }
    }

    /**
     * Removes the puppet from every player's list, drops any entry left empty, then releases
     * control once.
     */
    public static void detachPuppet(ChikamatsuPuppetEntity puppet) {
        if (puppet == null) {
            return;
        }

        for (Map.Entry<UUID, PlayerControlState> entry : new ArrayList<>(ACTIVE.entrySet())) {
            PlayerControlState state = entry.getValue();
            state.puppets.removeIf(puppetState -> puppetState.puppet == puppet);
            if (state.puppets.isEmpty()) {
                ACTIVE.remove(entry.getKey(), state);
            }
        }

        if (puppet.isControlled()) {
            puppet.releaseControl();
        }
    }

    /**
     * Returns the first usable puppet of that type in link order, or null.
     */
    public static KuroariEntity getControlledPuppet(ServerPlayer player) {
        if (player == null) {
            return null;
        }

        PlayerControlState state = ACTIVE.get(player.getUUID());
        if (state == null) {
            return null;
        }

        for (PuppetControlState puppetState : state.puppets) {
            if (puppetState.puppet instanceof KuroariEntity kuroari
                    && isUsableLinkedPuppet(player, kuroari)) {
                return kuroari;
            }
        }

        return null;
    }

    public static KarasuEntity getControlledKarasu(ServerPlayer player) {
        if (player == null) {
            return null;
        }

        PlayerControlState state = ACTIVE.get(player.getUUID());
        if (state == null) {
            return null;
        }

        for (PuppetControlState puppetState : state.puppets) {
            if (puppetState.puppet instanceof KarasuEntity karasu
                    && isUsableLinkedPuppet(player, karasu)) {
                return karasu;
            }
        }

        return null;
    }

    /**
     * Unlinks the puppet without releasing its control and starts its capture. Returns false, and
     * changes nothing, when the puppet was not linked to this player.
     */
    public static boolean surrenderToCapture(ServerPlayer player, KuroariEntity puppet, float playerYaw) {
        if (player == null || puppet == null) {
            return false;
        }

        PlayerControlState state = ACTIVE.get(player.getUUID());
        if (state == null) {
            return false;
        }

        boolean removed = state.puppets.removeIf(puppetState -> puppetState.puppet == puppet);
        if (!removed) {
            return false;
        }

        if (state.puppets.isEmpty()) {
            ACTIVE.remove(player.getUUID(), state);
        }

        puppet.beginCapture(playerYaw);
        return true;
    }

    public static boolean isControlling(ServerPlayer player) {
        PlayerControlState state = player == null ? null : ACTIVE.get(player.getUUID());
        return state != null && !state.puppets.isEmpty();
    }

    public static boolean isPuppetLinked(ServerPlayer player, ChikamatsuPuppetEntity puppet) {
        if (player == null || puppet == null) {
            return false;
        }

        PlayerControlState state = ACTIVE.get(player.getUUID());
        return state != null && findState(state, puppet) != null;
    }

    /**
     * Runs each tick per player. It prunes first and drops an emptied entry, then checks for a new
     * owner hit, then moves each puppet by priority: busy with another technique, guard, auto
     * target, manual dash, default follow.
     */
    private static void tickControl(ServerPlayer player) {
        PlayerControlState state = ACTIVE.get(player.getUUID());
        if (state == null) {
            return;
        }

        pruneInvalidPuppets(player, state);
        if (state.puppets.isEmpty()) {
            ACTIVE.remove(player.getUUID(), state);
            return;
        }

        int attackStamp = player.getLastHurtMobTimestamp();
        // A changed hurt-mob timestamp means the owner struck something new. All puppets then
        // leave guard, drop any dash and lock onto that target; cooldowns are kept, so a puppet
        // strikes only once its cooldown runs out.
        if (attackStamp != state.lastOwnerAttackTimestamp) {
            state.lastOwnerAttackTimestamp = attackStamp;
            LivingEntity target = player.getLastHurtMob();
            if (target != null
                    && target.isAlive()
                    && target != player
                    && !(target instanceof ChikamatsuPuppetEntity)) {
                state.guardMode = false;
                for (PuppetControlState puppetState : state.puppets) {
                    puppetState.puppet.setGuarding(false);
                    puppetState.autoTargetEntityId = target.getId();
                    puppetState.manualDashRemaining = 0.0D;
                }
            }
        }

        // The count is taken after pruning; the loop does not change the list, so indices stay
        // valid and fix each puppet's role.
        int puppetCount = state.puppets.size();
        for (int i = 0; i < puppetCount; i++) {
            PuppetControlState puppetState = state.puppets.get(i);
            ChikamatsuPuppetEntity puppet = puppetState.puppet;

            // Puppets busy with another technique skip all movement here, and their cooldown
            // pauses because the decrement comes later.
            if (KuroariHokakuNoJutsu.isCaptureDashPuppet(player, puppet)) {
                puppet.setGuarding(false);
                continue;
            }

            if (KarasuKikoShageki.isActivePuppet(player, puppet)) {
                puppet.setGuarding(false);
                continue;
            }

            // Re-binds a puppet whose control was lost or now names a different entity id than
            // this player's.
            if (!puppet.isControlled() || puppet.getControllerId() != player.getId()) {
                puppet.setControlledBy(player);
            }

            if (puppetState.attackCooldown > 0) {
                puppetState.attackCooldown--;
            }

            if (state.guardMode) {
                puppet.setGuarding(true);
                // Only with two puppets does index 1 stand behind the player, facing the opposite
                // way; a lone puppet always guards in front.
                boolean secondaryGuard = puppetCount > 1 && i == 1;
                Vec3 guardPos = guardPosition(player, secondaryGuard);
                moveSmoothly(puppet, guardPos, GUARD_FOLLOW_FACTOR, GUARD_MAX_STEP);
                puppet.setControlledFacing(secondaryGuard ? player.getYRot() + 180.0F : player.getYRot());
                continue;
            }

            puppet.setGuarding(false);

            // An unresolvable or invalid target id resets to 0, so the puppet falls through to the
            // dash or follow branch in the same tick.
            LivingEntity autoTarget = getLiving(player.level(), puppetState.autoTargetEntityId);
            if (autoTarget != null && autoTarget.isAlive() && !(autoTarget instanceof ChikamatsuPuppetEntity)) {
                tickAutoAttack(player, puppet, puppetState, autoTarget);
                continue;
            }
            puppetState.autoTargetEntityId = 0;

            if (puppetState.manualDashRemaining > 0.001D) {
                tickManualDash(player, puppet, puppetState);
                continue;
            }

            // E.g. with two puppets, index 0 gets -1.55 and index 1 gets +1.55; a single puppet
            // stays centered.
            double sideOffset = puppetCount <= 1 ? 0.0D : (i == 0 ? -DUAL_PUPPET_SIDE_OFFSET : DUAL_PUPPET_SIDE_OFFSET);
            Vec3 defaultPos = defaultControlPosition(player, sideOffset);
            moveSmoothly(puppet, defaultPos, FOLLOW_FACTOR, FOLLOW_MAX_STEP);
            puppet.setControlledFacing(player.getYRot());
        }
    }

    /**
     * Forward is (-sin yaw, 0, cos yaw), so yaw 0 faces +Z and yaw 90 gives (-1, 0, 0). The point
     * sits at 0.48 of the player's height, 0.78 ahead or 0.72 behind.
     */
    private static Vec3 guardPosition(ServerPlayer player, boolean rear) {
        float yawRadians = player.getYRot() * ((float) Math.PI / 180.0F);
        Vec3 forward = new Vec3(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        double offset = rear ? -GUARD_BACK_OFFSET : GUARD_FORWARD_OFFSET;
        return player.position()
                .add(0.0D, player.getBbHeight() * 0.48D, 0.0D)
                .add(forward.scale(offset));
    }

    /**
     * Uses the pitched look vector, so looking up raises the puppet. The side vector (cos yaw, 0,
     * sin yaw) is perpendicular to the guard forward vector; at yaw 0 it is +X, so an offset of
     * -1.55 shifts the puppet 1.55 toward -X. The final point is 0.72 below that.
     */
    private static Vec3 defaultControlPosition(ServerPlayer player, double sideOffset) {
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() < 1.0E-6D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.normalize();

        float yawRadians = player.getYRot() * ((float) Math.PI / 180.0F);
        Vec3 side = new Vec3(Math.cos(yawRadians), 0.0D, Math.sin(yawRadians));

        return player.getEyePosition()
                .add(look.scale(CONTROL_DISTANCE))
                .add(side.scale(sideOffset))
                .add(0.0D, -0.72D, 0.0D);
    }

    /**
     * Moves up to 2 blocks per tick, e.g. 10 remaining gives 2 each tick for five ticks. The hit
     * test covers the whole swept segment before the puppet is teleported to its end. The puppet
     * still lands at the end on a hit. A hit deals damage once, locks the puppet onto the victim,
     * starts the cooldown and ends the dash.
     */
    private static void tickManualDash(ServerPlayer player, ChikamatsuPuppetEntity puppet, PuppetControlState state) {
        Vec3 direction = state.manualDashDirection;
        double step = Math.min(MANUAL_DASH_STEP, state.manualDashRemaining);
        Vec3 start = puppet.position();
        Vec3 end = start.add(direction.scale(step));

        LivingEntity hit = findDashHit(player.level(), player, puppet, start, end);
        puppet.setPos(end.x, end.y, end.z);
        puppet.setControlledFacing(yawFromDirection(direction));
        state.manualDashRemaining -= step;

        if (hit != null) {
            float healthBefore = hit.getHealth();
            boolean success = hit.hurtServer(
                    player.level(),
                    player.damageSources().playerAttack(player),
                    PUPPET_DAMAGE
            );
            if (success) {
                awardPuppetDamageProgress(player, hit, healthBefore);
            }
            state.autoTargetEntityId = hit.getId();
            state.attackCooldown = AUTO_ATTACK_COOLDOWN;
            state.manualDashRemaining = 0.0D;
        }
    }

    /**
     * Closes in while stopping 0.75 short of the target's center: at distance 3 the step is
     * min(1.35, 2.25) = 1.35, and at 1.2 it is 0.45. The attack check uses the distance measured
     * before this tick's move.
     */
    private static void tickAutoAttack(ServerPlayer player, ChikamatsuPuppetEntity puppet, PuppetControlState state, LivingEntity target) {
        Vec3 puppetCenter = puppet.position().add(0.0D, puppet.getBbHeight() * 0.5D, 0.0D);
        Vec3 targetCenter = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        Vec3 delta = targetCenter.subtract(puppetCenter);
        double distance = delta.length();

        if (distance > 0.001D) {
            Vec3 direction = delta.scale(1.0D / distance);
            double step = Math.min(AUTO_CHASE_STEP, Math.max(0.0D, distance - 0.75D));
            if (step > 0.0D) {
                Vec3 next = puppet.position().add(direction.scale(step));
                puppet.setPos(next.x, next.y, next.z);
            }
            puppet.setControlledFacing(yawFromDirection(direction));
        }

        if (distance <= 1.45D && state.attackCooldown <= 0) {
            float healthBefore = target.getHealth();
            boolean success = target.hurtServer(
                    player.level(),
                    player.damageSources().playerAttack(player),
                    PUPPET_DAMAGE
            );
            if (success) {
                awardPuppetDamageProgress(player, target, healthBefore);
            }
            state.attackCooldown = AUTO_ATTACK_COOLDOWN;
            // A surviving target stays locked, so the puppet keeps chasing and hits again after 40
            // ticks.
            if (!target.isAlive()) {
                state.autoTargetEntityId = 0;
            }
        }
    }

    /**
     * Records the health actually lost, in tenths: 2.0 lost gives 20, and 0.04 lost rounds to 0
     * but is raised to 1. No loss records nothing.
     */
    private static void awardPuppetDamageProgress(ServerPlayer owner, LivingEntity target, float healthBefore) {
        if (owner == null || target == null || target == owner) {
            return;
        }
        float damageDealt = Math.max(0.0F, healthBefore - target.getHealth());
        if (damageDealt <= 0.0F) {
            return;
        }
        int statIncrement = Math.max(1, Math.round(damageDealt * 10.0F));
        owner.awardStat(Stats.CUSTOM.get(Stats.DAMAGE_DEALT), statIncrement);
    }

    /**
     * Only in guard mode. Among usable, non-busy puppets within 2.25 blocks of the owner, it picks
     * the one nearest the attacker, or nearest the owner when there is no attacker. That puppet is
     * hurt with the same source and amount, and the result is returned; false means no puppet
     * qualified.
     */
    public static boolean tryInterceptOwnerDamage(ServerPlayer player, DamageSource source, float amount) {
        if (player == null || amount <= 0.0F) {
            return false;
        }

        PlayerControlState state = ACTIVE.get(player.getUUID());
        if (state == null || state.puppets.isEmpty() || !state.guardMode) {
            return false;
        }

        Entity attacker = source.getDirectEntity();
        // Falls back to the causing entity when there is no direct entity or it is the player.
        if (attacker == null || attacker == player) {
            attacker = source.getEntity();
        }

        ChikamatsuPuppetEntity interceptor = null;
        double bestDistance = Double.MAX_VALUE;
        for (PuppetControlState puppetState : state.puppets) {
            ChikamatsuPuppetEntity puppet = puppetState.puppet;
            if (!isUsableLinkedPuppet(player, puppet)) {
                continue;
            }
            if (KuroariHokakuNoJutsu.isCaptureDashPuppet(player, puppet) || KarasuKikoShageki.isActivePuppet(player, puppet)) {
                continue;
            }
            if (puppet.distanceToSqr(player) > GUARD_INTERCEPT_RANGE_SQR) {
                continue;
            }
            // Distance to itself would be 0, so a puppet that is the attacker is ranked by its
            // distance to the owner instead.
            double distance = attacker != null && attacker != puppet
                    ? puppet.distanceToSqr(attacker)
                    : puppet.distanceToSqr(player);
            if (distance < bestDistance) {
                bestDistance = distance;
                interceptor = puppet;
            }
        }

        if (interceptor == null) {
            return false;
        }

        return interceptor.hurtServer(player.level(), source, amount);
    }

    /**
     * Step is length × factor, held between 0.04 and maxStep, then capped at the remaining length.
     * Gaps under 0.015 are left alone. E.g. a 0.03 gap rises to 0.04, then is capped to 0.03 and
     * lands exactly.
     */
    private static void moveSmoothly(ChikamatsuPuppetEntity puppet, Vec3 desired, double factor, double maxStep) {
        Vec3 current = puppet.position();
        Vec3 delta = desired.subtract(current);
        double length = delta.length();
        if (length < 0.015D) {
            return;
        }
        double step = Math.min(maxStep, Math.max(0.04D, length * factor));
        step = Math.min(step, length);
        Vec3 next = current.add(delta.scale(step / length));
        puppet.setPos(next.x, next.y, next.z);
    }

    /**
     * Keeps free puppets whose center, at 0.55 of their height, lies 0 to 3 blocks ahead along the
     * look and within 3 blocks of the eye, with line of sight. Their squared perpendicular offset
     * must be within allowedSide², where allowedSide is at least 0.72; a 0.6-wide puppet gives
     * 0.45, so 0.72 applies. The nearest to the player wins.
     */
    private static ChikamatsuPuppetEntity findLookedAtPuppet(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();

        return player.level().getEntitiesOfClass(
                        ChikamatsuPuppetEntity.class,
                        player.getBoundingBox().inflate(LINK_RANGE),
                        puppet -> !puppet.isBroken() && !puppet.isCaptured() && !puppet.isControlled())
                .stream()
                .filter(puppet -> {
                    Vec3 center = puppet.position().add(0.0D, puppet.getBbHeight() * 0.55D, 0.0D);
                    Vec3 toCenter = center.subtract(eye);
                    double forward = toCenter.dot(look);
                    if (forward < 0.0D || forward > LINK_RANGE || toCenter.lengthSqr() > LINK_RANGE * LINK_RANGE) {
                        return false;
                    }
                    if (!player.hasLineOfSight(puppet)) {
                        return false;
                    }
                    double sideDistance = Math.max(0.0D, toCenter.lengthSqr() - forward * forward);
                    double allowedSide = Math.max(0.72D, puppet.getBbWidth() * 0.75D);
                    return sideDistance <= allowedSide * allowedSide;
                })
                .min(Comparator.comparingDouble(puppet -> puppet.distanceToSqr(player)))
                .orElse(null);
    }

    /**
     * Projects each candidate's center onto the segment, clamps t to [0, 1] and tests the distance
     * to that closest point. The smallest t wins, meaning the first target met along the dash. The
     * squared-length floor keeps a zero-length segment from dividing by zero.
     */
    private static LivingEntity findDashHit(ServerLevel level, ServerPlayer owner, ChikamatsuPuppetEntity puppet, Vec3 start, Vec3 end) {
        AABB box = new AABB(
                Math.min(start.x, end.x),
                Math.min(start.y, end.y),
                Math.min(start.z, end.z),
                Math.max(start.x, end.x),
                Math.max(start.y, end.y),
                Math.max(start.z, end.z)
        ).inflate(ATTACK_HIT_RADIUS);

        Vec3 segment = end.subtract(start);
        double segmentLengthSqr = Math.max(1.0E-6D, segment.lengthSqr());
        LivingEntity bestTarget = null;
        double bestT = Double.MAX_VALUE;

        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                box,
                entity -> entity.isAlive() && entity != owner && entity != puppet && !(entity instanceof ChikamatsuPuppetEntity))) {
            Vec3 targetCenter = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
            double t = targetCenter.subtract(start).dot(segment) / segmentLengthSqr;
            t = Math.max(0.0D, Math.min(1.0D, t));
            Vec3 closest = start.add(segment.scale(t));
            double hitRadius = ATTACK_HIT_RADIUS + target.getBbWidth() * 0.5D;
            if (targetCenter.distanceToSqr(closest) <= hitRadius * hitRadius && t < bestT) {
                bestT = t;
                bestTarget = target;
            }
        }

        return bestTarget;
    }

    private static LivingEntity getLiving(ServerLevel level, int entityId) {
        // Zero marks a cleared target, so ids of zero or below resolve to null without a lookup.
        if (entityId <= 0) {
            return null;
        }
        Entity entity = level.getEntity(entityId);
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * The puppet must be in the player's level and bound to this player's entity id, not just
     * their UUID.
     */
    private static boolean isUsableLinkedPuppet(ServerPlayer player, ChikamatsuPuppetEntity puppet) {
        return puppet != null
                && !puppet.isRemoved()
                && puppet.level() == player.level()
                && !puppet.isBroken()
                && !puppet.isCaptured()
                && puppet.isControlled()
                && puppet.getControllerId() == player.getId();
    }

    /**
     * Releases any pruned puppet still under control. It does not check the controller id;
     * tickControl re-binds those puppets instead.
     */
    private static void pruneInvalidPuppets(ServerPlayer player, PlayerControlState state) {
        Iterator<PuppetControlState> iterator = state.puppets.iterator();
        while (iterator.hasNext()) {
            PuppetControlState puppetState = iterator.next();
            ChikamatsuPuppetEntity puppet = puppetState.puppet;
            if (puppet == null
                    || puppet.isRemoved()
                    || puppet.level() != player.level()
                    || puppet.isBroken()
                    || puppet.isCaptured()) {
                if (puppet != null && puppet.isControlled()) {
                    puppet.releaseControl();
                }
                iterator.remove();
            }
        }
    }

    /**
     * Compares by identity, matching how detach and surrender remove entries.
     */
    private static PuppetControlState findState(PlayerControlState state, ChikamatsuPuppetEntity puppet) {
        for (PuppetControlState puppetState : state.puppets) {
            if (puppetState.puppet == puppet) {
                return puppetState;
            }
        }
        return null;
    }

    /**
     * Inverse of the forward-vector convention: (0, 0, 1) gives 0° and (-1, 0, 0) gives 90°.
     */
    private static float yawFromDirection(Vec3 direction) {
        return (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
    }

    private static void playPuppetSound(ServerLevel level, Vec3 position) {
        // A null player argument excludes no listener.
        level.playSound(null, position.x, position.y, position.z,
                ModSounds.PUPPET_SOUND, SoundSource.PLAYERS, 0.95F, 1.0F);
    }

    /**
     * Removes the entry first, so later lookups see no control, then releases only puppets still
     * present, unbroken and uncaptured.
     */
    private static void deactivate(UUID playerId, ServerPlayer maybePlayer) {
        PlayerControlState state = ACTIVE.remove(playerId);
        if (state == null) {
            return;
        }

        for (PuppetControlState puppetState : state.puppets) {
            ChikamatsuPuppetEntity puppet = puppetState.puppet;
            if (puppet != null && !puppet.isRemoved() && !puppet.isBroken() && !puppet.isCaptured()) {
                puppet.releaseControl();
            }
        }
        state.puppets.clear();
    }

    private static final class PlayerControlState {
        /**
         * List order sets roles: index 0 is left or front, and index 1 is right or rear.
         */
        final List<PuppetControlState> puppets = new ArrayList<>(MAX_CONTROLLED_PUPPETS);
        int lastOwnerAttackTimestamp;
        boolean guardMode;

        PlayerControlState(int lastOwnerAttackTimestamp) {
            this.lastOwnerAttackTimestamp = lastOwnerAttackTimestamp;
        }
    }

    /**
     * autoTargetEntityId 0 means no target; the dash is active while manualDashRemaining exceeds
     * 0.001, and the direction is stored normalized.
     */
    private static final class PuppetControlState {
        final ChikamatsuPuppetEntity puppet;
        int autoTargetEntityId;
        int attackCooldown;
        Vec3 manualDashDirection = Vec3.ZERO;
        double manualDashRemaining;

        PuppetControlState(ChikamatsuPuppetEntity puppet) {
            this.puppet = puppet;
        }
    }
}
