/*
 * Implements a pathfinding mob clone bound to a creator player through a synced entity id, with
 * bubble clones as a variant that has a separate flag and health. Each server tick checks the
 * creator: it must be a living player who has started the journey and holds technique 62 for
 * bubble clones, or 52 or 53 otherwise, or the clone disappears. Next it copies the creator's
 * attack damage, speed and equipment, keeps the clone running on water, counts down any rasengan
 * assist, adopts the creator's newest victim or attacker as its target and drops invalid targets.
 * Removal goes through disappear(), which plays a smoke puff and a sound, or through a revenge
 * bubble when a bubble clone dies; both paths report bubble-clone removal to ShabonBunshinNoJutsu.
 */
package dev.valsalin.entity.clone;

import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.KibakuhoBubbleProjectile;
import dev.valsalin.item.ModItems;
import dev.valsalin.sound.ModSounds;
import dev.valsalin.technique.ShabonBunshinNoJutsu;
import dev.valsalin.technique.TechniqueSmokeEffects;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Tangible clone whose equipment, attack damage, movement speed, name, and
 * combat targets mirror the creator while it exists.
 */

public final class KageBunshinEntity extends PathfinderMob {
    /**
     * Default maximum health. setCreator resets it to this value, and setBubbleCreator then raises
     * it to 3.0 for bubble clones.
     */
    private static final double CLONE_MAX_HEALTH = 2.5D;

    /**
     * Synced creator entity id, where -1 means no creator. Entity ids only mean something within a
     * level, so getCreator looks the id up in the clone's own level each time.
     */
    private static final EntityDataAccessor<Integer> OWNER_ENTITY_ID =
            SynchedEntityData.defineId(
                    KageBunshinEntity.class,
                    EntityDataSerializers.INT
            );

    /**
     * Synced so that isRasenganAssisting() reads the same on client and server. The countdown
     * itself lives in the unsynced rasenganAssistTicks.
     */
    private static final EntityDataAccessor<Boolean> RASENGAN_ASSISTING =
            SynchedEntityData.defineId(
                    KageBunshinEntity.class,
                    EntityDataSerializers.BOOLEAN
            );
    private static final EntityDataAccessor<Boolean> BUBBLE_CLONE =
            SynchedEntityData.defineId(
                    KageBunshinEntity.class,
                    EntityDataSerializers.BOOLEAN
            );

    /**
     * The follow goal starts once the clone is more than 6 blocks away and keeps running until it
     * is within 3. This gap stops it from toggling at one boundary.
     */
    private static final double FOLLOW_START_DISTANCE = 6.0D;
    private static final double FOLLOW_STOP_DISTANCE = 3.0D;
    /**
     * Targets farther than 36 blocks are dropped in tick(), using squared distance (1296). The
     * same value sets the follow range attribute.
     */
    private static final double MAX_COMBAT_DISTANCE = 36.0D;
    /**
     * Water tuning: probe 0.08 below the feet, climb at most 6 blocks to find the surface, and
     * snap only when the feet are between 0.34 above and 1.10 below it.
     */
    private static final int MAX_WATER_SCAN_UP = 6;
    private static final double WATER_FEET_PROBE = 0.08D;
    private static final double MAX_ABOVE_WATER = 0.34D;
    private static final double MAX_BELOW_WATER = 1.10D;

    /**
     * Starting at MIN_VALUE makes the first comparison in mirrorCreatorCombat see a change, so the
     * creator's current last-hurt mob and attacker are checked on the first server tick.
     */
    private int lastOwnerAttackTimestamp = Integer.MIN_VALUE;
    private int lastOwnerHurtTimestamp = Integer.MIN_VALUE;
    private boolean disappearancePlayed;
    /**
     * Server-only countdown for the rasengan assist. tick() decrements it and ends the assist at
     * zero.
     */
    private int rasenganAssistTicks;

    public KageBunshinEntity(
            EntityType<? extends KageBunshinEntity> type,
            Level level
    ) {
        super(type, level);
        // Marks the clone persistent so that natural mob despawning does not remove it; it leaves
        // only through disappear() or death.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, CLONE_MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, MAX_COMBAT_DISTANCE)
                .add(Attributes.ATTACK_DAMAGE, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER_ENTITY_ID, -1);
        builder.define(RASENGAN_ASSISTING, false);
        builder.define(BUBBLE_CLONE, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new RasenganAssistGoal(this));
        // Lower numbers win, so the assist goal at priority 1 overrides melee, and melee overrides
        // following. The true flag keeps the attack goal chasing a target that is out of sight.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(
                this,
                1.18D,
                true
        ));
        this.goalSelector.addGoal(3, new FollowCreatorGoal(this));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(
                this,
                0.92D
        ));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(
                this,
                net.minecraft.world.entity.player.Player.class,
                8.0F
        ));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    public void setCreator(ServerPlayer creator) {
        // A null creator only clears the id. On its next server tick the clone finds no creator
        // and disappears.
        if (creator == null) {
            this.entityData.set(OWNER_ENTITY_ID, -1);
            return;
        }

        // Clears the bubble flag so that a plain creator assignment always yields a normal clone.
        // setBubbleCreator sets the flag again afterwards.
        this.entityData.set(BUBBLE_CLONE, false);
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(CLONE_MAX_HEALTH);
        }
        this.entityData.set(OWNER_ENTITY_ID, creator.getId());
        this.setYRot(creator.getYRot());
        this.setYHeadRot(creator.getYHeadRot());
        this.yBodyRot = creator.yBodyRot;
        // Runs after the max-health base is reset, so the clone starts at full 2.5 health.
        this.setHealth((float) CLONE_MAX_HEALTH);
        this.setCustomName(creator.getName().copy());
        this.setCustomNameVisible(true);
        this.syncCombatStats(creator);
        this.syncEquipment(creator);
    }

    public void setBubbleCreator(ServerPlayer creator) {
        // Must call setCreator first, because setCreator clears BUBBLE_CLONE and resets max health
        // to 2.5. Both are overwritten here.
        this.setCreator(creator);
        this.entityData.set(BUBBLE_CLONE, true);

        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(3.0D);
        }
        this.setHealth(3.0F);
    }

    public boolean isBubbleClone() {
        return this.entityData.get(BUBBLE_CLONE);
    }

    public int getCreatorEntityId() {
        return this.entityData.get(OWNER_ENTITY_ID);
    }

    public LivingEntity getCreator() {
        int ownerId = this.getCreatorEntityId();
        if (ownerId < 0) {
            return null;
        }
        // Returns null when no entity with this id exists in this level, for example when the
        // creator is in another dimension, or when the entity found is not living.
        Entity owner = this.level().getEntity(ownerId);
        return owner instanceof LivingEntity livingOwner ? livingOwner : null;
    }

    public boolean isRasenganAssisting() {
        return this.entityData.get(RASENGAN_ASSISTING);
    }

    public void beginRasenganAssist(ServerPlayer creator, int durationTicks) {
        // Only the player whose id is stored can start an assist. A zero or negative duration, or
        // an already removed clone, is ignored.
        if (
                creator == null
                        || creator.getId() != this.getCreatorEntityId()
                        || durationTicks <= 0
                        || this.isRemoved()
        ) {
            return;
        }

        this.rasenganAssistTicks = durationTicks;
        this.entityData.set(RASENGAN_ASSISTING, true);
        // Drops the target and halts navigation so the assist goal starts from a standstill
        // without a competing chase.
        this.setTarget(null);
        this.getNavigation().stop();
        this.setSprinting(false);
    }

    public void endRasenganAssist() {
        this.rasenganAssistTicks = 0;
        // Writes the synced flag only when it is set, which avoids a redundant data update.
        if (this.entityData.get(RASENGAN_ASSISTING)) {
            this.entityData.set(RASENGAN_ASSISTING, false);
        }
        this.getNavigation().stop();
    }

    @Override
    public void tick() {
        super.tick();

        // Everything below is server-side: creator checks, stat and equipment copying, water
        // running and target management.
        if (this.level().isClientSide()) {
            return;
        }

        LivingEntity rawCreator = this.getCreator();
        // The ternary binds to the technique checks only. A bubble clone needs technique 62, and
        // any other clone needs 52 or 53. A missing, non-player or dead creator, or one who has
        // not started the journey, also removes the clone.
        if (
                !(rawCreator instanceof ServerPlayer creator)
                        || !creator.isAlive()
                        || !ShinobiPlayerData.hasStartedJourney(creator)
                        || (this.isBubbleClone()
                        ? !ShinobiPlayerData.hasTechnique(creator, 62)
                        : !ShinobiPlayerData.hasTechnique(creator, 52)
                        && !ShinobiPlayerData.hasTechnique(creator, 53))
        ) {
            this.disappear();
            return;
        }

        // Copying every tick means changes to the creator's gear or stats reach the clone within
        // one tick.
        this.syncCombatStats(creator);
        this.syncEquipment(creator);
        this.maintainWaterRunning((ServerLevel) this.level(), creator);

        // While assisting, the target is cleared every tick and the rest is skipped. With a
        // duration of 3, the first two ticks return early at 2 and 1. The third reaches 0, ends
        // the assist and goes on to combat mirroring in that same tick.
        if (this.isRasenganAssisting()) {
            this.setTarget(null);
            this.setSprinting(false);
            if (--this.rasenganAssistTicks > 0) {
                return;
            }
            this.endRasenganAssist();
        }

        this.mirrorCreatorCombat(creator);

        LivingEntity target = this.getTarget();
        // Clears the target if it is dead, the creator, the clone itself, a clone of the same
        // creator, or more than 36 blocks away.
        if (
                target != null
                        && (
                        !target.isAlive()
                                || target == creator
                                || target == this
                                || this.isSiblingClone(target)
                                || this.distanceToSqr(target) > MAX_COMBAT_DISTANCE * MAX_COMBAT_DISTANCE
                )
        ) {
            this.setTarget(null);
        }
    }

    // Keeps the clone on the water surface and steers it toward its target or creator.
    private void maintainWaterRunning(
            ServerLevel level,
            ServerPlayer creator
    ) {
        // NaN means the feet are not in water, so normal movement is left untouched.
        double surfaceY = this.findWaterSurfaceY(level);
        if (Double.isNaN(surfaceY)) {
            return;
        }

        Vec3 velocity = this.getDeltaMovement();
        // For example, with the surface at 63.0, a clone at y 63.2 (offset 0.2) is snapped down to
        // 63.0. A clone at y 61.5 (offset -1.5) is past the 1.10 limit and is left to swim.
        double verticalOffset = this.getY() - surfaceY;
        if (
                verticalOffset > MAX_ABOVE_WATER
                        || verticalOffset < -MAX_BELOW_WATER
        ) {
            return;
        }

        if (Math.abs(verticalOffset) > 0.0005D) {
            this.setPos(this.getX(), surfaceY, this.getZ());
        }
        // Refills air, marks the clone as on the ground, clears swimming and resets fall distance
        // so it behaves as if standing on the surface.
        this.setAirSupply(this.getMaxAirSupply());
        this.setOnGround(true);
        this.setSwimming(false);
        this.fallDistance = 0.0D;

        double horizontalX = velocity.x;
        double horizontalZ = velocity.z;

        // Heads for a live target. With none, it heads for the creator only when the creator is
        // more than 3 blocks away; otherwise destination stays null and the current horizontal
        // velocity is kept.
        LivingEntity destination = this.getTarget();
        if (
                destination == null
                        || !destination.isAlive()
        ) {
            if (
                    this.distanceToSqr(creator)
                            > FOLLOW_STOP_DISTANCE * FOLLOW_STOP_DISTANCE
            ) {
                destination = creator;
            }
        }

        // No steering during an assist, so the assist goal's navigation keeps control.
        if (
                !this.isRasenganAssisting()
                        && destination != null
                        && destination.isAlive()
        ) {
            double dx = destination.getX() - this.getX();
            double dz = destination.getZ() - this.getZ();
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            if (horizontalDistance > 0.001D) {
                // Speed depends on whether any target is set, not on which destination was chosen.
                // For example, dx=3 and dz=4 give a distance of 5, so with a target the velocity
                // becomes (0.27, 0.36).
                double speed = this.getTarget() != null
                        ? 0.45D
                        : 0.38D;
                horizontalX = dx / horizontalDistance * speed;
                horizontalZ = dz / horizontalDistance * speed;
            }
        }

        // Downward velocity is clamped to zero so the clone does not sink, while upward motion is
        // kept.
        this.setDeltaMovement(
                horizontalX,
                Math.max(0.0D, velocity.y),
                horizontalZ
        );
        // Flags the changed velocity so it is sent to clients.
        this.hurtMarked = true;
    }

    private double findWaterSurfaceY(ServerLevel level) {
        // Probes the block just below the feet, so a clone standing exactly on the surface still
        // registers the water beneath it.
        BlockPos probe = BlockPos.containing(
                this.getX(),
                this.getY() - WATER_FEET_PROBE,
                this.getZ()
        );
        if (!level.getFluidState(probe).is(FluidTags.WATER)) {
            return Double.NaN;
        }

        BlockPos top = probe;
        // Climbs through contiguous water blocks, at most 6, and stops at the highest one. The
        // surface found can therefore be up to 6 blocks above the probe.
        for (int i = 0; i < MAX_WATER_SCAN_UP; i++) {
            BlockPos above = top.above();
            if (!level.getFluidState(above).is(FluidTags.WATER)) {
                break;
            }
            top = above;
        }

        // Surface height is the top water block's y plus its fluid height. For example, a top
        // block at y 62 with height 0.5 gives 62.5.
        return top.getY() + level.getFluidState(top).getHeight(level, top);
    }

    private void syncCombatStats(ServerPlayer creator) {
        AttributeInstance cloneDamage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (cloneDamage != null) {
            // Takes the creator's base attack damage as the clone's base, floored at zero. The
            // mirrored weapon adds its own bonus.
            cloneDamage.setBaseValue(Math.max(
                    0.0D,
                    creator.getAttributeBaseValue(Attributes.ATTACK_DAMAGE)
            ));
        }

        AttributeInstance cloneSpeed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (cloneSpeed != null) {
            // Uses the creator's full speed, modifiers included, multiplied by 3 and clamped to
            // 0.24–0.48. A value of 0.1 gives 0.30, and 0.2 gives 0.6, which is capped at 0.48.
            double creatorContribution = creator.getAttributeValue(Attributes.MOVEMENT_SPEED) * 3.0D;
            cloneSpeed.setBaseValue(Math.max(
                    0.24D,
                    Math.min(0.48D, creatorContribution)
            ));
        }
    }

    private void syncEquipment(ServerPlayer creator) {
        this.syncSlot(creator, EquipmentSlot.HEAD);
        this.syncSlot(creator, EquipmentSlot.CHEST);
        this.syncSlot(creator, EquipmentSlot.LEGS);
        this.syncSlot(creator, EquipmentSlot.FEET);
        this.syncSlot(creator, EquipmentSlot.MAINHAND);
        this.syncSlot(creator, EquipmentSlot.OFFHAND);
    }

    private void syncSlot(ServerPlayer creator, EquipmentSlot slot) {
        ItemStack desired = creator.getItemBySlot(slot);
        ItemStack current = this.getItemBySlot(slot);
        // Replaces the stack only when it differs, so matching gear is not recopied every tick.
        // The copy keeps the clone's stack separate from the player's.
        if (!ItemStack.matches(current, desired)) {
            this.setItemSlot(
                    slot,
                    desired.isEmpty()
                            ? ItemStack.EMPTY
                            : desired.copy()
            );
        }
        // Sets the drop chance to zero for every mirrored slot, whether or not the item changed.
        this.setDropChance(slot, 0.0F);
    }

    private void mirrorCreatorCombat(ServerPlayer creator) {
        // Compares timestamps so that each new hit by the creator retargets once, rather than the
        // same last-hurt mob being reapplied every tick.
        int lastAttackTimestamp = creator.getLastHurtMobTimestamp();
        if (lastAttackTimestamp != this.lastOwnerAttackTimestamp) {
            this.lastOwnerAttackTimestamp = lastAttackTimestamp;
            LivingEntity target = creator.getLastHurtMob();
            if (this.isValidSharedTarget(target, creator)) {
                this.setTarget(target);
            }
        }

        // Checked second, so if the creator both hit and was hit since the last tick, the attacker
        // becomes the target.
        int lastHurtTimestamp = creator.getLastHurtByMobTimestamp();
        if (lastHurtTimestamp != this.lastOwnerHurtTimestamp) {
            this.lastOwnerHurtTimestamp = lastHurtTimestamp;
            LivingEntity attacker = creator.getLastHurtByMob();
            if (this.isValidSharedTarget(attacker, creator)) {
                this.setTarget(attacker);
            }
        }
    }

    private boolean isValidSharedTarget(
            LivingEntity target,
            LivingEntity creator
    ) {
        return target != null
                && target.isAlive()
                && target != creator
                && target != this
                && !this.isSiblingClone(target);
    }

    /**
     * Clones that share this clone's creator id count as siblings. This includes two clones that
     * both have no creator (-1).
     */
    private boolean isSiblingClone(LivingEntity entity) {
        return entity instanceof KageBunshinEntity clone
                && clone.getCreatorEntityId() == this.getCreatorEntityId();
    }

    @Override
    public InteractionResult mobInteract(
            net.minecraft.world.entity.player.Player player,
            InteractionHand hand
    ) {
        // Only the creator can interact; anyone else gets PASS.
        if (player.getId() != this.getCreatorEntityId()) {
            return InteractionResult.PASS;
        }
        // The client reports success without acting; the removal itself happens on the server.
        if (this.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (
                player instanceof ServerPlayer creator
                        && this.level() instanceof ServerLevel level
        ) {
            // Sneaking dismisses every clone of this creator inside the creator's bounding box
            // inflated by 512 blocks. A plain interaction dismisses only this clone.
            if (player.isShiftKeyDown()) {
                List<KageBunshinEntity> clones = level.getEntitiesOfClass(
                        KageBunshinEntity.class,
                        creator.getBoundingBox().inflate(512.0D),
                        clone -> clone.getCreatorEntityId() == creator.getId()
                );
                for (KageBunshinEntity clone : clones) {
                    clone.disappear();
                }
            } else {
                this.disappear();
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void die(DamageSource source) {
        // Neither branch calls the superclass death handling. A bubble clone bursts, and any other
        // clone vanishes in smoke.
        if (this.isBubbleClone()) {
            this.burstIntoRevengeBubble(source);
            return;
        }
        this.disappear();
    }

    private void burstIntoRevengeBubble(DamageSource source) {
        if (this.isRemoved()) {
            return;
        }

        LivingEntity rawCreator = this.getCreator();
        if (
                rawCreator instanceof ServerPlayer creator
                        && this.level() instanceof ServerLevel level
        ) {
            Entity sourceEntity =
                    source == null
                            ? null
                            : source.getEntity();
            Entity directSource =
                    source == null
                            ? null
                            : source.getDirectEntity();
            // Prefers the causing entity and falls back to the direct entity. For example, if an
            // arrow's shooter is living, the shooter is targeted rather than the arrow.
            LivingEntity revengeTarget = sourceEntity instanceof LivingEntity livingSource
                    ? livingSource
                    : directSource instanceof LivingEntity livingDirect
                    ? livingDirect
                    : null;

            // Reports the removal whether or not a revenge target exists, as long as the creator
            // is a server player.
            ShabonBunshinNoJutsu.onCloneRemoved(
                    creator.getUUID(),
                    this.getUUID()
            );
            if (
                    revengeTarget != null
                            && revengeTarget.isAlive()
            ) {
                // The bubble starts at half the clone's height so it comes from the body's centre.
                Vec3 cloneCenter = this.position().add(
                        0.0D,
                        this.getBbHeight() * 0.5D,
                        0.0D
                );
                KibakuhoBubbleProjectile bubble = new KibakuhoBubbleProjectile(
                        ModEntityTypes.KIBAKUHO_BUBBLE,
                        creator,
                        level,
                        new ItemStack(ModItems.BUBBLE)
                );
                bubble.setPos(
                        cloneCenter.x,
                        cloneCenter.y,
                        cloneCenter.z
                );
                bubble.configureCloneRevenge(cloneCenter, revengeTarget);
                level.addFreshEntity(bubble);
            }
        }

        // Discards the clone without the smoke puff or sound that disappear() would play.
        this.discard();
    }

    public void disappear() {
        if (this.isRemoved()) {
            return;
        }
        LivingEntity rawCreator = this.getCreator();
        // Only bubble clones report to ShabonBunshinNoJutsu, and only while the creator resolves
        // to a server player.
        if (
                this.isBubbleClone()
                        && rawCreator instanceof ServerPlayer creator
        ) {
            ShabonBunshinNoJutsu.onCloneRemoved(
                    creator.getUUID(),
                    this.getUUID()
            );
        }
        // The puff and sound play at most once and only on the server, at half the clone's height.
        if (
                !this.disappearancePlayed
                        && this.level() instanceof ServerLevel level
        ) {
            this.disappearancePlayed = true;
            Vec3 position = this.position().add(
                    0.0D,
                    this.getBbHeight() * 0.5D,
                    0.0D
            );
            TechniqueSmokeEffects.spawnClonePoof(level, position);
            level.playSound(
                    null,
                    position.x,
                    position.y,
                    position.z,
                    ModSounds.JUTSU_ACTIVATE,
                    SoundSource.PLAYERS,
                    0.9F,
                    1.0F
            );
        }
        this.discard();
    }

    /**
     * Follows the creator when there is no target: it starts beyond 6 blocks and continues until
     * the clone is within 3 blocks or gains a target. It claims movement and looking while active.
     */
    private static final class FollowCreatorGoal extends Goal {
        private final KageBunshinEntity clone;
        private int repathTicks;

        private FollowCreatorGoal(KageBunshinEntity clone) {
            this.clone = clone;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity creator = this.clone.getCreator();
            return creator != null
                    && creator.isAlive()
                    && this.clone.getTarget() == null
                    && this.clone.distanceToSqr(creator)
                    > FOLLOW_START_DISTANCE * FOLLOW_START_DISTANCE;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity creator = this.clone.getCreator();
            return creator != null
                    && creator.isAlive()
                    && this.clone.getTarget() == null
                    && this.clone.distanceToSqr(creator)
                    > FOLLOW_STOP_DISTANCE * FOLLOW_STOP_DISTANCE;
        }

        @Override
        public void start() {
            this.repathTicks = 0;
        }

        @Override
        public void stop() {
            this.clone.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity creator = this.clone.getCreator();
            if (creator == null) {
                return;
            }
            this.clone.getLookControl().setLookAt(creator, 30.0F, 30.0F);
            // repathTicks begins at 0, so the first tick paths at once; after that it repaths
            // every 8 ticks at speed 1.22 while looking at the creator every tick.
            if (--this.repathTicks > 0) {
                return;
            }
            this.repathTicks = 8;
            this.clone.getNavigation().moveTo(creator, 1.22D);
        }
    }

    /**
     * Holds the clone beside the creator during an assist and faces it toward the point where the
     * rasengan forms.
     */
    private static final class RasenganAssistGoal extends Goal {
        private final KageBunshinEntity clone;
        private int repathTicks;

        private RasenganAssistGoal(KageBunshinEntity clone) {
            this.clone = clone;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return this.clone.isRasenganAssisting()
                    && this.clone.getCreator() instanceof ServerPlayer creator
                    && creator.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public void start() {
            this.repathTicks = 0;
            this.clone.setTarget(null);
        }

        @Override
        public void stop() {
            this.clone.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (
                    !(this.clone.getCreator()
                            instanceof ServerPlayer creator)
            ) {
                return;
            }

            Vec3 forward = horizontalForward(creator);
            // Turns forward 90 degrees horizontally to get the creator's right. The arm sign flips
            // this to the left for left-handed creators.
            Vec3 right = new Vec3(
                    -forward.z,
                    0.0D,
                    forward.x
            );
            double arm = creator.getMainArm() == HumanoidArm.RIGHT
                    ? 1.0D
                    : -1.0D;

            // For example, a right-handed creator at (0, 64, 0) facing yaw 0 gives a loiter point
            // of (-1.05, 64, -0.10) and an orb point of (-0.52, 65.18, 0.28).
            Vec3 loiterPoint = creator.position()
                    .add(right.scale(arm * 1.05D))
                    .add(forward.scale(-0.10D));
            Vec3 rasenganPoint = creator.position()
                    .add(right.scale(arm * 0.52D))
                    .add(forward.scale(0.28D))
                    .add(0.0D, 1.18D, 0.0D);

            double distanceSq = this.clone.position().distanceToSqr(loiterPoint);
            // 0.12 is a squared distance, about 0.35 blocks. Outside it the clone repaths every 5
            // ticks at speed 1.42; inside it stops and zeroes its velocity.
            if (distanceSq > 0.12D) {
                if (--this.repathTicks <= 0) {
                    this.repathTicks = 5;
                    this.clone.getNavigation().moveTo(
                            loiterPoint.x,
                            loiterPoint.y,
                            loiterPoint.z,
                            1.42D
                    );
                }
            } else {
                this.clone.getNavigation().stop();
                this.clone.setDeltaMovement(Vec3.ZERO);
            }

            this.clone.getLookControl().setLookAt(
                    rasenganPoint.x,
                    rasenganPoint.y,
                    rasenganPoint.z,
                    60.0F,
                    60.0F
            );
            Vec3 toOrb = rasenganPoint.subtract(this.clone.position());
            if (toOrb.lengthSqr() > 1.0E-7D) {
                // Converts the direction to a yaw by taking the angle from atan2 and subtracting
                // 90. An orb straight along +z gives 90 − 90 = 0, which matches
                // horizontalForward's yaw 0.
                float yRot = (float) (
                        Math.atan2(toOrb.z, toOrb.x) * (180.0D / Math.PI)
                ) - 90.0F;
                this.clone.setYRot(yRot);
                this.clone.yBodyRot = yRot;
                this.clone.setYHeadRot(yRot);
            }
        }

        /**
         * Gives the unit look direction on the ground plane: yaw 0 gives (0, 0, 1), and yaw 90
         * gives (-1, 0, 0).
         */
        private static Vec3 horizontalForward(ServerPlayer player) {
            double yaw = Math.toRadians(player.getYRot());
            return new Vec3(
                    -Math.sin(yaw),
                    0.0D,
                    Math.cos(yaw)
            );
        }
    }
}
