/*
 * Implements a chain projectile that runs as a small state machine held in synced entity data:
 * outbound, returning or bound. While outbound it flies in a straight line at a fixed speed and
 * passes through blocks. Hitting a living entity other than the owner binds the chain to it.
 * Reaching the cast range or the miss lifetime sends it back instead. A bound chain rides an
 * anchor point on the target's body while the server keeps the target within tether range of the
 * owner. A returning chain flies to the owner's stomach point and is discarded there, and the
 * chain is discarded in any state once the owner is not a living player.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.item.ModItems;
import dev.valsalin.sound.ModSounds;
import dev.valsalin.technique.TechniqueSystem;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class KongoFusaChainEntity extends ThrowableItemProjectile {
    /**
     * Values of the synced STATE field; tick treats every value other than bound or returning as
     * outbound.
     */
    private static final int STATE_OUTBOUND = 0;
    private static final int STATE_RETURNING = 1;
    private static final int STATE_BOUND = 2;

    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(KongoFusaChainEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BOUND_TARGET_ID =
            SynchedEntityData.defineId(KongoFusaChainEntity.class, EntityDataSerializers.INT);
    /**
     * The three anchor values are fractions, not blocks: moveToAttachment multiplies side and
     * forward by the target's width (at least 0.3) and height by its bounding-box height.
     */
    private static final EntityDataAccessor<Float> ATTACH_SIDE =
            SynchedEntityData.defineId(KongoFusaChainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ATTACH_HEIGHT =
            SynchedEntityData.defineId(KongoFusaChainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ATTACH_FORWARD =
            SynchedEntityData.defineId(KongoFusaChainEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Cast range is measured from castOrigin; tether range is measured from the owner's stomach
     * point to the target's mid-height.
     */
    public static final double MAX_CAST_DISTANCE = 20.0;
    public static final double MAX_TETHER_DISTANCE = 15.0;
    private static final double OUTBOUND_SPEED = 1.55;
    private static final double RETURN_SPEED = 1.35;
    /**
     * The return also ends once the remaining distance is within RETURN_SPEED (1.35), so with
     * these values that wider range is the one that ends the flight.
     */
    private static final double RETURN_FINISH_DISTANCE = 0.45;
    private static final int MAX_MISS_LIFETIME_TICKS = 45;
    /**
     * playFlightSoundIfNeeded fires when tickCount % 4 == 1, i.e. on ticks 1, 5, 9 and so on.
     */
    private static final int FLIGHT_SOUND_INTERVAL_TICKS = 4;

    /**
     * Plain fields, not synced data; an entity built through the type-only constructor starts with
     * zero vectors, and tickOutbound fills both in lazily.
     */
    private Vec3 castOrigin = Vec3.ZERO;
    private Vec3 straightFlightVelocity = Vec3.ZERO;
    /**
     * Counts server-side outbound ticks only; it is compared against MAX_MISS_LIFETIME_TICKS.
     */
    private int outboundAge;

    public KongoFusaChainEntity(EntityType<? extends KongoFusaChainEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public KongoFusaChainEntity(Player owner, Level level) {
        super(ModEntityTypes.KONGO_FUSA_CHAIN, owner, level, new ItemStack(ModItems.UZUMAKI_CHAIN_LINK));
        setNoGravity(true);
        // The chain starts at the owner's stomach point rather than at eye height, so the cast,
        // the return and the tether all share one reference point.
        Vec3 origin = stomachPosition(owner);
        this.castOrigin = origin;
        setPos(origin.x, origin.y, origin.z);

        Vec3 look = owner.getLookAngle();
        // A zero look vector cannot be normalized, so it falls back to facing +Z.
        if (look.lengthSqr() < 1.0E-7) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        this.straightFlightVelocity = look.normalize().scale(OUTBOUND_SPEED);
        setDeltaMovement(this.straightFlightVelocity);
        updateRotationFromVelocity(this.straightFlightVelocity);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults mean an outbound chain with no target (-1) and a mid-body anchor height.
        builder.define(STATE, STATE_OUTBOUND);
        builder.define(BOUND_TARGET_ID, -1);
        builder.define(ATTACH_SIDE, 0.0F);
        builder.define(ATTACH_HEIGHT, 0.55F);
        builder.define(ATTACH_FORWARD, 0.0F);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.UZUMAKI_CHAIN_LINK;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0;
    }

    @Override
    protected float getAirDrag() {
        // Drag of 1.0 plus zero gravity keeps the velocity unchanged between ticks.
        return 1.0F;
    }

    @Override
    public void tick() {
        int state = entityData.get(STATE);
        if (state == STATE_BOUND) {
            tickBound();
            return;
        }
        if (state == STATE_RETURNING) {
            tickReturning();
            return;
        }
        tickOutbound();
    }

    private void tickOutbound() {
        Entity owner = getOwner();
        if (!(owner instanceof Player player) || !player.isAlive()) {
            discard();
            return;
        }

        // The stored velocity is reapplied before super.tick so that nothing else changing the
        // motion can bend the straight path. If no velocity was stored, it is rebuilt from the
        // current motion at OUTBOUND_SPEED: for example, (0, 0, 0.5) becomes (0, 0, 1.55).
        setNoGravity(true);
        if (this.straightFlightVelocity.lengthSqr() < 1.0E-7) {
            Vec3 current = getDeltaMovement();
            if (current.lengthSqr() > 1.0E-7) {
                this.straightFlightVelocity = current.normalize().scale(OUTBOUND_SPEED);
            }
        }
        if (this.straightFlightVelocity.lengthSqr() > 1.0E-7) {
            setDeltaMovement(this.straightFlightVelocity);
        }

        super.tick();
        // super.tick can reach onHitEntity and bind the chain, so outbound handling stops here
        // once the state has changed or the entity was removed.
        if (isRemoved() || entityData.get(STATE) != STATE_OUTBOUND) {
            return;
        }
        setNoGravity(true);
        if (this.straightFlightVelocity.lengthSqr() > 1.0E-7) {
            setDeltaMovement(this.straightFlightVelocity);
        }
        // Clients only mirror the motion; age, sound and range checks run on the server alone.
        if (level().isClientSide()) {
            return;
        }

        this.outboundAge++;
        playFlightSoundIfNeeded();
        if (castOrigin.lengthSqr() < 1.0E-7) {
            castOrigin = stomachPosition(player);
        }
        // At 1.55 blocks per tick the 20-block range is passed after about 13 ticks (13 × 1.55 =
        // 20.15), so the 45-tick limit only ends flights that cover less ground than that.
        if (position().distanceTo(castOrigin) >= MAX_CAST_DISTANCE
                || outboundAge >= MAX_MISS_LIFETIME_TICKS) {
            startReturning();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        // Ignored on the client and outside the outbound state, so a returning or bound chain that
        // touches entities does not rebind.
        if (level().isClientSide() || entityData.get(STATE) != STATE_OUTBOUND) {
            return;
        }
        Entity owner = getOwner();
        Entity hit = hitResult.getEntity();
        if (hit instanceof LivingEntity target && hit != owner && target.isAlive()) {
            bindTo(target);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        // 쇠사슬은 블록 충돌을 무시하고 계속 직선 비행합니다.
    }

    private void bindTo(LivingEntity target) {
        // A bound server player first has its continuous techniques interrupted.
        if (target instanceof ServerPlayer serverPlayer) {
            TechniqueSystem.interruptContinuousTechniques(serverPlayer);
        }
        // The anchor, the target id and the bound state all go into synced data, so clients can
        // place the chain on the same body point themselves.
        float[] anchor = randomBodyAnchor();
        entityData.set(ATTACH_SIDE, anchor[0]);
        entityData.set(ATTACH_HEIGHT, anchor[1]);
        entityData.set(ATTACH_FORWARD, anchor[2]);
        entityData.set(BOUND_TARGET_ID, target.getId());
        entityData.set(STATE, STATE_BOUND);
        setDeltaMovement(Vec3.ZERO);
        setNoGravity(true);
        moveToAttachment(target);
    }

    private void tickBound() {
        // baseTick instead of super.tick skips projectile movement and collision; moveToAttachment
        // alone positions a bound chain.
        baseTick();
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);

        Entity ownerEntity = getOwner();
        // The target is looked up by its synced id each tick, so an id of -1 or an entity that is
        // no longer loaded gives null, and the chain is discarded.
        Entity targetEntity = level().getEntity(entityData.get(BOUND_TARGET_ID));
        if (!(ownerEntity instanceof Player owner) || !(targetEntity instanceof LivingEntity target)
                || !owner.isAlive() || !target.isAlive() || owner.level() != target.level()) {
            discard();
            return;
        }

        // Only the server constrains the target; clients just follow it.
        if (!level().isClientSide()) {
            enforceTether(owner, target);
        }
        moveToAttachment(target);
    }

    /** 이 쇠사슬이 주어진 대상을 현재 결박 중인지 확인합니다. */
    public boolean isBinding(LivingEntity target) {
        return target != null && !isRemoved()
                && entityData.get(STATE) == STATE_BOUND
                && entityData.get(BOUND_TARGET_ID) == target.getId();
    }

    /**
     * Only an outbound chain can start returning this way; a bound chain has to go through
     * releaseAndReturn.
     */
    public void startReturning() {
        if (isRemoved() || entityData.get(STATE) != STATE_OUTBOUND) {
            return;
        }
        entityData.set(STATE, STATE_RETURNING);
        setDeltaMovement(Vec3.ZERO);
        setNoGravity(true);
    }

    /**
     * Works from the outbound or bound state and clears the target id, so isBinding is false from
     * then on.
     */
    public void releaseAndReturn() {
        if (isRemoved() || entityData.get(STATE) == STATE_RETURNING) {
            return;
        }
        entityData.set(BOUND_TARGET_ID, -1);
        entityData.set(STATE, STATE_RETURNING);
        setDeltaMovement(Vec3.ZERO);
        setNoGravity(true);
    }

    private void tickReturning() {
        // Movement is done by hand with setPos, so baseTick is used and no projectile collision
        // runs on the way back.
        baseTick();
        setNoGravity(true);

        Entity ownerEntity = getOwner();
        if (!(ownerEntity instanceof Player owner) || !owner.isAlive()) {
            discard();
            return;
        }

        Vec3 destination = stomachPosition(owner);
        Vec3 toOwner = destination.subtract(position());
        double distance = toOwner.length();
        // Snapping onto the owner once within one step's reach avoids overshooting: a remaining
        // distance of 1.0 is at most 1.35, so the chain lands on the destination and is discarded.
        if (distance <= RETURN_FINISH_DISTANCE || distance <= RETURN_SPEED) {
            setDeltaMovement(Vec3.ZERO);
            setPos(destination.x, destination.y, destination.z);
            discard();
            return;
        }

        // The direction is rescaled to exactly RETURN_SPEED: a vector to the owner of (3, 0, 4)
        // has length 5 and becomes (0.81, 0, 1.08), whose length is 1.35.
        Vec3 velocity = toOwner.scale(RETURN_SPEED / distance);
        setDeltaMovement(velocity);
        setPos(getX() + velocity.x, getY() + velocity.y, getZ() + velocity.z);
        updateRotationFromVelocity(velocity);
    }

    private void enforceTether(Player owner, LivingEntity target) {
        Vec3 ownerCenter = stomachPosition(owner);
        Vec3 targetCenter = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());
        Vec3 fromOwner = targetCenter.subtract(ownerCenter);
        double distance = fromOwner.length();
        // When the two centres coincide there is no direction to constrain along, so nothing is
        // done.
        if (distance < 1.0E-6) {
            return;
        }

        Vec3 radial = fromOwner.scale(1.0 / distance);
        Vec3 motion = target.getDeltaMovement();
        double outwardSpeed = motion.dot(radial);
        // From 14.65 blocks outward, the outward part of the target's velocity is removed and its
        // inward and sideways parts are kept: with a radial of (1, 0, 0), a motion of (0.4, 0,
        // 0.2) becomes (0, 0, 0.2). hurtMarked makes the server send the new velocity to the
        // client.
        if (distance >= MAX_TETHER_DISTANCE - 0.35 && outwardSpeed > 0.0) {
            target.setDeltaMovement(motion.subtract(radial.scale(outwardSpeed)));
            target.hurtMarked = true;
        }
        // Beyond 15 blocks the target is put back on the 15-block sphere around the owner, with
        // its feet placed half its height below the clamped centre. Server players are moved with
        // teleportTo so that their own client takes the new position.
        if (distance > MAX_TETHER_DISTANCE) {
            Vec3 clampedCenter = ownerCenter.add(radial.scale(MAX_TETHER_DISTANCE));
            double feetY = clampedCenter.y - target.getBbHeight() * 0.5;
            if (target instanceof ServerPlayer serverPlayer) {
                serverPlayer.teleportTo(clampedCenter.x, feetY, clampedCenter.z);
            } else {
                target.setPos(clampedCenter.x, feetY, clampedCenter.z);
            }
        }
    }

    /**
     * Turns the stored fractional offset into world space using the target's yaw, so the chain
     * turns with the body. For example, at yaw 0 with width 0.6, side -0.65 gives -0.39 on x and
     * forward 0.05 gives 0.03 on z.
     */
    private void moveToAttachment(LivingEntity target) {
        float yawRadians = (float) Math.toRadians(target.getYRot());
        double width = Math.max(0.3, target.getBbWidth());
        double side = entityData.get(ATTACH_SIDE) * width;
        double height = entityData.get(ATTACH_HEIGHT) * target.getBbHeight();
        double forward = entityData.get(ATTACH_FORWARD) * width;
        double rightX = Math.cos(yawRadians);
        double rightZ = Math.sin(yawRadians);
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);
        double x = target.getX() + rightX * side + forwardX * forward;
        double y = target.getY() + height;
        double z = target.getZ() + rightZ * side + forwardZ * forward;
        setPos(x, y, z);
    }

    private float[] randomBodyAnchor() {
        // 엔티티 ID로 부착 위치를 고르고 랜덤값으로 약간 흔듭니다.
        int index = Math.floorMod(getId() * 5, 8);
        float jitter = (float) ThreadLocalRandom.current().nextDouble(-0.035, 0.035);
        float[] anchor = switch (index) {
            case 0 -> new float[] {-0.65F, 0.78F, 0.05F};
            case 1 -> new float[] {0.65F, 0.78F, -0.05F};
            case 2 -> new float[] {-0.72F, 0.56F, 0.12F};
            case 3 -> new float[] {0.72F, 0.56F, -0.12F};
            case 4 -> new float[] {-0.42F, 0.30F, -0.08F};
            case 5 -> new float[] {0.42F, 0.30F, 0.08F};
            case 6 -> new float[] {-0.20F, 0.90F, 0.18F};
            default -> new float[] {0.22F, 0.43F, -0.18F};
        };
        // The side value moves by the jitter and the height moves the opposite way by half as
        // much, clamped to 0.18..0.94; the forward value is not changed.
        anchor[0] += jitter;
        anchor[1] = Math.max(0.18F, Math.min(0.94F, anchor[1] - jitter * 0.5F));
        return anchor;
    }

    private void playFlightSoundIfNeeded() {
        if (tickCount % FLIGHT_SOUND_INTERVAL_TICKS != 1) {
            return;
        }
        // A null player argument lets every nearby player hear the sound, the thrower included.
        level().playSound(null, getX(), getY(), getZ(), ModSounds.UZUMAKI_CHAIN_FLIGHT,
                SoundSource.PLAYERS, 0.65F, 1.0F);
    }

    private void updateRotationFromVelocity(Vec3 velocity) {
        // A zero velocity keeps the previous rotation instead of taking atan2 of zeros.
        if (velocity.lengthSqr() < 1.0E-7) {
            return;
        }
        // Yaw comes from atan2(x, z) and pitch from the rise over the horizontal distance.
        setYRot((float) Math.toDegrees(Math.atan2(velocity.x, velocity.z)));
        setXRot((float) Math.toDegrees(Math.atan2(velocity.y, velocity.horizontalDistance())));
    }

    private static Vec3 stomachPosition(Entity entity) {
        // The point 52% of the bounding-box height above the feet; used as the cast start, the
        // return destination and the owner end of the tether.
        return new Vec3(entity.getX(), entity.getY() + entity.getBbHeight() * 0.52, entity.getZ());
    }
}
