/*
 * Implements a tameable wolf companion that grows into a rideable adult, can perch on its owner's
 * head, and enters a downed state at near-zero health instead of dying. Each server tick checks
 * the dog against the owner's stored player data and discards duplicates or removed dogs. It then
 * derives adult form from the owner's level and mirrors the owner's combat targets. The synced
 * flags PERCHED_ON_OWNER, DOWNED, JUJIN_BUNSHIN_TRANSFORMED and ADULT_FORM drive pose, riding and
 * interaction rules. Changes to health or state push companion data to the owning player through
 * syncOwnerCompanion.
 */
package dev.valsalin.entity.companion;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class InuzukaDogEntity extends Wolf {
    /**
     * Health held while downed: above zero so the entity stays alive, while getDisplayedHealth
     * reports 0. The 0.011 checks elsewhere treat anything at or below this value as downed.
     */
    private static final float DOWNED_INTERNAL_HEALTH = 0.01F;

    /**
     * NaN never equals a real value, so the first server tick always syncs the displayed health.
     */
    private float lastSyncedDisplayedHealth = Float.NaN;
    /**
     * Sentinel that no real owner timestamp is expected to match, so the first check reads the
     * owner's last hurt mob.
     */
    private int lastOwnerAttackTimestamp = Integer.MIN_VALUE;
    private int lastOwnerHurtTimestamp = Integer.MIN_VALUE;
    /**
     * Countdown set after revival; while positive, tick clears any sit pose and no-gravity state
     * each tick.
     */
    private int forceStandingTicks = 0;
    /**
     * Previous tick's rider jump state, so a held key jumps only once per press.
     */
    private boolean riderJumpWasDown = false;

    /**
     * Synced to clients so perch positioning in tick also runs client-side.
     */
    private static final EntityDataAccessor<Boolean> PERCHED_ON_OWNER = SynchedEntityData.defineId(
            InuzukaDogEntity.class,
            EntityDataSerializers.BOOLEAN
    );

    private static final EntityDataAccessor<Boolean> DOWNED = SynchedEntityData.defineId(
            InuzukaDogEntity.class,
            EntityDataSerializers.BOOLEAN
    );


    private static final EntityDataAccessor<Boolean> JUJIN_BUNSHIN_TRANSFORMED = SynchedEntityData.defineId(
            InuzukaDogEntity.class,
            EntityDataSerializers.BOOLEAN
    );

    public InuzukaDogEntity(EntityType<? extends InuzukaDogEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Every accessor must be registered here before entityData.get or set is used on it, including
     * ADULT_FORM declared further down.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PERCHED_ON_OWNER, false);
        builder.define(DOWNED, false);
        builder.define(JUJIN_BUNSHIN_TRANSFORMED, false);
        builder.define(ADULT_FORM, false);
    }

    @Override
    public void tick() {
        super.tick();

        // Ownership checks run only on the server with an online owner; offline owners skip this
        // block entirely.
        if (!level().isClientSide() && getOwner() instanceof ServerPlayer owner) {
            String registeredDog = dev.valsalin.data.ShinobiPlayerData.getInuzukaDogUuid(owner);

            if (dev.valsalin.data.ShinobiPlayerData.isInuzukaDogRemoved(owner)) {
                discard();
                return;
            }

            // A blank registration accepts any dog. A non-blank UUID that differs means this
            // entity is not the owner's current dog.
            if (!registeredDog.isBlank() && !registeredDog.equals(getUUID().toString())) {
                discard();
                return;
            }

            if (tickCount % 20 == 0) {
                InuzukaDogSystem.rememberDogLocation(owner, this);
            }

            // Level 1 counts as zero purchased levels. For example, level 23 gives 22 purchased
            // levels, which is adult; level 22 gives 21, which stays juvenile.
            int purchasedLevels = Math.max(0, dev.valsalin.data.ShinobiPlayerData.getInuzukaDogLevel(owner) - 1);
            boolean shouldBeAdult = purchasedLevels >= 22;
            if (isAdultForm() != shouldBeAdult) {
                setAdultForm(shouldBeAdult);
            }
        }

        // Catches health reduced to the downed value by any path other than hurtServer or die.
        if (!level().isClientSide() && getHealth() <= 0.011F) {
            setDowned(true);
        }

        if (!level().isClientSide() && forceStandingTicks > 0 && !isDowned() && !isPerchedOnOwner()) {
            setOrderedToSit(false);
            setInSittingPose(false);
            setNoGravity(false);
            forceStandingTicks--;
        }

        if (!level().isClientSide()) {
            float displayedHealth = getDisplayedHealth();

            // Syncs only on a change above 0.001. For example, health going from 20 to 19.5
            // differs by 0.5 and triggers a sync.
            if (Float.isNaN(lastSyncedDisplayedHealth) || Math.abs(displayedHealth - lastSyncedDisplayedHealth) > 0.001F) {
                lastSyncedDisplayedHealth = displayedHealth;
                syncOwnerCompanion();
            }
        }

        // A downed dog skips riding, targeting and perching for the rest of the tick.
        if (isDowned()) {
            enforceDownedPose();
            return;
        }


        if (isAdultForm() && isPerchedOnOwner() && !level().isClientSide()) {
            setPerchedOnOwner(false);
        }


        // Clearing the flag when unridden stops a press held while mounting from counting as
        // already down.
        if (!isVehicle()) {
            riderJumpWasDown = false;
        } else if (isAdultForm()) {
            setOrderedToSit(false);
            setInSittingPose(false);
            getNavigation().stop();
            setTarget(null);
            setSprinting(false);
            setXxa(0.0F);
            setYya(0.0F);
            setZza(0.0F);
            // Jumps once a press of the rider's jump key, read from the input the server keeps.
            boolean jumpDown = getControllingPassenger() instanceof ServerPlayer rider && rider.getLastClientInput().jump();
            if (jumpDown && !riderJumpWasDown) tryRiderJump((Player) getControllingPassenger());
            riderJumpWasDown = jumpDown;
        }


        // Mirrors the owner's targets only when the dog is free to act: not perched, sitting or
        // ridden.
        if (!level().isClientSide()
                && !isPerchedOnOwner()
                && !isOrderedToSit()
                && !isVehicle()) {
            mirrorOwnerAttackTarget();
            mirrorOwnerHurtTarget();
        }

        // The perch block below runs on both sides, so the client also snaps the dog to the owner
        // each tick.
        if (!isPerchedOnOwner()) {
            return;
        }

        LivingEntity livingOwner = getOwner();

        if (livingOwner == null || !livingOwner.isAlive()) {
            if (!level().isClientSide()) {
                setPerchedOnOwner(false);
            }

            return;
        }

        getNavigation().stop();
        setTarget(null);
        setDeltaMovement(Vec3.ZERO);
        setNoGravity(true);
        setOrderedToSit(false);
        setInSittingPose(true);

        double headTop = livingOwner.getBoundingBox().maxY;
        // Sits just above the top of the owner's bounding box, centred on the owner.
        setPos(livingOwner.getX(), headTop + 0.02D, livingOwner.getZ());

        float bodyYaw = livingOwner.yBodyRot;
        float headYaw = livingOwner.getYHeadRot();
        float headPitch = livingOwner.getXRot();

        // Writing the previous-tick rotation fields as well keeps interpolation from swinging the
        // dog between frames.
        setYRot(bodyYaw);
        yRotO = bodyYaw;
        yBodyRot = bodyYaw;
        yBodyRotO = bodyYaw;

        setYHeadRot(headYaw);
        yHeadRotO = headYaw;
        setXRot(headPitch);
        xRotO = headPitch;
    }

    @Override
    @SuppressWarnings({"deprecation", "null"})
    public net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        // Only the owner gets custom handling; anyone else falls through to the wolf behaviour.
        if (isTame() && isOwnedBy(player)) {
            ItemStack stack = player.getItemInHand(hand);
            FoodProperties food = stack.get(DataComponents.FOOD);

            // Any food item returns SUCCESS here, even when not eaten at full health, so the
            // wolf's own feeding logic never sees food from the owner.
            if (!stack.isEmpty() && food != null) {
                if (level() instanceof ServerLevel && (isDowned() || getHealth() < getMaxHealth())) {
                    int nutrition = Math.max(0, food.nutrition());

                    if (nutrition > 0) {
                        if (isDowned()) {
                            // Revival sets health to the food's nutrition, capped at max health.
                            // For example, nutrition 4 revives at 4 health.
                            setHealth(Math.min(getMaxHealth(), nutrition));
                            setDowned(false);
                            // Keeps the dog standing for five ticks after revival.
                            forceStandingTicks = 5;
                            setOrderedToSit(false);
                            setInSittingPose(false);
                            setNoGravity(false);
                        } else {
                            heal(nutrition);
                        }

                        if (!player.getAbilities().instabuild) {
                            stack.shrink(1);
                        }

                        playEatingSound();
                        syncOwnerCompanion();
                    }
                }

                return net.minecraft.world.InteractionResult.SUCCESS;
            }

            if (isDowned()) {
                return net.minecraft.world.InteractionResult.SUCCESS;
            }

            // While JUJIN_BUNSHIN_TRANSFORMED is set, an empty-hand click is consumed with no
            // effect.
            if (isJujinBunshinTransformed() && stack.isEmpty()) {
                return net.minecraft.world.InteractionResult.SUCCESS;
            }

            if (stack.isEmpty()) {
                if (level() instanceof ServerLevel) {
                    // Shift-click toggles sitting and always leaves the perch first.
                    if (player.isShiftKeyDown()) {
                        if (isPerchedOnOwner()) {
                            setPerchedOnOwner(false);
                        }

                        boolean sit = !isOrderedToSit();
                        setOrderedToSit(sit);
                        setInSittingPose(sit);
                        getNavigation().stop();
                    } else {
                        // An adult is mounted rather than perched; canAddPassenger decides whether
                        // startRiding succeeds.
                        if (isAdultForm()) {
                            setPerchedOnOwner(false);
                            setOrderedToSit(false);
                            setInSittingPose(false);
                            getNavigation().stop();
                            player.startRiding(this);
                        } else {
                            // A plain click on a juvenile toggles perching; leaving the perch also
                            // clears any sit order.
                            if (isPerchedOnOwner()) {
                                setPerchedOnOwner(false);
                                setOrderedToSit(false);
                                setInSittingPose(false);
                            } else {
                                setOrderedToSit(false);
                                setPerchedOnOwner(true);
                            }
                        }
                    }

                    syncOwnerCompanion();
                }

                return net.minecraft.world.InteractionResult.SUCCESS;
            }

            return super.mobInteract(player, hand);
        }

        return super.mobInteract(player, hand);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A downed dog takes no damage at all, and false reports the hit as not applied.
        if (isDowned()) {
            return false;
        }

        boolean hurt = super.hurtServer(level, source, amount);

        if (hurt) {
            // A hit leaving health at or below the downed threshold downs the dog immediately
            // rather than waiting for tick.
            if (getHealth() <= 0.011F) {
                setDowned(true);
                enforceDownedPose();
            }

            syncOwnerCompanion();
        }

        return hurt;
    }

    // The dog never dies; it is put into the downed state instead.
    public void die(DamageSource source) {
        // Health is set before setDowned, so setDowned's clamp has nothing left to lower.
        setHealth(DOWNED_INTERNAL_HEALTH);
        setPerchedOnOwner(false);
        setDowned(true);
        enforceDownedPose();
        syncOwnerCompanion();
    }

    public boolean isPerchedOnOwner() {
        return entityData.get(PERCHED_ON_OWNER);
    }

    /**
     * Turning gravity on and off with the perch keeps the dog from falling off the owner's head.
     */
    public void setPerchedOnOwner(boolean perched) {
        entityData.set(PERCHED_ON_OWNER, perched);
        setNoGravity(perched);

        if (perched) {
            getNavigation().stop();
            setTarget(null);
            setDeltaMovement(Vec3.ZERO);
            setInSittingPose(true);
        } else if (!isDowned()) {
            setInSittingPose(isOrderedToSit());
        }
    }

    private static final EntityDataAccessor<Boolean> ADULT_FORM = SynchedEntityData.defineId(
            InuzukaDogEntity.class,
            EntityDataSerializers.BOOLEAN
    );

    /**
     * Fixed movement speed while ridden, returned by getRiddenSpeed.
     */
    private static final float ADULT_RIDDEN_SPEED = 0.36F;

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("ShinobiInuzukaAdultForm", isAdultForm());
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing key reads as juvenile. Setting the accessor directly skips setAdultForm's perch
        // clearing; tick re-derives the form once the owner is online.
        entityData.set(ADULT_FORM, input.getBooleanOr("ShinobiInuzukaAdultForm", false));
    }

    public boolean isAdultForm() {
        return entityData.get(ADULT_FORM);
    }

    /**
     * Becoming adult drops any perch, since an adult cannot sit on the owner's head.
     */
    public void setAdultForm(boolean adult) {
        entityData.set(ADULT_FORM, adult);

        if (adult) {
            setPerchedOnOwner(false);
        }
    }

    @Override
    protected boolean canAddPassenger(net.minecraft.world.entity.Entity passenger) {
        // Allows one rider at a time: the owning player on an adult that is neither downed nor
        // transformed.
        return isAdultForm()
                && !isDowned()
                && !isJujinBunshinTransformed()
                && passenger instanceof Player player
                && isOwnedBy(player)
                && getPassengers().isEmpty();
    }

    @Override
    public net.minecraft.world.entity.LivingEntity getControllingPassenger() {
        net.minecraft.world.entity.Entity first = getFirstPassenger();

        // Returning null for anyone else means no other passenger steers the dog.
        if (isAdultForm() && first instanceof Player player && isOwnedBy(player)) {
            return player;
        }

        return null;
    }

    @Override
    protected void tickRidden(Player player, Vec3 movementInput) {
        // Clears AI inputs before the superclass applies rider movement, so leftover AI motion
        // does not add to it.
        getNavigation().stop();
        setTarget(null);
        setSprinting(false);
        setXxa(0.0F);
        setYya(0.0F);
        setZza(0.0F);
        super.tickRidden(player, movementInput);
        // Body and head follow the rider's yaw exactly; pitch follows at 18 percent so the dog
        // only tilts slightly.
        float yaw = player.getYRot();
        setYRot(yaw);
        yRotO = yaw;
        setYBodyRot(yaw);
        yBodyRotO = yaw;
        setYHeadRot(yaw);
        yHeadRotO = yaw;
        setXRot(player.getXRot() * 0.18F);
    }

    public void tryRiderJump(Player rider) {
        // Checks run on the server only. The dog must be an adult that is not downed, have this
        // rider in control and stand on the ground.
        if (level().isClientSide() || !isAdultForm() || isDowned() || !isVehicle() || getControllingPassenger() != rider || !onGround()) {
            return;
        }

        jumpFromGround();
        Vec3 velocity = getDeltaMovement();
        // Ensures an upward speed of at least 0.47 while keeping any higher speed from
        // jumpFromGround.
        setDeltaMovement(velocity.x, Math.max(velocity.y, 0.47D), velocity.z);
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 movementInput) {
        // Sideways input is cut to 65 percent and backward input to 35 percent. For example, a
        // full backward input of -1 becomes -0.35, while forward stays at full value.
        double sideways = player.xxa * 0.65D;
        double forward = player.zza;

        if (forward < 0.0D) {
            forward *= 0.35D;
        }

        return new Vec3(sideways, 0.0D, forward);
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        return ADULT_RIDDEN_SPEED;
    }

    @Override
    public Vec3 getPassengerRidingPosition(net.minecraft.world.entity.Entity passenger) {
        // Raises player riders on an adult by 0.43 blocks above the wolf's normal seat.
        Vec3 vanilla = super.getPassengerRidingPosition(passenger);

        if (isAdultForm() && passenger instanceof Player) {
            return vanilla.add(0.0D, 0.43D, 0.0D);
        }

        return vanilla;
    }

    public boolean isJujinBunshinTransformed() {
        return entityData.get(JUJIN_BUNSHIN_TRANSFORMED);
    }

    /**
     * Entering the transformed state drops riders, perch and sit pose so the dog is free to move.
     */
    public void setJujinBunshinTransformed(boolean transformed) {
        entityData.set(JUJIN_BUNSHIN_TRANSFORMED, transformed);

        if (transformed) {
            ejectPassengers();
            setPerchedOnOwner(false);
            setOrderedToSit(false);
            setInSittingPose(false);
            setNoGravity(false);
            getNavigation().stop();
        }
    }

    public boolean isDowned() {
        return entityData.get(DOWNED);
    }

    public float getDisplayedHealth() {
        return isDowned() ? 0.0F : getHealth();
    }

    /**
     * Downs the dog through the same steps as die, for callers outside damage handling.
     */
    public void forceDownedFromCombinedForm() {
        setHealth(DOWNED_INTERNAL_HEALTH);
        setPerchedOnOwner(false);
        setDowned(true);
        enforceDownedPose();
        syncOwnerCompanion();
    }

    /**
     * DOWNED is written first so setPerchedOnOwner below sees the dog as downed and leaves its sit
     * pose alone. Reviving clears sitting and no-gravity.
     */
    private void setDowned(boolean downed) {
        entityData.set(DOWNED, downed);

        if (!downed) {
            setOrderedToSit(false);
            setInSittingPose(false);
            setNoGravity(false);
            return;
        }

        // Clamps health down to the downed value but never raises it.
        if (getHealth() > DOWNED_INTERNAL_HEALTH) {
            setHealth(DOWNED_INTERNAL_HEALTH);
        }

        ejectPassengers();
        setJujinBunshinTransformed(false);
        setPerchedOnOwner(false);
        setOrderedToSit(true);
        setInSittingPose(true);
    }

    /**
     * Zeroes horizontal velocity but keeps vertical velocity, so a dog downed in the air still
     * falls.
     */
    private void enforceDownedPose() {
        setNoGravity(false);
        setOrderedToSit(true);
        setInSittingPose(true);
        getNavigation().stop();
        setTarget(null);

        Vec3 velocity = getDeltaMovement();
        setDeltaMovement(0.0D, velocity.y, 0.0D);
    }

    /**
     * Acts only when the owner's last-hurt-mob timestamp changes, so each new owner attack
     * retargets once. The dog can then pick other targets until the owner attacks again.
     */
    private void mirrorOwnerAttackTarget() {
        LivingEntity owner = getOwner();

        if (owner == null || !owner.isAlive()) {
            return;
        }

        int timestamp = owner.getLastHurtMobTimestamp();

        if (timestamp == lastOwnerAttackTimestamp) {
            return;
        }

        lastOwnerAttackTimestamp = timestamp;
        LivingEntity attacked = owner.getLastHurtMob();

        // Skips dead targets, the owner itself and this dog.
        if (attacked == null || !attacked.isAlive() || attacked == owner || attacked == this) {
            return;
        }

        setTarget(attacked);
    }

    /**
     * Same change detection as mirrorOwnerAttackTarget, applied to whatever last hurt the owner.
     */
    private void mirrorOwnerHurtTarget() {
        LivingEntity owner = getOwner();

        if (owner == null || !owner.isAlive()) {
            return;
        }

        int timestamp = owner.getLastHurtByMobTimestamp();

        if (timestamp == lastOwnerHurtTimestamp) {
            return;
        }

        lastOwnerHurtTimestamp = timestamp;
        LivingEntity attacker = owner.getLastHurtByMob();

        if (attacker == null || !attacker.isAlive() || attacker == owner || attacker == this) {
            return;
        }

        setTarget(attacker);
    }

    @Override
    public float getVoicePitch() {
        // Adults sound slightly deeper. Juveniles are raised 35 percent but capped at 1.80; for
        // example, a base of 1.4 gives 1.89, which is capped to 1.80.
        float base = super.getVoicePitch();

        if (isAdultForm()) {
            return base * 0.96F;
        }

        return Math.min(1.80F, base * 1.35F);
    }

    @SuppressWarnings({"deprecation", "null"})
    private void syncOwnerCompanion() {
        LivingEntity owner = getOwner();

        // Sends companion data only when the owner is an online server player; otherwise it does
        // nothing.
        if (owner instanceof ServerPlayer serverPlayer) {
            dev.valsalin.network.ModNetworking.syncCompanionData(serverPlayer);
        }
    }
}
