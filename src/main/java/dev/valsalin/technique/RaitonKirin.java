/*
 * Runs a server-side storm technique: during a thunderstorm a player spends chakra to summon a sky
 * entity that sinks toward a hover height above them, then dives at a block they aim at and blasts
 * the area. One State per caster lives in a concurrent map keyed by player UUID. activate adds the
 * entry, the end-of-tick handler registered by initialize drives the descent and the dive, and
 * cancel or impact removes it. initialize must have been called or nothing moves. A second
 * activate while the entry exists cancels it, and requestStrike only works once the preparation
 * ticks have run out.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.projectile.KirinSkyEntity;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class RaitonKirin {
    /**
     * Spent once in activate, after the thunderstorm check, so a refused cast in clear weather
     * costs nothing.
     */
    public static final int CHAKRA_COST = 17;
    /**
     * Applied in full to each living entity inside the impact box, with no falloff by distance.
     */
    public static final float DAMAGE = 45.0F;

    /**
     * Length of the descent phase: 300 ticks, or 15 seconds at the normal 20 server ticks per
     * second, before a strike can be requested.
     */
    private static final int PREPARE_TICKS = 300;
    private static final double TARGET_RANGE = 128.0;
    private static final double STRIKE_SPEED = 2.8;
    private static final double IMPACT_TRIGGER_DISTANCE = 1.35;
    /**
     * The dive aims this far below the target, so the entity plunges into the ground while damage
     * and blasts stay centred on the target itself.
     */
    private static final double VISUAL_IMPACT_DROP = 15.0;
    /**
     * With DAMAGE_UP and DAMAGE_DOWN this gives a 30 by 30 box reaching from 20 blocks below the
     * target to 15 above it.
     */
    private static final double DAMAGE_HALF_XZ = 15.0;
    private static final double DAMAGE_UP = 15.0;
    private static final double DAMAGE_DOWN = 20.0;
    /**
     * Clear-weather duration set after impact, which blocks new casts because activate needs
     * thunder.
     */
    private static final int CLEAR_WEATHER_TICKS = 6_000;
    /**
     * Concurrent map because entries are added and removed both from the tick loop and from the
     * activate, requestStrike and cancel entry points.
     */
    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();

    private RaitonKirin() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates over a copy of the keys because cancel and remove change the map during the
            // loop.
            for (UUID playerId : new ArrayList<>(ACTIVE.keySet())) {
                State state = ACTIVE.get(playerId);
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                // A caster who is offline, dead or without technique 55 loses the entry; cancel
                // needs a live player to look up the entity and send the pose, so an offline
                // caster's entry is just dropped.
                if (state == null || player == null || !player.isAlive() || !ShinobiPlayerData.hasTechnique(player, 55)) {
                    if (player != null && state != null) {
                        cancel(player);
                    } else {
                        ACTIVE.remove(playerId);
                    }
                    continue;
                }
                tick(player, state);
            }
        });
    }

    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 55)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        // An existing entry makes this call a toggle off rather than a second cast.
        State existing = ACTIVE.get(player.getUUID());
        if (existing != null) {
            cancel(player);
            return;
        }

        if (!level.isThundering()) {
            return;
        }

        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        // Example with maxY 320 and player Y 64: min(248, 132) = 132, the floor max(116, 132)
        // keeps 132, and the start is min(302, 180) = 180, so the entity sinks from 180 to 132;
        // the floor of 52 above the player wins over the ceiling clamp.
        double finalSkyY = Math.min(level.getMaxY() - 72.0, player.getY() + 68.0);
        finalSkyY = Math.max(player.getY() + 52.0, finalSkyY);
        double startSkyY = Math.min(level.getMaxY() - 18.0, finalSkyY + 48.0);
        KirinSkyEntity kirin = new KirinSkyEntity(player, level);
        kirin.setPos(player.getX(), startSkyY, player.getZ());
        kirin.setYRot(player.getYRot());
        // A pitch of 90 degrees points the entity straight down while it hovers.
        kirin.setXRot(90.0F);
        level.addFreshEntity(kirin);

        State state = new State(kirin.getUUID(), startSkyY, finalSkyY);
        ACTIVE.put(player.getUUID(), state);
        // The pose is broadcast only after the entry exists, so an early return above leaves the
        // clients' pose alone.
        sendPose(player, true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.15F, 0.88F);
    }

    /**
     * The target is read once, at the moment of the request, and then stays fixed for the whole
     * dive; aiming at nothing ignores the request so the player can try again.
     */
    public static void requestStrike(ServerPlayer player) {
        State state = player == null ? null : ACTIVE.get(player.getUUID());
        if (state == null || !state.ready || state.striking || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 target = currentTarget(player);
        if (target == null) {
            return;
        }
        state.striking = true;
        state.target = target;
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.8F, 1.18F);
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    /**
     * The pose-off message is sent even when there was no entry, so repeated calls are harmless.
     */
    public static void cancel(ServerPlayer player) {
        if (player == null) {
            return;
        }
        State state = ACTIVE.remove(player.getUUID());
        if (state != null && player.level() instanceof ServerLevel level) {
            Entity entity = level.getEntity(state.kirinId);
            if (entity != null) {
                entity.discard();
            }
        }
        sendPose(player, false);
    }

    private static void tick(ServerPlayer player, State state) {
        if (!(player.level() instanceof ServerLevel level)) {
            cancel(player);
            return;
        }
        // The entity is looked up by UUID every tick; if it has been removed or cannot be found,
        // the whole technique is cancelled.
        Entity raw = level.getEntity(state.kirinId);
        if (!(raw instanceof KirinSkyEntity kirin) || kirin.isRemoved()) {
            cancel(player);
            return;
        }

        if (state.striking) {
            tickStrike(level, player, state, kirin);
            return;
        }

        state.ageTicks++;
        // Example: at ageTicks 75 the progress is 0.25 and the eased value is 0.25 * 0.25 * 2.5 =
        // 0.15625, so the entity has covered only about 16 percent of the drop; at 150 both values
        // are 0.5.
        float progress = Mth.clamp(state.ageTicks / (float) PREPARE_TICKS, 0.0F, 1.0F);
        // Smoothstep easing of the descent from the start height to the final height
        float eased = progress * progress * (3.0F - 2.0F * progress);
        double y = Mth.lerp(eased, state.startSkyY, state.finalSkyY);
        // The entity follows the caster horizontally on every preparation tick, so it hovers over
        // them as they move.
        kirin.setPos(player.getX(), y, player.getZ());
        kirin.setYRot(player.getYRot());
        kirin.setXRot(90.0F);

        spawnVanillaKirinLightning(level, kirin.position(), state.ageTicks, false);

        // Once reached, ready stays true and ageTicks keeps counting, so the caster alone sees the
        // target outline every third tick until they strike.
        if (state.ageTicks >= PREPARE_TICKS) {
            state.ready = true;
            Vec3 target = currentTarget(player);
            if (target != null && state.ageTicks % 3 == 0) {
                spawnTargetOutline(level, player, target);
            }
        }
    }

    private static void tickStrike(ServerLevel level, ServerPlayer player, State state, KirinSkyEntity kirin) {
        Vec3 target = state.target;
        if (target == null) {
            cancel(player);
            return;
        }
        Vec3 from = kirin.position();
        Vec3 visualImpactPoint = target.add(0.0, -VISUAL_IMPACT_DROP, 0.0);
        Vec3 delta = visualImpactPoint.subtract(from);
        double distance = delta.length();
        // The postfix increment compares the old count, so values 0 to 80 allow 81 moving ticks
        // and the 82nd tick forces impact even if the point was never reached.
        if (distance <= IMPACT_TRIGGER_DISTANCE || state.strikeTicks++ > 80) {
            impact(level, player, state, kirin, target);
            return;
        }
        Vec3 direction = delta.normalize();
        // The step is capped at the remaining distance so the entity never overshoots; at 2.8
        // blocks a tick a 60-block dive takes about 22 ticks.
        Vec3 next = from.add(direction.scale(Math.min(STRIKE_SPEED, distance)));
        kirin.setPos(next.x, next.y, next.z);
        // Yaw and pitch are derived from the direction; a vertical dive has horizontal 0 and y -1,
        // giving a pitch of atan2(1, 0) = 90 degrees.
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        kirin.setYRot((float) Math.toDegrees(Math.atan2(-direction.x, direction.z)));
        kirin.setXRot((float) Math.toDegrees(Math.atan2(-direction.y, horizontal)));
        spawnVanillaKirinLightning(level, next, state.strikeTicks, true);
    }

    private static void impact(ServerLevel level, ServerPlayer caster, State state, KirinSkyEntity kirin, Vec3 center) {
        AABB damageBox = new AABB(
                center.x - DAMAGE_HALF_XZ, center.y - DAMAGE_DOWN, center.z - DAMAGE_HALF_XZ,
                center.x + DAMAGE_HALF_XZ, center.y + DAMAGE_UP, center.z + DAMAGE_HALF_XZ);
        // The caster is excluded and every other living, non-spectator entity in the box takes the
        // full damage through the ninjutsu path.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, damageBox,
                entity -> entity != caster && entity.isAlive() && !entity.isSpectator())) {
            ShinobiAttributeSystem.hurtAsNinjutsu(caster, target, DAMAGE);
        }

        // Explosions only break terrain; entity damage is applied above
        ExplosionDamageCalculator terrainOnly = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                return false;
            }
        };

        // Thirteen blast points: the centre, four at 8 blocks out and 2 down, four diagonals 4
        // down, then a column down to 15 below; each is paired by index with powers, so the two
        // arrays must stay the same length.
        Vec3[] blastCenters = {
                center,
                center.add(8.0, -2.0, 0.0), center.add(-8.0, -2.0, 0.0),
                center.add(0.0, -2.0, 8.0), center.add(0.0, -2.0, -8.0),
                center.add(7.0, -4.0, 7.0), center.add(-7.0, -4.0, 7.0),
                center.add(7.0, -4.0, -7.0), center.add(-7.0, -4.0, -7.0),
                center.add(0.0, -8.0, 0.0), center.add(5.0, -10.0, -3.0),
                center.add(-4.0, -11.0, 5.0), center.add(0.0, -15.0, 0.0)
        };
        float[] powers = {
                15.5F, 12.5F, 12.5F, 12.5F, 12.5F,
                10.5F, 10.5F, 10.5F, 10.5F, 14.0F,
                10.5F, 10.5F, 11.5F
        };
        for (int i = 0; i < blastCenters.length; i++) {
            Vec3 p = blastCenters[i];
            // Blasts are credited to the caster, set no fire and use TNT block rules, while
            // terrainOnly keeps them from hurting entities a second time.
            level.explode(caster, null, terrainOnly, p.x, p.y, p.z, powers[i], false, Level.ExplosionInteraction.TNT);
        }

        // Eight extra random blasts, 3 to 12 blocks out horizontally and 2 to 14 blocks down, with
        // power between 8 and 11.5.
        for (int i = 0; i < 8; i++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            double radius = 3.0 + level.getRandom().nextDouble() * 9.0;
            Vec3 fracture = center.add(Math.cos(angle) * radius, -2.0 - level.getRandom().nextDouble() * 12.0,
                    Math.sin(angle) * radius);
            float power = 8.0F + level.getRandom().nextFloat() * 3.5F;
            level.explode(caster, null, terrainOnly, fracture.x, fracture.y, fracture.z, power, false, Level.ExplosionInteraction.TNT);
        }

        for (int i = 0; i < 5; i++) {
            double sx = center.x + (level.getRandom().nextDouble() - 0.5) * 12.0;
            double sz = center.z + (level.getRandom().nextDouble() - 0.5) * 12.0;
            float pitch = 0.62F + level.getRandom().nextFloat() * 0.24F;
            level.playSound(null, sx, center.y + 1.0, sz, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 15.0F, pitch);
        }
        for (int i = 0; i < 3; i++) {
            float pitch = 0.72F + level.getRandom().nextFloat() * 0.18F;
            level.playSound(null, center.x, center.y + 0.5, center.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 10.0F, pitch);
        }
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 12.0F, 0.62F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 9.0F, 0.82F);

        // Ages 0 and 1 both pass the striking cadence of 1, so this makes two volleys of 5 to 7
        // bolts each.
        spawnVanillaKirinLightning(level, center.add(0.0, 8.0, 0.0), 0, true);
        spawnVanillaKirinLightning(level, center.add(0.0, 8.0, 0.0), 1, true);
        level.sendParticles(ParticleTypes.POOF, center.x, center.y + 0.5, center.z, 180, 11.0, 5.0, 11.0, 0.45);
        // Sets clear weather for CLEAR_WEATHER_TICKS with rain and thunder off, ending the storm
        // the cast needed.
        level.getServer().setWeatherParameters(CLEAR_WEATHER_TICKS, 0, false, false);
        kirin.discard();
        // The two-argument remove only drops the entry if it still maps to this exact state.
        ACTIVE.remove(caster.getUUID(), state);
        sendPose(caster, false);
    }

    private static Vec3 currentTarget(ServerPlayer player) {
        // Casts a ray of up to 128 blocks from the player's view without stopping on fluids; only
        // a block hit yields a target, and a miss returns null.
        HitResult hit = player.pick(TARGET_RANGE, 1.0F, false);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return null;
        }
        return hit.getLocation();
    }

    /**
     * Draws the damage square's 30 by 30 outline just above target height, sent only to the
     * viewer; i from 0 to 20 gives 21 markers per edge, running from centre minus 15 at t = 0 to
     * centre plus 15 at t = 1.
     */
    private static void spawnTargetOutline(ServerLevel level, ServerPlayer viewer, Vec3 center) {
        double half = DAMAGE_HALF_XZ;
        int steps = 20;
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            double x = center.x - half + t * half * 2.0;
            double z = center.z - half + t * half * 2.0;
            sendMarker(level, viewer, x, center.y + 0.22, center.z - half);
            sendMarker(level, viewer, x, center.y + 0.22, center.z + half);
            sendMarker(level, viewer, center.x - half, center.y + 0.22, z);
            sendMarker(level, viewer, center.x + half, center.y + 0.22, z);
        }
        level.sendParticles(viewer, ParticleTypes.ELECTRIC_SPARK, false, false, center.x, center.y + 0.35, center.z,
                8, 0.18, 0.18, 0.18, 0.05);
    }

    private static void sendMarker(ServerLevel level, ServerPlayer viewer, double x, double y, double z) {
        level.sendParticles(viewer, ParticleTypes.ELECTRIC_SPARK, false, false, x, y, z,
                1, 0.02, 0.02, 0.02, 0.0);
    }

    private static void spawnVanillaKirinLightning(ServerLevel level, Vec3 center, int ageTicks, boolean striking) {
        // While preparing, bolts appear on even ticks only; while striking, on every tick.
        int cadence = striking ? 1 : 2;
        if (ageTicks % cadence != 0) {
            return;
        }
        int count = striking ? 5 + level.getRandom().nextInt(3) : 4 + level.getRandom().nextInt(3);
        double radius = striking ? 18.0 : 21.0;
        double verticalSpread = striking ? 38.0 : 34.0;
        // The bolt type is looked up from the registry on every call, and a missing entry just
        // skips the bolts.
        net.minecraft.world.entity.EntityType<?> lightningType = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getValue(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("minecraft", "lightning_bolt"));
        if (lightningType == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            // Bolts land between 18 and 100 percent of the radius from the centre, and sit 22 to
            // 56 blocks above it while preparing or 24 to 62 while striking.
            double distance = radius * (0.18 + level.getRandom().nextDouble() * 0.82);
            double yOffset = striking
                    ? 24.0 + level.getRandom().nextDouble() * verticalSpread
                    : 22.0 + level.getRandom().nextDouble() * verticalSpread;
            Vec3 boltPos = center.add(Math.cos(angle) * distance, yOffset, Math.sin(angle) * distance);
            // The spawn snaps to a block position, so setPos restores the exact point, and
            // visualOnly turns the bolt into a display with no damage or fire.
            Entity spawned = lightningType.spawn(level, net.minecraft.core.BlockPos.containing(boltPos), net.minecraft.world.entity.EntitySpawnReason.EVENT);
            if (spawned instanceof net.minecraft.world.entity.LightningBolt bolt) {
                bolt.setPos(boltPos.x, boltPos.y, boltPos.z);
                bolt.setVisualOnly(true);
            }
        }
    }

    private static void sendPose(ServerPlayer player, boolean active) {
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 18, active);
        // Every player in the caster's level, the caster included, gets the pose update.
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    /**
     * Holds one cast: the ids and heights set by activate, the preparation counter and ready flag
     * set by tick, and the striking flag, dive counter and fixed target that requestStrike and
     * tickStrike use.
     */
    private static final class State {
        private final UUID kirinId;
        private final double startSkyY;
        private final double finalSkyY;
        private int ageTicks;
        private boolean ready;
        private boolean striking;
        private int strikeTicks;
        private Vec3 target;

        private State(UUID kirinId, double startSkyY, double finalSkyY) {
            this.kirinId = kirinId;
            this.startSkyY = startSkyY;
            this.finalSkyY = finalSkyY;
        }
    }
}
