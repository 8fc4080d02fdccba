/*
 * Runs a fireball technique entirely on the server. activate spends chakra and adds a
 * FireballState to the shared ACTIVE list, and the tick handler registered by initialize advances
 * each entry once its launch delay has passed. On each tick a fireball moves up to a fixed step.
 * Along that step it samples for water, water-technique projectiles, solid blocks and living
 * entities, and the first hit ends it, with steam for water and with area damage, fire, particles
 * and sound for blocks and entities. Between hits it draws a particle shape and lights fire on the
 * ground beneath it. Other code can query or cancel nearby fireballs through intersectsAt and
 * vaporizeAt.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class KatonGokakyuNoJutsu {
    private static final int CHAKRA_COST = 8;
    private static final float BASE_DAMAGE = 18.0F;
    /**
     * Total path length in blocks. At 0.88 per tick, 45 full steps reach 39.6, and a 46th step of
     * 0.4 ends exactly at 40.
     */
    private static final double RANGE = 40.0D;
    private static final double SPEED_PER_TICK = 0.88D;
    /**
     * Used as the water search radius, the half-size of the entity search cube, the extra reach in
     * intersectsAt and vaporizeAt, and the vertical extent of the fire trail.
     */
    private static final double FIREBALL_RADIUS = 2.35D;
    private static final double IMPACT_DAMAGE_RADIUS = 4.50D;
    /**
     * Half-axes of the ellipsoid used against solid blocks. It is wider than it is tall, so the
     * fireball can pass low over terrain without stopping.
     */
    private static final double BLOCK_COLLISION_HORIZONTAL_RADIUS = 1.65D;
    private static final double BLOCK_COLLISION_VERTICAL_RADIUS = 0.72D;
    /**
     * A solid block whose top lies at least this far below the center is ignored by
     * findSolidContact.
     */
    private static final double TERRAIN_SKIM_CLEARANCE = 0.18D;
    private static final double WATER_PROJECTILE_CONTACT_RADIUS = 2.55D;
    private static final double STEAM_RADIUS = 13.50D;
    /**
     * A full 0.88 step gives ceil(0.88 / 0.28) = 4 samples, spaced 0.22 apart.
     */
    private static final double TRACE_STEP = 0.28D;
    private static final int LAUNCH_DELAY_TICKS = 4;
    /**
     * Shared by the tick handler, activate, intersectsAt, vaporizeAt and removeFor. Copy-on-write
     * lets intersectsAt iterate while other calls remove entries.
     */
    private static final List<FireballState> ACTIVE = new CopyOnWriteArrayList<>();

    private KatonGokakyuNoJutsu() {
    }

    /**
     * Registers the per-tick mover and the cleanup on leave and respawn. Without this call, queued
     * fireballs never move or expire.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (ACTIVE.isEmpty()) {
                return;
            }
            // Iterates a copy, so removing fireballs inside this loop does not disturb it.
            for (FireballState state : new ArrayList<>(ACTIVE)) {
                ServerPlayer caster = server.getPlayerList().getPlayer(state.casterId);
                // A fireball dies with its caster. It is always advanced in the caster's current
                // level, not in a level stored at cast time.
                if (caster == null || !caster.isAlive() || !(caster.level() instanceof ServerLevel currentLevel)) {
                    ACTIVE.remove(state);
                    continue;
                }
                ServerLevel level = currentLevel;
                state.ageTicks++;
                // The launch sound plays on the same tick as the first movement. Ages 1 to 3 only
                // wait, and at age 4 the fireball both sounds and moves.
                if (state.ageTicks == LAUNCH_DELAY_TICKS) {
                    level.playSound(null, state.position.x, state.position.y, state.position.z,
                            SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.35F, 0.86F);
                }
                if (state.ageTicks < LAUNCH_DELAY_TICKS) {
                    continue;
                }
                tickFireball(level, caster, state);
            }
        });
        ServerPlayerEvents.LEAVE.register(player -> removeFor(player.getUUID()));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            removeFor(oldPlayer.getUUID());
            removeFor(newPlayer.getUUID());
        });
    }

    /**
     * Chakra is requested only after every eligibility check passes, so an ineligible player
     * reaches no charge.
     */
    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 36)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }
        Vec3 direction = player.getLookAngle();
        // A near-zero look vector falls back to +Z, so normalize never divides by roughly zero.
        if (direction.lengthSqr() < 1.0E-7D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            direction = direction.normalize();
        }
        // Starts 4.75 blocks ahead of the eyes and 0.85 higher, so the first samples begin well
        // clear of the caster.
        Vec3 origin = player.getEyePosition().add(direction.scale(4.75D)).add(0.0D, 0.85D, 0.0D);
        ACTIVE.add(new FireballState(player.getUUID(), origin, direction));
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE,
                SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Advances one fireball by one step. It either ends the fireball on a collision or at full
     * range, or commits the move and draws it.
     */
    private static void tickFireball(ServerLevel level, ServerPlayer caster, FireballState state) {
        Vec3 from = state.position;
        double remaining = RANGE - state.distanceTravelled;
        if (remaining <= 0.0D) {
            ACTIVE.remove(state);
            return;
        }

        // Only the final step is shortened. For example, with 0.4 remaining the fireball moves 0.4
        // and lands exactly on RANGE.
        double stepDistance = Math.min(SPEED_PER_TICK, remaining);
        Vec3 to = from.add(state.direction.scale(stepDistance));
        Collision collision = traceCollision(level, caster, from, to);
        if (collision != null) {
            // VAPORIZED falls to default and only removes the fireball here. Anything else for
            // that case comes from the call made inside traceCollision.
            switch (collision.kind) {
                // Water only produces steam: no damage, fire or impact sound.
                case WATER -> ElementalInteractionEffects.spawnSteam(level, collision.position, STEAM_RADIUS);
                case BLOCK, ENTITY -> {
                    damageImpactArea(level, caster, collision.position);
                    igniteImpactArea(level, collision.position);
                    spawnImpactParticles(level, collision.position);
                    playImpactSound(level, collision.position);
                }
                default -> {
                }
            }
            ACTIVE.remove(state);
            return;
        }

        // The position advances only when the whole step is clear, so the stored position is
        // always the last clear point.
        state.position = to;
        state.distanceTravelled += stepDistance;
        spawnFireballVisual(level, to, state.direction);
        igniteSurfaceTrail(level, to);
        // The small tolerance absorbs floating-point drift in the summed step lengths, so the
        // fireball does not linger for a near-zero extra step.
        if (state.distanceTravelled >= RANGE - 0.000001D) {
            ACTIVE.remove(state);
        }
    }

    /**
     * Checks samples from the first point after from up to to, skipping from itself because the
     * previous tick already covered it. At each sample the order water, projectile, block, entity
     * sets which hit wins, and an earlier sample beats any later one.
     */
    private static Collision traceCollision(ServerLevel level, ServerPlayer caster, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        double distance = delta.length();
        // At least one sample is taken even when the step length is zero.
        int steps = Math.max(1, (int) Math.ceil(distance / TRACE_STEP));
        for (int step = 1; step <= steps; step++) {
            Vec3 sample = from.lerp(to, step / (double) steps);
            Vec3 waterContact = findWaterContact(level, sample);
            if (waterContact != null) {
                return new Collision(CollisionKind.WATER, waterContact, null);
            }
            if (ElementalInteractionEffects.vaporizeWaterTechniqueProjectile(
                    level, sample, WATER_PROJECTILE_CONTACT_RADIUS, STEAM_RADIUS)) {
                return new Collision(CollisionKind.VAPORIZED, sample, null);
            }
            Vec3 blockContact = findSolidContact(level, sample);
            if (blockContact != null) {
                return new Collision(CollisionKind.BLOCK, blockContact, null);
            }
            // A cube with half-size FIREBALL_RADIUS around the sample, excluding the caster, dead
            // entities and spectators.
            AABB entityArea = new AABB(sample, sample).inflate(FIREBALL_RADIUS);
            List<LivingEntity> targets = level.getEntitiesOfClass(
                    LivingEntity.class, entityArea, target -> target != caster
                            && target.isAlive() && !target.isSpectator());
            if (!targets.isEmpty()) {
                // Chooses the target whose hitbox center is nearest by squared distance. That
                // center becomes the impact point, so the target itself lies inside the damage
                // radius.
                LivingEntity nearest = targets.get(0);
                double nearestDistance = nearest.getBoundingBox().getCenter().distanceToSqr(sample);
                for (int i = 1; i < targets.size(); i++) {
                    LivingEntity candidate = targets.get(i);
                    double candidateDistance = candidate.getBoundingBox().getCenter().distanceToSqr(sample);
                    if (candidateDistance < nearestDistance) {
                        nearest = candidate;
                        nearestDistance = candidateDistance;
                    }
                }
                return new Collision(CollisionKind.ENTITY,
                        nearest.getBoundingBox().getCenter(), nearest);
            }
        }
        return null;
    }

    /**
     * Scans the block cells of the cube that bounds a sphere of FIREBALL_RADIUS. It returns the
     * first water cell in x, y, z scan order whose nearest point lies within the sphere, not
     * necessarily the closest one.
     */
    private static Vec3 findWaterContact(ServerLevel level, Vec3 center) {
        int minX = (int) Math.floor(center.x - FIREBALL_RADIUS);
        int maxX = (int) Math.floor(center.x + FIREBALL_RADIUS);
        int minY = (int) Math.floor(center.y - FIREBALL_RADIUS);
        int maxY = (int) Math.floor(center.y + FIREBALL_RADIUS);
        int minZ = (int) Math.floor(center.z - FIREBALL_RADIUS);
        int maxZ = (int) Math.floor(center.z + FIREBALL_RADIUS);
        double radiusSqr = FIREBALL_RADIUS * FIREBALL_RADIUS;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getFluidState(pos).is(FluidTags.WATER)
                            && distanceToUnitBlockSqr(center, x, y, z) <= radiusSqr) {
                        return Vec3.atCenterOf(pos);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scans cells in the box bounding the collision ellipsoid. A cell counts when its collision
     * shape is non-empty and the cell touches the ellipsoid.
     */
    private static Vec3 findSolidContact(ServerLevel level, Vec3 center) {
        int minX = (int) Math.floor(center.x - BLOCK_COLLISION_HORIZONTAL_RADIUS);
        int maxX = (int) Math.floor(center.x + BLOCK_COLLISION_HORIZONTAL_RADIUS);
        int minY = (int) Math.floor(center.y - BLOCK_COLLISION_VERTICAL_RADIUS);
        int maxY = (int) Math.floor(center.y + BLOCK_COLLISION_VERTICAL_RADIUS);
        int minZ = (int) Math.floor(center.z - BLOCK_COLLISION_HORIZONTAL_RADIUS);
        int maxZ = (int) Math.floor(center.z + BLOCK_COLLISION_HORIZONTAL_RADIUS);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.getCollisionShape(level, pos).isEmpty()) {
                        // Ground-skimming rule. With the center at y = 65.5, the block at y = 64
                        // has its top at 65, which is at or below 65.32, so it is skipped. The
                        // block at y = 65, with its top at 66, is tested.
                        if (y + 1.0D <= center.y - TERRAIN_SKIM_CLEARANCE) {
                            continue;
                        }
                        if (intersectsBlockCollisionVolume(center, x, y, z)) {
                            return Vec3.atCenterOf(pos);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clamps the center to the unit cell to find its nearest point, then scales each offset by the
     * matching half-axis. A scaled length of at most 1 means the cell touches the ellipsoid. For
     * example, a center 0.72 directly above a top face gives dy = 1, which counts as touching.
     */
    private static boolean intersectsBlockCollisionVolume(Vec3 center, int x, int y, int z) {
        double nearestX = Math.max(x, Math.min(center.x, x + 1.0D));
        double nearestY = Math.max(y, Math.min(center.y, y + 1.0D));
        double nearestZ = Math.max(z, Math.min(center.z, z + 1.0D));
        double dx = (center.x - nearestX) / BLOCK_COLLISION_HORIZONTAL_RADIUS;
        double dy = (center.y - nearestY) / BLOCK_COLLISION_VERTICAL_RADIUS;
        double dz = (center.z - nearestZ) / BLOCK_COLLISION_HORIZONTAL_RADIUS;
        return dx * dx + dy * dy + dz * dz <= 1.0D;
    }

    /**
     * Squared Euclidean distance from the center to the nearest point of the unit cell. It is zero
     * when the center lies inside the cell.
     */
    private static double distanceToUnitBlockSqr(Vec3 center, int x, int y, int z) {
        double nearestX = Math.max(x, Math.min(center.x, x + 1.0D));
        double nearestY = Math.max(y, Math.min(center.y, y + 1.0D));
        double nearestZ = Math.max(z, Math.min(center.z, z + 1.0D));
        return center.distanceToSqr(nearestX, nearestY, nearestZ);
    }

    /**
     * For each column near the center, finds the highest solid block between FIREBALL_RADIUS above
     * and FIREBALL_RADIUS plus one below, then tries to place fire on top of it. At y = 70.0 that
     * scans from y = 72 down to y = 66.
     */
    private static void igniteSurfaceTrail(ServerLevel level, Vec3 center) {
        BlockState fire = Blocks.FIRE.defaultBlockState();
        int horizontalRadius = 2;
        int topY = (int) Math.floor(center.y + FIREBALL_RADIUS);
        int bottomY = (int) Math.floor(center.y - FIREBALL_RADIUS) - 1;
        int baseX = (int) Math.floor(center.x);
        int baseZ = (int) Math.floor(center.z);
        for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
            for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                // Keeps 21 of the 25 columns and drops only the four corners, where 4 + 4 = 8
                // exceeds 6. Offsets such as (1, 2) at 5 stay.
                if (dx * dx + dz * dz > 6) {
                    continue;
                }
                for (int y = topY; y >= bottomY; y--) {
                    BlockPos ground = new BlockPos(baseX + dx, y, baseZ + dz);
                    BlockState groundState = level.getBlockState(ground);
                    if (groundState.getCollisionShape(level, ground).isEmpty()) {
                        continue;
                    }
                    BlockPos firePos = ground.above();
                    BlockState current = level.getBlockState(firePos);
                    if ((current.isAir() || current.canBeReplaced()) && current.getFluidState().isEmpty()
                            && fire.canSurvive(level, firePos)) {
                        level.setBlockAndUpdate(firePos, fire);
                    }
                    // The highest solid block decides for the whole column. If fire cannot go
                    // above it, no lower spot is tried.
                    break;
                }
            }
        }
    }

    /**
     * The box query finds candidates, and the precise test measures to each hitbox rather than its
     * center. Every entity within reach takes the full BASE_DAMAGE once, with no falloff, and the
     * caster is always excluded.
     */
    private static void damageImpactArea(ServerLevel level, ServerPlayer caster, Vec3 center) {
        AABB area = new AABB(center, center).inflate(IMPACT_DAMAGE_RADIUS);
        double radiusSqr = IMPACT_DAMAGE_RADIUS * IMPACT_DAMAGE_RADIUS;
        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class, area, target -> target != caster && target.isAlive() && !target.isSpectator());
        for (LivingEntity target : targets) {
            if (distanceToAabbSqr(center, target.getBoundingBox()) > radiusSqr) {
                continue;
            }
            ShinobiAttributeSystem.hurtAsFireNinjutsu(caster, target, BASE_DAMAGE);
        }
    }

    /**
     * Clamps the point to the box. The result is zero when the point is inside the box.
     */
    private static double distanceToAabbSqr(Vec3 point, AABB box) {
        double x = Math.max(box.minX, Math.min(point.x, box.maxX));
        double y = Math.max(box.minY, Math.min(point.y, box.maxY));
        double z = Math.max(box.minZ, Math.min(point.z, box.maxZ));
        return point.distanceToSqr(x, y, z);
    }

    /**
     * For each of the 25 columns around the impact block, scans from two above to two below and
     * places fire in the highest cell that is air or replaceable, holds no fluid and can support
     * fire. At most one fire goes in each column.
     */
    private static void igniteImpactArea(ServerLevel level, Vec3 impact) {
        BlockState fire = Blocks.FIRE.defaultBlockState();
        BlockPos center = BlockPos.containing(impact.x, impact.y, impact.z);
        int placed = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = 2; dy >= -2; dy--) {
                    BlockPos candidate = center.offset(dx, dy, dz);
                    BlockState current = level.getBlockState(candidate);
                    if (!(current.isAir() || current.canBeReplaced()) || !current.getFluidState().isEmpty()
                            || !fire.canSurvive(level, candidate)) {
                        continue;
                    }
                    level.setBlockAndUpdate(candidate, fire);
                    placed++;
                    break;
                }
                if (placed >= 36) {
                    return;
                }
            }
        }
    }

    /**
     * Builds an orthonormal frame around the flight direction, then places core lobes, two core
     * slices, a perimeter ring of flame arcs and a thinning tail. Each tick this draws 19 core
     * particles, 10 arc particles and 20 tail particles.
     */
    private static void spawnFireballVisual(ServerLevel level, Vec3 center, Vec3 direction) {
        Vec3 forward = direction.lengthSqr() < 1.0E-7D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.normalize();
        // Near-vertical flight uses +Z as the reference instead of +Y, because crossing forward
        // with a nearly parallel vector would give a near-zero right vector.
        Vec3 referenceUp = Math.abs(forward.y) > 0.92D ? new Vec3(0.0D, 0.0D, 1.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = forward.cross(referenceUp).normalize();
        Vec3 up = right.cross(forward).normalize();
        double core = 3.3D;
        // Diagonal lobes sit at 2.36 × √2 ≈ 3.34 from the center, which keeps all eight ring lobes
        // close to the 3.3 radius.
        double diagonal = 2.36D;

        spawnCoreLobe(level, center);
        spawnCoreLobe(level, offset(center, right, core));
        spawnCoreLobe(level, offset(center, right, -core));
        spawnCoreLobe(level, offset(center, up, core));
        spawnCoreLobe(level, offset(center, up, -core));
        spawnCoreLobe(level, offset(center, right, diagonal, up, diagonal));
        spawnCoreLobe(level, offset(center, right, diagonal, up, -diagonal));
        spawnCoreLobe(level, offset(center, right, -diagonal, up, diagonal));
        spawnCoreLobe(level, offset(center, right, -diagonal, up, -diagonal));

        spawnCoreSlice(level, center.add(forward.scale(2.76D)), right, up);
        spawnCoreSlice(level, center.subtract(forward.scale(2.76D)), right, up);

        spawnPerimeterFlameArcs(level, center, forward, right, up);

        // Four layers from 5.15 to 8.35 behind the center, with the count falling 7, 6, 4, 3 and
        // the spread shrinking, so the tail tapers.
        spawnArcTailLayer(level, center.subtract(forward.scale(5.15D)), 7, 1.25D);
        spawnArcTailLayer(level, center.subtract(forward.scale(6.35D)), 6, 1.05D);
        spawnArcTailLayer(level, center.subtract(forward.scale(7.45D)), 4, 0.82D);
        spawnArcTailLayer(level, center.subtract(forward.scale(8.35D)), 3, 0.58D);
    }

    /**
     * A plus-shaped cluster of five lobes in the plane across the flight direction, each arm 1.76
     * long.
     */
    private static void spawnCoreSlice(ServerLevel level, Vec3 sliceCenter, Vec3 right, Vec3 up) {
        spawnCoreLobe(level, sliceCenter);
        spawnCoreLobe(level, offset(sliceCenter, right, 1.76D));
        spawnCoreLobe(level, offset(sliceCenter, right, -1.76D));
        spawnCoreLobe(level, offset(sliceCenter, up, 1.76D));
        spawnCoreLobe(level, offset(sliceCenter, up, -1.76D));
    }

    private static void spawnCoreLobe(ServerLevel level, Vec3 position) {
        // A count of 1 with zero spread and speed places the particle at exactly this point.
        level.sendParticles(ModParticles.GOKAKYU_CORE,
                position.x, position.y, position.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private static void spawnPerimeterFlameArcs(
            ServerLevel level, Vec3 center, Vec3 forward, Vec3 right, Vec3 up) {
        // As with the core ring, 2.95 × √2 ≈ 4.17 keeps the diagonal arcs near the 4.15 edge
        // radius, just outside the core lobes.
        double edge = 4.15D;
        double diagonal = 2.95D;
        spawnFlameArc(level, offset(center, right, edge));
        spawnFlameArc(level, offset(center, right, -edge));
        spawnFlameArc(level, offset(center, up, edge));
        spawnFlameArc(level, offset(center, up, -edge));
        spawnFlameArc(level, offset(center, right, diagonal, up, diagonal));
        spawnFlameArc(level, offset(center, right, diagonal, up, -diagonal));
        spawnFlameArc(level, offset(center, right, -diagonal, up, diagonal));
        spawnFlameArc(level, offset(center, right, -diagonal, up, -diagonal));
        // Arcs on the forward and rear faces.
        spawnFlameArc(level, center.add(forward.scale(4.0D)));
        spawnFlameArc(level, center.subtract(forward.scale(4.0D)));
    }

    private static void spawnFlameArc(ServerLevel level, Vec3 position) {
        // A spread of 0.08 jitters each arc slightly around its point.
        level.sendParticles(ModParticles.KATON_FLAME_ARC,
                position.x, position.y, position.z, 1, 0.08D, 0.08D, 0.08D, 0.0D);
    }

    /**
     * Scatters count particles around the center, using spread horizontally and 82% of it
     * vertically.
     */
    private static void spawnArcTailLayer(ServerLevel level, Vec3 center, int count, double spread) {
        level.sendParticles(ModParticles.KATON_FLAME_ARC,
                center.x, center.y, center.z, count, spread, spread * 0.82D, spread, 0.0D);
    }

    private static Vec3 offset(Vec3 origin, Vec3 axis, double amount) {
        return origin.add(axis.scale(amount));
    }

    private static Vec3 offset(Vec3 origin, Vec3 firstAxis, double firstAmount,
            Vec3 secondAxis, double secondAmount) {
        // Moves origin along two axes at once, which is how the diagonal lobes and arcs are
        // placed.
        return origin.add(firstAxis.scale(firstAmount)).add(secondAxis.scale(secondAmount));
    }

    private static void spawnImpactParticles(ServerLevel level, Vec3 center) {
        // Two bursts at the impact point: a tighter core burst and a wider, faster outer one.
        level.sendParticles(ModParticles.FIRE_JUTSU_CORE,
                center.x, center.y, center.z, 24, 2.0D, 2.0D, 2.0D, 0.045D);
        level.sendParticles(ModParticles.FIRE_JUTSU,
                center.x, center.y, center.z, 54, 2.45D, 2.15D, 2.45D, 0.09D);
    }

    private static void playImpactSound(ServerLevel level, Vec3 center) {
        level.playSound(null, center.x, center.y, center.z, SoundEvents.DRAGON_FIREBALL_EXPLODE,
                SoundSource.PLAYERS, 3.05F, 0.82F);
    }

    /**
     * Read-only query. The reach is FIREBALL_RADIUS plus the contact radius, with a negative
     * radius treated as 0. A contact radius of 2.55 gives a reach of 4.9, or 24.01 squared.
     * Fireballs whose caster is offline or in another level are skipped, and those still in their
     * launch delay are included.
     */
    public static boolean intersectsAt(ServerLevel level, Vec3 center, double contactRadius) {
        double radius = Math.max(0.0D, contactRadius) + FIREBALL_RADIUS;
        double radiusSqr = radius * radius;
        for (FireballState state : ACTIVE) {
            ServerPlayer caster = level.getServer().getPlayerList().getPlayer(state.casterId);
            if (caster != null && caster.level() == level && state.position.distanceToSqr(center) <= radiusSqr) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every fireball within reach, not just the first, and puts steam at the midpoint
     * between each one and the given center. It returns whether any fireball was removed.
     */
    public static boolean vaporizeAt(ServerLevel level, Vec3 center, double contactRadius) {
        boolean vaporized = false;
        double radius = Math.max(0.0D, contactRadius) + FIREBALL_RADIUS;
        double radiusSqr = radius * radius;
        for (FireballState state : new ArrayList<>(ACTIVE)) {
            ServerPlayer caster = level.getServer().getPlayerList().getPlayer(state.casterId);
            if (caster == null || caster.level() != level || state.position.distanceToSqr(center) > radiusSqr) {
                continue;
            }
            ACTIVE.remove(state);
            ElementalInteractionEffects.spawnSteam(
                    level, state.position.add(center).scale(0.5D), STEAM_RADIUS);
            vaporized = true;
        }
        return vaporized;
    }

    /**
     * Drops every fireball owned by the given player, including ones still waiting to launch.
     */
    private static void removeFor(UUID playerId) {
        ACTIVE.removeIf(state -> state.casterId.equals(playerId));
    }

    private enum CollisionKind {
        WATER,
        VAPORIZED,
        ENTITY,
        BLOCK
    }

    /**
     * target is set only for ENTITY collisions and is null for the other kinds.
     */
    private record Collision(CollisionKind kind, Vec3 position, LivingEntity target) {
    }

    /**
     * Mutable per-fireball state. direction is a unit vector fixed at launch, while position,
     * distanceTravelled and ageTicks change only inside the tick path.
     */
    private static final class FireballState {
        private final UUID casterId;
        private final Vec3 direction;
        private Vec3 position;
        private double distanceTravelled;
        private int ageTicks;

        private FireballState(UUID casterId, Vec3 position, Vec3 direction) {
            this.casterId = casterId;
            this.position = position;
            this.direction = direction;
        }
    }
}
