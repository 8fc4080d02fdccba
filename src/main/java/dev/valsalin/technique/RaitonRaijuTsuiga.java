/*
 * Runs a summoned beast along the ground toward the point its caster is looking at, and strikes
 * the first living entity it touches. activate charges chakra and discards any earlier beast of
 * the same caster. It then spawns the entity on the surface just ahead of the player and records a
 * BeastState in the shared list. Each server tick, tickBeasts walks that list: it drops entries
 * whose beast or owner is gone, too old or too far away, steers the beast toward the owner's aim
 * point, moves it in small ground-following substeps and checks for a hit. Without the hooks
 * registered by initialize, spawned beasts never move and are never cleaned up.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.RaijuBeastEntity;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RaitonRaijuTsuiga {
    public static final int CHAKRA_COST = 10;
    public static final float BASE_DAMAGE = 10.0f;

    /**
     * Reach of the owner's aim ray and of the fallback far point. MAX_OWNER_DISTANCE adds 5 blocks
     * of slack beyond it before a beast is dropped.
     */
    private static final double CONTROL_RANGE = 50.0;
    private static final double MAX_OWNER_DISTANCE = CONTROL_RANGE + 5.0;
    /**
     * moveAlongGround splits this into ceil(0.58 / 0.18) = 4 substeps of 0.145 blocks each.
     */
    private static final double MOVE_SPEED = 0.58; // per tick
    private static final double GROUND_SUBSTEP_LENGTH = 0.18;
    private static final double FRONT_PROBE_EXTRA = 0.16;
    private static final double MICRO_STEP_FALLBACK = 0.34;
    private static final double IMPACT_INFLATE = 0.28;
    private static final double SPAWN_FORWARD = 1.45;
    /**
     * 300 ticks, which is 15 seconds at 20 ticks per second.
     */
    private static final int MAX_LIFETIME_TICKS = 20 * 15;
    private static final int SURFACE_SCAN_UP = 2;
    private static final int SURFACE_SCAN_DOWN = 5;
    private static final double SURFACE_EPSILON = 0.02;
    private static final double MAX_STEP_UP = 1.10;
    private static final double MAX_STEP_DOWN = 2.25;

    /**
     * Shared between activate, the tick handler and the player events. Loops iterate over an
     * ArrayList snapshot, so entries removed mid-pass by impact or discardState do not disturb the
     * loop.
     */
    private static final List<BeastState> ACTIVE_BEASTS = new CopyOnWriteArrayList<>();

    private RaitonRaijuTsuiga() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> tickBeasts());
        ServerPlayerEvents.LEAVE.register(player -> clearOwner(player.getUUID()));
        // A respawned player keeps the same UUID, so this removes beasts cast before death.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> clearOwner(oldPlayer.getUUID()));
    }

    public static void activate(ServerPlayer player) {
        // Nothing is spent unless the caster is alive, has started the journey and passes the
        // hasTechnique check.
        if (player == null || !player.isAlive()
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 50)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) return;

        // Keeps one beast per owner: the previous beast and its state are discarded before the new
        // one spawns.
        clearOwner(player.getUUID());

        Vec3 facing = horizontalFacing(player);
        double spawnX = player.getX() + facing.x * SPAWN_FORWARD;
        double spawnZ = player.getZ() + facing.z * SPAWN_FORWARD;
        // The search starts 0.75 above the player's feet. NaN means no solid top was found in the
        // scan window, so the beast falls back to the player's own height.
        double y = findSurfaceY(level, spawnX, player.getY() + 0.75, spawnZ);
        if (Double.isNaN(y)) {
            y = player.getY();
        }

        RaijuBeastEntity beast = new RaijuBeastEntity(ModEntityTypes.RAIJU_BEAST, level);
        beast.setCasterEntityId(player.getId());
        beast.setPos(spawnX, y, spawnZ);
        setFacing(beast, facing);
        beast.setSprinting(true);
        // If the level rejects the entity, no state is recorded and the beast is never ticked.
        if (!level.addFreshEntity(beast)) return;

        ACTIVE_BEASTS.add(new BeastState(level, player.getUUID(), beast.getUUID()));
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.22f);
        spawnBeastSparks(level, beast, 11);
    }

    private static void tickBeasts() {
        for (BeastState state : new ArrayList<>(ACTIVE_BEASTS)) {
            // Age rises before any check, so a beast is discarded on the tick its age reaches 300.
            state.ageTicks++;
            ServerPlayer owner = state.level.getServer().getPlayerList().getPlayer(state.ownerId);
            Entity entity = state.level.getEntity(state.beastId);
            // The owner is looked up by UUID each tick. An owner who has gone offline yields null
            // and ends the beast.
            if (!(entity instanceof RaijuBeastEntity beast) || beast.isRemoved() || owner == null || !owner.isAlive()) {
                discardState(state, entity);
                continue;
            }
            // A change of level, expiry, or a squared distance above 55² = 3025 ends the beast.
            // Comparing squares avoids a square root.
            if (owner.level() != state.level || state.ageTicks >= MAX_LIFETIME_TICKS || beast.distanceToSqr(owner) > MAX_OWNER_DISTANCE * MAX_OWNER_DISTANCE) {
                discardState(state, entity);
                continue;
            }

            Vec3 target = findAimTarget(state.level, owner, beast.position());
            Vec3 flat = horizontalDirection(beast.position(), target);
            // The direction is zero when the aim point lies within 1e-4 blocks horizontally. The
            // beast then stays in place and stops sprinting.
            if (flat.lengthSqr() > 1.0e-8) {
                moveAlongGround(state.level, beast, flat.scale(MOVE_SPEED));
                setFacing(beast, flat);
                beast.setSprinting(true);
            } else {
                beast.setSprinting(false);
            }
            // Velocity is cleared every tick, so position changes come only from moveAlongGround's
            // move and setPos calls.
            beast.setDeltaMovement(Vec3.ZERO);

            // Sparks appear on even ticks only, three at a time.
            if ((state.ageTicks & 1) == 0) spawnBeastSparks(state.level, beast, 3);

            LivingEntity impactTarget = findImpactTarget(state.level, owner, beast);
            if (impactTarget != null) {
                impact(state, owner, beast, impactTarget);
            }
        }
    }

    /**
     * The box grows by 0.28 horizontally and 0.16 vertically. The owner, this beast and any other
     * beast are excluded. When several entities qualify, the first one in the order returned by
     * the level is hit.
     */
    private static LivingEntity findImpactTarget(ServerLevel level, ServerPlayer owner, RaijuBeastEntity beast) {
        AABB box = beast.getBoundingBox().inflate(IMPACT_INFLATE, 0.16, IMPACT_INFLATE);
        List<LivingEntity> hits = level.getEntitiesOfClass(LivingEntity.class, box, entity ->
                entity.isAlive()
                        && !entity.isSpectator()
                        && entity != owner
                        && entity != beast
                        && !(entity instanceof RaijuBeastEntity));
        return hits.isEmpty() ? null : hits.getFirst();
    }

    /**
     * Deals the damage, stuns only a survivor, then removes the state and discards the beast, so
     * each beast lands at most one hit.
     */
    private static void impact(BeastState state, ServerPlayer owner, RaijuBeastEntity beast, LivingEntity target) {
        ShinobiAttributeSystem.hurtAsNinjutsu(owner, target, BASE_DAMAGE);
        if (target.isAlive()) {
            RaitonAmigumo.applyElectricStun(target);
        }
        state.level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.15f, 1.45f);
        spawnImpactLightning(state.level, target);
        ACTIVE_BEASTS.remove(state);
        beast.discard();
    }

    /**
     * Spreads sparks over the beast's footprint, using at least 0.18 blocks or 48% of its width on
     * each side. Heights start 0.08 above its feet.
     */
    private static void spawnBeastSparks(ServerLevel level, RaijuBeastEntity beast, int amount) {
        RandomSource random = level.getRandom();
        double radius = Math.max(0.18, beast.getBbWidth() * 0.48);
        double height = Math.max(0.35, beast.getBbHeight());
        for (int i = 0; i < amount; i++) {
            double x = beast.getX() + (random.nextDouble() - 0.5) * radius * 2.0;
            double y = beast.getY() + 0.08 + random.nextDouble() * Math.max(0.08, height - 0.10);
            double z = beast.getZ() + (random.nextDouble() - 0.5) * radius * 2.0;
            level.sendParticles(ModParticles.AMIGUMO_SPARK, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Emits 42 sparks spread over the target plus 36 rays of 5 points with 2 sparks each: 42 + 36
     * × 5 × 2 = 402 particles. Before normalizing, the vertical part ranges from -0.62 to 0.88, so
     * the rays lean slightly upward. Ray lengths range from 0.95 to 2.6 blocks.
     */
    private static void spawnImpactLightning(ServerLevel level, LivingEntity target) {
        RandomSource random = level.getRandom();
        Vec3 center = target.getBoundingBox().getCenter();
        double rx = Math.max(0.28, target.getBbWidth() * 0.48);
        double ry = Math.max(0.42, target.getBbHeight() * 0.42);
        double rz = Math.max(0.28, target.getBbWidth() * 0.48);
        level.sendParticles(ModParticles.AMIGUMO_SPARK, center.x, center.y, center.z, 42, rx, ry, rz, 0.035);
        for (int bolt = 0; bolt < 36; bolt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double yComponent = -0.62 + random.nextDouble() * 1.50;
            Vec3 dir = new Vec3(Math.cos(angle), yComponent, Math.sin(angle)).normalize();
            double length = 0.95 + random.nextDouble() * 1.65;
            for (int i = 1; i <= 5; i++) {
                double dist = length * i / 5.0;
                Vec3 p = center.add(dir.scale(dist));
                level.sendParticles(ModParticles.AMIGUMO_SPARK, p.x, p.y, p.z, 2, 0.025, 0.025, 0.025, 0.004);
            }
        }
    }

    /**
     * A block hit within 50 blocks gives the hit point, lifted onto the block surface there, with
     * fluids ignored by pick. Otherwise the target is the point 50 blocks along the look ray, kept
     * at the beast's current height so it runs flat.
     */
    private static Vec3 findAimTarget(ServerLevel level, ServerPlayer owner, Vec3 current) {
        HitResult hit = owner.pick(CONTROL_RANGE, 1.0f, false);
        if (hit.getType() == HitResult.Type.BLOCK) {
            Vec3 p = hit.getLocation();
            double y = findSurfaceY(level, p.x, p.y + 0.75, p.z);
            return new Vec3(p.x, Double.isNaN(y) ? current.y : y, p.z);
        }
        Vec3 look = owner.getLookAngle();
        Vec3 eye = owner.getEyePosition();
        Vec3 far = eye.add(look.scale(CONTROL_RANGE));
        return new Vec3(far.x, current.y, far.z);
    }

    private static Vec3 horizontalDirection(Vec3 from, Vec3 to) {
        Vec3 dir = new Vec3(to.x - from.x, 0.0, to.z - from.z);
        return dir.lengthSqr() < 1.0e-8 ? Vec3.ZERO : dir.normalize();
    }

    /**
     * Each substep first lifts the beast onto a low ledge just ahead. It then moves with
     * collision, snaps to nearby ground if the move fell short, and settles onto the floor. A
     * substep that stays blocked ends the whole move for this tick.
     */
    private static void moveAlongGround(ServerLevel level, RaijuBeastEntity beast, Vec3 desiredDelta) {
        double length = Math.sqrt(desiredDelta.x * desiredDelta.x + desiredDelta.z * desiredDelta.z);
        if (length < 1.0e-8) return;

        Vec3 horizontalDir = new Vec3(desiredDelta.x / length, 0.0, desiredDelta.z / length);
        // For example, a length of 0.58 gives 4 steps of 0.145.
        int steps = Math.max(1, (int) Math.ceil(length / GROUND_SUBSTEP_LENGTH));
        double stepX = desiredDelta.x / steps;
        double stepZ = desiredDelta.z / steps;

        for (int i = 0; i < steps; i++) {
            Vec3 pos = beast.position();
            double targetX = pos.x + stepX;
            double targetZ = pos.z + stepZ;
            // The probe point sits past the beast's front edge, at least 0.26 blocks from its
            // centre, so ledges are seen before the body reaches them.
            double probeDistance = Math.max(0.26, beast.getBbWidth() * 0.5 + FRONT_PROBE_EXTRA);
            double probeX = targetX + horizontalDir.x * probeDistance;
            double probeZ = targetZ + horizontalDir.z * probeDistance;
            double frontGroundY = findWalkableSurfaceY(level, probeX, pos.y, probeZ);

            if (!Double.isNaN(frontGroundY)) {
                // The rise must exceed 0.025 and be at most 1.10. The beast is lifted in place
                // before the horizontal move, and only if its box fits at the new height.
                double upDelta = frontGroundY - pos.y;
                // Sube escalones pequeños como slabs o carpets.
                if (upDelta > 0.025 && upDelta <= MAX_STEP_UP && canOccupyAt(level, beast, pos.x, frontGroundY, pos.z)) {
                    beast.setPos(pos.x, frontGroundY, pos.z);
                }
            }

            Vec3 before = beast.position();
            beast.move(MoverType.SELF, new Vec3(stepX, 0.0, stepZ));
            Vec3 after = beast.position();

            double desiredSq = stepX * stepX + stepZ * stepZ;
            double actualSq = (after.x - before.x) * (after.x - before.x) + (after.z - before.z) * (after.z - before.z);
            // Moving under 22% of the squared step, about 47% of the step length, counts as stuck.
            // The beast is then placed directly on the target column's surface if that surface is
            // within 0.34 vertically and the box fits there.
            if (actualSq < desiredSq * 0.22) {
                double tinyGroundY = findWalkableSurfaceY(level, targetX, before.y, targetZ);
                if (!Double.isNaN(tinyGroundY) && Math.abs(tinyGroundY - before.y) <= MICRO_STEP_FALLBACK && canOccupyAt(level, beast, targetX, tinyGroundY, targetZ)) {
                    beast.setPos(targetX, tinyGroundY, targetZ);
                    after = beast.position();
                    actualSq = desiredSq;
                }
            }

            // Still short after the fallback, so the remaining substeps are skipped and the beast
            // stays where it stopped this tick.
            if (actualSq < desiredSq * 0.22) {
                // Bloqueo real: no se atraviesan paredes ni bloques altos.
                return;
            }

            // Apoyo estricto: sigue el suelo real.
            Vec3 supported = beast.position();
            // Only drops of up to 2.25 or rises of at most 0.025 are applied. If no walkable
            // surface is found, the height is left as it is.
            double groundY = findWalkableSurfaceY(level, supported.x, supported.y, supported.z);
            if (!Double.isNaN(groundY)) {
                double dy = groundY - supported.y;
                if (dy <= 0.025 && dy >= -MAX_STEP_DOWN && canOccupyAt(level, beast, supported.x, groundY, supported.z)) {
                    beast.setPos(supported.x, groundY, supported.z);
                }
            }
        }
    }

    /**
     * Tests whether the beast's current box, shifted to the given feet position, would overlap any
     * collision.
     */
    private static boolean canOccupyAt(ServerLevel level, RaijuBeastEntity beast, double x, double y, double z) {
        Vec3 current = beast.position();
        AABB box = beast.getBoundingBox().move(x - current.x, y - current.y, z - current.z);
        return level.noCollision(box);
    }

    /**
     * Scans one block column from floor(currentY + 2.1) down to floor(currentY - 3.25). It keeps
     * solid blocks with an empty block above, whose top plus 0.02 lies within the step limits, and
     * returns the top nearest to currentY. For example, with currentY 64.02 the scan covers y 66
     * to 60, and a full block at 63 gives 64.02 with a delta of 0.
     */
    private static double findWalkableSurfaceY(ServerLevel level, double x, double currentY, double z) {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        int start = Mth.floor(currentY + MAX_STEP_UP + 1.0);
        int end = Mth.floor(currentY - MAX_STEP_DOWN - 1.0);
        double best = Double.NaN;
        double bestDelta = Double.MAX_VALUE;

        for (int y = start; y >= end; y--) {
            BlockPos pos = new BlockPos(bx, y, bz);
            BlockState state = level.getBlockState(pos);
            VoxelShape shape = state.getCollisionShape(level, pos);
            if (shape.isEmpty()) continue;

            BlockPos above = pos.above();
            VoxelShape aboveShape = level.getBlockState(above).getCollisionShape(level, above);
            if (!aboveShape.isEmpty()) continue;

            double top = y + shape.max(Direction.Axis.Y) + SURFACE_EPSILON;
            double delta = top - currentY;
            if (delta > MAX_STEP_UP || delta < -MAX_STEP_DOWN) continue;

            double absDelta = Math.abs(delta);
            if (absDelta < bestDelta) {
                bestDelta = absDelta;
                best = top;
            }
        }
        return best;
    }

    /**
     * Yaw follows atan2(-x, z), so +Z faces 0°. Previous-tick rotations are set as well, so no
     * turn is interpolated between ticks.
     */
    private static void setFacing(RaijuBeastEntity beast, Vec3 direction) {
        if (direction.lengthSqr() < 1.0e-8) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
        beast.setYRot(yaw);
        beast.yRotO = yaw;
        beast.setYBodyRot(yaw);
        beast.yBodyRotO = yaw;
        beast.setYHeadRot(yaw);
        beast.yHeadRotO = yaw;
        beast.setXRot(0.0f);
        beast.xRotO = 0.0f;
    }

    /**
     * The inverse of setFacing's yaw formula, giving a flat unit vector.
     */
    private static Vec3 horizontalFacing(ServerPlayer player) {
        double yaw = Math.toRadians(player.getYRot());
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }

    /**
     * Returns the first solid top found scanning down from two blocks above floor(aroundY) to five
     * below, with no headroom check. For example, aroundY 64.75 scans y 66 to 59, and a full block
     * at 63 has top 64 ≤ 66, returning 64.02.
     */
    private static double findSurfaceY(ServerLevel level, double x, double aroundY, double z) {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        int base = Mth.floor(aroundY);

        for (int y = base + SURFACE_SCAN_UP; y >= base - SURFACE_SCAN_DOWN; y--) {
            BlockPos pos = new BlockPos(bx, y, bz);
            BlockState state = level.getBlockState(pos);
            VoxelShape shape = state.getCollisionShape(level, pos);
            if (shape.isEmpty()) continue;
            double top = y + shape.max(Direction.Axis.Y);
            // No acepta superficies claramente superiores al punto de lanzamiento.
            if (top <= aroundY + 1.25) return top + SURFACE_EPSILON;
        }
        return Double.NaN;
    }

    private static void clearOwner(UUID ownerId) {
        for (BeastState state : new ArrayList<>(ACTIVE_BEASTS)) {
            if (state.ownerId.equals(ownerId)) {
                Entity entity = state.level.getEntity(state.beastId);
                discardState(state, entity);
            }
        }
    }

    /**
     * The state is removed even when the entity no longer exists.
     */
    private static void discardState(BeastState state, Entity entity) {
        ACTIVE_BEASTS.remove(state);
        if (entity != null && !entity.isRemoved()) entity.discard();
    }

    /**
     * Has no equals override, so list removal matches this exact instance. The stored level fixes
     * which dimension the beast and the owner check belong to.
     */
    private static final class BeastState {
        private final ServerLevel level;
        private final UUID ownerId;
        private final UUID beastId;
        private int ageTicks;

        private BeastState(ServerLevel level, UUID ownerId, UUID beastId) {
            this.level = level;
            this.ownerId = ownerId;
            this.beastId = beastId;
        }
    }
}
