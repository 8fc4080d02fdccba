/*
 * Extends the vanilla fishing hook into a chain hook that flies straight out from the owner's
 * stomach at a fixed speed with no gravity. Once startReturning sets a synced flag, it flies back
 * to the stomach and removes itself on arrival. While outbound, tick forces the stored straight
 * velocity before and after the vanilla FishingHook tick. It also overwrites the position that
 * tick produced, so vanilla hooking logic still runs while the path stays straight. On the server,
 * a flight sound plays every fourth tick while the hook is outbound, airborne and unhooked. Block
 * hits do nothing. pullEntityLikeVanilla exposes the vanilla pull to callers.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.sound.ModSounds;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class UzumakiChainHookEntity extends FishingHook {
    /**
     * Synced so clients follow the same phase. It defaults to false and is only ever set to true,
     * by startReturning.
     */
    private static final EntityDataAccessor<Boolean> RETURNING =
            SynchedEntityData.defineId(UzumakiChainHookEntity.class, EntityDataSerializers.BOOLEAN);

    private static final double OUTBOUND_SPEED = 1.55;
    private static final double RETURN_SPEED = 1.35;
    private static final double RETURN_FINISH_DISTANCE = 0.45;
    private static final int FLIGHT_SOUND_INTERVAL_TICKS = 4;
    /**
     * The fixed outbound velocity, always OUTBOUND_SPEED long once set. It stays zero until the
     * player constructor sets it, or until tick recovers it from the first non-zero motion.
     */
    private Vec3 straightFlightVelocity = Vec3.ZERO;

    public UzumakiChainHookEntity(EntityType<? extends FishingHook> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
    }

    public UzumakiChainHookEntity(Player owner, Level level) {
        this(ModEntityTypes.UZUMAKI_CHAIN_HOOK, level);
        this.setOwner(owner);

        float xRot = owner.getXRot();
        float yRot = owner.getYRot();
        Vec3 stomach = stomachPosition(owner);
        this.setPos(stomach.x, stomach.y, stomach.z);
        this.setYRot(yRot);
        this.setXRot(xRot);
        // Matching the previous rotation to the current one stops the first rendered frame
        // interpolating from zero.
        this.yRotO = yRot;
        this.xRotO = xRot;

        Vec3 look = owner.getLookAngle();
        // Rebuilds the look vector from yaw and pitch when getLookAngle is near zero. With yRot 0
        // and xRot 0 this gives (0,0,1).
        if (look.lengthSqr() < 0.0000001) {
            float cosYaw = Mth.cos(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
            float sinYaw = Mth.sin(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
            float cosPitch = Mth.cos(-xRot * ((float) Math.PI / 180F));
            float sinPitch = Mth.sin(-xRot * ((float) Math.PI / 180F));
            look = new Vec3(-sinYaw * cosPitch, -sinPitch, -cosYaw * cosPitch);
        }
        // Normalizing then scaling makes every outbound step 1.55 blocks, whatever the look
        // vector's length.
        this.straightFlightVelocity = look.normalize().scale(OUTBOUND_SPEED);
        this.setDeltaMovement(this.straightFlightVelocity);
        this.updateRotationFromVelocity(this.straightFlightVelocity);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RETURNING, false);
    }

    @Override
    public void tick() {
        // The returning phase skips the vanilla hook tick entirely.
        if (this.isReturning()) {
            this.tickReturning();
            return;
        }

        // Keep the hook on a straight, gravity-free line while it flies outward.
        this.setNoGravity(true);
        // Motion is forced only while unhooked and airborne, which leaves vanilla hooked and
        // grounded behaviour alone.
        if (this.getHookedIn() == null && !this.onGround()) {
            // Covers hooks built through the type constructor: the first non-zero motion is
            // rescaled to OUTBOUND_SPEED and kept.
            if (this.straightFlightVelocity.lengthSqr() < 0.0000001) {
                Vec3 current = this.getDeltaMovement();
                if (current.lengthSqr() > 0.0000001) {
                    this.straightFlightVelocity = current.normalize().scale(OUTBOUND_SPEED);
                }
            }
            if (this.straightFlightVelocity.lengthSqr() > 0.0000001) {
                this.setDeltaMovement(this.straightFlightVelocity);
            }
        }

        // After super.tick, the position is reset to this start plus the straight velocity. For
        // example, start (0,64,0) with velocity (0,0,1.55) always ends at (0,64,1.55), whatever
        // vanilla movement did.
        Vec3 outboundStart = this.position();
        super.tick();
        if (!this.isRemoved() && !this.isReturning() && this.getHookedIn() == null && this.straightFlightVelocity.lengthSqr() > 0.0000001) {
            Vec3 end = outboundStart.add(this.straightFlightVelocity);
            this.setPos(end.x, end.y, end.z);
            // Clearing onGround keeps the next tick's motion override active, since that override
            // requires not being on the ground.
            this.setOnGround(false);
        }
        // The remainder test picks ticks 1, 5, 9 and so on, and the first check keeps the sound on
        // the server.
        if (!this.level().isClientSide()
                && !this.isRemoved()
                && !this.isReturning()
                && this.getHookedIn() == null
                && !this.onGround()
                && this.tickCount % FLIGHT_SOUND_INTERVAL_TICKS == 1) {
            // Flight sound only while travelling outward, not while hooked, grounded or returning.
            this.level().playSound(
                    null,
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    ModSounds.UZUMAKI_CHAIN_FLIGHT,
                    SoundSource.PLAYERS,
                    0.65F,
                    1.0F
            );
        }
        // Re-applies the straight velocity so the motion left after this tick is not whatever
        // super.tick set.
        if (!this.isRemoved() && !this.isReturning() && this.getHookedIn() == null && !this.onGround() && this.straightFlightVelocity.lengthSqr() > 0.0000001) {
            this.setDeltaMovement(this.straightFlightVelocity);
        }
    }

    /**
     * Empty on purpose, so a block hit triggers none of the vanilla handling.
     */
    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        // Block hits are ignored.
    }

    /**
     * Does nothing on a removed hook. Once set, the flag stays true for the rest of the hook's
     * life.
     */
    public void startReturning() {
        if (!this.isRemoved()) {
            this.entityData.set(RETURNING, true);
            this.setNoGravity(true);
        }
    }

    public boolean isReturning() {
        return this.entityData.get(RETURNING);
    }

    /**
     * Pulls the given entity using {@link FishingHook}'s own pull logic.
     */
    public void pullEntityLikeVanilla(Entity entity) {
        // A null entity is ignored instead of being passed to the vanilla pull.
        if (entity != null) {
            super.pullEntity(entity);
        }
    }

    private void tickReturning() {
        // The hook cannot return without a living owner, so it is discarded.
        Player owner = this.getPlayerOwner();
        if (owner == null || !owner.isAlive()) {
            this.discard();
            return;
        }

        // baseTick runs the basic entity update without the vanilla hook tick.
        this.baseTick();
        this.setNoGravity(true);
        Vec3 target = stomachPosition(owner);
        Vec3 delta = target.subtract(this.position());
        double distance = delta.length();
        // Because RETURN_SPEED is larger than RETURN_FINISH_DISTANCE, any distance up to 1.35 ends
        // the return. For example, at 1.2 the hook snaps onto the target and is discarded instead
        // of overshooting.
        if (distance <= RETURN_FINISH_DISTANCE || distance <= RETURN_SPEED) {
            this.setDeltaMovement(Vec3.ZERO);
            this.setPos(target.x, target.y, target.z);
            this.discard();
            return;
        }

        // Scaling by speed over distance gives a 1.35-block step toward the owner. At distance 5.4
        // the factor is 0.25.
        Vec3 motion = delta.scale(RETURN_SPEED / distance);
        this.setDeltaMovement(motion);
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        this.updateRotationFromVelocity(motion);
    }

    private void updateRotationFromVelocity(Vec3 motion) {
        if (motion.lengthSqr() < 0.0000001) {
            return;
        }
        // Yaw is atan2(x, z): motion (0,0,1) gives 0°, and (1,0,0) gives 90°. Pitch rises with
        // upward motion.
        float yaw = (float) Math.toDegrees(Math.atan2(motion.x, motion.z));
        float pitch = (float) Math.toDegrees(Math.atan2(motion.y, motion.horizontalDistance()));
        this.setYRot(yaw);
        this.setXRot(pitch);
    }

    /**
     * For a player 1.8 tall, this is 0.936 above the feet.
     */
    private static Vec3 stomachPosition(Player player) {
        // Player Y is the feet; 0.52 of the height is about the stomach.
        return new Vec3(player.getX(), player.getY() + player.getBbHeight() * 0.52, player.getZ());
    }
}
