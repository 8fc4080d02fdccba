/*
 * Fires six wind bullets in sequence. activate checks the player, technique 47 and chakra, then
 * queues a volley; the tick handler from initialize launches one bullet every 20 ticks and moves
 * each bullet 2.5 blocks per tick. Each bullet is aimed along the caster's look direction at its
 * own launch and flies straight. It ends on the first living entity it meets, on a block collider,
 * or after 40 blocks. Volleys sit in a shared list, a player may own several at once, and the
 * leave and respawn handlers drop all of a player's volleys.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 風遁・真空玉。
 * 細長い真空弾を一定間隔で六連射する直線弾の術。
 */
public final class FutonShinkuGyoku {

    public static final int CHAKRA_COST = 10;
    public static final float DAMAGE_PER_BULLET = 6.0f;

    private static final int BULLET_COUNT = 6;
    private static final int LAUNCH_INTERVAL_TICKS = 20;
    private static final double SPEED = 2.5;
    private static final double RANGE = 40.0;
    private static final double COLLISION_RADIUS = 0.52;
    private static final double TRAIL_LENGTH = 1.45;

    /**
     * The tick loop iterates a snapshot, so removals by removeFor or by the loop itself do not
     * disturb the current pass.
     */
    private static final List<VolleyState> ACTIVE = new CopyOnWriteArrayList<>();

    private FutonShinkuGyoku() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (VolleyState volley : new ArrayList<>(ACTIVE)) {
                ServerPlayer caster = server.getPlayerList().getPlayer(volley.casterId);
                // A missing, dead or non-server-level caster drops the whole volley, including
                // bullets still in flight.
                if (caster == null || !caster.isAlive() || !(caster.level() instanceof ServerLevel level)) {
                    ACTIVE.remove(volley);
                    continue;
                }

                volley.ageTicks++;
                // Bullets launch at ages 1, 21, 41, 61, 81 and 101: the first fires on the first
                // tick after activate, then one every LAUNCH_INTERVAL_TICKS.
                while (volley.launched < BULLET_COUNT
                        && volley.ageTicks >= 1 + volley.launched * LAUNCH_INTERVAL_TICKS) {
                    launchBullet(caster, level, volley);
                    volley.launched++;
                }

                // A bullet launched just above moves in this same tick; the loop runs over a copy
                // because finished bullets are removed during it.
                for (BulletState bullet : new ArrayList<>(volley.bullets)) {
                    tickBullet(caster, level, bullet);
                    if (bullet.finished) {
                        volley.bullets.remove(bullet);
                    }
                }

                if (volley.launched >= BULLET_COUNT && volley.bullets.isEmpty()) {
                    ACTIVE.remove(volley);
                }
            }
        });
        ServerPlayerEvents.LEAVE.register(player -> removeFor(player.getUUID()));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            removeFor(oldPlayer.getUUID());
            removeFor(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        if (player == null
                || !player.isAlive()
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 47)
                || !(player.level() instanceof ServerLevel level)
                || !ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        // Volleys per player are not limited; activating again while one runs adds a second.
        ACTIVE.add(new VolleyState(player.getUUID()));
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.12f);
    }

    private static void launchBullet(ServerPlayer caster, ServerLevel level, VolleyState volley) {
        Vec3 direction = caster.getLookAngle();
        direction = direction.lengthSqr() < 1.0E-7 ? new Vec3(0.0, 0.0, 1.0) : direction.normalize();
        // Each bullet starts 0.72 ahead of the eyes and 0.10 lower, using the aim at the moment it
        // launches.
        Vec3 origin = caster.getEyePosition().add(direction.scale(0.72)).add(0.0, -0.10, 0.0);
        volley.bullets.add(new BulletState(origin, direction));
        // Pitch reads launched before the caller increments it, so it rises from 1.16 on the first
        // bullet to 1.285 on the sixth.
        level.playSound(null, origin.x, origin.y, origin.z,
                SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 1.15f,
                1.16f + volley.launched * 0.025f);
    }

    private static void tickBullet(ServerPlayer caster, ServerLevel level, BulletState bullet) {
        if (bullet.finished) {
            return;
        }
        Vec3 previous = bullet.position;
        Vec3 desiredEnd = previous.add(bullet.direction.scale(SPEED));
        // The step is clipped against block collision shapes only, ignoring fluids, so the bullet
        // stops at the first solid surface.
        BlockHitResult blockHit = level.clip(new ClipContext(previous, desiredEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        Vec3 end = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : desiredEnd;

        // Entities are searched only along the clipped segment, so nothing behind the block can be
        // hit.
        LivingEntity hit = findEntityHit(level, caster, previous, end);
        if (hit != null) {
            // The bullet ends on this hit whether or not damage was dealt, and its position is not
            // advanced.
            damageIgnoringOrdinaryIFrames(caster, hit);
            spawnImpact(level, hit.getBoundingBox().getCenter(), bullet.direction);
            bullet.finished = true;
            return;
        }

        double travelledThisTick = previous.distanceTo(end);
        bullet.position = end;
        // Sixteen unobstructed steps of 2.5 reach exactly 40, so a bullet lives at most 16 ticks.
        bullet.distanceTravelled += travelledThisTick;
        spawnLongBullet(level, bullet.position, bullet.direction);

        if (blockHit.getType() == HitResult.Type.BLOCK || bullet.distanceTravelled >= RANGE) {
            if (blockHit.getType() == HitResult.Type.BLOCK) {
                spawnImpact(level, end, bullet.direction);
            }
            bullet.finished = true;
        }
    }

    private static LivingEntity findEntityHit(ServerLevel level, ServerPlayer caster, Vec3 from, Vec3 to) {
        // The swept box padded by one block is a coarse filter. An entity is kept if its centre
        // lies within 0.52 plus half its width of the segment (0.82 for a 0.6-wide mob), and the
        // one whose position is nearest the segment start wins.
        AABB swept = new AABB(from, to).inflate(1.0);
        return level.getEntitiesOfClass(LivingEntity.class, swept,
                        entity -> entity != caster && entity.isAlive() && !entity.isSpectator())
                .stream()
                .filter(entity -> distancePointToSegmentSqr(entity.getBoundingBox().getCenter(), from, to)
                        <= Math.pow(COLLISION_RADIUS + entity.getBbWidth() * 0.5, 2))
                .min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(from)))
                .orElse(null);
    }

    /**
     * Projects the point onto a→b, clamps t to [0, 1] and returns the squared distance to that
     * closest point. Example: a = (0,0,0), b = (2.5,0,0) and point (3,1,0) give t = 1.2, clamped
     * to 1, so the result is 0.25 + 1 = 1.25. A near-zero segment, as when a block is hit at the
     * start, falls back to distance from a.
     */
    private static double distancePointToSegmentSqr(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lengthSqr = ab.lengthSqr();
        if (lengthSqr < 1.0E-8) {
            return point.distanceToSqr(a);
        }
        double t = point.subtract(a).dot(ab) / lengthSqr;
        t = Math.max(0.0, Math.min(1.0, t));
        return point.distanceToSqr(a.add(ab.scale(t)));
    }

    /**
     * Zeroes invulnerableTime so every bullet can land inside another hit's cooldown, then keeps
     * the larger of the new and previous values; the damage result is not used.
     */
    private static void damageIgnoringOrdinaryIFrames(ServerPlayer caster, LivingEntity target) {
        int previousInvulnerableTime = target.invulnerableTime;
        target.invulnerableTime = 0;
        ShinobiAttributeSystem.hurtAsNinjutsu(caster, target, DAMAGE_PER_BULLET);
        target.invulnerableTime = Math.max(target.invulnerableTime, previousInvulnerableTime);
    }

    private static void spawnLongBullet(ServerLevel level, Vec3 head, Vec3 direction) {
        RandomSource random = level.getRandom();
        // World up is swapped for world X when the bullet points almost straight up or down, so
        // the cross product does not collapse.
        Vec3 helper = Math.abs(direction.y) < 0.92 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 right = direction.cross(helper).normalize();
        Vec3 up = right.cross(direction).normalize();

        for (int i = 0; i < 9; i++) {
            double back = random.nextDouble() * TRAIL_LENGTH;
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Nine particles scatter along the 1.45-long trail behind the head within a 0.065
            // radius; taking the square root of the radius spreads them evenly over the disc
            // instead of bunching them at its centre.
            double radius = Math.sqrt(random.nextDouble()) * 0.065;
            Vec3 spawn = head.add(direction.scale(-back))
                    .add(right.scale(Math.cos(angle) * radius))
                    .add(up.scale(Math.sin(angle) * radius));
            Vec3 velocity = direction.scale(0.46 + random.nextDouble() * 0.16);
            level.sendParticles(ModParticles.SHINKU_BULLET, spawn.x, spawn.y, spawn.z, 0,
                    velocity.x, velocity.y, velocity.z, 1.0);
        }
        // Three more sit within ±0.04 of the head with slightly faster forward motion, which
        // thickens the tip.
        for (int i = 0; i < 3; i++) {
            Vec3 spawn = head.add((random.nextDouble() - 0.5) * 0.08,
                    (random.nextDouble() - 0.5) * 0.08,
                    (random.nextDouble() - 0.5) * 0.08);
            Vec3 velocity = direction.scale(0.55 + random.nextDouble() * 0.12);
            level.sendParticles(ModParticles.SHINKU_BULLET, spawn.x, spawn.y, spawn.z, 0,
                    velocity.x, velocity.y, velocity.z, 1.0);
        }
    }

    private static void spawnImpact(ServerLevel level, Vec3 center, Vec3 direction) {
        // A positive count scatters 18 particles around the centre, using the three offsets as
        // spread.
        level.sendParticles(ModParticles.SHINKU_BULLET, center.x, center.y, center.z, 18,
                0.18, 0.18, 0.18, 0.10);
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.WIND_CHARGE_BURST, SoundSource.PLAYERS, 1.0f, 1.24f);
    }

    private static void removeFor(UUID playerId) {
        ACTIVE.removeIf(volley -> volley.casterId.equals(playerId));
    }

    private static final class VolleyState {
        private final UUID casterId;
        private final List<BulletState> bullets = new CopyOnWriteArrayList<>();
        private int ageTicks;
        private int launched;

        private VolleyState(UUID casterId) {
            this.casterId = casterId;
        }
    }

    private static final class BulletState {
        private Vec3 position;
        private final Vec3 direction;
        /**
         * Summed from the clipped step lengths, so a bullet stopped by a block adds only the
         * distance it actually covered.
         */
        private double distanceTravelled;
        private boolean finished;

        private BulletState(Vec3 position, Vec3 direction) {
            this.position = position;
            this.direction = direction;
        }
    }
}
