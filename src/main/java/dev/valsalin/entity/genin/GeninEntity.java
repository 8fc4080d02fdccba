/*
 * Runs a server-side humanoid mob whose village and elemental power are fixed by its entity type,
 * and which each server tick picks a combat target, moves toward it and uses one element-specific
 * attack on a cooldown. tick() drives everything. It first advances the hand-built projectile
 * list, the rising earth walls and the lightning web trap, and keeps the mob standing on water. It
 * then chooses between idling, following its team owner, returning home or fighting, asking
 * GeninTeamSystem about recruitment and ownership. Projectiles, walls and the trap are plain
 * objects in this mob's fields rather than world entities, so only this mob's tick moves them, and
 * walls are torn down on death or removal. Taking damage feeds back into targeting and can raise
 * an earth wall.
 */
package dev.valsalin.entity.genin;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.mission.BanditEntity;
import dev.valsalin.entity.nukenin.NukeninEntity;
import dev.valsalin.item.ModItems;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;
import dev.valsalin.technique.KongoFusa;
import dev.valsalin.technique.RaitonAmigumo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class GeninEntity extends PathfinderMob {
    /**
     * Radius around this mob's box searched for bandits and nukenin when it is not following an
     * owner, and the largest distance at which such a target is accepted.
     */
    public static final double AUTO_AGGRO_RANGE = 20.0;
    /**
     * Beyond this distance a current target is dropped; it also sets the follow-range attribute,
     * so pathfinding can reach as far as a target is kept.
     */
    private static final double DROP_TARGET_RANGE = 48.0;
    /**
     * With a 20-tick second, this allows at most one melee hit per second.
     */
    private static final int MELEE_INTERVAL_TICKS = 20;
    /**
     * All three cooldowns share the single elementalCooldown counter; for example, fire and wind
     * recast after 200 ticks, or 10 seconds.
     */
    private static final int FIRE_WIND_INTERVAL_TICKS = 200;
    private static final int THUNDER_INTERVAL_TICKS = 400;
    private static final int WATER_INTERVAL_TICKS = 600;
    /**
     * Length of one water stream. Damage lands when the counter is a multiple of 20, so a full
     * 100-tick stream that stays on target hits at 100, 80, 60, 40 and 20, which is five hits.
     */
    private static final int WATER_CHANNEL_TICKS = 100;
    /**
     * An untriggered trap disappears after this many ticks.
     */
    private static final int AMIGUMO_LIFETIME_TICKS = 600;
    /**
     * Half-width of the square trigger zone around the trap centre, so the zone covers 7 by 7
     * blocks.
     */
    private static final double AMIGUMO_HALF_SIZE = 3.5;
    /**
     * The surface search climbs at most this many blocks above the feet probe. The probe sits
     * slightly below the feet, so a mob standing exactly on the surface still finds water.
     */
    private static final int MAX_WATER_SCAN_UP = 6;
    private static final double WATER_FEET_PROBE = 0.08;
    /**
     * Band around the water surface in which the mob is snapped onto it; for example, feet 1.5
     * blocks under the surface are outside the band, and the mob is left to swim normally.
     */
    private static final double MAX_ABOVE_WATER = 0.34;
    private static final double MAX_BELOW_WATER = 1.10;

    /**
     * Live projectiles owned by this mob; each is removed when its life runs out, it hits an
     * entity or it hits a block.
     */
    private final List<AbilityProjectile> abilityProjectiles = new ArrayList<>();
    /**
     * Earth walls that are still rising or standing, each tracking the blocks it placed so they
     * can be removed later.
     */
    private final List<WallRise> npcWalls = new ArrayList<>();

    /**
     * Absolute game time at which the next melee hit is allowed.
     */
    private long nextMeleeAttackGameTime;
    /**
     * Counts down by one every server tick; a cast only fires at zero or below.
     */
    private int elementalCooldown;
    private int jumpCooldown;
    /**
     * Ticks left in the current water stream; while it is above zero, tick() skips movement,
     * jumping, other casts and melee.
     */
    private int waterChannelTicks;
    /**
     * Creates hysteresis for following: set once the mob starts walking back from more than 25
     * blocks, cleared only when it is within 20.
     */
    private boolean returningToTeamOwner;
    /**
     * At most one trap exists at a time; a new thunder cast replaces the old one.
     */
    private AmigumoTrap amigumoTrap;
    /**
     * Set on the first server tick to the mob's position, and used as the anchor for the 20-block
     * leash of an unrecruited mob.
     */
    private BlockPos homeCenter;
    /**
     * Last seen value of the hurt-by-mob timestamp. A new hit changes the timestamp, so each hit
     * is considered for retaliation once.
     */
    private int lastRetaliationTimestamp = Integer.MIN_VALUE;
    /**
     * Kept in memory only, so the reconciliation runs once per loaded instance.
     */
    private boolean healthProfileReconciled;

    /**
     * Puts the village headband on the head and empties the main hand, with a zero drop chance for
     * both slots. getVillage works here because it reads only the entity type already set by
     * super.
     */
    public GeninEntity(EntityType<? extends GeninEntity> type, Level level) {
        super(type, level);
        equipVillageProtector();
        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        setDropChance(EquipmentSlot.HEAD, 0.0F);
    }

    public enum Village {
        KONOHA,
        SUNA,
        IWA,
        KIRI,
        KUMO
    }

    public enum Power {
        FIRE,
        WATER,
        EARTH,
        TAIJUTSU,
        WIND,
        THUNDER
    }

    /**
     * Maps by identity against the registered entity types. Any type not listed falls through to
     * KUMO; for example, GENIN_17_FIRE_KUMO reaches the final return.
     */
    public Village getVillage() {
        EntityType<?> type = getType();
        if (type == ModEntityTypes.GENIN_1_FIRE_KONOHA
                || type == ModEntityTypes.GENIN_6_TAIJUTSU_KONOHA
                || type == ModEntityTypes.GENIN_11_THUNDER_KONOHA) {
            return Village.KONOHA;
        }
        if (type == ModEntityTypes.GENIN_2_WATER_SUNA
                || type == ModEntityTypes.GENIN_12_FIRE_SUNA
                || type == ModEntityTypes.GENIN_16_THUNDER_SUNA) {
            return Village.SUNA;
        }
        if (type == ModEntityTypes.GENIN_3_EARTH_IWA
                || type == ModEntityTypes.GENIN_9_EARTH_IWA
                || type == ModEntityTypes.GENIN_18_WATER_IWA) {
            return Village.IWA;
        }
        if (type == ModEntityTypes.GENIN_8_WATER_KIRI
                || type == ModEntityTypes.GENIN_13_WATER_KIRI
                || type == ModEntityTypes.GENIN_14_EARTH_KIRI) {
            return Village.KIRI;
        }
        return Village.KUMO;
    }

    /**
     * Kept separately from getVillage, so a new entity type must be added to both chains, or it
     * falls through to KUMO and THUNDER.
     */
    public Power getPower() {
        EntityType<?> type = getType();
        if (type == ModEntityTypes.GENIN_1_FIRE_KONOHA
                || type == ModEntityTypes.GENIN_12_FIRE_SUNA
                || type == ModEntityTypes.GENIN_17_FIRE_KUMO) {
            return Power.FIRE;
        }
        if (type == ModEntityTypes.GENIN_2_WATER_SUNA
                || type == ModEntityTypes.GENIN_8_WATER_KIRI
                || type == ModEntityTypes.GENIN_13_WATER_KIRI
                || type == ModEntityTypes.GENIN_18_WATER_IWA) {
            return Power.WATER;
        }
        if (type == ModEntityTypes.GENIN_3_EARTH_IWA
                || type == ModEntityTypes.GENIN_9_EARTH_IWA
                || type == ModEntityTypes.GENIN_14_EARTH_KIRI) {
            return Power.EARTH;
        }
        if (type == ModEntityTypes.GENIN_6_TAIJUTSU_KONOHA) {
            return Power.TAIJUTSU;
        }
        if (type == ModEntityTypes.GENIN_10_WIND_KUMO
                || type == ModEntityTypes.GENIN_15_WIND_KUMO) {
            return Power.WIND;
        }
        return Power.THUNDER;
    }

    /**
     * The base max health of 20 matches the value that reconcileHealthProfile forces.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, DROP_TARGET_RANGE)
                .add(Attributes.ATTACK_DAMAGE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.05));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    private void equipVillageProtector() {
        Item protector = switch (getVillage()) {
            case KONOHA -> ModItems.KONOHAGAKURE_PROTECTOR;
            case SUNA -> ModItems.DESERT_PROTECTOR;
            case IWA -> ModItems.IWAGAKURE_PROTECTOR;
            case KIRI -> ModItems.KIRIGAKURE_PROTECTOR;
            case KUMO -> ModItems.KUMOGAKURE_PROTECTOR;
        };
        setItemSlot(EquipmentSlot.HEAD, new ItemStack(protector));
    }

    /**
     * Swaps the stack only when the hand content differs, so a new kunai stack is not created on
     * every tick.
     */
    private void setCombatEquipment(boolean combat) {
        if (combat) {
            if (!getMainHandItem().is(ModItems.KUNAI)) {
                setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.KUNAI));
            }
        } else if (!getMainHandItem().isEmpty()) {
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // On the client, only the vanilla tick runs; all behaviour below is server-side.
        if (!(level() instanceof ServerLevel level)) return;

        reconcileHealthProfile();
        ensureRandomName();
        if (elementalCooldown > 0) elementalCooldown--;
        if (jumpCooldown > 0) jumpCooldown--;
        if (homeCenter == null) homeCenter = blockPosition();

        // These side systems run before any early return, so projectiles, walls, the trap and
        // water running keep working while the mob idles or follows.
        tickAbilityProjectiles(level);
        tickNpcWalls(level);
        tickAmigumoTrap(level);
        maintainWaterRunning(level);
        // Every 20 game ticks, the recruited mob's location is passed to GeninTeamSystem.
        if (level.getGameTime() % 20L == 0L && GeninTeamSystem.isRecruited(this)) {
            GeninTeamSystem.rememberMemberLocation(this, level);
        }

        boolean recruited = GeninTeamSystem.isRecruited(this);
        boolean followingOwner = recruited && GeninTeamSystem.isFollowing(this);
        ServerPlayer teamOwner = GeninTeamSystem.getOwner(this, level);
        // Following an owner who is not online: stay idle.
        if (recruited && followingOwner && teamOwner == null) {
            setTarget(null);
            setCombatEquipment(false);
            getNavigation().stop();
            setSprinting(false);
            return;
        }

        // A sealed technique blocks casting and cancels a running stream, but movement, jumping
        // and melee continue.
        boolean techniqueSealed = KongoFusa.isTechniqueSealed(this);
        if (techniqueSealed) waterChannelTicks = 0;

        LivingEntity target = validateOrAcquireTarget(level);
        // The owner leash takes priority over combat. At more than 30 blocks, followTeamOwner
        // always moves, because its move threshold is 25 blocks.
        if (followingOwner && teamOwner != null && distanceToSqr(teamOwner) > 30.0 * 30.0) {
            setTarget(null);
            setCombatEquipment(false);
            waterChannelTicks = 0;
            followTeamOwner(teamOwner);
            return;
        }

        setCombatEquipment(target != null);
        if (target == null) {
            waterChannelTicks = 0;
            setSprinting(false);
            if (teamOwner != null && followingOwner) {
                followTeamOwner(teamOwner);
                return;
            }
            // A recruited mob that is not following stays where it is, with no home leash.
            if (recruited) return;

            // An unrecruited mob walks back to the centre of its home block once it is more than
            // 20 blocks away.
            if (homeCenter != null && blockPosition().distSqr(homeCenter) > 20.0 * 20.0) {
                getNavigation().moveTo(homeCenter.getX() + 0.5, homeCenter.getY(), homeCenter.getZ() + 0.5, 1.05);
            }
            return;
        }

        getLookControl().setLookAt(target, 42.0F, 42.0F);
        setSprinting(true);

        // A running stream takes over the whole tick, so the caster stands still while
        // channelling.
        if (!techniqueSealed && getPower() == Power.WATER && waterChannelTicks > 0) {
            tickWaterStream(level, target);
            return;
        }

        double distance = distanceTo(target);
        // moveToward stops navigation within 2 blocks, so the mob does not push into its target.
        moveToward(target, 1.30);
        maybeCombatJump(target);

        if (!techniqueSealed) {
            switch (getPower()) {
                case FIRE -> {
                    if (elementalCooldown <= 0) {
                        castHosenka(level, target);
                        elementalCooldown = FIRE_WIND_INTERVAL_TICKS;
                    }
                }
                case WATER -> {
                    // Water starts only within 22 blocks. The stream is started and run in the
                    // same tick, so its first damage tick lands at once.
                    if (elementalCooldown <= 0 && distance <= 22.0) {
                        startWaterStream(level);
                        elementalCooldown = WATER_INTERVAL_TICKS;
                        tickWaterStream(level, target);
                        return;
                    }
                }
                case WIND -> {
                    if (elementalCooldown <= 0) {
                        castVacuumSphere(level, target);
                        elementalCooldown = FIRE_WIND_INTERVAL_TICKS;
                    }
                }
                case THUNDER -> {
                    if (elementalCooldown <= 0) {
                        castAmigumo(level, target);
                        elementalCooldown = THUNDER_INTERVAL_TICKS;
                    }
                }
                // EARTH and TAIJUTSU have no timed cast here; earth reacts to damage in hurtServer
                // instead.
                default -> {
                }
            }
        }

        // meleeAttack checks again against its own 2.85 limit and the hit interval.
        if (distance <= 2.65) meleeAttack(level, target);
    }

    /**
     * When the loaded max health differs from 20, resets the base to 20 while keeping the health
     * fraction. For example, max 40 with health 30 gives a ratio of 0.75, so health becomes 15 of
     * 20. The 0.01 floors avoid division by zero and setting zero health.
     */
    private void reconcileHealthProfile() {
        if (healthProfileReconciled) return;
        healthProfileReconciled = true;

        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null || Math.abs(getMaxHealth() - 20.0F) < 0.001F) return;

        // Keep the same health fraction when resetting max health.
        float oldMax = Math.max(0.01F, getMaxHealth());
        float ratio = Math.max(0.0F, Math.min(1.0F, getHealth() / oldMax));
        maxHealth.setBaseValue(20.0);
        setHealth(Math.max(0.01F, getMaxHealth() * ratio));
    }

    /**
     * Tries, in order: a new attacker since the last check; the existing target if still valid
     * within 48 blocks; for a following mob, the owner's last victim, the owner's attacker, or the
     * nearest nukenin or bandit within 18 blocks of the owner's box. Otherwise it takes the
     * nearest bandit or nukenin within 20 blocks of itself. The following branch returns its
     * result, even null, without falling back to the self-centred search.
     */
    private LivingEntity validateOrAcquireTarget(ServerLevel level) {
        ServerPlayer owner = GeninTeamSystem.getOwner(this, level);
        int retaliationTimestamp = getLastHurtByMobTimestamp();
        if (retaliationTimestamp != lastRetaliationTimestamp) {
            lastRetaliationTimestamp = retaliationTimestamp;
            LivingEntity attacker = getLastHurtByMob();
            if (isValidRetaliationTarget(attacker, owner)) {
                setTarget(attacker);
                return attacker;
            }
        }

        LivingEntity target = getTarget();
        if (target != null && !isValidCombatTarget(target, owner, DROP_TARGET_RANGE)) {
            setTarget(null);
            target = null;
        }
        if (target != null) return target;

        if (owner != null && GeninTeamSystem.isFollowing(this)) {
            LivingEntity ownerTarget = owner.getLastHurtMob();
            if (isValidCombatTarget(ownerTarget, owner, DROP_TARGET_RANGE)) {
                setTarget(ownerTarget);
                return ownerTarget;
            }
            LivingEntity attacker = owner.getLastHurtByMob();
            if (isValidCombatTarget(attacker, owner, DROP_TARGET_RANGE)) {
                setTarget(attacker);
                return attacker;
            }
            // The candidate must also be within 24 blocks of this mob, not just near the owner.
            AABB defenseArea = owner.getBoundingBox().inflate(18.0);
            LivingEntity nearestEnemy = level.getEntitiesOfClass(
                            LivingEntity.class,
                            defenseArea,
                            entity -> entity instanceof NukeninEntity || entity instanceof BanditEntity)
                    .stream()
                    .filter(entity -> isValidCombatTarget(entity, owner, 24.0))
                    .min(Comparator.comparingDouble(this::distanceToSqr))
                    .orElse(null);
            if (nearestEnemy != null) setTarget(nearestEnemy);
            return nearestEnemy;
        }

        LivingEntity nearest = level.getEntitiesOfClass(
                        LivingEntity.class,
                        getBoundingBox().inflate(AUTO_AGGRO_RANGE),
                        entity -> entity instanceof BanditEntity || entity instanceof NukeninEntity)
                .stream()
                .filter(entity -> isValidCombatTarget(entity, null, AUTO_AGGRO_RANGE))
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (nearest != null) setTarget(nearest);
        return nearest;
    }

    /**
     * Allows any living attacker within 48 blocks, including other genin and survival players,
     * except the owner, creative-mode players and spectators.
     */
    private boolean isValidRetaliationTarget(LivingEntity target, ServerPlayer owner) {
        if (target == null || target == this || !target.isAlive() || target.isSpectator()) return false;
        if (owner != null && target == owner) return false;
        if (target instanceof Player player && player.getAbilities().instabuild) return false;
        return distanceToSqr(target) <= 48.0 * 48.0;
    }

    /**
     * The order of checks matters: another genin is accepted only as this mob's last attacker,
     * before the owner rules apply. With an owner, any other living entity in range passes, such
     * as the owner's last victim. Without one, only bandits, nukenin and non-creative players
     * pass.
     */
    private boolean isValidCombatTarget(LivingEntity target, ServerPlayer owner, double maxRange) {
        if (target == null || target == this || !target.isAlive() || target.isSpectator()) return false;
        if (distanceToSqr(target) > maxRange * maxRange) return false;
        // Other genin are only valid targets when they attacked this one.
        if (target instanceof GeninEntity) return target == getLastHurtByMob();
        if (owner != null && target == owner) return false;
        if (target instanceof Player player && player.getAbilities().instabuild) return false;
        if (owner != null) return true;
        return target instanceof BanditEntity || target instanceof NukeninEntity || target instanceof Player;
    }

    /**
     * Beyond 25 blocks the mob paths to the owner at speed 1.30, or 1.55 beyond 28, and sprints
     * beyond 26; for example, 27 blocks gives speed 1.30 while sprinting. Once returning, it keeps
     * going until within 20 blocks and then stops.
     */
    private void followTeamOwner(ServerPlayer owner) {
        double distanceSqr = distanceToSqr(owner);
        if (distanceSqr > 25.0 * 25.0) {
            double speed = distanceSqr > 28.0 * 28.0 ? 1.55 : 1.30;
            getNavigation().moveTo(owner, speed);
            returningToTeamOwner = true;
            setSprinting(distanceSqr > 26.0 * 26.0);
            maybeCombatJump(owner);
        } else if (returningToTeamOwner && distanceSqr < 20.0 * 20.0) {
            getNavigation().stop();
            returningToTeamOwner = false;
            setSprinting(false);
        }
    }

    /**
     * Gives a random name from GeninNamePool once, and shows it, only when the mob has no custom
     * name yet.
     */
    void ensureRandomName() {
        if (!hasCustomName()) {
            setCustomName(Component.literal(GeninNamePool.random(getRandom())));
            setCustomNameVisible(true);
        }
    }

    /**
     * 4.0 is the squared distance, so the cut-off is 2 blocks.
     */
    private void moveToward(LivingEntity target, double speed) {
        if (distanceToSqr(target) > 4.0) {
            getNavigation().moveTo(target, speed);
        } else {
            getNavigation().stop();
        }
    }

    /**
     * Leaps only from the ground, with no jump cooldown running, at 4 to 13 blocks from the
     * target, and with a 22 percent chance per tick. The leap is 1.85 horizontal and 1.02 up
     * toward the target. hurtMarked sends the new velocity to clients, and fall damage from this
     * impulse is ignored. The cooldown is 30 to 55 ticks, because nextInt(26) returns 0 to 25.
     */
    private void maybeCombatJump(LivingEntity target) {
        if (!onGround() || jumpCooldown > 0) return;
        double distance = distanceTo(target);
        if (distance < 4.0 || distance > 13.0 || getRandom().nextFloat() > 0.22F) return;

        Vec3 toTarget = target.position().subtract(position());
        Vec3 horizontal = new Vec3(toTarget.x, 0.0, toTarget.z);
        if (horizontal.lengthSqr() < 0.000001) return;
        horizontal = horizontal.normalize();
        setDeltaMovement(horizontal.x * 1.85, 1.02, horizontal.z * 1.85);
        setIgnoreFallDamageFromCurrentImpulse(true, position());
        hurtMarked = true;
        fallDistance = 0.0;
        jumpCooldown = 30 + getRandom().nextInt(26);
    }

    /**
     * Runs every server tick, including while idle. Inside the band, the mob is lifted onto the
     * surface, given full air and marked on ground, and downward motion is clamped to zero so it
     * does not sink. With a live target, horizontal motion is replaced by a 0.48 per tick run
     * straight at it; otherwise the current horizontal motion is kept.
     */
    private void maintainWaterRunning(ServerLevel level) {
        double surfaceY = findWaterSurfaceY(level);
        if (Double.isNaN(surfaceY)) return;

        Vec3 movement = getDeltaMovement();
        double relative = getY() - surfaceY;
        if (relative > MAX_ABOVE_WATER || relative < -MAX_BELOW_WATER) return;

        // Snap onto the water surface and run across it.
        if (Math.abs(relative) > 0.0005) {
            setPos(getX(), surfaceY, getZ());
        }
        setAirSupply(getMaxAirSupply());
        fallDistance = 0.0;
        setOnGround(true);
        setSwimming(false);

        double motionX = movement.x;
        double motionZ = movement.z;
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            double dx = target.getX() - getX();
            double dz = target.getZ() - getZ();
            double length = Math.sqrt(dx * dx + dz * dz);
            if (length > 0.001) {
                motionX = dx / length * 0.48;
                motionZ = dz / length * 0.48;
            }
        }
        setDeltaMovement(motionX, Math.max(0.0, movement.y), motionZ);
        hurtMarked = true;
    }

    /**
     * Returns NaN when there is no water at the feet. Otherwise it climbs at most 6 blocks to the
     * highest water block and adds that block's fluid height. For example, with water at the probe
     * and in the block above and air above that, the result is the upper block's Y plus its fluid
     * height.
     */
    private double findWaterSurfaceY(ServerLevel level) {
        BlockPos probe = BlockPos.containing(getX(), getY() - WATER_FEET_PROBE, getZ());
        if (!level.getFluidState(probe).is(FluidTags.WATER)) return Double.NaN;

        BlockPos topWater = probe;
        for (int i = 0; i < MAX_WATER_SCAN_UP; i++) {
            BlockPos above = topWater.above();
            if (!level.getFluidState(above).is(FluidTags.WATER)) break;
            topWater = above;
        }
        return topWater.getY() + level.getFluidState(topWater).getHeight(level, topWater);
    }

    /**
     * Always deals 1 damage as a mob attack, regardless of the attack damage attribute.
     */
    private void meleeAttack(ServerLevel level, LivingEntity target) {
        if (target == null || !target.isAlive()) return;
        if (level.getGameTime() < nextMeleeAttackGameTime || distanceTo(target) > 2.85) return;

        nextMeleeAttackGameTime = level.getGameTime() + MELEE_INTERVAL_TICKS;
        target.hurtServer(level, damageSources().mobAttack(this), 1.0F);
        swing(InteractionHand.MAIN_HAND);
    }

    /**
     * A coin flip picks an accurate or an inaccurate volley. An accurate volley fires two homing
     * shots at the target centre. An inaccurate volley aims 4 to 7 blocks to one side and does not
     * home, because its targetId is null. Each shot moves 2.45 blocks per tick for up to 32 ticks
     * and deals 6 damage.
     */
    private void castVacuumSphere(ServerLevel level, LivingEntity target) {
        boolean accurateVolley = getRandom().nextBoolean();
        Vec3 origin = getEyePosition().add(0.0, -0.10, 0.0);
        Vec3 baseAim = target.getBoundingBox().getCenter();

        // Inaccurate volleys aim several blocks to the side of the target.
        if (!accurateVolley) {
            Vec3 toTarget = baseAim.subtract(origin).normalize();
            // A horizontal vector perpendicular to the aim. It is zero when aiming straight up or
            // down, which the fallback handles.
            Vec3 right = new Vec3(-toTarget.z, 0.0, toTarget.x);
            if (right.lengthSqr() < 0.000001) right = new Vec3(1.0, 0.0, 0.0);
            right = right.normalize();
            double miss = 4.0 + getRandom().nextDouble() * 3.0;
            if (getRandom().nextBoolean()) miss = -miss;
            baseAim = baseAim.add(right.scale(miss));
        }

        // Each of the two shots gets a small jitter of up to 0.18 horizontally and 0.14 vertically
        // around the aim point.
        for (int i = 0; i < 2; i++) {
            Vec3 jitter = new Vec3(
                    (getRandom().nextDouble() - 0.5) * 0.36,
                    (getRandom().nextDouble() - 0.5) * 0.28,
                    (getRandom().nextDouble() - 0.5) * 0.36);
            Vec3 direction = baseAim.add(jitter).subtract(origin);
            if (direction.lengthSqr() < 0.0000001) direction = new Vec3(0.0, 0.0, 1.0);
            abilityProjectiles.add(new AbilityProjectile(
                    ProjectileKind.WIND,
                    origin,
                    direction.normalize().scale(2.45),
                    32,
                    6.0F,
                    accurateVolley ? target.getUUID() : null));
        }

        level.playSound(null, blockPosition(), ModSounds.JUTSU_ACTIVATE, SoundSource.HOSTILE, 1.0F, 1.10F);
        level.playSound(null, blockPosition(), SoundEvents.WIND_CHARGE_THROW, SoundSource.HOSTILE, 1.0F, 0.95F);
    }

    /**
     * Fires six homing fireballs at once. Each moves 1.72 blocks per tick for up to 42 ticks and
     * deals 3 damage.
     */
    private void castHosenka(ServerLevel level, LivingEntity target) {
        Vec3 origin = getEyePosition().add(0.0, -0.08, 0.0);
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        Vec3 forward = targetCenter.subtract(origin);
        if (forward.lengthSqr() < 0.0000001) forward = new Vec3(0.0, 0.0, 1.0);
        forward = forward.normalize();

        // When the aim is nearly vertical, the world X axis replaces up as the helper, so the
        // cross product does not collapse to zero.
        Vec3 helper = Math.abs(forward.y) < 0.92 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 right = forward.cross(helper).normalize();
        Vec3 up = right.cross(forward).normalize();

        // Six fireballs arranged in a small ring around the aim line.
        for (int i = 0; i < 6; i++) {
            // The ring has radius 0.22 at the target; each shot starts 0.176 off the aim line,
            // which is 0.80 of its lane offset.
            double angle = Math.PI * 2.0 * i / 6.0;
            Vec3 lane = right.scale(Math.cos(angle) * 0.22).add(up.scale(Math.sin(angle) * 0.22));
            Vec3 direction = targetCenter.add(lane).subtract(origin).normalize();
            abilityProjectiles.add(new AbilityProjectile(
                    ProjectileKind.FIRE,
                    origin.add(lane.scale(0.80)),
                    direction.scale(1.72),
                    42,
                    3.0F,
                    target.getUUID()));
        }

        level.playSound(null, blockPosition(), ModSounds.JUTSU_ACTIVATE, SoundSource.HOSTILE, 1.0F, 1.0F);
        level.playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.05F, 1.02F);
    }

    /**
     * Iterates over a copy, so removing a projectile inside the loop does not disturb the
     * iteration. Life is decremented before moving, so a life of 32 gives 31 moves. Each tick a
     * projectile steers, is clipped against blocks, is tested against entities along that segment,
     * and then either damages a hit or advances.
     */
    private void tickAbilityProjectiles(ServerLevel level) {
        if (abilityProjectiles.isEmpty()) return;
        for (AbilityProjectile projectile : new ArrayList<>(abilityProjectiles)) {
            projectile.lifeTicks--;
            if (projectile.lifeTicks <= 0) {
                abilityProjectiles.remove(projectile);
                continue;
            }

            // Steer tracked projectiles partly toward the target's current position.
            if (projectile.targetId != null) {
                Entity tracked = level.getEntity(projectile.targetId);
                if (tracked instanceof LivingEntity living && living.isAlive()) {
                    Vec3 desired = living.getBoundingBox().getCenter().subtract(projectile.position);
                    if (desired.lengthSqr() > 0.0000001) {
                        double speed = projectile.velocity.length();
                        Vec3 desiredVelocity = desired.normalize().scale(speed);
                        // Each tick, fire turns 14 percent and wind 8 percent toward the target.
                        // Blending two vectors of equal length can only keep or reduce the speed.
                        double follow = projectile.kind == ProjectileKind.FIRE ? 0.14 : 0.08;
                        projectile.velocity = projectile.velocity.scale(1.0 - follow).add(desiredVelocity.scale(follow));
                    }
                }
            }

            Vec3 from = projectile.position;
            Vec3 desiredEnd = from.add(projectile.velocity);
            // Only block colliders stop shots; fluids are ignored, so shots pass through water.
            BlockHitResult blockHit = level.clip(new ClipContext(from, desiredEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            Vec3 to = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : desiredEnd;
            LivingEntity hit = findProjectileHit(level, from, to);
            if (hit != null) {
                // Invulnerability frames are cleared so that each shot lands even right after
                // another hit, such as several fireballs in one tick. They are then restored to
                // the larger value, so the bypass never shortens existing protection.
                int previousIFrames = hit.invulnerableTime;
                hit.invulnerableTime = 0;
                hit.hurtServer(level, damageSources().mobAttack(this), projectile.damage);
                hit.invulnerableTime = Math.max(previousIFrames, hit.invulnerableTime);
                if (projectile.kind == ProjectileKind.FIRE) {
                    // Sets at least 60 ticks of burning without shortening a longer existing fire.
                    hit.setRemainingFireTicks(Math.max(hit.getRemainingFireTicks(), 60));
                    level.sendParticles(ParticleTypes.FLAME, to.x, to.y, to.z, 18, 0.24, 0.24, 0.24, 0.06);
                } else {
                    level.sendParticles(ModParticles.SHINKU_BULLET, to.x, to.y, to.z, 18, 0.18, 0.18, 0.18, 0.10);
                }
                abilityProjectiles.remove(projectile);
                continue;
            }

            // A shot stopped by a block still moves to the impact point and draws its trail there
            // before it is removed.
            projectile.position = to;
            spawnAbilityTrail(level, projectile);
            if (blockHit.getType() == HitResult.Type.BLOCK) {
                if (projectile.kind == ProjectileKind.FIRE) {
                    level.sendParticles(ParticleTypes.FLAME, to.x, to.y, to.z, 12, 0.18, 0.18, 0.18, 0.05);
                }
                abilityProjectiles.remove(projectile);
            }
        }
    }

    /**
     * A broad box, inflated by 0.58, gathers candidates, excluding genin, villagers and this mob's
     * team owner. The precise test then keeps entities whose box centre is within 0.48 plus half
     * their width of the segment; for example, width 0.6 gives a reach of 0.78. The candidate
     * nearest the segment start by feet position wins.
     */
    private LivingEntity findProjectileHit(ServerLevel level, Vec3 from, Vec3 to) {
        AABB swept = new AABB(from, to).inflate(0.58);
        return level.getEntitiesOfClass(LivingEntity.class, swept, entity -> entity != this
                        && entity.isAlive()
                        && !entity.isSpectator()
                        && !(entity instanceof GeninEntity)
                        && !(entity instanceof Villager)
                        && !isTeamOwner(entity))
                .stream()
                .filter(entity -> distancePointToSegmentSqr(entity.getBoundingBox().getCenter(), from, to)
                        <= Math.pow(0.48 + entity.getBbWidth() * 0.5, 2.0))
                .min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(from)))
                .orElse(null);
    }

    /**
     * Projects the point onto segment ab, clamps the projection to the ends, and measures to that
     * closest point. A near-zero-length segment falls back to the distance from a.
     */
    private static double distancePointToSegmentSqr(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lengthSqr = ab.lengthSqr();
        if (lengthSqr < 0.00000001) return point.distanceToSqr(a);
        double t = point.subtract(a).dot(ab) / lengthSqr;
        t = Math.max(0.0, Math.min(1.0, t));
        return point.distanceToSqr(a.add(ab.scale(t)));
    }

    private void spawnAbilityTrail(ServerLevel level, AbilityProjectile projectile) {
        if (projectile.kind == ProjectileKind.WIND) {
            Vec3 direction = projectile.velocity.normalize();
            for (int i = 0; i < 6; i++) {
                Vec3 p = projectile.position.subtract(direction.scale(i * 0.16));
                // With a count of 0, the offset arguments act as a motion vector, so each of the
                // six puffs, spaced 0.16 apart behind the shot, drifts forward along its path.
                level.sendParticles(ModParticles.SHINKU_BULLET, p.x, p.y, p.z, 0, direction.x * 0.55, direction.y * 0.55, direction.z * 0.55, 1.0);
            }
        } else {
            Vec3 direction = projectile.velocity.normalize();
            level.sendParticles(ModParticles.FIRE_JUTSU, projectile.position.x, projectile.position.y, projectile.position.z, 4, 0.10, 0.10, 0.10, 0.03);
            level.sendParticles(ModParticles.HOSENKA_FLAME_AURA, projectile.position.x - direction.x * 0.28, projectile.position.y - direction.y * 0.28, projectile.position.z - direction.z * 0.28, 2, 0.08, 0.08, 0.08, 0.02);
        }
    }

    /**
     * Only arms the counter and stops movement; the damage and visuals happen in tickWaterStream.
     */
    private void startWaterStream(ServerLevel level) {
        waterChannelTicks = WATER_CHANNEL_TICKS;
        getNavigation().stop();
        level.playSound(null, blockPosition(), ModSounds.JUTSU_ACTIVATE, SoundSource.HOSTILE, 1.0F, 0.98F);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 1.15F, 1.08F);
    }

    /**
     * Ends the stream early if the target is gone or dead.
     */
    private void tickWaterStream(ServerLevel level, LivingEntity target) {
        if (waterChannelTicks <= 0 || target == null || !target.isAlive()) {
            waterChannelTicks = 0;
            return;
        }

        getNavigation().stop();
        getLookControl().setLookAt(target, 60.0F, 60.0F);
        Vec3 origin = getEyePosition().add(0.0, -0.10, 0.0);
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        Vec3 direction = targetCenter.subtract(origin);
        if (direction.lengthSqr() < 0.0000001) direction = getLookAngle();
        direction = direction.normalize();

        // The beam aims one block past the target centre, clamped to 1 to 20 blocks, and is then
        // cut short at the first block collider.
        double requestedDistance = Math.min(20.0, Math.max(1.0, origin.distanceTo(targetCenter) + 1.0));
        Vec3 requestedEnd = origin.add(direction.scale(requestedDistance));
        BlockHitResult blockHit = level.clip(new ClipContext(origin, requestedEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        double visibleDistance = blockHit.getType() == HitResult.Type.BLOCK ? origin.distanceTo(blockHit.getLocation()) : requestedDistance;

        // The stream widens with distance from the caster.
        RandomSource random = getRandom();
        // Particles are spaced every 0.55 from 0.45 out, with a scatter of 0.10 + 1.35 × d/20; for
        // example, at 10 blocks the scatter is 0.775.
        for (double d = 0.45; d <= visibleDistance; d += 0.55) {
            double t = d / 20.0;
            double radius = 0.10 + t * 1.35;
            Vec3 p = origin.add(direction.scale(d));
            double ox = (random.nextDouble() - 0.5) * radius;
            double oy = (random.nextDouble() - 0.5) * radius;
            double oz = (random.nextDouble() - 0.5) * radius;
            SimpleParticleType type = switch (random.nextInt(3)) {
                case 0 -> ModParticles.SUITON_STREAM_1;
                case 1 -> ModParticles.SUITON_STREAM_2;
                default -> ModParticles.SUITON_STREAM_3;
            };
            level.sendParticles(type, p.x + ox, p.y + oy, p.z + oz, 1, 0.02, 0.02, 0.02, 0.01);
        }

        double targetDistance = origin.distanceTo(targetCenter);
        // The target is hit when it is within 20 blocks, the beam stops no more than 0.35 short of
        // it, and its centre is within 0.85 plus half its width of the beam line.
        boolean reachesTarget = targetDistance <= 20.0
                && visibleDistance + 0.35 >= targetDistance
                && distancePointToSegmentSqr(targetCenter, origin, origin.add(direction.scale(visibleDistance))) <= Math.pow(0.85 + target.getBbWidth() * 0.5, 2.0);
        if (reachesTarget) {
            if (waterChannelTicks % 20 == 0) {
                int previousIFrames = target.invulnerableTime;
                target.invulnerableTime = 0;
                target.hurtServer(level, damageSources().mobAttack(this), 5.0F);
                target.invulnerableTime = Math.max(previousIFrames, target.invulnerableTime);
            }
            // The horizontal push keeps 55 percent of the target's own motion, adds 0.48 along the
            // beam, and holds vertical motion at least 0.08.
            Vec3 push = new Vec3(direction.x, 0.0, direction.z);
            if (push.lengthSqr() > 0.000001) {
                push = push.normalize();
                Vec3 current = target.getDeltaMovement();
                target.setDeltaMovement(current.x * 0.55 + push.x * 0.48, Math.max(current.y, 0.08), current.z * 0.55 + push.z * 0.48);
                target.hurtMarked = true;
            }
        }

        if (waterChannelTicks % 20 == 0) {
            level.playSound(null, blockPosition(), SoundEvents.WEATHER_RAIN, SoundSource.HOSTILE, 0.9F, 1.08F);
        }
        // Decremented last, so the first tick handles the value 100, which is a damage tick.
        waterChannelTicks--;
    }

    /**
     * Places the trap on the ground under the target's current position, bound to that target's
     * UUID, so only that entity can trigger it.
     */
    private void castAmigumo(ServerLevel level, LivingEntity target) {
        Vec3 targetPos = target.position();
        double surfaceY = findSurfaceY(level, (int) Math.floor(targetPos.x), (int) Math.floor(targetPos.z), target.blockPosition().getY());
        amigumoTrap = new AmigumoTrap(
                new Vec3(targetPos.x, surfaceY + 0.04, targetPos.z),
                target.blockPosition().getY(),
                target.getUUID());
        spawnAmigumoWeb(level, amigumoTrap.center, amigumoTrap.referenceY, true);
        level.playSound(null, amigumoTrap.center.x, amigumoTrap.center.y, amigumoTrap.center.z, ModSounds.JUTSU_ACTIVATE, SoundSource.HOSTILE, 1.0F, 1.16F);
    }

    /**
     * Redraws the web every third tick. The trap triggers when its own target stands inside the 7
     * by 7 square and between 0.45 below and 2.25 above its centre. A trigger deals 5 damage and a
     * stun, and consumes the trap. If the target is dead or not loaded, the trap waits until it
     * expires.
     */
    private void tickAmigumoTrap(ServerLevel level) {
        if (amigumoTrap == null) return;
        amigumoTrap.ageTicks++;
        if (amigumoTrap.ageTicks >= AMIGUMO_LIFETIME_TICKS) {
            amigumoTrap = null;
            return;
        }
        if (amigumoTrap.ageTicks % 3 == 0) {
            spawnAmigumoWeb(level, amigumoTrap.center, amigumoTrap.referenceY, false);
        }

        Entity tracked = level.getEntity(amigumoTrap.targetId);
        if (!(tracked instanceof LivingEntity target) || !target.isAlive()) return;
        if (Math.abs(target.getX() - amigumoTrap.center.x) > AMIGUMO_HALF_SIZE
                || Math.abs(target.getZ() - amigumoTrap.center.z) > AMIGUMO_HALF_SIZE
                || target.getY() < amigumoTrap.center.y - 0.45
                || target.getY() > amigumoTrap.center.y + 2.25) {
            return;
        }

        target.hurtServer(level, damageSources().mobAttack(this), 5.0F);
        if (target.isAlive()) RaitonAmigumo.applyElectricStun(target);
        level.playSound(null, target.blockPosition(), SoundEvents.MACE_SMASH_GROUND, SoundSource.HOSTILE, 1.35F, 1.32F);
        level.playSound(null, target.blockPosition(), ModSounds.RAIJU_RUN, SoundSource.HOSTILE, 1.05F, 1.0F);
        level.sendParticles(ModParticles.AMIGUMO_SPARK, target.getX(), target.getY() + target.getBbHeight() * 0.45, target.getZ(), 18, target.getBbWidth() * 0.35, target.getBbHeight() * 0.35, target.getBbWidth() * 0.35, 0.02);
        amigumoTrap = null;
    }

    /**
     * Draws eight spokes from 0.35 to 3.35 blocks and three rings, with ring points spaced about
     * one step apart and at least 12 per ring. For example, the 3.05 ring at step 0.62 gets
     * ceil(30.9) = 31 points. The first draw uses the finer 0.46 step.
     */
    private static void spawnAmigumoWeb(ServerLevel level, Vec3 center, int referenceY, boolean initial) {
        RandomSource random = level.getRandom();
        double step = initial ? 0.46 : 0.62;
        for (int spoke = 0; spoke < 8; spoke++) {
            double angle = Math.PI * 2.0 * spoke / 8.0;
            for (double radius = 0.35; radius <= 3.35; radius += step) {
                spawnGroundSpark(level, center.x + Math.cos(angle) * radius, center.z + Math.sin(angle) * radius, referenceY, random);
            }
        }
        for (double ring : new double[]{1.10, 2.05, 3.05}) {
            int points = Math.max(12, (int) Math.ceil(Math.PI * 2.0 * ring / step));
            for (int i = 0; i < points; i++) {
                double angle = Math.PI * 2.0 * i / points;
                spawnGroundSpark(level, center.x + Math.cos(angle) * ring, center.z + Math.sin(angle) * ring, referenceY, random);
            }
        }
    }

    /**
     * Each spark is placed on the ground of its own column, so the web follows uneven terrain.
     */
    private static void spawnGroundSpark(ServerLevel level, double x, double z, int referenceY, RandomSource random) {
        double y = findSurfaceY(level, (int) Math.floor(x), (int) Math.floor(z), referenceY) + 0.022;
        level.sendParticles(
                ModParticles.AMIGUMO_SPARK,
                x + (random.nextDouble() - 0.5) * 0.035,
                y,
                z + (random.nextDouble() - 0.5) * 0.035,
                1,
                0.0,
                0.0,
                0.0,
                0.0);
    }

    /**
     * Compares the string form of the owner UUID attached to this mob with the player's UUID.
     */
    private boolean isTeamOwner(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return false;
        String owner = getAttachedOrElse(GeninTeamSystem.TEAM_OWNER_UUID, "");
        return owner != null && !owner.isBlank() && owner.equals(player.getUUID().toString());
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!level().isClientSide() && player instanceof ServerPlayer serverPlayer
                && GeninTeamSystem.isOwnedBy(this, serverPlayer)) {
            GeninTeamSystem.openMemberInfo(serverPlayer, this);
            return InteractionResult.SUCCESS;
        }
        if (player.getItemInHand(hand).is(ModItems.ICHAICHA_BOOK_ITEM)) {
            if (!level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                GeninTeamSystem.tryRecruit(serverPlayer, this);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Recruited team members cannot be damaged.
        if (GeninTeamSystem.isRecruited(this)) return false;
        // Retaliation uses the attacking entity, or the direct entity when there is no attacker,
        // and runs only when the hit landed and the mob survived.
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && isAlive()) {
            Entity threat = source.getEntity();
            if (threat == null) threat = source.getDirectEntity();
            if (threat instanceof LivingEntity living
                    && isValidRetaliationTarget(living, GeninTeamSystem.getOwner(this, level))) {
                setTarget(living);
            }
            // Every successful hit from a non-self threat starts another wall; there is no
            // separate cooldown.
            if (getPower() == Power.EARTH
                    && !KongoFusa.isTechniqueSealed(this)
                    && threat != null
                    && threat != this) {
                startEarthWall(level, threat.position());
            }
        }
        return hurt;
    }

    private void startEarthWall(ServerLevel level, Vec3 threatPosition) {
        Vec3 towardThreat = threatPosition.subtract(position());
        Vec3 forward = new Vec3(towardThreat.x, 0.0, towardThreat.z);
        if (forward.lengthSqr() < 0.000001) {
            double yaw = Math.toRadians(getYRot());
            // When the threat is straight above or below, the mob's facing yaw supplies the
            // direction instead.
            forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        } else {
            forward = forward.normalize();
        }
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        Vec3 center = position().add(forward.scale(3.0));
        List<BlockPos> bases = new ArrayList<>();
        Set<BlockPos> unique = new LinkedHashSet<>();
        for (int offset = -2; offset <= 2; offset++) {
            Vec3 sample = center.add(right.scale(offset));
            int x = (int) Math.round(sample.x);
            int z = (int) Math.round(sample.z);
            int baseY = findWallBaseY(level, x, z, blockPosition().getY());
            unique.add(new BlockPos(x, baseY, z));
        }
        bases.addAll(unique);
        WallRise wall = new WallRise(bases);
        npcWalls.add(wall);
        placeWallLayer(level, wall);
        wall.nextLayer = 1;
        level.playSound(null, blockPosition(), ModSounds.JUTSU_ACTIVATE, SoundSource.HOSTILE, 1.0F, 0.92F);
    }

    /**
     * Scans from 3 above to 7 below the reference height for the first solid, non-replaceable
     * block and builds on top of it. If none is found, the reference height is used.
     */
    private static int findWallBaseY(ServerLevel level, int x, int z, int referenceY) {
        for (int y = referenceY + 3; y >= referenceY - 7; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.canBeReplaced()) return y + 1;
        }
        return referenceY;
    }

    /**
     * Layers 1 to 9 are added on even age ticks, so a wall reaches its full 10 layers 18 ticks
     * after being started. It then stands for 600 more ticks before its blocks are removed.
     */
    private void tickNpcWalls(ServerLevel level) {
        if (npcWalls.isEmpty()) return;
        for (WallRise wall : new ArrayList<>(npcWalls)) {
            wall.ageTicks++;
            // Raise one layer every other tick until the wall is complete.
            if (wall.nextLayer < 10) {
                if ((wall.ageTicks & 1) == 0) {
                    placeWallLayer(level, wall);
                    wall.nextLayer++;
                }
                continue;
            }
            wall.finishedTicks++;
            if (wall.finishedTicks >= 600) {
                removeNpcWall(level, wall);
                npcWalls.remove(wall);
            }
        }
    }

    /**
     * Positions holding non-replaceable blocks are skipped, so the wall never overwrites existing
     * solid blocks. Only positions actually filled are recorded for removal.
     */
    private void placeWallLayer(ServerLevel level, WallRise wall) {
        if (wall.nextLayer < 0 || wall.nextLayer >= 10) return;
        for (BlockPos base : wall.bases) {
            BlockPos pos = base.above(wall.nextLayer);
            BlockState current = level.getBlockState(pos);
            if (!current.isAir() && !current.canBeReplaced()) continue;
            BlockState material = switch (getRandom().nextInt(3)) {
                case 0 -> Blocks.DIRT.defaultBlockState();
                case 1 -> Blocks.STONE.defaultBlockState();
                default -> Blocks.COBBLESTONE.defaultBlockState();
            };
            level.setBlockAndUpdate(pos, material);
            wall.placed.add(pos.immutable());
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, material),
                    pos.getX() + 0.5,
                    pos.getY() + 0.55,
                    pos.getZ() + 0.5,
                    6,
                    0.38,
                    0.30,
                    0.38,
                    0.07);
        }
    }

    private void removeAllNpcWalls(ServerLevel level) {
        for (WallRise wall : new ArrayList<>(npcWalls)) removeNpcWall(level, wall);
        npcWalls.clear();
    }

    /**
     * Removes only recorded positions that still hold one of the three wall materials, so anything
     * placed there since then is left alone.
     */
    private static void removeNpcWall(ServerLevel level, WallRise wall) {
        for (BlockPos pos : wall.placed) {
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.DIRT) || state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE)) {
                level.removeBlock(pos, false);
            }
        }
        wall.placed.clear();
    }

    /**
     * Scans from 2 above to 6 below the reference height for the first block with a non-empty
     * collision shape, and returns its top face. If none is found, the reference height is used.
     */
    private static double findSurfaceY(ServerLevel level, int x, int z, int referenceY) {
        for (int y = referenceY + 2; y >= referenceY - 6; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.getCollisionShape(level, pos).isEmpty()) return y + 1.0;
        }
        return referenceY;
    }

    @Override
    public void die(DamageSource source) {
        // Clearing walls and the trap before vanilla death handling leaves no blocks or pending
        // trap behind.
        if (level() instanceof ServerLevel level) {
            removeAllNpcWalls(level);
            amigumoTrap = null;
        }
        super.die(source);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        if (level() instanceof ServerLevel level && !npcWalls.isEmpty()) {
            // Walls are not saved with the entity, so they are removed when it leaves the world.
            removeAllNpcWalls(level);
        }
        super.remove(reason);
    }

    private enum ProjectileKind {
        WIND,
        FIRE
    }

    /**
     * Position is in world coordinates, and velocity is in blocks per tick. A null targetId means
     * the shot flies straight without homing.
     */
    private static final class AbilityProjectile {
        private final ProjectileKind kind;
        private Vec3 position;
        private Vec3 velocity;
        private int lifeTicks;
        private final float damage;
        private final UUID targetId;

        private AbilityProjectile(ProjectileKind kind, Vec3 position, Vec3 velocity, int lifeTicks, float damage, UUID targetId) {
            this.kind = kind;
            this.position = position;
            this.velocity = velocity;
            this.lifeTicks = lifeTicks;
            this.damage = damage;
            this.targetId = targetId;
        }
    }

    /**
     * The bases are fixed at creation. nextLayer counts layers already placed, and finishedTicks
     * only starts counting once all 10 layers are up.
     */
    private static final class WallRise {
        private final List<BlockPos> bases;
        private final Set<BlockPos> placed = new LinkedHashSet<>();
        private int nextLayer;
        private int ageTicks;
        private int finishedTicks;

        private WallRise(List<BlockPos> bases) {
            this.bases = bases;
        }
    }

    /**
     * The centre sits 0.04 above the ground found under the target. referenceY is the target's
     * block height, used as the starting height for every spark's ground search.
     */
    private static final class AmigumoTrap {
        private final Vec3 center;
        private final int referenceY;
        private final UUID targetId;
        private int ageTicks;

        private AmigumoTrap(Vec3 center, int referenceY, UUID targetId) {
            this.center = center;
            this.referenceY = referenceY;
            this.targetId = targetId;
        }
    }
}
