/*
 * Base class for the summonable puppets: a wolf whose AI, sound and wandering are suppressed each
 * tick, so it only moves or turns through the control, capture and release methods called on it.
 * State lives in synchronized flags: controlled, broken, controller id and guarding, plus a
 * captured flag that subclasses may add. tick picks one mode in a fixed order: captured, then
 * broken, then controlled, then idle. Damage never kills the puppet; it drops to a 0.01 health
 * floor and turns broken, and a broken puppet slowly repairs when a qualifying player nearby pays
 * chakra. Health is carried over into the scroll item as item damage when the puppet is folded.
 */
package dev.valsalin.entity.puppet;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;
import dev.valsalin.technique.KugutsuNoJutsu;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class ChikamatsuPuppetEntity extends Wolf {
    /**
     * Floor health for a downed puppet; the 0.011 checks elsewhere sit just above it so a puppet
     * at this floor counts as broken.
     */
    protected static final float DOWNED_INTERNAL_HEALTH = 0.01F;
    private static final double REPAIR_RANGE = 1.3D;
    private static final int REPAIR_INTERVAL_TICKS = 10;

    private static final EntityDataAccessor<Boolean> CONTROLLED = SynchedEntityData.defineId(ChikamatsuPuppetEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> BROKEN = SynchedEntityData.defineId(ChikamatsuPuppetEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> CONTROLLER_ID = SynchedEntityData.defineId(ChikamatsuPuppetEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> GUARDING = SynchedEntityData.defineId(ChikamatsuPuppetEntity.class, EntityDataSerializers.BOOLEAN);

    protected boolean facingLocked;
    protected float lockedYaw;
    /**
     * Not saved with the entity, so the rescale below runs once on the first server tick after
     * each creation or load.
     */
    private boolean healthProfileReconciled;

    protected ChikamatsuPuppetEntity(EntityType<? extends ChikamatsuPuppetEntity> type, Level level) {
        super(type, level);
        setNoAi(true);
        setSilent(true);
        setPersistenceRequired();
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CONTROLLED, false);
        builder.define(BROKEN, false);
        builder.define(CONTROLLER_ID, 0);
        builder.define(GUARDING, false);
    }

    @Override
    public boolean isSilent() {
        return true;
    }

    public boolean isCaptured() {
        return false;
    }

    protected abstract Item getSummonScrollItem();

    @Override
    public void tick() {
        super.tick();
        setSilent(true);
        setNoAi(true);
        getNavigation().stop();
        setTarget(null);
        if (!level().isClientSide()) {
            reconcileHealthProfile();
        }
        // Runs after reconcileHealthProfile so a rescaled health is what gets tested.
        if (!level().isClientSide() && getHealth() <= 0.011F) {
            setBroken(true);
        }

        // Capture is checked first, so a captured puppet skips the broken branch and does not
        // repair.
        if (isCaptured()) {
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
            lockCurrentFacing();
            return;
        }

        if (isBroken()) {
            enforceSeatedPhysics();
            if (!level().isClientSide()) {
                tickAutomaticRepair();
            }
            return;
        }

        // Movement is zeroed and gravity turned off here, so the puppet stays in place unless
        // other code moves it directly.
        if (isControlled()) {
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
            return;
        }

        // Idle puppets may fall but cannot drift sideways; their facing stays pinned.
        setNoGravity(false);
        Vec3 movement = getDeltaMovement();
        setDeltaMovement(0.0D, movement.y, 0.0D);
        lockCurrentFacing();
    }

    private void reconcileHealthProfile() {
        if (healthProfileReconciled) {
            return;
        }
        healthProfileReconciled = true;
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        // Rescales any max health other than 20 to 20 while keeping the health ratio: max 40 at
        // health 30 gives ratio 0.75, so 15 of 20; a broken puppet is set back to the floor.
        if (maxHealth == null || Math.abs(getMaxHealth() - 20.0F) < 0.001F) {
            return;
        }
        float oldMax = Math.max(DOWNED_INTERNAL_HEALTH, getMaxHealth());
        float ratio = Math.max(0.0F, Math.min(1.0F, getHealth() / oldMax));
        maxHealth.setBaseValue(20.0D);
        if (isBroken()) {
            setHealth(DOWNED_INTERNAL_HEALTH);
        } else {
            setHealth(Math.max(DOWNED_INTERNAL_HEALTH, getMaxHealth() * ratio));
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!player.isShiftKeyDown() || isControlled() || isCaptured() || isBroken()) {
            return InteractionResult.PASS;
        }
        // The client answers SUCCESS without checks; the server does the checks and the folding.
        if (level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Only server players whose village and clan indices are both 0 may fold the puppet.
        if (!(player instanceof ServerPlayer serverPlayer)
                || (ShinobiPlayerData.getVillageIndex(serverPlayer) != 0
                || ShinobiPlayerData.getClanIndex(serverPlayer) != 0)) {
            return InteractionResult.FAIL;
        }
        if (level() instanceof ServerLevel serverLevel) {
            // Detached before discard so the technique does not keep a reference to a removed
            // entity.
            KugutsuNoJutsu.detachPuppet(this);
            Vec3 foldCenter = position();
            spawnScrollSmoke(serverLevel, foldCenter);
            serverLevel.playSound(null, foldCenter.x, foldCenter.y, foldCenter.z,
                    ModSounds.KUROARI_SUMMON, SoundSource.PLAYERS, 1.0F, 1.0F);
            ItemStack scroll = createScrollWithCurrentHealth();
            // Falls back to dropping the scroll when the inventory is full.
            if (!player.getInventory().add(scroll)) {
                player.drop(scroll, false);
            }
            discard();
        }
        return InteractionResult.SUCCESS;
    }

    public ItemStack createScrollWithCurrentHealth() {
        ItemStack scroll = new ItemStack(getSummonScrollItem());
        int maxDamage = scroll.getMaxDamage();
        if (maxDamage > 0) {
            // Missing health is rounded up into damage and capped at the scroll's max damage: max
            // 20 at health 13.5 gives damage 7, which loadHealthFromScroll turns back into health
            // 13.
            int missingHealth = (int) Math.ceil(Math.max(0.0F, getMaxHealth() - getHealth()));
            scroll.setDamageValue(Math.min(maxDamage, missingHealth));
        }
        return scroll;
    }

    public void loadHealthFromScroll(ItemStack scroll) {
        float restored = getMaxHealth();
        if (scroll != null && scroll.getMaxDamage() > 0) {
            // A fully damaged scroll gives 0, raised to the floor, so the puppet arrives broken.
            restored = Math.max(DOWNED_INTERNAL_HEALTH, getMaxHealth() - scroll.getDamageValue());
        }
        setHealth(restored);
        setBroken(restored <= 0.011F);
    }

    public static void spawnScrollSmoke(ServerLevel level, Vec3 center) {
        RandomSource random = level.getRandom();
        for (int i = 0; i < 42; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            // The square root spreads the 42 puffs evenly over a disc of radius 0.78 instead of
            // bunching them near the centre.
            double radius = Math.sqrt(random.nextDouble()) * 0.78D;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            double y = center.y + 0.08D + random.nextDouble() * 1.55D;
            double outward = 0.006D + random.nextDouble() * 0.018D;
            // With a count of 0, sendParticles reads the three offsets as a direction, so each
            // puff drifts outward along its own angle.
            level.sendParticles(ModParticles.SMOKE_PUFF, x, y, z, 0,
                    Math.cos(angle) * outward, (random.nextDouble() - 0.5D) * 0.004D, Math.sin(angle) * outward, 1.0D);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A broken puppet takes no damage at all; suffocation inside blocks is also ignored.
        if (isBroken() || amount <= 0.0F) {
            return false;
        }
        if (source.is(DamageTypes.IN_WALL)) {
            return false;
        }
        // The controlling player cannot damage their own puppet.
        if (isControlled() && source.getEntity() instanceof ServerPlayer attacker && attacker.getId() == getControllerId()) {
            return false;
        }
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && getHealth() <= 0.011F) {
            breakPuppet();
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // Replaces vanilla death without calling super, so the puppet stays in the world as a
        // broken puppet instead of being removed.
        setHealth(DOWNED_INTERNAL_HEALTH);
        breakPuppet();
    }

    public boolean isControlled() {
        return entityData.get(CONTROLLED);
    }

    public boolean isBroken() {
        return entityData.get(BROKEN);
    }

    public int getControllerId() {
        return entityData.get(CONTROLLER_ID);
    }

    public boolean isGuarding() {
        return entityData.get(GUARDING);
    }

    public void setGuarding(boolean guarding) {
        // Guarding is stored as true only while the puppet is controlled, unbroken and not
        // captured.
        entityData.set(GUARDING, guarding && isControlled() && !isBroken() && !isCaptured());
    }

    @Override
    public boolean isPushable() {
        return !isGuarding();
    }

    public void setControlledBy(ServerPlayer player) {
        entityData.set(CONTROLLER_ID, player.getId());
        entityData.set(CONTROLLED, true);
        // Clears the broken flag directly, bypassing setBroken and leaving health as it is.
        entityData.set(BROKEN, false);
        entityData.set(GUARDING, false);
        facingLocked = false;
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        getNavigation().stop();
    }

    protected void clearControlState() {
        entityData.set(CONTROLLED, false);
        entityData.set(CONTROLLER_ID, 0);
        entityData.set(GUARDING, false);
    }

    public void releaseControl() {
        clearControlState();
        setNoGravity(false);
        setDeltaMovement(Vec3.ZERO);
        // Keep the facing the puppet had when control ended.
        lockedYaw = getYRot();
        facingLocked = true;
    }

    public void setControlledFacing(float yaw) {
        // Unlocks facing so the next lockCurrentFacing call pins this yaw.
        facingLocked = false;
        setYRot(yaw);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
        // Previous-tick rotations are set too, so clients do not interpolate a turn.
        yRotO = yaw;
        yHeadRotO = yaw;
        yBodyRotO = yaw;
        setXRot(0.0F);
        xRotO = 0.0F;
    }

    protected void breakPuppet() {
        setHealth(DOWNED_INTERNAL_HEALTH);
        setBroken(true);
        setNoGravity(false);
        setDeltaMovement(Vec3.ZERO);
        lockedYaw = getYRot();
        facingLocked = true;
        enforceSeatedPhysics();
    }

    /**
     * Only entering the broken state clears control and runs the hook; setting false just clears
     * the flag.
     */
    protected void setBroken(boolean broken) {
        entityData.set(BROKEN, broken);
        if (broken) {
            clearControlState();
            onBrokenStateEntered();
        }
    }

    protected void onBrokenStateEntered() {
    }

    protected void enforceSeatedPhysics() {
        setNoGravity(false);
        getNavigation().stop();
        setTarget(null);
        Vec3 velocity = getDeltaMovement();
        setDeltaMovement(0.0D, velocity.y, 0.0D);
        lockCurrentFacing();
    }

    protected void lockCurrentFacing() {
        // The first call after an unlock captures the current yaw; later calls keep restoring it,
        // including the previous-tick values.
        if (!facingLocked) {
            lockedYaw = getYRot();
            facingLocked = true;
        }
        setYRot(lockedYaw);
        setYHeadRot(lockedYaw);
        setYBodyRot(lockedYaw);
        yRotO = lockedYaw;
        yHeadRotO = lockedYaw;
        yBodyRotO = lockedYaw;
        setXRot(0.0F);
        xRotO = 0.0F;
    }

    private void tickAutomaticRepair() {
        // Runs every 10 ticks and only while health is below max.
        if (tickCount % REPAIR_INTERVAL_TICKS != 0 || getHealth() >= getMaxHealth()) {
            return;
        }
        for (Player rawPlayer : level().getEntitiesOfClass(Player.class,
                getBoundingBox().inflate(REPAIR_RANGE), candidate -> !candidate.isSpectator())) {
            // Only server players that have technique 31 count; players without it are skipped.
            if (!(rawPlayer instanceof ServerPlayer player)
                    || !ShinobiPlayerData.hasTechnique(player, 31)) {
                continue;
            }
            // The first qualifying player pays 1 chakra for 1 health; if that player cannot pay,
            // this interval ends without checking others.
            if (!ChakraSystem.trySpendChakra(player, 1)) {
                return;
            }
            // From the floor, 0.01 rises to 19.01 after 19 repairs and is capped at 20 on the
            // 20th, about 200 ticks with a player staying nearby.
            float repaired = Math.min(getMaxHealth(), getHealth() + 1.0F);
            setHealth(repaired);
            // A full repair clears broken and keeps the current facing pinned.
            if (repaired >= getMaxHealth() - 0.001F) {
                setBroken(false);
                setHealth(getMaxHealth());
                lockedYaw = getYRot();
                facingLocked = true;
            }
            return;
        }
    }
}
