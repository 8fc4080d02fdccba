/*
 * Runs a timed puppet attack whose per-caster AttackState lives in a concurrent map keyed by
 * player UUID. activate checks eligibility and spends chakra, then spawns seven blade entities at
 * the Karasu's chest and stores the state. An end-of-tick hook advances every state: blades fan
 * into a ring facing the target until age 40, then fly toward it while a swept test applies a
 * single hit. finish or cancel discards the blades and clears the map entry. If the hit entity is
 * captured by the caster, the blades stay pinned around it each tick until that capture ends.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.projectile.KarasuBladeEntity;
import dev.valsalin.entity.puppet.ChikamatsuPuppetEntity;
import dev.valsalin.entity.puppet.KarasuEntity;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Karasu mechanical shot: seven blades spread into a star around the puppet
 * and then fly toward the player's aim point.
 * A hit damages and poisons the target; the Karasu then reassembles at the impact point.
 * If the target is held by the caster's capture, the blades stay embedded in it.
 */
public final class KarasuKikoShageki {
    public static final int CHAKRA_COST = 13;
    public static final float DIRECT_DAMAGE = 15.0F;
    /**
     * At 20 ticks per second this is 200 ticks, or ten seconds of poison.
     */
    public static final int POISON_DURATION_TICKS = 10 * 20;

    /**
     * Blades reach the full ring at age 8 and hold it until launch at age 40.
     */
    private static final int SPREAD_TICKS = 8;
    private static final int LAUNCH_DELAY_TICKS = 40;
    private static final double AIM_RANGE = 30.0D;
    /**
     * The ring is elliptical: 1.45 sideways and 1.15 vertically, around the aim axis.
     */
    private static final double STAR_RADIUS = 1.45D;
    private static final double STAR_VERTICAL_RADIUS = 1.15D;
    /**
     * Maximum distance a blade moves per tick, in blocks.
     */
    private static final double BLADE_SPEED = 2.25D;
    /**
     * Added to half the target's width, so wider entities are easier to hit.
     */
    private static final double HIT_RADIUS = 0.72D;
    /**
     * Ends flight even if some blade never arrives; at 2.25 per tick this covers up to 67.5
     * blocks.
     */
    private static final int MAX_FLIGHT_TICKS = 30;
    /**
     * Distance from the captured target's center at which each blade is pinned.
     */
    private static final double COMBO_EMBED_OFFSET = 0.18D;
    /**
     * Holds at most one attack per caster; activate refuses a second while an entry exists.
     */
    private static final Map<UUID, AttackState> ACTIVE = new ConcurrentHashMap<>();

    private KarasuKikoShageki() {
    }

    /**
     * Registers the tick and player hooks; the attack never advances unless this has been called.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates a snapshot of the keys, because cancel and finish remove entries during the
            // loop.
            for (UUID playerId : new ArrayList<>(ACTIVE.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null || !player.isAlive()) {
                    cancel(playerId);
                    continue;
                }
                tick(player);
            }
        });
        ServerPlayerEvents.LEAVE.register(player -> cancel(player.getUUID()));
        // Clears state under both player objects' ids so no attack survives a respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            cancel(oldPlayer.getUUID());
            cancel(newPlayer.getUUID());
        });
    }

    /**
     * Any failed check returns silently; chakra is spent only after the player and puppet checks
     * all pass.
     */
    public static void activate(ServerPlayer player) {
        if (player == null
                || !player.isAlive()
                || ACTIVE.containsKey(player.getUUID())
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 33)
                || !TechniqueRegistry.isAvailableForClan(
                        33,
                        ShinobiPlayerData.getVillageIndex(player),
                        ShinobiPlayerData.getClanIndex(player))) {
            return;
        }

        KarasuEntity karasu = KugutsuNoJutsu.getControlledKarasu(player);
        if (karasu == null || karasu.isBroken() || karasu.isCaptured()) {
            return;
        }
        // A failed spend aborts before any blade spawns, so nothing needs undoing.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        // Blades start at 55% of the Karasu's height rather than at its feet.
        Vec3 origin = karasu.position().add(0.0D, karasu.getBbHeight() * 0.55D, 0.0D);
        LivingEntity aimedTarget = findAimTarget(player, AIM_RANGE);
        // With an entity on the aim ray the point is its center; otherwise it is 30 blocks along
        // the look direction.
        Vec3 targetPoint = aimedTarget != null
                ? centerOf(aimedTarget)
                : player.getEyePosition().add(player.getLookAngle().normalize().scale(AIM_RANGE));
        AttackState state = new AttackState(karasu, origin, targetPoint, aimedTarget);
        karasu.setMechanicalShotActive(true);

        // Indices 0 to 5 are ring blades of type 0; tickSpread and prepareEmbedOffsets rely on
        // this order.
        for (int i = 0; i < 6; i++) {
            KarasuBladeEntity blade = new KarasuBladeEntity(player, player.level(), 0);
            blade.setPos(origin.x, origin.y, origin.z);
            blade.setFlightDirection(targetPoint.subtract(origin));
            player.level().addFreshEntity(blade);
            state.blades.add(blade);
        }
        // The type 1 blade is always last, at index 6, and sits at the ring's center.
        KarasuBladeEntity headBlade = new KarasuBladeEntity(player, player.level(), 1);
        headBlade.setPos(origin.x, origin.y, origin.z);
        headBlade.setFlightDirection(targetPoint.subtract(origin));
        player.level().addFreshEntity(headBlade);
        state.blades.add(headBlade);
        // The state is stored only after all blades exist, so the tick hook never sees a partial
        // list.
        ACTIVE.put(player.getUUID(), state);
        player.level().playSound(null, karasu.getX(), karasu.getY(), karasu.getZ(), ModSounds.PUPPET_SOUND, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    public static boolean isActivePuppet(ServerPlayer player, ChikamatsuPuppetEntity puppet) {
        if (player == null || puppet == null) {
            return false;
        }
        AttackState state = ACTIVE.get(player.getUUID());
        // Compares by identity, so only the exact Karasu instance of the running attack matches.
        return state != null && state.karasu == puppet;
    }

    public static void cancel(ServerPlayer player) {
        if (player != null) {
            cancel(player.getUUID());
        }
    }

    private static void tick(ServerPlayer player) {
        AttackState state = ACTIVE.get(player.getUUID());
        if (state == null) {
            return;
        }
        KarasuEntity karasu = state.karasu;
        // Losing, breaking, capturing, moving to another level or unlinking the puppet cancels the
        // attack without reassembly.
        if (karasu == null
                || karasu.isRemoved()
                || karasu.isBroken()
                || karasu.isCaptured()
                || karasu.level() != player.level()
                || !KugutsuNoJutsu.isPuppetLinked(player, karasu)) {
            cancel(player.getUUID());
            return;
        }

        // Age is counted before branching, so the first tick is age 1 and flight begins at age 40.
        state.age++;
        if (state.embedded) {
            tickEmbedded(player, state);
            return;
        }
        // Tracks a moving aimed target each tick; once it dies or leaves, the last known point
        // stays.
        if (state.aimedTarget != null
                && state.aimedTarget.isAlive()
                && !state.aimedTarget.isRemoved()
                && state.aimedTarget.level() == player.level()) {
            state.targetPoint = centerOf(state.aimedTarget);
        }
        if (state.age < LAUNCH_DELAY_TICKS) {
            tickSpread(state);
            return;
        }
        tickFlight(player, state);
    }

    private static void tickSpread(AttackState state) {
        // Example: at age 4 progress is 0.5, so blade 1 (60°) sits at half of (0.725, 0.996, 0),
        // about (0.36, 0.50, 0) in ring space.
        double spreadProgress = Math.min(1.0D, state.age / (double) SPREAD_TICKS);
        for (int i = 0; i < state.blades.size(); i++) {
            KarasuBladeEntity blade = state.blades.get(i);
            if (blade == null || blade.isRemoved()) {
                continue;
            }
            Vec3 offset;
            if (i < 6) {
                double angle = Math.PI * 2.0D * i / 6.0D;
                offset = new Vec3(Math.cos(angle) * STAR_RADIUS, Math.sin(angle) * STAR_VERTICAL_RADIUS, 0.0D);
            } else {
                // The center blade sits 0.28 ahead of the ring along the aim direction.
                offset = new Vec3(0.0D, 0.0D, 0.28D);
            }

            // The ring is re-oriented every tick because targetPoint may move.
            Vec3 direction = state.targetPoint.subtract(state.origin);
            offset = rotateStarOffset(offset, direction);
            Vec3 desired = state.origin.add(offset.scale(spreadProgress));
            blade.setPos(desired.x, desired.y, desired.z);
            // Each blade faces the target from its own position, not parallel to the aim axis.
            blade.setFlightDirection(state.targetPoint.subtract(desired));
        }
    }

    private static void tickFlight(ServerPlayer player, AttackState state) {
        // Removed blades are skipped and still count as arrived, so a list of only removed blades
        // ends the flight at once.
        state.flightTicks++;
        boolean allArrived = true;
        for (int i = 0; i < state.blades.size(); i++) {
            KarasuBladeEntity blade = state.blades.get(i);
            if (blade == null || blade.isRemoved()) {
                continue;
            }
            Vec3 from = blade.position();
            Vec3 destination = bladeDestination(player, state, i);
            Vec3 delta = destination.subtract(from);
            double distance = delta.length();
            // A blade within 0.08 of its destination snaps onto it and stops checking for hits.
            if (distance <= 0.08D) {
                blade.setPos(destination.x, destination.y, destination.z);
                // Arrived blades on a captured target turn to point into its center.
                if (state.comboCapturedTarget != null && KuroariHokakuNoJutsu.isCapturedByCaster(player, state.comboCapturedTarget)) {
                    Vec3 intoVictim = centerOf(state.comboCapturedTarget).subtract(destination);
                    blade.setFlightDirection(intoVictim);
                }
                continue;
            }

            allArrived = false;
            Vec3 direction = delta.scale(1.0D / distance);
            // Limiting the step to the remaining distance stops the blade from overshooting.
            double step = Math.min(BLADE_SPEED, distance);
            Vec3 to = from.add(direction.scale(step));
            // Only one hit per attack: the first blade in list order whose sweep finds an entity
            // applies it.
            if (!state.hitApplied) {
                LivingEntity hit = findBladeHit(player.level(), player, state.karasu, from, to);
                if (hit != null) {
                    applyHit(player, hit, blade);
                    state.hitApplied = true;
                    state.impactPoint = centerOf(hit);
                    // A target still alive and held by the caster's capture switches every blade
                    // to its own embed point around it.
                    if (hit.isAlive() && KuroariHokakuNoJutsu.isCapturedByCaster(player, hit)) {
                        state.comboCapturedTarget = hit;
                        prepareEmbedOffsets(state, hit);
                    }
                }
            }
            blade.setPos(to.x, to.y, to.z);
            blade.setFlightDirection(direction);
        }

        // Ends when every live blade has arrived or after 30 flight ticks; a still-held captured
        // target embeds instead of finishing.
        if (allArrived || state.flightTicks >= MAX_FLIGHT_TICKS) {
            if (state.comboCapturedTarget != null && KuroariHokakuNoJutsu.isCapturedByCaster(player, state.comboCapturedTarget)) {
                state.embedded = true;
                pinEmbeddedBlades(player, state);
                return;
            }
            finish(player, state);
        }
    }

    /**
     * With a held captured target each blade aims at its own offset around the target's current
     * center; otherwise all blades share targetPoint.
     */
    private static Vec3 bladeDestination(ServerPlayer player, AttackState state, int index) {
        LivingEntity target = state.comboCapturedTarget;
        if (target != null && KuroariHokakuNoJutsu.isCapturedByCaster(player, target)) {
            ensureEmbedOffsets(state, target);
            Vec3 center = centerOf(target);
            if (index >= 0 && index < state.embedOffsets.size()) {
                return center.add(state.embedOffsets.get(index));
            }
            return center;
        }
        return state.targetPoint;
    }

    /**
     * Runs every tick after embedding and finishes once the capture no longer holds the target.
     */
    private static void tickEmbedded(ServerPlayer player, AttackState state) {
        LivingEntity target = state.comboCapturedTarget;
        if (target != null && KuroariHokakuNoJutsu.isCapturedByCaster(player, target)) {
            pinEmbeddedBlades(player, state);
            return;
        }
        finish(player, state);
    }

    /**
     * Recomputes the center each tick so the blades follow a moving target; targetPoint and
     * impactPoint follow too, so finish reassembles there.
     */
    private static void pinEmbeddedBlades(ServerPlayer player, AttackState state) {
        LivingEntity target = state.comboCapturedTarget;
        if (target == null) {
            return;
        }
        ensureEmbedOffsets(state, target);
        Vec3 center = centerOf(target);
        state.targetPoint = center;
        state.impactPoint = center;

        for (int i = 0; i < state.blades.size(); i++) {
            KarasuBladeEntity blade = state.blades.get(i);
            if (blade == null || blade.isRemoved()) {
                continue;
            }
            Vec3 offset = i < state.embedOffsets.size() ? state.embedOffsets.get(i) : Vec3.ZERO;
            Vec3 stuck = center.add(offset);
            blade.setPos(stuck.x, stuck.y, stuck.z);
            blade.setComboEmbedded(true);
            Vec3 inward = center.subtract(stuck);
            // A zero offset leaves no inward direction, so the caster's look direction is used
            // instead.
            if (inward.lengthSqr() < 1.0E-7D) {
                inward = player.getLookAngle();
            }
            blade.setFlightDirection(inward);
        }
    }

    /**
     * Offsets are rebuilt only when their count no longer matches the blade list.
     */
    private static void ensureEmbedOffsets(AttackState state, LivingEntity target) {
        if (state.embedOffsets.size() == state.blades.size()) {
            return;
        }
        prepareEmbedOffsets(state, target);
    }

    /**
     * Each offset keeps the blade's current direction from the target center, scaled to 0.18.
     * Example: a blade 2 blocks east of center gets (0.18, 0, 0).
     */
    private static void prepareEmbedOffsets(AttackState state, LivingEntity target) {
        state.embedOffsets.clear();
        Vec3 center = centerOf(target);
        for (int i = 0; i < state.blades.size(); i++) {
            KarasuBladeEntity blade = state.blades.get(i);
            Vec3 outward = blade == null ? Vec3.ZERO : blade.position().subtract(center);
            // A null blade or one exactly at the center has no direction, so ring blades use their
            // ring angle and the center blade uses a fixed up-and-back vector.
            if (outward.lengthSqr() < 1.0E-7D) {
                if (i < 6) {
                    double angle = Math.PI * 2.0D * i / 6.0D;
                    outward = new Vec3(Math.cos(angle), Math.sin(angle), 0.0D);
                } else {
                    outward = new Vec3(0.0D, 0.35D, -1.0D);
                }
            }
            state.embedOffsets.add(outward.normalize().scale(COMBO_EMBED_OFFSET));
        }
    }

    private static void applyHit(ServerPlayer caster, LivingEntity target, KarasuBladeEntity directBlade) {
        // The damage call decides whether the hit counted; poison is only added when it reports
        // true and the target survived.
        boolean hurt = KuroariHokakuNoJutsu.damageFromKarasuCombo(caster, target, directBlade, DIRECT_DAMAGE);
        if (hurt && target.isAlive()) {
            // Amplifier 0 is the lowest poison level; the caster is passed as the effect's source.
            target.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_DURATION_TICKS, 0), caster);
        }
    }

    private static void finish(ServerPlayer player, AttackState state) {
        // Reassembles where the hit landed, or at the last target point if nothing was hit.
        Vec3 reassemble = state.impactPoint != null ? state.impactPoint : state.targetPoint;
        for (KarasuBladeEntity blade : state.blades) {
            if (blade != null && !blade.isRemoved()) {
                blade.discard();
            }
        }
        if (state.karasu != null && !state.karasu.isRemoved()) {
            state.karasu.setMechanicalShotActive(false);
            // Lowers the Karasu by half its height so its center, not its feet, lands on the
            // reassembly point.
            state.karasu.setPos(reassemble.x, reassemble.y - state.karasu.getBbHeight() * 0.5D, reassemble.z);
            state.karasu.setControlledFacing(player.getYRot());
        }
        // Removes the entry only if it still maps to this state.
        ACTIVE.remove(player.getUUID(), state);
    }

    /**
     * Unlike finish, cancel leaves the Karasu where it stands and does not reposition it.
     */
    private static void cancel(UUID playerId) {
        AttackState state = ACTIVE.remove(playerId);
        if (state == null) {
            return;
        }
        for (KarasuBladeEntity blade : state.blades) {
            if (blade != null && !blade.isRemoved()) {
                blade.discard();
            }
        }
        if (state.karasu != null && !state.karasu.isRemoved()) {
            state.karasu.setMechanicalShotActive(false);
        }
    }

    /**
     * Picks the living entity nearest the eye whose center lies within a radius of the look ray
     * and up to range blocks ahead.
     */
    private static LivingEntity findAimTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() < 1.0E-7D) {
            return null;
        }
        look = look.normalize();
        Vec3 end = eye.add(look.scale(range));
        // The box spans the ray, inflated by 1.25, so only nearby entities are tested.
        AABB search = new AABB(
                Math.min(eye.x, end.x), Math.min(eye.y, end.y), Math.min(eye.z, end.z),
                Math.max(eye.x, end.x), Math.max(eye.y, end.y), Math.max(eye.z, end.z)
        ).inflate(1.25D);

        LivingEntity best = null;
        double bestAlong = Double.MAX_VALUE;
        for (LivingEntity target : player.level().getEntitiesOfClass(
                LivingEntity.class,
                search,
                entity -> entity.isAlive() && entity != player && !(entity instanceof ChikamatsuPuppetEntity))) {
            Vec3 center = centerOf(target);
            Vec3 toTarget = center.subtract(eye);
            double along = toTarget.dot(look);
            // Entities behind the eye or past the range are ignored.
            if (along < 0.0D || along > range) {
                continue;
            }
            Vec3 closest = eye.add(look.scale(along));
            // Example: width 0.6 gives 0.372, raised to the 0.55 floor; width 1.4 gives 0.868.
            double radius = Math.max(0.55D, target.getBbWidth() * 0.62D);
            if (center.distanceToSqr(closest) <= radius * radius && along < bestAlong) {
                bestAlong = along;
                best = target;
            }
        }
        return best;
    }

    /**
     * Projects each entity's center onto this tick's movement segment and keeps the one reached
     * earliest along it.
     */
    private static LivingEntity findBladeHit(ServerLevel level, ServerPlayer caster, KarasuEntity karasu, Vec3 from, Vec3 to) {
        AABB sweep = new AABB(
                Math.min(from.x, to.x), Math.min(from.y, to.y), Math.min(from.z, to.z),
                Math.max(from.x, to.x), Math.max(from.y, to.y), Math.max(from.z, to.z)
        ).inflate(HIT_RADIUS);
        Vec3 segment = to.subtract(from);
        // The floor avoids dividing by zero when the segment has no length.
        double segmentLengthSq = Math.max(1.0E-7D, segment.lengthSqr());
        LivingEntity best = null;
        double bestAlong = Double.MAX_VALUE;
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                sweep,
                entity -> entity.isAlive() && entity != caster && entity != karasu && !(entity instanceof ChikamatsuPuppetEntity))) {
            Vec3 center = centerOf(target);
            double t = center.subtract(from).dot(segment) / segmentLengthSq;
            // Clamping keeps the closest point on the segment, not on the infinite line.
            t = Math.max(0.0D, Math.min(1.0D, t));
            Vec3 closest = from.add(segment.scale(t));
            // Example: from (0,0,0) to (2,0,0), center (1,0.5,0), width 0.6 gives t 0.5, distance
            // 0.5 and radius 1.02, so it hits.
            double radius = HIT_RADIUS + target.getBbWidth() * 0.5D;
            if (center.distanceToSqr(closest) <= radius * radius && t < bestAlong) {
                bestAlong = t;
                best = target;
            }
        }
        return best;
    }

    /**
     * Maps local x to right, y to up and z to forward along the direction, so the ring faces the
     * target.
     */
    private static Vec3 rotateStarOffset(Vec3 local, Vec3 direction) {
        if (direction.lengthSqr() < 1.0E-7D) {
            return local;
        }
        Vec3 forward = direction.normalize();
        // Near-vertical aim would make the cross product with world up degenerate, so the z axis
        // is used as the helper instead.
        Vec3 up = Math.abs(forward.y) > 0.92D ? new Vec3(0.0D, 0.0D, 1.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = forward.cross(up).normalize();
        Vec3 realUp = right.cross(forward).normalize();
        return right.scale(local.x)
                .add(realUp.scale(local.y))
                .add(forward.scale(local.z));
    }

    /**
     * Center is half the bounding-box height above the entity's feet position.
     */
    private static Vec3 centerOf(LivingEntity entity) {
        return entity.position().add(0.0D, entity.getBbHeight() * 0.5D, 0.0D);
    }

    /**
     * Mutable per-attack data shared by activate, the tick steps, finish and cancel.
     */
    private static final class AttackState {
        final KarasuEntity karasu;
        final Vec3 origin;
        final List<KarasuBladeEntity> blades = new ArrayList<>(7);
        final LivingEntity aimedTarget;
        /**
         * Replaced each tick while the aimed target is valid, and while pinned.
         */
        Vec3 targetPoint;
        /**
         * Stays null until a hit or pinning sets it.
         */
        Vec3 impactPoint;
        LivingEntity comboCapturedTarget;
        /**
         * Parallel to blades: entry i is the embed offset for blade i.
         */
        final List<Vec3> embedOffsets = new ArrayList<>(7);
        int age;
        int flightTicks;
        /**
         * Set once, making the hit a one-time event for the whole attack.
         */
        boolean hitApplied;
        boolean embedded;

        AttackState(KarasuEntity karasu, Vec3 origin, Vec3 targetPoint, LivingEntity aimedTarget) {
            this.karasu = karasu;
            this.origin = origin;
            this.targetPoint = targetPoint;
            this.aimedTarget = aimedTarget;
        }
    }
}
