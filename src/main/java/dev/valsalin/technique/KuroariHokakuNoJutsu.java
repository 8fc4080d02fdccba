/*
 * Runs a two-phase puppet technique on the server: activation spends chakra and records a dash for
 * the caster's controlled puppet, which the end-of-tick handler moves forward in fixed steps while
 * sweeping for the earliest living entity along each step. A hit hands the puppet over to capture
 * and pins the target at the puppet's position with a zero-speed modifier and short, refreshed
 * effects. The link is stored twice, by caster and by target. Each later tick re-pins the target
 * and drains chakra every 20 ticks; a broken condition, leaving, respawning or cancel goes through
 * releaseCapture, which clears both maps and the modifier. blocksCasterDamage reports a captor
 * hitting its own captive, unless damageFromKarasuCombo has flagged that victim on the current
 * thread.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.puppet.ChikamatsuPuppetEntity;
import dev.valsalin.entity.puppet.KuroariEntity;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class KuroariHokakuNoJutsu {
    public static final int INITIAL_CHAKRA_COST = 6;
    public static final int CHAKRA_DRAIN_PER_SECOND = 1;

    /**
     * With a 1.5-block step a full 15-block dash takes ten ticks unless something is hit first.
     */
    private static final double DASH_DISTANCE = 15.0;
    private static final double DASH_STEP = 1.5;
    /**
     * Added to half of each candidate's width, so a 0.6-wide entity is hit when its center comes
     * within 1.2 blocks of the step segment.
     */
    private static final double HIT_RADIUS = 0.9;
    /**
     * The effects last 5 ticks but are reapplied every tick while the target is held, so they run
     * out shortly after release.
     */
    private static final int EFFECT_REFRESH_TICKS = 5;

    private static final Identifier IMMOBILIZE_MODIFIER_ID =
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "kuroari_hokaku_immobilize");
    /**
     * ADD_MULTIPLIED_TOTAL with -1.0 scales final movement speed by (1 - 1) = 0; the fixed id
     * makes repeated adds replace the modifier instead of stacking, and lets removal find it.
     */
    private static final AttributeModifier IMMOBILIZE_MODIFIER = new AttributeModifier(
            IMMOBILIZE_MODIFIER_ID,
            -1.0,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
    );

    private static final Map<UUID, DashState> DASHES = new ConcurrentHashMap<>();
    /**
     * Kept in step with CASTER_BY_TARGET: beginCapture writes both, and releaseCapture clears both
     * for the same caster.
     */
    private static final Map<UUID, CaptureState> CAPTURES_BY_CASTER = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> CASTER_BY_TARGET = new ConcurrentHashMap<>();
    /**
     * Set only while damageFromKarasuCombo is inside its hurt call, and holds the victim that may
     * be hurt despite being captive.
     */
    private static final ThreadLocal<UUID> KARASU_COMBO_BYPASS_TARGET = new ThreadLocal<>();

    private KuroariHokakuNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Keys are copied first because entries are removed during the loop.
            for (UUID casterId : new ArrayList<>(DASHES.keySet())) {
                ServerPlayer caster = server.getPlayerList().getPlayer(casterId);
                if (caster == null || !caster.isAlive()) {
                    DASHES.remove(casterId);
                    continue;
                }
                tickDash(caster);
            }
            for (UUID casterId : new ArrayList<>(CAPTURES_BY_CASTER.keySet())) {
                // The caster may be offline and null here; tickCapture treats that as a reason to
                // release.
                ServerPlayer caster = server.getPlayerList().getPlayer(casterId);
                tickCapture(casterId, caster);
            }
        });
        ServerPlayerEvents.LEAVE.register(player -> {
            DASHES.remove(player.getUUID());
            releaseCapture(player.getUUID());
        });
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            DASHES.remove(oldPlayer.getUUID());
            DASHES.remove(newPlayer.getUUID());
            releaseCapture(oldPlayer.getUUID());
            releaseCapture(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        // One dash or capture per caster at a time.
        if (player == null || !player.isAlive() || DASHES.containsKey(player.getUUID())
                || CAPTURES_BY_CASTER.containsKey(player.getUUID())) {
            return;
        }
        if (!ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 32)
                || !TechniqueRegistry.isAvailableForClan(
                        32,
                        ShinobiPlayerData.getVillageIndex(player),
                        ShinobiPlayerData.getClanIndex(player))) {
            return;
        }

        KuroariEntity puppet = KugutsuNoJutsu.getControlledPuppet(player);
        if (puppet == null || puppet.isBroken() || puppet.isCaptured()) {
            return;
        }

        // A zero look vector is rejected before chakra is spent, so chakra is only taken when a
        // dash actually starts.
        Vec3 direction = player.getLookAngle();
        if (direction.lengthSqr() < 1.0e-6) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, INITIAL_CHAKRA_COST)) {
            return;
        }

        direction = direction.normalize();
        DASHES.put(player.getUUID(), new DashState(puppet, direction, DASH_DISTANCE));
        player.level().playSound(null, puppet.getX(), puppet.getY(), puppet.getZ(),
                ModSounds.PUPPET_SOUND, SoundSource.PLAYERS, 0.95F, 1.0F);
    }

    public static boolean isCaptureDashActive(ServerPlayer player) {
        return player != null && DASHES.containsKey(player.getUUID());
    }

    public static boolean isCaptureDashPuppet(ServerPlayer player, ChikamatsuPuppetEntity puppet) {
        if (player == null || puppet == null) {
            return false;
        }
        DashState state = DASHES.get(player.getUUID());
        // Compares by identity, not by UUID.
        return state != null && state.puppet == puppet;
    }

    public static void cancel(ServerPlayer player) {
        if (player == null) {
            return;
        }
        DASHES.remove(player.getUUID());
        releaseCapture(player.getUUID());
    }

    public static LivingEntity getCapturedTarget(ServerPlayer caster) {
        if (caster == null) {
            return null;
        }
        CaptureState state = CAPTURES_BY_CASTER.get(caster.getUUID());
        // A removed or dead target reads as null here even though its state remains until the next
        // tick releases it.
        if (state == null || state.target == null || state.target.isRemoved() || !state.target.isAlive()) {
            return null;
        }
        return state.target;
    }

    public static boolean isCapturedByCaster(ServerPlayer caster, LivingEntity target) {
        if (caster == null || target == null) {
            return false;
        }
        CaptureState state = CAPTURES_BY_CASTER.get(caster.getUUID());
        // Stricter than getCapturedTarget: the puppet must also still exist and be in its captured
        // state.
        return state != null
                && state.target == target
                && !target.isRemoved()
                && target.isAlive()
                && state.puppet != null
                && !state.puppet.isRemoved()
                && state.puppet.isCaptured();
    }

    public static boolean blocksCasterDamage(LivingEntity victim, DamageSource source) {
        if (victim == null || source == null) {
            return false;
        }
        // The combo bypass is checked first, so a flagged victim is never blocked.
        UUID bypassTarget = KARASU_COMBO_BYPASS_TARGET.get();
        if (bypassTarget != null && bypassTarget.equals(victim.getUUID())) {
            return false;
        }
        // Blocks only when the victim is a held target and the attacking entity of the damage is
        // that target's captor.
        UUID casterId = CASTER_BY_TARGET.get(victim.getUUID());
        if (casterId == null || source.getEntity() == null) {
            return false;
        }
        return casterId.equals(source.getEntity().getUUID());
    }

    public static boolean damageFromKarasuCombo(ServerPlayer caster, LivingEntity victim, Entity directBlade, float amount) {
        if (caster == null || victim == null || directBlade == null || amount <= 0.0F) {
            return false;
        }

        // Set before the hurt call so that blocksCasterDamage, if reached during it, lets this hit
        // through; finally clears it even if the hurt call throws.
        KARASU_COMBO_BYPASS_TARGET.set(victim.getUUID());
        try {
            float healthBefore = victim.getHealth();
            boolean hurt = victim.hurtServer(
                    caster.level(),
                    caster.damageSources().thrown(directBlade, caster),
                    amount
            );
            if (hurt) {
                // Uses the actual drop in health, so reduced or absorbed damage counts only as
                // much as was really lost.
                float actualDamage = Math.max(0.0F, healthBefore - victim.getHealth());
                if (actualDamage > 0.0F) {
                    // The stat is recorded in tenths, rounded, with a floor of 1: 2.34 damage adds
                    // 23, and 0.04 damage adds 1 instead of 0.
                    caster.awardStat(Stats.CUSTOM.get(Stats.DAMAGE_DEALT), Math.max(1, Math.round(actualDamage * 10.0F)));
                }
            }
            return hurt;
        } finally {
            KARASU_COMBO_BYPASS_TARGET.remove();
        }
    }

    private static void tickDash(ServerPlayer caster) {
        DashState state = DASHES.get(caster.getUUID());
        if (state == null) {
            return;
        }

        KuroariEntity puppet = state.puppet;
        // The dash ends once the puppet is gone, broken, already captured, in another level or no
        // longer linked to this caster.
        if (puppet == null || puppet.isRemoved() || puppet.isBroken() || puppet.isCaptured()
                || puppet.level() != caster.level()
                || !KugutsuNoJutsu.isPuppetLinked(caster, puppet)) {
            DASHES.remove(caster.getUUID());
            return;
        }

        // The last step is shortened to whatever distance is left.
        double step = Math.min(DASH_STEP, state.remainingDistance);
        Vec3 from = puppet.position();
        Vec3 to = from.add(state.direction.scale(step));
        // The sweep runs before the puppet moves, over the segment it is about to cover.
        LivingEntity hit = findCaptureHit(caster.level(), caster, puppet, from, to);

        puppet.setPos(to.x, to.y, to.z);
        puppet.setControlledFacing(yawFromDirection(state.direction));
        state.remainingDistance -= step;

        if (hit != null) {
            // The dash is removed right after this call whether or not the capture succeeded.
            beginCapture(caster, puppet, hit, state.direction);
            DASHES.remove(caster.getUUID());
            return;
        }

        // A tolerance rather than zero, because repeated subtraction of 1.5 from 15.0 can leave a
        // tiny floating-point remainder.
        if (state.remainingDistance <= 1.0e-3) {
            DASHES.remove(caster.getUUID());
        }
    }

    private static void beginCapture(ServerPlayer caster, KuroariEntity puppet, LivingEntity target, Vec3 dashDirection) {
        // A target already held by any caster cannot be captured again.
        if (target == null || !target.isAlive() || CASTER_BY_TARGET.containsKey(target.getUUID())) {
            return;
        }

        float yaw = yawFromDirection(dashDirection);
        // If the puppet cannot be handed over, nothing has been changed yet.
        if (!KugutsuNoJutsu.surrenderToCapture(caster, puppet, yaw)) {
            return;
        }

        Vec3 prisonPos = target.position();
        puppet.setPos(prisonPos.x, prisonPos.y, prisonPos.z);
        target.setPos(prisonPos.x, prisonPos.y, prisonPos.z);
        target.setDeltaMovement(Vec3.ZERO);
        // Flags the entity so the zeroed motion is sent to clients.
        target.hurtMarked = true;
        target.fallDistance = 0.0;
        applyImmobilizeModifier(target);
        applyPrisonEffects(caster, target);

        CaptureState capture = new CaptureState(puppet, target);
        CAPTURES_BY_CASTER.put(caster.getUUID(), capture);
        CASTER_BY_TARGET.put(target.getUUID(), caster.getUUID());
    }

    private static void tickCapture(UUID casterId, ServerPlayer caster) {
        CaptureState state = CAPTURES_BY_CASTER.get(casterId);
        if (state == null) {
            return;
        }

        KuroariEntity puppet = state.puppet;
        LivingEntity target = state.target;
        if (caster == null || !caster.isAlive() || puppet == null || puppet.isRemoved() || puppet.isBroken()
                || !puppet.isCaptured() || target == null || target.isRemoved() || !target.isAlive()
                || target.level() != puppet.level() || caster.level() != puppet.level()) {
            releaseCapture(casterId);
            return;
        }

        // The target follows the puppet's current position each tick.
        Vec3 prisonPos = puppet.position();
        target.setPos(prisonPos.x, prisonPos.y, prisonPos.z);
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        target.fallDistance = 0.0;
        applyImmobilizeModifier(target);
        applyPrisonEffects(caster, target);

        // Chakra is drained once every 20 ticks while the target is held.
        state.drainTicks++;
        if (state.drainTicks >= 20) {
            state.drainTicks = 0;
            // A failed payment ends the capture at once.
            if (!ChakraSystem.trySpendChakra(caster, CHAKRA_DRAIN_PER_SECOND)) {
                releaseCapture(casterId);
            }
        }
    }

    private static void applyPrisonEffects(ServerPlayer caster, LivingEntity target) {
        target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, EFFECT_REFRESH_TICKS, 0), caster);
        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, EFFECT_REFRESH_TICKS, 0), caster);
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_REFRESH_TICKS, 0), caster);
    }

    private static void applyImmobilizeModifier(LivingEntity target) {
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.addOrUpdateTransientModifier(IMMOBILIZE_MODIFIER);
        }
    }

    private static void removeImmobilizeModifier(LivingEntity target) {
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(IMMOBILIZE_MODIFIER_ID);
        }
    }

    private static void releaseCapture(UUID casterId) {
        // Removal comes first, so a second call for the same caster returns early.
        CaptureState state = CAPTURES_BY_CASTER.remove(casterId);
        if (state == null) {
            return;
        }
        LivingEntity target = state.target;
        if (target != null) {
            // The two-argument remove drops the reverse link only if it still points to this
            // caster.
            CASTER_BY_TARGET.remove(target.getUUID(), casterId);
            removeImmobilizeModifier(target);
            target.setDeltaMovement(Vec3.ZERO);
            target.hurtMarked = true;
        }
        KuroariEntity puppet = state.puppet;
        // endCapture is skipped for a puppet that is removed or broken.
        if (puppet != null && !puppet.isRemoved() && !puppet.isBroken()) {
            puppet.endCapture();
        }
    }

    private static LivingEntity findCaptureHit(ServerLevel level, ServerPlayer caster, KuroariEntity puppet, Vec3 from, Vec3 to) {
        // A coarse box around the step, widened by the hit radius, limits which entities get the
        // exact test below.
        AABB sweep = new AABB(
                Math.min(from.x, to.x),
                Math.min(from.y, to.y),
                Math.min(from.z, to.z),
                Math.max(from.x, to.x),
                Math.max(from.y, to.y),
                Math.max(from.z, to.z)
        ).inflate(HIT_RADIUS);

        Vec3 segment = to.subtract(from);
        // Floored so a zero-length step cannot divide by zero.
        double segmentLengthSq = Math.max(1.0e-6, segment.lengthSqr());
        LivingEntity best = null;
        double bestAlong = Double.MAX_VALUE;

        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, sweep,
                entity -> entity.isAlive()
                        && entity != caster
                        && entity != puppet
                        && !(entity instanceof ChikamatsuPuppetEntity)
                        && !CASTER_BY_TARGET.containsKey(entity.getUUID()))) {
            // Project the target's center onto the step segment and keep the earliest hit along it.
            Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            // Worked case: from (0,0,0) to (1.5,0,0) with a center at (0.75,0.9,0.5) gives t =
            // 1.125 / 2.25 = 0.5 and closest point (0.75,0,0); the squared distance 1.06 is within
            // 1.2² = 1.44, so it hits.
            double t = center.subtract(from).dot(segment) / segmentLengthSq;
            t = Math.max(0.0, Math.min(1.0, t));
            Vec3 closest = from.add(segment.scale(t));
            double radius = HIT_RADIUS + target.getBbWidth() * 0.5;
            // Smaller t means earlier along the step, so the entity reached first wins.
            if (center.distanceToSqr(closest) <= radius * radius && t < bestAlong) {
                bestAlong = t;
                best = target;
            }
        }

        return best;
    }

    private static float yawFromDirection(Vec3 direction) {
        // (0,0,1) gives 0 degrees and (1,0,0) gives -90 degrees.
        return (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
    }

    private static final class DashState {
        final KuroariEntity puppet;
        final Vec3 direction;
        /**
         * Counts down by one step per tick; the dash ends at roughly zero.
         */
        double remainingDistance;

        DashState(KuroariEntity puppet, Vec3 direction, double remainingDistance) {
            this.puppet = puppet;
            this.direction = direction;
            this.remainingDistance = remainingDistance;
        }
    }

    private static final class CaptureState {
        final KuroariEntity puppet;
        final LivingEntity target;
        /**
         * Starts at 0, so the first drain comes on the twentieth held tick.
         */
        int drainTicks;

        CaptureState(KuroariEntity puppet, LivingEntity target) {
            this.puppet = puppet;
            this.target = target;
        }
    }
}
