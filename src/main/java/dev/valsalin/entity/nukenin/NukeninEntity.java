/*
 * A hostile humanoid mob comes in five variants, chosen from its entity type, and each variant
 * runs its own server-side combat script every tick. Each tick first counts down cooldowns, moves
 * the mob's hand-simulated wind and fire bolts, grows or expires its earth walls, keeps it running
 * on water and times out the water form. It then picks a target and hands off either to low-health
 * behaviour (below 5 health) or to normal combat. The bolts and walls live in lists on the entity,
 * and the walls are torn down when it dies or is removed. Taking damage retargets the mob at a
 * valid attacker, and for the earth variant it also raises a wall. Death drops fixed gear plus a
 * random amount of ryo.
 */
package dev.valsalin.entity.nukenin;

import dev.valsalin.block.KibakufudaBlock;
import dev.valsalin.block.ModBlocks;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.genin.GeninEntity;
import dev.valsalin.entity.mission.BanditEntity;
import dev.valsalin.entity.projectile.KunaiFudaProjectile;
import dev.valsalin.entity.projectile.MizudeppoWaterBulletProjectile;
import dev.valsalin.entity.projectile.ShurikenProjectile;
import dev.valsalin.item.ModItems;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;
import dev.valsalin.technique.KongoFusa;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Targeting and attacks are driven by hand from tick rather than by AI goals; the goal selector
 * only handles floating, wandering and looking around.
 */
public final class NukeninEntity extends PathfinderMob {

    /**
     * The variant is never stored; getVariant derives it from the entity type each time.
     */
    public enum Variant { WIND, FIRE, TAIJUTSU, EARTH, HOZUKI }

    /**
     * Water-form flag, kept in synced entity data so clients see the change; only server-side code
     * sets it.
     */
    private static final EntityDataAccessor<Boolean> WATER_FORM =
            SynchedEntityData.defineId(NukeninEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Radius for finding a new target; also public for other code.
     */
    public static final double AGGRO_RANGE = 10;
    /**
     * Used both as the follow-range attribute and as the distance past which a non-retaliation
     * target is dropped.
     */
    private static final double DROP_TARGET_RANGE = 48;
    /**
     * All intervals are in game ticks (20 per second), so these are 1 s melee, 10 s elemental, 30
     * s water pistol, 10 s panic phases and 5 s between traps.
     */
    private static final int MELEE_INTERVAL_TICKS = 20;
    private static final int ELEMENTAL_INTERVAL_TICKS = 200;
    private static final int HOZUKI_PISTOL_INTERVAL_TICKS = 600;
    private static final int PANIC_PHASE_TICKS = 200;
    private static final int TAIJUTSU_TRAP_INTERVAL_TICKS = 100;
    /**
     * Caps how many blocks above the feet block the surface scan climbs.
     */
    private static final int MAX_WATER_SCAN_UP = 6;
    /**
     * The feet probe sits slightly below the mob's Y, so a mob standing exactly on the surface
     * still finds the water block it is on.
     */
    private static final double WATER_FEET_PROBE = 0.08;
    /**
     * Water running only applies while the feet are between 1.10 below and 0.34 above the computed
     * surface.
     */
    private static final double MAX_ABOVE_WATER = 0.34;
    private static final double MAX_BELOW_WATER = 1.10;

    /**
     * Wind and fire bolts simulated by this entity itself, not as separate entities; tick advances
     * them.
     */
    private final List<AbilityProjectile> abilityProjectiles = new ArrayList<>();
    /**
     * Walls still rising or standing; each one remembers the blocks it placed so they can be
     * removed later.
     */
    private final List<WallRise> npcWalls = new ArrayList<>();

    /**
     * An absolute game time, unlike the countdown fields below, which tick decrements toward zero.
     */
    private long nextMeleeAttackGameTime;
    private int elementalCooldown;
    private int hozukiPistolCooldown;
    private int rangedCooldown;
    private int jumpCooldown;
    private int panicTicks;
    private int trapCooldown;
    private int waterFormTicks;
    /**
     * The last hurt-by-mob stamp already acted on; a different stamp means a new hit that may
     * warrant retaliation.
     */
    private int lastRetaliationTimestamp = Integer.MIN_VALUE;
    /**
     * Starts true so the first low-health phase of the wind variant is the blowing phase.
     */
    private boolean windPanicBlowing = true;
    /**
     * Set once the single water escape has been spent or cancelled; it is never cleared.
     */
    private boolean hozukiWaterEscapeUsed;
    private boolean lootDropped;
    /**
     * One-shot guard so the max-health fix runs only on the first server tick.
     */
    private boolean healthProfileReconciled;

    /**
     * getType is set by the super constructor, so getVariant already works when the weapon is
     * chosen.
     */
    public NukeninEntity(EntityType<? extends NukeninEntity> type, Level level) {
        super(type, level);
        this.equipForVariant();
    }

    /**
     * Any type not matched above, including the Hozuki type, falls through to HOZUKI.
     */
    public Variant getVariant() {
        EntityType<?> t = this.getType();
        if (t == ModEntityTypes.NUKENIN_1_WIND) return Variant.WIND;
        if (t == ModEntityTypes.NUKENIN_2_FIRE) return Variant.FIRE;
        if (t == ModEntityTypes.NUKENIN_3_TAIJUTSU) return Variant.TAIJUTSU;
        if (t == ModEntityTypes.NUKENIN_4_EARTH) return Variant.EARTH;
        return Variant.HOZUKI;
    }

    public boolean isWaterForm() { return this.entityData.get(WATER_FORM); }

    /**
     * The maxHealth passed here is later overridden by reconcileHealthProfile to 20 for taijutsu
     * or 30 for every other variant.
     */
    public static AttributeSupplier.Builder createAttributes(double maxHealth, double attackDamage) {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, maxHealth)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.FOLLOW_RANGE, DROP_TARGET_RANGE)
                .add(Attributes.ATTACK_DAMAGE, attackDamage);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(WATER_FORM, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.05D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    /**
     * The drop chance is zero, so vanilla drops never include the held weapon; dropNukeninLoot
     * spawns its own copy instead. Taijutsu and Hozuki fight empty-handed.
     */
    private void equipForVariant() {
        ItemStack held = switch (this.getVariant()) {
            case WIND, FIRE -> new ItemStack(ModItems.KUNAI);
            case EARTH -> new ItemStack(ModItems.KATANA);
            default -> ItemStack.EMPTY;
        };
        this.setItemSlot(EquipmentSlot.MAINHAND, held);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below mutates the world or synced data, so it runs on the server only.
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        this.reconcileHealthProfile();
        if (this.elementalCooldown > 0) this.elementalCooldown--;
        if (this.hozukiPistolCooldown > 0) this.hozukiPistolCooldown--;
        if (this.rangedCooldown > 0) this.rangedCooldown--;
        if (this.jumpCooldown > 0) this.jumpCooldown--;
        if (this.trapCooldown > 0) this.trapCooldown--;
        // Bolts, walls and water running advance before target selection, so they keep working on
        // ticks with no target.
        this.tickAbilityProjectiles(serverLevel);
        this.tickNpcWalls(serverLevel);
        this.maintainWaterRunning(serverLevel);
        boolean sealed = KongoFusa.isTechniqueSealed(this);
        if (sealed && this.isWaterForm()) {
            // Hozuki receives exactly one emergency water escape. Under seal this
            // escape is unavailable and the normally immunity-granting state ends.
            this.entityData.set(WATER_FORM, false);
            this.waterFormTicks = 0;
            this.hozukiWaterEscapeUsed = true;
        }
        // Runs after the seal check, so a sealed Hozuki never gets another tick of water form.
        this.tickHozukiWaterForm(serverLevel);

        LivingEntity target = this.validateOrAcquireTarget(serverLevel);
        // With no target the mob stops sprinting and skips all combat, though its wander and look
        // goals still run.
        if (target == null) {
            this.setSprinting(false);
            return;
        }
        this.getLookControl().setLookAt(target, 42.0F, 42.0F);
        this.setSprinting(true);

        if (this.getHealth() < 5.0F) {
            // A true result means the low-health script handled the tick; the earth variant
            // returns false and keeps fighting normally.
            if (this.tickLowHealthBehaviour(serverLevel, target, sealed)) return;
        } else {
            // Recovering above 5 health resets the panic cycle, so the next low-health stretch
            // starts fresh in the blowing phase.
            this.panicTicks = 0;
            this.windPanicBlowing = true;
        }
        this.tickNormalCombat(serverLevel, target, sealed);
    }

    /**
     * Rescales current health to keep the same fraction under the new maximum. Example: a taijutsu
     * spawned at 40 max with 20 health has ratio 0.5; the base value becomes 20 and health becomes
     * 10. The 0.01 floors avoid dividing by zero and never set health to zero, which would kill
     * it. Already matching values (within 0.001) are left untouched.
     */
    private void reconcileHealthProfile() {
        if (this.healthProfileReconciled) return;
        this.healthProfileReconciled = true;
        double desired = this.getVariant() == Variant.TAIJUTSU ? 20.0D : 30.0D;
        AttributeInstance attr = this.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null || Math.abs(this.getMaxHealth() - desired) < 0.001D) return;
        float lifeRatio = Math.max(0.0F, Math.min(1.0F, this.getHealth() / Math.max(0.01F, this.getMaxHealth())));
        attr.setBaseValue(desired);
        this.setHealth(Math.max(0.01F, this.getMaxHealth() * lifeRatio));
    }

    /**
     * Three stages in order: react to a new hit, keep a still-valid current target, otherwise
     * search for the nearest hostile within AGGRO_RANGE. The box is inflated by 10 on every axis,
     * and the predicate then applies the spherical range.
     */
    private LivingEntity validateOrAcquireTarget(ServerLevel level) {
        int retaliationStamp = this.getLastHurtByMobTimestamp();
        if (retaliationStamp != this.lastRetaliationTimestamp) {
            this.lastRetaliationTimestamp = retaliationStamp;
            LivingEntity attacker = this.getLastHurtByMob();
            if (this.isValidRetaliationTarget(attacker)) {
                this.setTarget(attacker);
                return attacker;
            }
        }

        LivingEntity current = this.getTarget();
        // A current target survives either as a hostile within 48 blocks or as the last attacker,
        // so mobs outside the hostile list can still be chased after they hit first.
        if (current != null && !this.isValidHostileTarget(current, DROP_TARGET_RANGE)
                && !(current == this.getLastHurtByMob() && this.isValidRetaliationTarget(current))) {
            this.setTarget(null);
            current = null;
        }
        if (current != null) return current;

        LivingEntity discovered = level.getEntitiesOfClass(
                        LivingEntity.class,
                        this.getBoundingBox().inflate(AGGRO_RANGE),
                        entity -> this.isValidHostileTarget(entity, AGGRO_RANGE))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (discovered != null) this.setTarget(discovered);
        return discovered;
    }

    /**
     * Any living entity can be retaliated against within 48 blocks, except itself, dead ones,
     * spectators and creative-mode players.
     */
    private boolean isValidRetaliationTarget(LivingEntity candidate) {
        if (candidate == null || candidate == this || !candidate.isAlive() || candidate.isSpectator()) return false;
        if (candidate instanceof Player player && player.getAbilities().instabuild) return false;
        return this.distanceToSqr(candidate) <= 48.0D * 48.0D;
    }

    /**
     * Proactive targets are limited to survival-mode players, villagers, bandits, genin and other
     * nukenin, so nukenin also pick fights with each other.
     */
    private boolean isValidHostileTarget(LivingEntity candidate, double range) {
        if (candidate == null || candidate == this || !candidate.isAlive() || candidate.isSpectator()) return false;
        if (this.distanceToSqr(candidate) > range * range) return false;
        if (candidate instanceof Player player) return !player.getAbilities().instabuild;
        return candidate instanceof NukeninEntity
                || candidate instanceof BanditEntity
                || candidate instanceof GeninEntity
                || candidate instanceof Villager;
    }

    /**
     * Each variant closes in and may leap, then attacks. The melee thresholds here (2.65 or 2.7)
     * sit inside meleeAttack's own 2.85 check and 20-tick gate. Elemental casts are skipped while
     * sealed but still cool down only when cast.
     */
    private void tickNormalCombat(ServerLevel level, LivingEntity target, boolean sealed) {
        Variant variant = this.getVariant();
        double distance = this.distanceTo(target);
        switch (variant) {
            case WIND -> {
                this.moveToward(target, 1.28D);
                this.maybeCombatJump(target, false);
                if (!sealed && this.elementalCooldown <= 0) {
                    this.castVacuumSphere(level, target);
                    this.elementalCooldown = ELEMENTAL_INTERVAL_TICKS;
                }
                if (distance <= 2.65D) this.meleeAttack(level, target, 4.5F, false);
            }
            case FIRE -> {
                // Beyond 15 blocks the fire variant approaches a little slower and throws a weapon
                // every 36 ticks instead.
                this.moveToward(target, distance > 15.0D ? 1.18D : 1.30D);
                this.maybeCombatJump(target, false);
                if (!sealed && this.elementalCooldown <= 0) {
                    this.castHosenka(level, target);
                    this.elementalCooldown = ELEMENTAL_INTERVAL_TICKS;
                }
                if (distance > 15.0D && this.rangedCooldown <= 0) {
                    this.throwFireVariantProjectile(level, target);
                    this.rangedCooldown = 36;
                }
                if (distance <= 2.65D) this.meleeAttack(level, target, 4.5F, false);
            }
            case TAIJUTSU -> {
                this.moveToward(target, 1.38D);
                this.maybeCombatJump(target, false);
                if (distance <= 2.7D) this.meleeAttack(level, target, 4.0F, true);
            }
            case EARTH -> {
                this.moveToward(target, 1.28D);
                this.maybeCombatJump(target, false);
                if (distance <= 2.7D) this.meleeAttack(level, target, 6.5F, false);
            }
            case HOZUKI -> {
                this.moveToward(target, 1.30D);
                this.maybeCombatJump(target, false);
                if (!sealed && this.hozukiPistolCooldown <= 0) {
                    this.castWaterPistol(level, target);
                    this.hozukiPistolCooldown = HOZUKI_PISTOL_INTERVAL_TICKS;
                }
                if (distance <= 2.65D) this.meleeAttack(level, target, 1.0F, false);
            }
        }
    }

    /**
     * Returns whether this tick was fully handled. The wind variant alternates 200-tick phases: at
     * the 200th low-health tick panicTicks resets and the phase flips. In the blowing phase it
     * stands still and pushes the target every tick; a seal turns blowing phases into fleeing.
     */
    private boolean tickLowHealthBehaviour(ServerLevel level, LivingEntity target, boolean sealed) {
        switch (this.getVariant()) {
            case WIND -> {
                this.panicTicks++;
                if (this.panicTicks >= PANIC_PHASE_TICKS) {
                    this.panicTicks = 0;
                    this.windPanicBlowing = !this.windPanicBlowing;
                }
                if (this.windPanicBlowing && !sealed) {
                    this.getNavigation().stop();
                    Vec3 motion = this.getDeltaMovement();
                    // Horizontal motion is zeroed so it holds position while blowing; hurtMarked
                    // makes the server send the changed motion to clients.
                    this.setDeltaMovement(0.0D, motion.y, 0.0D);
                    this.hurtMarked = true;
                    this.useGreatBreakthrough(level, target);
                } else {
                    this.fleeFrom(target, 1.55D, true);
                }
                return true;
            }
            case FIRE -> {
                this.fleeFrom(target, 1.58D, true);
                return true;
            }
            case TAIJUTSU -> {
                this.fleeFrom(target, 1.45D, false);
                // While fleeing, the taijutsu variant leaves an explosive trap at most every 100
                // ticks.
                if (this.trapCooldown <= 0) {
                    this.placeExplosiveSeal(level);
                    this.trapCooldown = TAIJUTSU_TRAP_INTERVAL_TICKS;
                }
                return true;
            }
            case EARTH -> {
                return false;
            }
            case HOZUKI -> {
                // Water form starts only once per life, only if not sealed and not already active,
                // and lasts 200 ticks; hurtServer ignores all damage meanwhile.
                if (!sealed && !this.hozukiWaterEscapeUsed && this.waterFormTicks <= 0 && !this.isWaterForm()) {
                    this.entityData.set(WATER_FORM, true);
                    this.waterFormTicks = 200;
                    level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 1.25F, 0.85F);
                }
                if (this.isWaterForm()) {
                    this.fleeFrom(target, 1.72D, true);
                    level.sendParticles(ParticleTypes.SPLASH, this.getX(), this.getY(0.45D), this.getZ(),
                            8, 0.34D, 0.30D, 0.34D, 0.08D);
                } else {
                    this.fleeFrom(target, 1.48D, false);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs every server tick, not just at low health, so the form always expires after its 200
     * ticks and marks the escape as used.
     */
    private void tickHozukiWaterForm(ServerLevel level) {
        if (!this.isWaterForm()) return;
        // Water form extinguishes fire, cancels fall distance and keeps the air
        // supply full while the escape is active.
        this.clearFire();
        this.fallDistance = 0.0D;
        this.setAirSupply(this.getMaxAirSupply());
        if (this.waterFormTicks > 0) this.waterFormTicks--;
        if (this.waterFormTicks <= 0) {
            this.entityData.set(WATER_FORM, false);
            this.hozukiWaterEscapeUsed = true;
            level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 0.9F, 1.15F);
        }
    }

    private void moveToward(LivingEntity target, double speed) {
        // Within 2 blocks (4 squared) it stops pathing so it does not shove into the target; melee
        // reach is a bit larger than this.
        if (this.distanceToSqr(target) > 4.0D) this.getNavigation().moveTo(target, speed);
        else this.getNavigation().stop();
    }

    /**
     * Paths to a point 14 blocks straight away from the threat, horizontally. If the two stand on
     * the same spot, it uses the reverse of its facing direction instead. An optional leap on the
     * ground gives 2.10 horizontal and 1.05 up, ignores the resulting fall damage and locks
     * further jumps for 40 ticks.
     */
    private void fleeFrom(LivingEntity threat, double speed, boolean allowJump) {
        Vec3 away = this.position().subtract(threat.position());
        Vec3 horizontal = new Vec3(away.x, 0.0D, away.z);
        if (horizontal.lengthSqr() < 1.0e-6D) {
            double yaw = Math.toRadians(this.getYRot());
            horizontal = new Vec3(Math.sin(yaw), 0.0D, -Math.cos(yaw));
        } else {
            horizontal = horizontal.normalize();
        }
        Vec3 destination = this.position().add(horizontal.scale(14.0D));
        this.getNavigation().moveTo(destination.x, destination.y, destination.z, speed);
        if (allowJump && this.onGround() && this.jumpCooldown <= 0) {
            this.getDeltaMovement();
            this.setDeltaMovement(horizontal.x * 2.10D, 1.05D, horizontal.z * 2.10D);
            this.setIgnoreFallDamageFromCurrentImpulse(true, this.position());
            this.hurtMarked = true;
            this.fallDistance = 0.0F;
            this.jumpCooldown = 40;
        }
    }

    /**
     * Unless forced, a leap needs the target 4 to 13 blocks away and passes a 22% roll on each
     * eligible tick. The leap aims at the target horizontally and sets a 30 to 55 tick cooldown.
     */
    private void maybeCombatJump(LivingEntity target, boolean force) {
        if (!this.onGround() || this.jumpCooldown > 0) return;
        double distance = this.distanceTo(target);
        if (!force && (distance < 4.0D || distance > 13.0D || this.getRandom().nextFloat() > 0.22F)) return;
        Vec3 toTarget = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(toTarget.x, 0.0D, toTarget.z);
        if (horizontal.lengthSqr() < 1.0e-6D) return;
        horizontal = horizontal.normalize();
        this.setDeltaMovement(horizontal.x * 1.85D, 1.02D, horizontal.z * 1.85D);
        this.setIgnoreFallDamageFromCurrentImpulse(true, this.position());
        this.hurtMarked = true;
        this.fallDistance = 0.0F;
        this.jumpCooldown = 30 + this.getRandom().nextInt(26);
    }

    /**
     * Lets every variant run on water. When the feet fall in the window around the surface, the
     * mob is snapped onto it, treated as grounded, refilled with air and kept from swimming. With
     * a live target, horizontal motion is replaced by 0.48 per tick straight at it; vertical
     * motion is clamped at zero or above so it cannot sink but can still leap.
     */
    private void maintainWaterRunning(ServerLevel level) {
        double surfaceY = this.findWaterSurfaceY(level);
        if (Double.isNaN(surfaceY)) return;

        Vec3 motion = this.getDeltaMovement();
        double relative = this.getY() - surfaceY;
        if (relative > MAX_ABOVE_WATER || relative < -MAX_BELOW_WATER) return;

        if (Math.abs(relative) > 0.0005D) this.setPos(this.getX(), surfaceY, this.getZ());
        this.setAirSupply(this.getMaxAirSupply());
        this.fallDistance = 0.0F;
        this.setOnGround(true);
        this.setSwimming(false);

        double horizontalX = motion.x;
        double horizontalZ = motion.z;
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            double dx = target.getX() - this.getX();
            double dz = target.getZ() - this.getZ();
            double length = Math.sqrt(dx * dx + dz * dz);
            if (length > 1.0e-3D) {
                horizontalX = dx / length * 0.48D;
                horizontalZ = dz / length * 0.48D;
            }
        }
        this.setDeltaMovement(horizontalX, Math.max(0.0D, motion.y), horizontalZ);
        this.hurtMarked = true;
    }

    /**
     * Returns NaN when the block just below the feet is not water. Otherwise it climbs through
     * water up to 6 blocks higher and returns the top water block's Y plus that block's fluid
     * height. In a column deeper than the scan, the result lies inside the water.
     */
    private double findWaterSurfaceY(ServerLevel level) {
        BlockPos feet = BlockPos.containing(this.getX(), this.getY() - WATER_FEET_PROBE, this.getZ());
        if (!level.getFluidState(feet).is(FluidTags.WATER)) return Double.NaN;
        BlockPos top = feet;
        for (int i = 0; i < MAX_WATER_SCAN_UP; i++) {
            BlockPos above = top.above();
            if (!level.getFluidState(above).is(FluidTags.WATER)) break;
            top = above;
        }
        return top.getY() + level.getFluidState(top).getHeight(level, top);
    }

    /**
     * The cooldown is set before damage is dealt, so a blocked or failed hit still costs the full
     * 20 ticks, and the arm swings either way. Knockback, used only by taijutsu, replaces the
     * target's motion and applies only if the hit landed.
     */
    private void meleeAttack(ServerLevel level, LivingEntity target, float damage, boolean knockback) {
        if (target == null || !target.isAlive() || level.getGameTime() < this.nextMeleeAttackGameTime) return;
        if (this.distanceTo(target) > 2.85D) return;
        this.nextMeleeAttackGameTime = level.getGameTime() + MELEE_INTERVAL_TICKS;
        boolean success = target.hurtServer(level, this.damageSources().mobAttack(this), damage);
        if (success && knockback) {
            Vec3 away = target.position().subtract(this.position());
            Vec3 horizontal = new Vec3(away.x, 0.0D, away.z);
            if (horizontal.lengthSqr() > 1.0e-6D) {
                horizontal = horizontal.normalize();
                target.setDeltaMovement(horizontal.x * 1.28D, 0.28D, horizontal.z * 1.28D);
                target.hurtMarked = true;
                target.fallDistance = 0.0F;
            }
        }
        this.swing(InteractionHand.MAIN_HAND);
    }

    private void throwFireVariantProjectile(ServerLevel level, LivingEntity target) {
        // 20% of throws are explosive tags; the rest are shuriken.
        boolean explosive = this.getRandom().nextFloat() < 0.20F;
        Vec3 targetPos = target.getEyePosition();
        Vec3 spawn = this.getEyePosition().add(0.0D, -0.10D, 0.0D);
        double dx = targetPos.x - spawn.x;
        double dz = targetPos.z - spawn.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Aims slightly high, by 2.5% of the horizontal distance, to offset drop: a target 20
        // blocks away gets 0.5 extra height.
        double dy = targetPos.y - spawn.y + horizontal * 0.025D;
        if (explosive) {
            KunaiFudaProjectile fuda = new KunaiFudaProjectile(
                    ModEntityTypes.KUNAI_FUDA_PROJECTILE, this, level, new ItemStack(ModItems.KUNAI_FUDA));
            fuda.setPos(spawn.x, spawn.y, spawn.z);
            fuda.shoot(dx, dy, dz, 1.65F, 2.0F);
            level.addFreshEntity(fuda);
        } else {
            ShurikenProjectile shuriken = new ShurikenProjectile(
                    ModEntityTypes.SHURIKEN_PROJECTILE, this, level, new ItemStack(ModItems.SHURIKEN));
            shuriken.setPos(spawn.x, spawn.y, spawn.z);
            shuriken.shoot(dx, dy, dz, 1.80F, 1.80F);
            level.addFreshEntity(shuriken);
        }
        level.playSound(null, this.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE,
                0.9F, explosive ? 0.78F : 1.12F);
        this.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * 55% of shots aim at the target's centre; misses are scattered up to 2.75 blocks sideways and
     * 1.5 vertically. The bullet spawns at least 0.85 blocks out from the eye to clear the
     * shooter's own hitbox. It flies 2.65 per tick without gravity for 28 ticks, about 74 blocks
     * at most.
     */
    private void castWaterPistol(ServerLevel level, LivingEntity target) {
        Vec3 aim = target.getBoundingBox().getCenter();
        boolean hit = this.getRandom().nextFloat() < 0.55F;
        if (!hit) {
            aim = aim.add((this.getRandom().nextDouble() - 0.5D) * 5.5D,
                    (this.getRandom().nextDouble() - 0.5D) * 3.0D,
                    (this.getRandom().nextDouble() - 0.5D) * 5.5D);
        }
        Vec3 eye = this.getEyePosition().add(0.0D, -0.18D, 0.0D);
        Vec3 direction = aim.subtract(eye);
        if (direction.lengthSqr() < 1.0e-7D) direction = this.getLookAngle();
        direction = direction.normalize();
        double muzzleDistance = Math.max(0.85D, this.getBbWidth() * 0.5D + 0.45D);
        Vec3 spawn = eye.add(direction.scale(muzzleDistance));
        MizudeppoWaterBulletProjectile bullet = new MizudeppoWaterBulletProjectile(
                ModEntityTypes.MIZUDEPPO_WATER_BULLET, this, level);
        bullet.setPos(spawn.x, spawn.y, spawn.z);
        bullet.setDeltaMovement(direction.scale(2.65D));
        bullet.setNoGravity(true);
        bullet.setMaxLifetimeTicks(28);
        level.addFreshEntity(bullet);

        level.sendParticles(ParticleTypes.SPLASH, spawn.x, spawn.y, spawn.z, 6, 0.10D, 0.10D, 0.10D, 0.06D);
        level.playSound(null, this.blockPosition(), ModSounds.JUTSU_ACTIVATE, SoundSource.HOSTILE, 0.95F, 1.06F);
        level.playSound(null, spawn.x, spawn.y, spawn.z, SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 0.65F, 1.55F);
        this.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * A coin flip decides a hit. A hit sends two homing bolts at the target. A miss shifts the aim
     * 4 to 7 blocks to a random side, perpendicular to the line of fire, and the bolts get no
     * target, so they fly straight. Each bolt deals 6 damage at 2.45 per tick.
     */
    private void castVacuumSphere(ServerLevel level, LivingEntity target) {
        boolean hit = this.getRandom().nextBoolean();
        Vec3 origin = this.getEyePosition().add(0.0D, -0.10D, 0.0D);
        Vec3 center = target.getBoundingBox().getCenter();
        if (!hit) {
            Vec3 forward = center.subtract(origin).normalize();
            Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
            // The sideways vector vanishes when the aim is straight up or down, so it falls back
            // to the x axis.
            if (side.lengthSqr() < 1.0e-6D) side = new Vec3(1.0D, 0.0D, 0.0D);
            side = side.normalize();
            double offset = 4.0D + this.getRandom().nextDouble() * 3.0D;
            if (this.getRandom().nextBoolean()) offset = -offset;
            center = center.add(side.scale(offset));
        }
        for (int i = 0; i < 2; i++) {
            Vec3 jitter = new Vec3((this.getRandom().nextDouble() - 0.5D) * 0.36D,
                    (this.getRandom().nextDouble() - 0.5D) * 0.28D,
                    (this.getRandom().nextDouble() - 0.5D) * 0.36D);
            Vec3 direction = center.add(jitter).subtract(origin);
            if (direction.lengthSqr() < 1.0e-7D) direction = new Vec3(0.0D, 0.0D, 1.0D);
            this.abilityProjectiles.add(new AbilityProjectile(
                    ProjectileKind.WIND, origin, direction.normalize().scale(2.45D), 32, 6.0F,
                    hit ? target.getUUID() : null));
        }
        level.playSound(null, this.blockPosition(), ModSounds.JUTSU_ACTIVATE, SoundSource.HOSTILE, 1.0F, 1.1F);
        level.playSound(null, this.blockPosition(), SoundEvents.WIND_CHARGE_THROW, SoundSource.HOSTILE, 1.0F, 0.95F);
    }

    /**
     * Six homing fireballs aimed at points on a 0.22-radius ring around the target's centre. They
     * start on a slightly smaller ring around the mouth, so they fan out and converge. Each deals
     * 3 damage, flies 1.72 per tick and lasts 42 ticks.
     */
    private void castHosenka(ServerLevel level, LivingEntity target) {
        Vec3 origin = this.getEyePosition().add(0.0D, -0.08D, 0.0D);
        Vec3 center = target.getBoundingBox().getCenter();
        Vec3 forward = center.subtract(origin);
        if (forward.lengthSqr() < 1.0e-7D) forward = new Vec3(0.0D, 0.0D, 1.0D);
        forward = forward.normalize();
        // Up serves as the reference unless the aim is nearly vertical, where the cross product
        // with up would degenerate.
        Vec3 reference = Math.abs(forward.y) < 0.92D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 right = forward.cross(reference).normalize();
        Vec3 up = right.cross(forward).normalize();
        for (int i = 0; i < 6; i++) {
            double angle = Math.PI * 2.0D * i / 6.0D;
            Vec3 offset = right.scale(Math.cos(angle) * 0.22D).add(up.scale(Math.sin(angle) * 0.22D));
            Vec3 jutsuVelocity = center.add(offset).subtract(origin).normalize();
            this.abilityProjectiles.add(new AbilityProjectile(
                    ProjectileKind.FIRE, origin.add(offset.scale(0.80D)), jutsuVelocity.scale(1.72D),
                    42, 3.0F, target.getUUID()));
        }
        level.playSound(null, this.blockPosition(), ModSounds.JUTSU_ACTIVATE, SoundSource.HOSTILE, 1.0F, 1.0F);
        level.playSound(null, this.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.05F, 1.02F);
    }

    /**
     * Loops over a copy so bolts can be removed mid-loop. Life is decremented before moving, so a
     * bolt created with 32 ticks moves at most 31 times.
     */
    private void tickAbilityProjectiles(ServerLevel level) {
        if (this.abilityProjectiles.isEmpty()) return;
        for (AbilityProjectile projectile : new ArrayList<>(this.abilityProjectiles)) {
            projectile.lifeTicks--;
            if (projectile.lifeTicks <= 0) {
                this.abilityProjectiles.remove(projectile);
                continue;
            }
            if (projectile.targetId != null) {
                Entity trackedEntity = level.getEntity(projectile.targetId);
                if (trackedEntity instanceof LivingEntity tracked && tracked.isAlive()) {
                    Vec3 desired = tracked.getBoundingBox().getCenter().subtract(projectile.position);
                    if (desired.lengthSqr() > 1.0e-7D) {
                        // Steering blends the velocity toward the direction of the target's
                        // centre, fire by 14% per tick and wind by 8%. Mixing two vectors of equal
                        // length can only keep or shorten the speed.
                        double speed = projectile.velocity.length();
                        Vec3 desiredVelocity = desired.normalize().scale(speed);
                        double blend = projectile.kind == ProjectileKind.FIRE ? 0.14D : 0.08D;
                        projectile.velocity = projectile.velocity.scale(1.0D - blend)
                                .add(desiredVelocity.scale(blend));
                    }
                }
            }

            Vec3 start = projectile.position;
            Vec3 naturalEnd = start.add(projectile.velocity);
            // Block collision is tested first and shortens the step, so entities behind a wall are
            // not hit; fluids are ignored.
            BlockHitResult blockHit = level.clip(new ClipContext(
                    start, naturalEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            Vec3 end = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : naturalEnd;
            LivingEntity hit = this.findProjectileHit(level, start, end);
            if (hit != null) {
                int oldInvulnerability = hit.invulnerableTime;
                // Clearing invulnerability lets several bolts arriving in the same tick each deal
                // damage. Afterwards the longer of the old and new invulnerability is kept.
                hit.invulnerableTime = 0;
                hit.hurtServer(level, this.damageSources().mobAttack(this), projectile.damage);
                hit.invulnerableTime = Math.max(oldInvulnerability, hit.invulnerableTime);
                if (projectile.kind == ProjectileKind.FIRE) {
                    // Fire hits keep the target burning for at least 60 ticks; they never shorten
                    // an existing burn.
                    hit.setRemainingFireTicks(Math.max(hit.getRemainingFireTicks(), 60));
                    level.sendParticles(ParticleTypes.FLAME, end.x, end.y, end.z, 18,
                            0.24D, 0.24D, 0.24D, 0.06D);
                } else {
                    level.sendParticles(ModParticles.SHINKU_BULLET, end.x, end.y, end.z, 18,
                            0.18D, 0.18D, 0.18D, 0.10D);
                }
                this.abilityProjectiles.remove(projectile);
                continue;
            }

            projectile.position = end;
            this.spawnAbilityTrail(level, projectile);
            // After moving onto the block hit point and drawing its trail, the bolt ends there.
            if (blockHit.getType() == HitResult.Type.BLOCK) {
                if (projectile.kind == ProjectileKind.FIRE) {
                    level.sendParticles(ParticleTypes.FLAME, end.x, end.y, end.z, 12,
                            0.18D, 0.18D, 0.18D, 0.05D);
                }
                this.abilityProjectiles.remove(projectile);
            }
        }
    }

    /**
     * A broad box around the step, padded by 0.58, then an exact test: the entity's centre must
     * lie within 0.48 plus half its width of the path. A 0.6-wide player counts at 0.78. The
     * entity whose feet are nearest the start wins. Any living non-spectator except this mob can
     * be hit, not only the target.
     */
    private LivingEntity findProjectileHit(ServerLevel level, Vec3 start, Vec3 end) {
        AABB sweep = new AABB(start, end).inflate(0.58D);
        return level.getEntitiesOfClass(LivingEntity.class, sweep,
                        entity -> entity != this && entity.isAlive() && !entity.isSpectator())
                .stream()
                .filter(entity -> distancePointToSegmentSqr(entity.getBoundingBox().getCenter(), start, end)
                        <= Math.pow(0.48D + entity.getBbWidth() * 0.5D, 2.0D))
                .min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(start)))
                .orElse(null);
    }

    /**
     * Projects the point onto the segment and clamps the fraction to 0 to 1, so points past either
     * end measure to that end. A near-zero-length segment measures to the start.
     */
    private static double distancePointToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSquared = segment.lengthSqr();
        if (lengthSquared < 1.0e-8D) return point.distanceToSqr(start);
        double amount = point.subtract(start).dot(segment) / lengthSquared;
        amount = Math.max(0.0D, Math.min(1.0D, amount));
        return point.distanceToSqr(start.add(segment.scale(amount)));
    }

    /**
     * Wind trails place six particles spaced 0.16 back along the path. Count 0 makes sendParticles
     * use the offsets as a direction with speed 1.0, so each particle drifts forward. Fire trails
     * put a small cluster on the bolt and an aura 0.28 behind it.
     */
    private void spawnAbilityTrail(ServerLevel level, AbilityProjectile projectile) {
        if (projectile.kind == ProjectileKind.WIND) {
            Vec3 velocity = projectile.velocity.normalize();
            for (int i = 0; i < 6; i++) {
                Vec3 point = projectile.position.subtract(velocity.scale(i * 0.16D));
                level.sendParticles(ModParticles.SHINKU_BULLET, point.x, point.y, point.z,
                        0, velocity.x * 0.55D, velocity.y * 0.55D, velocity.z * 0.55D, 1.0D);
            }
        } else {
            Vec3 velocity = projectile.velocity.normalize();
            level.sendParticles(ModParticles.FIRE_JUTSU, projectile.position.x, projectile.position.y,
                    projectile.position.z, 4, 0.10D, 0.10D, 0.10D, 0.03D);
            level.sendParticles(ModParticles.HOSENKA_FLAME_AURA,
                    projectile.position.x - velocity.x * 0.28D,
                    projectile.position.y - velocity.y * 0.28D,
                    projectile.position.z - velocity.z * 0.28D,
                    2, 0.08D, 0.08D, 0.08D, 0.02D);
        }
    }

    /**
     * One pulse of the Great Breakthrough: wind gust particles every other tick
     * and a horizontal push on a visible target within 30 blocks.
     */
    private void useGreatBreakthrough(ServerLevel level, LivingEntity target) {
        Vec3 origin = this.getEyePosition().add(0.0D, -0.12D, 0.0D);
        Vec3 center = target.getBoundingBox().getCenter();
        Vec3 direction = center.subtract(origin);
        if (direction.lengthSqr() < 1.0e-7D) return;
        direction = direction.normalize();

        // Particles go out on even ticks only. They fill a cone whose radius grows with distance:
        // 0.49 at 0.5 blocks and 2.29 at 11 blocks.
        if ((this.tickCount & 1) == 0) {
            RandomSource random = this.getRandom();
            Vec3 reference = Math.abs(direction.y) < 0.92D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
            Vec3 right = direction.cross(reference).normalize();
            Vec3 up = right.cross(direction).normalize();
            for (int i = 0; i < 42; i++) {
                double distance = 0.5D + random.nextDouble() * 10.5D;
                double radius = 0.40D + distance * 0.18D;
                double angle = random.nextDouble() * Math.PI * 2.0D;
                Vec3 point = origin.add(direction.scale(distance))
                        .add(right.scale(Math.cos(angle) * radius * random.nextDouble()))
                        .add(up.scale(Math.sin(angle) * radius * random.nextDouble()));
                Vec3 velocity = direction.scale(0.95D + random.nextDouble() * 0.40D);
                level.sendParticles(ModParticles.WIND_GUST, point.x, point.y, point.z,
                        0, velocity.x, velocity.y, velocity.z, 1.0D);
            }
        }

        // The push replaces the target's motion on every tick it stays in sight, so it is carried
        // along steadily rather than hit once.
        if (this.distanceTo(target) <= 30.0D && this.hasLineOfSight(target)) {
            Vec3 push = target.position().subtract(this.position());
            push = new Vec3(push.x, 0.0D, push.z);
            if (push.lengthSqr() > 1.0e-6D) {
                push = push.normalize();
                target.setDeltaMovement(push.x * 1.48D, 0.30D, push.z * 1.48D);
                target.hurtMarked = true;
                target.fallDistance = 0.0F;
            }
        }
        // The gust sound plays once per second.
        if (this.tickCount % 20 == 0) {
            level.playSound(null, this.blockPosition(), SoundEvents.WIND_CHARGE_THROW,
                    SoundSource.HOSTILE, 1.1F, 0.72F);
        }
    }

    /**
     * Uses the feet block, or the block above when the feet block is occupied. A trap is placed
     * only on a free spot with a non-air block below it; otherwise nothing is placed and the
     * cooldown still runs.
     */
    private void placeExplosiveSeal(ServerLevel level) {
        BlockPos pos = this.blockPosition();
        if (!level.getBlockState(pos).isAir() && !level.getBlockState(pos).canBeReplaced()) pos = pos.above();
        BlockPos support = pos.below();
        if ((level.getBlockState(pos).isAir() || level.getBlockState(pos).canBeReplaced())
                && !level.getBlockState(support).isAir()) {
            level.setBlockAndUpdate(pos, ModBlocks.KIBAKUFUDA_TRAP.defaultBlockState()
                    .setValue(KibakufudaBlock.FACING, Direction.DOWN));
        }
    }

    /**
     * Water form makes the Hozuki variant take no damage at all, before any vanilla handling. A
     * hit that lands retargets the mob at the causing entity, or failing that at the direct
     * entity. For the earth variant, every landed hit from another entity while unsealed raises a
     * new wall, so several walls can stand at once.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.getVariant() == Variant.HOZUKI && this.isWaterForm()) return false;
        boolean wasDamaged = super.hurtServer(level, source, amount);
        if (!wasDamaged || !this.isAlive()) return wasDamaged;
        Entity attacker = source.getEntity();
        if (attacker == null) attacker = source.getDirectEntity();
        if (attacker instanceof LivingEntity living && this.isValidRetaliationTarget(living)) {
            this.setTarget(living);
        }
        if (this.getVariant() == Variant.EARTH && !KongoFusa.isTechniqueSealed(this) && attacker != null
                && attacker != this) {
            this.startEarthWall(level, attacker.position());
        }
        return wasDamaged;
    }

    /**
     * Centres a five-column wall 3 blocks toward the threat, perpendicular to it, and places the
     * first layer at once. Rounding can put two samples in the same column on diagonals; the set
     * removes such duplicates while keeping their order.
     */
    private void startEarthWall(ServerLevel level, Vec3 threat) {
        Vec3 forward = threat.subtract(this.position());
        forward = new Vec3(forward.x, 0.0D, forward.z);
        if (forward.lengthSqr() < 1.0e-6D) {
            double yaw = Math.toRadians(this.getYRot());
            // When the threat is on the same spot, the wall goes in front along the facing
            // direction.
            forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        } else {
            forward = forward.normalize();
        }
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
        Vec3 center = this.position().add(forward.scale(3.0D));
        List<BlockPos> bases = new ArrayList<>();
        Set<BlockPos> uniqueCenters = new LinkedHashSet<>();
        for (int offset = -2; offset <= 2; offset++) {
            Vec3 sample = center.add(right.scale(offset));
            int x = (int) Math.round(sample.x);
            int z = (int) Math.round(sample.z);
            int baseY = findWallBaseY(level, x, z, this.blockPosition().getY());
            uniqueCenters.add(new BlockPos(x, baseY, z));
        }
        bases.addAll(uniqueCenters);
        WallRise wall = new WallRise(bases);
        this.npcWalls.add(wall);
        this.placeWallLayer(level, wall);
        wall.nextLayer = 1;
        level.playSound(null, this.blockPosition(), ModSounds.JUTSU_ACTIVATE, SoundSource.HOSTILE, 1.0F, 0.92F);
    }

    /**
     * Scans 11 heights, from 3 above down to 7 below the mob's Y, and stands the wall on the first
     * solid, non-replaceable block. With none found it uses the mob's own Y.
     */
    private static int findWallBaseY(ServerLevel level, int x, int z, int fallbackY) {
        for (int y = fallbackY + 3; y >= fallbackY - 7; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.canBeReplaced()) return y + 1;
        }
        return fallbackY;
    }

    /**
     * Layers 1 to 9 are added on even age ticks, so the wall tops out about 18 ticks after it
     * starts. It then stands for 600 ticks before its blocks are removed.
     */
    private void tickNpcWalls(ServerLevel level) {
        if (this.npcWalls.isEmpty()) return;
        for (WallRise wall : new ArrayList<>(this.npcWalls)) {
            wall.ageTicks++;
            if (wall.nextLayer < 10) {
                if ((wall.ageTicks & 1) == 0) {
                    this.placeWallLayer(level, wall);
                    wall.nextLayer++;
                }
            } else {
                wall.finishedTicks++;
                if (wall.finishedTicks >= 600) {
                    removeNpcWall(level, wall);
                    this.npcWalls.remove(wall);
                }
            }
        }
    }

    /**
     * Occupied positions are skipped, so walls never overwrite existing blocks. Only positions
     * actually filled are recorded for removal.
     */
    private void placeWallLayer(ServerLevel level, WallRise wall) {
        if (wall.nextLayer < 0 || wall.nextLayer >= 10) return;
        for (BlockPos base : wall.bases) {
            BlockPos placement = base.above(wall.nextLayer);
            BlockState replaced = level.getBlockState(placement);
            if (!replaced.isAir() && !replaced.canBeReplaced()) continue;
            BlockState material = switch (this.getRandom().nextInt(3)) {
                case 0 -> Blocks.DIRT.defaultBlockState();
                case 1 -> Blocks.STONE.defaultBlockState();
                default -> Blocks.COBBLESTONE.defaultBlockState();
            };
            level.setBlockAndUpdate(placement, material);
            wall.placed.add(placement.immutable());
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, material),
                    placement.getX() + 0.5D, placement.getY() + 0.55D, placement.getZ() + 0.5D,
                    6, 0.38D, 0.30D, 0.38D, 0.07D);
        }
    }

    private void removeAllNpcWalls(ServerLevel level) {
        for (WallRise wall : new ArrayList<>(this.npcWalls)) removeNpcWall(level, wall);
        this.npcWalls.clear();
    }

    /**
     * Only positions that still hold dirt, stone or cobblestone are cleared, so blocks changed
     * since placement stay.
     */
    private static void removeNpcWall(ServerLevel level, WallRise wall) {
        for (BlockPos position : wall.placed) {
            BlockState state = level.getBlockState(position);
            if (state.is(Blocks.DIRT) || state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE)) {
                level.removeBlock(position, false);
            }
        }
        wall.placed.clear();
    }

    @Override
    public void die(DamageSource source) {
        // The lootDropped flag ensures loot drops and walls are cleared only once, even if die is
        // called again.
        if (!this.lootDropped && this.level() instanceof ServerLevel level) {
            this.lootDropped = true;
            this.dropNukeninLoot(level);
            this.removeAllNpcWalls(level);
        }
        super.die(source);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Walls are also cleared for any other removal reason, not only death.
        if (this.level() instanceof ServerLevel level) {
            this.removeAllNpcWalls(level);
        }
        super.remove(reason);
    }

    private void dropNukeninLoot(ServerLevel level) {
        this.spawnLoot(level, new ItemStack(ModItems.SHURIKEN, 16));
        switch (this.getVariant()) {
            case WIND, FIRE -> this.spawnLoot(level, new ItemStack(ModItems.KUNAI));
            case EARTH -> this.spawnLoot(level, new ItemStack(ModItems.KATANA));
            case TAIJUTSU, HOZUKI -> {
            }
        }

        // Ryo is a multiple of 10 from 100 to 1000. Example: 730 gives seven 100 notes and three
        // 10 notes. Only a roll of exactly 1000 gives the single 1000 note, leaving nothing else.
        int ryo = (10 + this.getRandom().nextInt(91)) * 10;
        if (ryo >= 1_000) {
            this.spawnLoot(level, new ItemStack(ModItems.RYO_1000));
            ryo -= 1_000;
        }
        int oneHundreds = ryo / 100;
        if (oneHundreds > 0) {
            this.spawnLoot(level, new ItemStack(ModItems.RYO_100, oneHundreds));
            ryo -= oneHundreds * 100;
        }
        int tensRemainder = ryo / 10;
        if (tensRemainder > 0) this.spawnLoot(level, new ItemStack(ModItems.RYO_10, tensRemainder));
    }

    private void spawnLoot(ServerLevel level, ItemStack stack) {
        // Loot spawns slightly above the feet at the mob's position.
        ItemEntity item = new ItemEntity(level, this.getX(), this.getY() + 0.35D, this.getZ(), stack);
        level.addFreshEntity(item);
    }

    private enum ProjectileKind { WIND, FIRE }

    /**
     * A hand-simulated bolt: position and velocity change each tick, and a null targetId means it
     * flies without homing.
     */
    private static final class AbilityProjectile {
        private final ProjectileKind kind;
        private Vec3 position;
        private Vec3 velocity;
        private int lifeTicks;
        private final float damage;
        private final UUID targetId;

        private AbilityProjectile(ProjectileKind kind, Vec3 position, Vec3 velocity,
                                  int lifeTicks, float damage, UUID targetId) {
            this.kind = kind;
            this.position = position;
            this.velocity = velocity;
            this.lifeTicks = lifeTicks;
            this.damage = damage;
            this.targetId = targetId;
        }
    }

    /**
     * Rising earth wall. bases holds one ground position per column; nextLayer runs 0 to 10, and
     * 10 means finished. finishedTicks counts up to removal.
     */
    private static final class WallRise {
        private final List<BlockPos> bases;
        private final Set<BlockPos> placed = new LinkedHashSet<>();
        private int nextLayer;
        private int ageTicks;
        private int finishedTicks;

        private WallRise(List<BlockPos> bases) { this.bases = bases; }
    }
}
