/*
 * Runs a server-side clash between one player holding an active Chidori and one holding an active,
 * formed Rasengan. A clash starts either from a technique hit (tryStartFromTechniqueContact) or
 * from the per-tick proximity scan in detectCloseContacts. start records a ClashState under both
 * lookup maps. tickServer then drives each state through a 30-second clash phase of locking,
 * health drain, repelling and block destruction, followed by a burst and a sleeping recovery
 * phase. A clash is aborted as soon as either player goes offline, dies or changes level.
 * initialize must run once so the end-of-tick handler is registered.
 */
package dev.valsalin.technique;

import dev.valsalin.network.HandTechniquePosePayload;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RasenganChidoriClash {
    /**
     * 600 ticks, which is 30 seconds at 20 ticks per second. Health drain, effect radius and
     * destruction layers all scale with clashTicks divided by this value, and reaching it triggers
     * the burst.
     */
    public static final int CLASH_TICKS = 30 * 20;
    public static final int RECOVERY_TICKS = 200;

    /**
     * Serves as the final repel radius and as the number of destruction layers. It also sets the
     * cube shell's final half size, which is 5.
     */
    private static final int EFFECT_FINAL_RADIUS = 10;
    private static final double CUBE_FINAL_HALF_SIZE = EFFECT_FINAL_RADIUS / 2.0D;
    private static final double CONTACT_GAP = 1.0D;
    /**
     * Each player is locked 0.66 blocks from the midpoint along the clash axis, so the two stand
     * 1.32 blocks apart.
     */
    private static final double LOCK_HALF_SEPARATION = CONTACT_GAP * 0.66D;
    private static final double OUTSIDER_KNOCKBACK_SPEED = 3.85D;
    /**
     * Limits how many queued positions are popped per tick. Air and unbreakable positions count
     * toward this limit even though nothing is broken there.
     */
    private static final int MAX_BLOCK_BREAKS_PER_TICK = 4096;

    /**
     * Maps a clash id to its state. start writes both maps and removeState clears both, so each
     * participant's entry in CLASH_ID_BY_PLAYER points at a live entry here.
     */
    private static final Map<UUID, ClashState> ACTIVE_BY_ID = new HashMap<>();
    private static final Map<UUID, UUID> CLASH_ID_BY_PLAYER = new HashMap<>();

    private RasenganChidoriClash() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(RasenganChidoriClash::tickServer);
    }

    /**
     * Reads only the player map, so it stays true through both the clash and the recovery phase
     * until removeState runs.
     */
    public static boolean isParticipant(Entity entity) {
        return entity != null && CLASH_ID_BY_PLAYER.containsKey(entity.getUUID());
    }

    /**
     * Non-player targets never start a clash. The result is true only when start actually
     * registered one.
     */
    public static boolean tryStartFromTechniqueContact(ServerPlayer attacker, Entity target) {
        if (target instanceof ServerPlayer other) {
            return tryStart(attacker, other);
        }

        return false;
    }

    private static void tickServer(MinecraftServer server) {
        // Iterates over a copy because abort and tickRecovery call removeState, which removes
        // entries from ACTIVE_BY_ID during the loop. Iterating the live view would throw
        // ConcurrentModificationException.
        for (ClashState state : new ArrayList<>(ACTIVE_BY_ID.values())) {
            ServerPlayer chidori = server.getPlayerList().getPlayer(state.chidoriPlayerId);
            ServerPlayer rasengan = server.getPlayerList().getPlayer(state.rasenganPlayerId);
            // A null lookup means the player is offline. In that case, or if a player is dead or
            // the two are in different levels, the clash ends at once and only the players still
            // present are released.
            if (chidori == null || rasengan == null || !chidori.isAlive() || !rasengan.isAlive()
                    || chidori.level() != rasengan.level() || !(chidori.level() instanceof ServerLevel level)) {
                abort(state, chidori, rasengan);
                continue;
            }

            // recoveryTicks stays at -1 until burstAndEnterRecovery sets it to 0, so its sign
            // selects the phase.
            if (state.recoveryTicks >= 0) {
                tickRecovery(state, chidori, rasengan);
            } else {
                tickClash(level, state, chidori, rasengan);
            }
        }

        // Runs after existing clashes were ticked, so players released by removeState earlier in
        // this tick can already be matched again.
        detectCloseContacts(server);
    }

    /**
     * Checks each unordered pair once, because j starts at i + 1. The Chidori side only has to be
     * active, while the Rasengan side must be both active and formed.
     */
    private static void detectCloseContacts(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer first = players.get(i);
            if (isParticipant(first) || !first.isAlive()) {
                continue;
            }

            for (int j = i + 1; j < players.size(); j++) {
                ServerPlayer second = players.get(j);
                if (isParticipant(second) || !second.isAlive() || first.level() != second.level()) {
                    continue;
                }

                ServerPlayer chidori;
                ServerPlayer rasengan;
                if (Chidori.isActive(first) && Rasengan.isActive(second) && Rasengan.isFormed(second)) {
                    chidori = first;
                    rasengan = second;
                } else if (Chidori.isActive(second) && Rasengan.isActive(first) && Rasengan.isFormed(first)) {
                    chidori = second;
                    rasengan = first;
                } else {
                    continue;
                }

                // At most one clash is started per tick.
                if (areWithinContactRange(chidori, rasengan)) {
                    start(chidori, rasengan);
                    return;
                }
            }
        }
    }

    /**
     * Order-independent entry point. It first tries a as the Chidori user, then b. Because of
     * short-circuiting on the last line, start runs only when the roles match.
     */
    private static boolean tryStart(ServerPlayer a, ServerPlayer b) {
        if (a == null || b == null || a == b || !a.isAlive() || !b.isAlive() || a.level() != b.level()) {
            return false;
        }
        if (isParticipant(a) || isParticipant(b)) {
            return false;
        }

        if (Chidori.isActive(a) && Rasengan.isActive(b) && Rasengan.isFormed(b)) {
            return start(a, b);
        }

        return Chidori.isActive(b) && Rasengan.isActive(a) && Rasengan.isFormed(a) && start(b, a);
    }

    /**
     * Re-checks participation and level because detectCloseContacts calls this directly without
     * going through tryStart.
     */
    private static boolean start(ServerPlayer chidori, ServerPlayer rasengan) {
        if (chidori == null || rasengan == null || isParticipant(chidori) || isParticipant(rasengan)) {
            return false;
        }
        if (!(chidori.level() instanceof ServerLevel level) || rasengan.level() != level) {
            return false;
        }

        Vec3 chidoriPos = chidori.position();
        Vec3 rasenganPos = rasengan.position();
        Vec3 between = rasenganPos.subtract(chidoriPos);
        Vec3 horizontal = new Vec3(between.x, 0.0D, between.z);
        // If both players stand at nearly the same x and z (squared distance under 1e-6),
        // normalizing would be unstable, so the axis falls back to the Chidori player's facing.
        if (horizontal.lengthSqr() < 0.000001D) {
            horizontal = horizontalFacing(chidori);
        } else {
            horizontal = horizontal.normalize();
        }

        // Both locks use the higher of the two feet heights. For example, Chidori at (0,64,0) and
        // Rasengan at (2,65,0) give axis (1,0,0) and midpoint (1,65,0). That yields locks at
        // (0.34,65,0) and (1.66,65,0) and a centre of (1,66.12,0).
        double feetY = Math.max(chidori.getY(), rasengan.getY());
        Vec3 midpoint = new Vec3((chidori.getX() + rasengan.getX()) * 0.5D, feetY, (chidori.getZ() + rasengan.getZ()) * 0.5D);
        Vec3 chidoriLock = midpoint.subtract(horizontal.scale(LOCK_HALF_SEPARATION));
        Vec3 rasenganLock = midpoint.add(horizontal.scale(LOCK_HALF_SEPARATION));
        Vec3 clashCenter = midpoint.add(0.0D, 1.12D, 0.0D);

        UUID clashId = UUID.randomUUID();
        // Start health is floored at 1 so the drain target in drainTowardOneHp never falls below
        // 1.
        ClashState state = new ClashState(clashId, chidori.getUUID(), rasengan.getUUID(), chidoriLock, rasenganLock, clashCenter,
                horizontal, Math.max(1.0F, chidori.getHealth()), Math.max(1.0F, rasengan.getHealth()));
        ACTIVE_BY_ID.put(clashId, state);
        CLASH_ID_BY_PLAYER.put(chidori.getUUID(), clashId);
        CLASH_ID_BY_PLAYER.put(rasengan.getUUID(), clashId);

        // Chidori faces along the axis toward Rasengan, and Rasengan faces the opposite way, so
        // the two face each other.
        faceToward(chidori, horizontal);
        faceToward(rasengan, horizontal.scale(-1.0D));
        lockPlayer(chidori, chidoriLock);
        lockPlayer(rasengan, rasenganLock);

        Chidori.enterClash(chidori);
        Rasengan.enterClash(rasengan);
        level.playSound(null, clashCenter.x, clashCenter.y, clashCenter.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 2.0F, 0.72F);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 1.0F, 1.0F, 1.0F), clashCenter.x, clashCenter.y, clashCenter.z, 2, 0.1D, 0.1D, 0.1D, 0.0D);
        return true;
    }

    /**
     * Each tick it re-locks and re-faces both players, drains health, draws the shell, repels
     * outsiders, queues and breaks blocks, and only then checks for the burst.
     */
    private static void tickClash(ServerLevel level, ClashState state, ServerPlayer chidori, ServerPlayer rasengan) {
        state.clashTicks++;
        faceToward(chidori, state.axis);
        faceToward(rasengan, state.axis.scale(-1.0D));
        lockPlayer(chidori, state.chidoriLock);
        lockPlayer(rasengan, state.rasenganLock);

        // progress rises linearly from 0 to 1. At tick 300, progress is 0.5, giving an effect
        // radius of 0.45 + 9.55 × 0.5 = 5.225.
        float progress = Mth.clamp(state.clashTicks / (float) CLASH_TICKS, 0.0F, 1.0F);
        drainTowardOneHp(chidori, state.chidoriStartHealth, progress);
        drainTowardOneHp(rasengan, state.rasenganStartHealth, progress);

        double effectRadius = 0.45D + (EFFECT_FINAL_RADIUS - 0.45D) * progress;
        // The cube reaches full size at tick 100 and is eased with smoothstep, 3t² − 2t³. At tick
        // 50, t is 0.5, which eases to 0.5 and gives a half size of 0.22 + 4.78 × 0.5 = 2.61.
        float cubeGrow = Mth.clamp(state.clashTicks / 100.0F, 0.0F, 1.0F);
        cubeGrow = cubeGrow * cubeGrow * (3.0F - 2.0F * cubeGrow);
        double cubeHalfSize = 0.22D + (CUBE_FINAL_HALF_SIZE - 0.22D) * cubeGrow;
        spawnMatteRotatingCubeShell(level, state.center, cubeHalfSize, state.clashTicks);
        repelOutsiders(level, state, effectRadius, chidori, rasengan);

        // At tick 1 this is layer 1, at tick 300 it is 1 + 5 = 6, and from tick 540 on it is
        // capped at 10. The loop queues every layer not yet queued, so no layer is skipped.
        int desiredLayer = Math.min(EFFECT_FINAL_RADIUS, 1 + (int) Math.floor(progress * EFFECT_FINAL_RADIUS));
        while (state.destroyedLayer < desiredLayer) {
            state.destroyedLayer++;
            queueJaggedCubeLayer(state, state.center, state.destroyedLayer);
        }

        processDestructionQueue(level, state);

        // Setting recoveryTicks to 0 in the burst sends the next tick of this state to
        // tickRecovery.
        if (state.clashTicks >= CLASH_TICKS) {
            burstAndEnterRecovery(level, state, chidori, rasengan);
        }
    }

    /**
     * Each tick it reapplies the sleeping pose, the ground lock and a 1 HP cap. After
     * RECOVERY_TICKS (10 seconds), both players stand, the recovery pose is cleared on clients,
     * motion is zeroed and the state is removed.
     */
    private static void tickRecovery(ClashState state, ServerPlayer chidori, ServerPlayer rasengan) {
        state.recoveryTicks++;
        chidori.setPose(Pose.SLEEPING);
        rasengan.setPose(Pose.SLEEPING);
        lockPlayer(chidori, state.chidoriRecoveryLock);
        lockPlayer(rasengan, state.rasenganRecoveryLock);
        if (chidori.getHealth() > 1.0F) {
            chidori.setHealth(1.0F);
        }
        if (rasengan.getHealth() > 1.0F) {
            rasengan.setHealth(1.0F);
        }

        if (state.recoveryTicks >= RECOVERY_TICKS) {
            chidori.setPose(Pose.STANDING);
            rasengan.setPose(Pose.STANDING);
            sendRecoveryPose(chidori, false);
            sendRecoveryPose(rasengan, false);
            chidori.setDeltaMovement(Vec3.ZERO);
            rasengan.setDeltaMovement(Vec3.ZERO);
            chidori.hurtMarked = true;
            rasengan.hurtMarked = true;
            removeState(state);
        }
    }

    /**
     * Recovery locks must be assigned before the lockPlayer calls at the end. Until then they are
     * null, and lockPlayer would do nothing with a null position.
     */
    private static void burstAndEnterRecovery(ServerLevel level, ClashState state, ServerPlayer chidori, ServerPlayer rasengan) {
        chidori.setHealth(1.0F);
        rasengan.setHealth(1.0F);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 1.0F, 1.0F, 1.0F), state.center.x, state.center.y, state.center.z, 18, EFFECT_FINAL_RADIUS * 0.25D, EFFECT_FINAL_RADIUS * 0.25D, EFFECT_FINAL_RADIUS * 0.25D, 0.0D);
        level.sendParticles(ParticleTypes.EXPLOSION, state.center.x, state.center.y, state.center.z, 64, EFFECT_FINAL_RADIUS * 0.40D, EFFECT_FINAL_RADIUS * 0.40D, EFFECT_FINAL_RADIUS * 0.40D, 0.18D);
        level.sendParticles(ParticleTypes.END_ROD, state.center.x, state.center.y, state.center.z, 96, EFFECT_FINAL_RADIUS * 0.50D, EFFECT_FINAL_RADIUS * 0.50D, EFFECT_FINAL_RADIUS * 0.50D, 0.34D);
        level.playSound(null, state.center.x, state.center.y, state.center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 3.0F, 0.68F);

        Chidori.finishAfterClash(chidori);
        Rasengan.finishAfterClash(rasengan);
        sendRecoveryPose(chidori, true);
        sendRecoveryPose(rasengan, true);
        state.chidoriRecoveryLock = findGroundLock(level, state.chidoriLock);
        state.rasenganRecoveryLock = findGroundLock(level, state.rasenganLock);
        state.recoveryTicks = 0;
        chidori.setPose(Pose.SLEEPING);
        rasengan.setPose(Pose.SLEEPING);
        lockPlayer(chidori, state.chidoriRecoveryLock);
        lockPlayer(rasengan, state.rasenganRecoveryLock);
    }

    private static void repelOutsiders(ServerLevel level, ClashState state, double radius, ServerPlayer chidori, ServerPlayer rasengan) {
        // Every repelled entity gets 20 ticks of cooldown, so each outsider is flung at most once
        // per second. Entries are dropped when they reach 0.
        state.outsiderCooldown.replaceAll((uuid, ticks) -> ticks - 1);
        state.outsiderCooldown.entrySet().removeIf(entry -> entry.getValue() <= 0);

        // The coarse query box is padded 0.75 past the radius. The exact test below uses the
        // largest per-axis offset of the entity's box centre, so the affected zone is a cube, not
        // a sphere.
        AABB box = new AABB(
                state.center.x - radius - 0.75D,
                state.center.y - radius - 0.75D,
                state.center.z - radius - 0.75D,
                state.center.x + radius + 0.75D,
                state.center.y + radius + 0.75D,
                state.center.z + radius + 0.75D
        );

        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box,
                entity -> entity.isAlive() && entity != chidori && entity != rasengan)) {
            if (state.outsiderCooldown.containsKey(living.getUUID())) {
                continue;
            }

            Vec3 delta = living.getBoundingBox().getCenter().subtract(state.center);
            double linf = Math.max(Math.abs(delta.x), Math.max(Math.abs(delta.y), Math.abs(delta.z)));
            if (linf > radius + 0.85D) {
                continue;
            }

            // Outsiders are cut to 1 HP and flung away from the centre at 3.85 horizontally plus
            // 0.72 upward. An entity straight above or below the centre is pushed along +x.
            if (living.getHealth() > 1.0F) {
                living.setHealth(1.0F);
            }
            Vec3 horizontal = new Vec3(delta.x, 0.0D, delta.z);
            if (horizontal.lengthSqr() < 0.00001D) {
                horizontal = new Vec3(1.0D, 0.0D, 0.0D);
            } else {
                horizontal = horizontal.normalize();
            }
            living.setDeltaMovement(horizontal.scale(OUTSIDER_KNOCKBACK_SPEED).add(0.0D, 0.72D, 0.0D));
            living.hurtMarked = true;
            living.fallDistance = 0.0D;
            state.outsiderCooldown.put(living.getUUID(), 20);
            level.playSound(null, living.getX(), living.getY(), living.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.9F, 1.35F);
        }
    }

    /**
     * Runs only on even ticks. Each particle lands at a random point on one of the six cube faces,
     * then is rotated about Y by the yaw and about X by the pitch. The yaw advances 0.12 degrees
     * per tick, and the pitch wobbles between 5.5 and 8.5 degrees.
     */
    private static void spawnMatteRotatingCubeShell(ServerLevel level, Vec3 center, double halfSize, int tick) {
        if ((tick & 1) != 0) {
            return;
        }

        RandomSource random = level.getRandom();
        BlockParticleOption matteBlack = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COAL_BLOCK.defaultBlockState());
        double yaw = Math.toRadians(tick * 0.12D);
        double pitch = Math.toRadians(7.0D + Math.sin(tick * 0.012D) * 1.5D);
        double cosY = Math.cos(yaw);
        double sinY = Math.sin(yaw);
        double cosX = Math.cos(pitch);
        double sinX = Math.sin(pitch);
        // Particle count grows with size: 120 below a half size of 1.25, 260 below 3, and 460
        // otherwise.
        int samples = halfSize < 1.25D ? 120 : (halfSize < 3.0D ? 260 : 460);

        for (int i = 0; i < samples; i++) {
            int face = random.nextInt(6);
            double a = (random.nextDouble() * 2.0D - 1.0D) * halfSize;
            double b = (random.nextDouble() * 2.0D - 1.0D) * halfSize;
            double x;
            double y;
            double z;
            switch (face) {
                case 0 -> {
                    x = halfSize;
                    y = a;
                    z = b;
                }
                case 1 -> {
                    x = -halfSize;
                    y = a;
                    z = b;
                }
                case 2 -> {
                    x = a;
                    y = halfSize;
                    z = b;
                }
                case 3 -> {
                    x = a;
                    y = -halfSize;
                    z = b;
                }
                case 4 -> {
                    x = a;
                    y = b;
                    z = halfSize;
                }
                default -> {
                    x = a;
                    y = b;
                    z = -halfSize;
                }
            }

            double xYaw = x * cosY - z * sinY;
            double zYaw = x * sinY + z * cosY;
            double yPitch = y * cosX - zYaw * sinX;
            double zPitch = y * sinX + zYaw * cosX;
            level.sendParticles(matteBlack, center.x + xYaw, center.y + yPitch, center.z + zPitch, 1, 0.018D, 0.018D, 0.018D, 0.0D);
        }
    }

    /**
     * Scans a cube of side 2 × (radius + 1) + 1 around the centre block. It keeps positions whose
     * largest axis offset m lies within one of radius and whose m plus the jitter equals radius. A
     * block with m = 5 and jitter +1 is therefore removed with layer 6, and one with jitter −1
     * with layer 4, which makes the edges jagged.
     */
    private static void queueJaggedCubeLayer(ClashState state, Vec3 center, int radius) {
        BlockPos origin = BlockPos.containing(center.x, center.y, center.z);
        int scan = radius + 1;
        for (int dx = -scan; dx <= scan; dx++) {
            for (int dy = -scan; dy <= scan; dy++) {
                for (int dz = -scan; dz <= scan; dz++) {
                    int maxAbs = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
                    if (maxAbs < Math.max(0, radius - 1) || maxAbs > radius + 1) {
                        continue;
                    }

                    int effectiveRadius = maxAbs + roughnessOffset(dx, dy, dz);
                    if (effectiveRadius == radius) {
                        state.pendingDestruction.addLast(origin.offset(dx, dy, dz));
                    }
                }
            }
        }
    }

    /**
     * Pops positions in FIFO order, up to the per-tick limit, and leaves the rest queued for later
     * ticks. Negative destroy speed marks an unbreakable block, which is skipped. Blocks are
     * removed without drops, every 12th broken block emits particles, and if anything broke the
     * sound plays every 10 ticks, with pitch rising 0.02 per layer.
     */
    private static void processDestructionQueue(ServerLevel level, ClashState state) {
        int broken = 0;
        int processed = 0;
        while (processed < MAX_BLOCK_BREAKS_PER_TICK && !state.pendingDestruction.isEmpty()) {
            processed++;
            BlockPos pos = state.pendingDestruction.removeFirst();
            BlockState block = level.getBlockState(pos);
            if (block.isAir() || block.getDestroySpeed(level, pos) < 0.0F) {
                continue;
            }

            level.destroyBlock(pos, false);
            broken++;
            if (broken % 12 == 0) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, block), pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 4, 0.32D, 0.32D, 0.32D, 0.1D);
            }
        }

        if (broken > 0 && state.clashTicks % 10 == 0) {
            level.playSound(null, state.center.x, state.center.y, state.center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 0.58F, 0.78F + state.destroyedLayer * 0.02F);
        }
    }

    // Deterministic per-position jitter of -1, 0 or +1 that roughens the layer edges.
    private static int roughnessOffset(int x, int y, int z) {
        // Integer multiplication wraps on overflow. floorMod keeps the bucket between 0 and 9 even
        // for a negative hash: buckets 0–1 give −1, 8–9 give +1, and the rest give 0.
        int hash = (x * 73428767) ^ (y * 912931) ^ (z * 4382893);
        hash ^= hash >>> 13;
        int bucket = Math.floorMod(hash, 10);
        if (bucket <= 1) {
            return -1;
        }
        if (bucket >= 8) {
            return 1;
        }
        return 0;
    }

    /**
     * The target falls linearly from start health to 1. With a start of 20 and progress 0.5, the
     * target is 10.5. It only lowers health, so any healing during the clash is cut back to the
     * target.
     */
    private static void drainTowardOneHp(ServerPlayer player, float startHealth, float progress) {
        float target = 1.0F + Math.max(0.0F, startHealth - 1.0F) * (1.0F - progress);
        if (player.getHealth() > target) {
            player.setHealth(target);
        }
    }

    private static boolean areWithinContactRange(ServerPlayer a, ServerPlayer b) {
        // Grows the first box by one block on every side before testing overlap, so players up to
        // a block apart count as touching.
        return a.getBoundingBox().inflate(CONTACT_GAP).intersects(b.getBoundingBox());
    }

    /**
     * Converts yaw in degrees to a horizontal look vector, where yaw 0 points to +z and yaw 90 to
     * −x. faceToward applies the inverse with atan2(−x, z).
     */
    private static Vec3 horizontalFacing(ServerPlayer player) {
        double yaw = Math.toRadians(player.getYRot());
        return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
    }

    /**
     * Ignores directions with no horizontal part. Otherwise it sets body, head and view yaw
     * together and levels the pitch.
     */
    private static void faceToward(ServerPlayer player, Vec3 direction) {
        Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
        if (horizontal.lengthSqr() < 0.0000001D) {
            return;
        }
        horizontal = horizontal.normalize();
        float yaw = (float) Math.toDegrees(Math.atan2(-horizontal.x, horizontal.z));
        player.setYRot(yaw);
        player.setYBodyRot(yaw);
        player.setYHeadRot(yaw);
        player.setXRot(0.0F);
    }

    /**
     * Sprinting is stopped, motion is zeroed and fall distance is reset on every lock, so being
     * held in the air for many ticks does not build up fall damage. The null guard covers recovery
     * locks that are not yet assigned.
     */
    private static void lockPlayer(ServerPlayer player, Vec3 position) {
        if (player == null || position == null) {
            return;
        }

        player.setSprinting(false);
        player.teleportTo(position.x, position.y, position.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0D;
        player.hurtMarked = true;
    }

    /**
     * Checks from 1 to 33 blocks below the starting block for the first non-air block with a
     * collision shape. It returns a point 1.02 above that block's base at the original x and z, or
     * the input unchanged if none is found.
     */
    private static Vec3 findGroundLock(ServerLevel level, Vec3 from) {
        BlockPos start = BlockPos.containing(from.x, from.y, from.z);
        for (int down = 0; down <= 32; down++) {
            BlockPos floor = start.below(down + 1);
            BlockState state = level.getBlockState(floor);
            if (!state.isAir() && !state.getCollisionShape(level, floor).isEmpty()) {
                return new Vec3(from.x, floor.getY() + 1.02D, from.z);
            }
        }
        return from;
    }

    /**
     * Releases whichever players are still present, in either phase, and clears the recovery pose
     * on their clients before dropping the state.
     */
    private static void abort(ClashState state, ServerPlayer chidori, ServerPlayer rasengan) {
        if (chidori != null) {
            Chidori.finishAfterClash(chidori);
            chidori.setPose(Pose.STANDING);
            sendRecoveryPose(chidori, false);
        }
        if (rasengan != null) {
            Rasengan.finishAfterClash(rasengan);
            rasengan.setPose(Pose.STANDING);
            sendRecoveryPose(rasengan, false);
        }
        removeState(state);
    }

    /**
     * Sends to every player in the same level, including the player themselves.
     */
    private static void sendRecoveryPose(ServerPlayer player, boolean active) {
        // 17 is the pose id of the clash recovery pose.
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 17, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    /**
     * The two-argument remove drops a player's entry only if it still points at this clash, so an
     * entry for a newer clash is kept.
     */
    private static void removeState(ClashState state) {
        ACTIVE_BY_ID.remove(state.clashId);
        CLASH_ID_BY_PLAYER.remove(state.chidoriPlayerId, state.clashId);
        CLASH_ID_BY_PLAYER.remove(state.rasenganPlayerId, state.clashId);
    }

    /**
     * Mutable per-clash record shared by all phase methods. The lock points, centre, axis and
     * start health are fixed at start, while counters, cooldowns and the destruction queue change
     * each tick.
     */
    private static final class ClashState {
        private final UUID clashId;
        private final UUID chidoriPlayerId;
        private final UUID rasenganPlayerId;
        private final Vec3 chidoriLock;
        private final Vec3 rasenganLock;
        private final Vec3 center;
        private final Vec3 axis;
        private final float chidoriStartHealth;
        private final float rasenganStartHealth;
        /**
         * Entity UUID to remaining ticks before that outsider can be repelled again.
         */
        private final Map<UUID, Integer> outsiderCooldown = new HashMap<>();
        /**
         * FIFO of block positions queued by queueJaggedCubeLayer and drained by
         * processDestructionQueue.
         */
        private final ArrayDeque<BlockPos> pendingDestruction = new ArrayDeque<>();
        private int clashTicks;
        /**
         * Highest layer queued so far. It also raises the destruction sound's pitch.
         */
        private int destroyedLayer;
        /**
         * −1 during the clash phase, then counts up from 0 in recovery.
         */
        private int recoveryTicks = -1;
        /**
         * Null until burstAndEnterRecovery computes the ground-snapped lock points.
         */
        private Vec3 chidoriRecoveryLock;
        private Vec3 rasenganRecoveryLock;

        private ClashState(UUID clashId, UUID chidoriPlayerId, UUID rasenganPlayerId, Vec3 chidoriLock, Vec3 rasenganLock,
                           Vec3 center, Vec3 axis, float chidoriStartHealth, float rasenganStartHealth) {
            this.clashId = clashId;
            this.chidoriPlayerId = chidoriPlayerId;
            this.rasenganPlayerId = rasenganPlayerId;
            this.chidoriLock = chidoriLock;
            this.rasenganLock = rasenganLock;
            this.center = center;
            this.axis = axis;
            this.chidoriStartHealth = chidoriStartHealth;
            this.rasenganStartHealth = rasenganStartHealth;
        }
    }
}
