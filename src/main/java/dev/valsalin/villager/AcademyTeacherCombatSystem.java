/*
 * Drives the combat of academy teacher villagers one tick at a time, keeping per-teacher state in
 * a static map: stored target, whether it is a revenge target, last seen hurt timestamp and attack
 * cooldown. Each tick forces the teacher's base max health to 20, runs the cooldown down, and does
 * nothing more while the teacher is in a dialogue. A new attacker becomes the target; otherwise
 * the stored target is looked up again, or the nearest zombie within 10 blocks is picked. The
 * teacher then chases, hits within 2.2 blocks, throws a shuriken beyond 9 blocks with line of
 * sight, and in between only chases.
 */
package dev.valsalin.villager;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.ShurikenProjectile;
import dev.valsalin.item.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AcademyTeacherCombatSystem {
    private static final Identifier VANILLA_ZOMBIE_ID = Identifier.fromNamespaceAndPath("minecraft", "zombie");
    /**
     * Keyed by entity UUID; tick creates an entry on first use and removes it only when the
     * teacher is dead or no longer an academy teacher.
     */
    private static final Map<UUID, CombatState> STATES = new HashMap<>();

    public static final double MAX_HEALTH = 20.0D;
    public static final float MELEE_DAMAGE = 2.0F;
    public static final int ATTACK_INTERVAL_TICKS = 26;
    public static final double ZOMBIE_ACQUIRE_RANGE = 10.0D;
    /**
     * Targets farther than MELEE_RANGE but no farther than this are only chased, never attacked.
     */
    public static final double SHURIKEN_MIN_RANGE = 9.0D;

    private static final double CHASE_SPEED = 0.62D;
    private static final double MELEE_RANGE = 2.2D;
    /**
     * An attacker is followed out to 48 blocks, while a zombie picked up by the search is dropped
     * beyond 24.
     */
    private static final double REVENGE_FORGET_RANGE = 48.0D;
    private static final double ZOMBIE_FORGET_RANGE = 24.0D;
    private static final float SHURIKEN_POWER = 2.65F;
    private static final float SHURIKEN_UNCERTAINTY = 0.0F;

    private AcademyTeacherCombatSystem() {
    }

    public static void tick(Villager teacher) {
        if (!(teacher.level() instanceof ServerLevel level)) {
            return;
        }
        if (!teacher.isAlive() || !AcademyTeacherBootstrap.isAcademyTeacher(teacher)) {
            STATES.remove(teacher.getUUID());
            return;
        }

        ensureTeacherStats(teacher);
        CombatState state = STATES.computeIfAbsent(teacher.getUUID(), ignored -> new CombatState());
        // The cooldown runs down before the dialogue check, so time spent talking still counts and
        // the teacher can attack as soon as the conversation ends.
        if (state.attackCooldown > 0) {
            state.attackCooldown--;
        }

        // Combat never interrupts an active dialogue.
        if (AcademyTeacherConversationSystem.isTeacherInDialogue(teacher)) {
            return;
        }

        // Runs before resolveTarget so a fresh attacker replaces whatever target was stored.
        updateRevengeTarget(teacher, state);

        LivingEntity target = resolveTarget(level, teacher, state);
        if (target == null) {
            target = findNearbyZombie(level, teacher);
            if (target != null) {
                // Once selected, a zombie stays the target until it is dead, removed,
                // outside the forget range, or replaced by a new attacker.
                state.targetUuid = target.getUUID();
                state.revengeTarget = false;
            }
        }
        if (target == null) {
            return;
        }

        faceTarget(teacher, target);
        double distance = teacher.distanceTo(target);
        double forgetRange = state.revengeTarget ? REVENGE_FORGET_RANGE : ZOMBIE_FORGET_RANGE;
        // Example: a target 30 blocks away is dropped if it is a searched zombie (30 > 24) but
        // kept if it is a revenge attacker (30 ≤ 48).
        if (distance > forgetRange || !target.isAlive()) {
            state.clearTarget();
            return;
        }

        // Navigation is refreshed every tick, so the chase continues while the cooldown runs.
        teacher.getNavigation().moveTo(target, CHASE_SPEED);
        if (state.attackCooldown > 0) {
            return;
        }

        if (distance <= MELEE_RANGE) {
            teacher.getNavigation().stop();
            teacher.swing(InteractionHand.MAIN_HAND);
            target.hurtServer(level, teacher.damageSources().mobAttack(teacher), MELEE_DAMAGE);
            state.attackCooldown = ATTACK_INTERVAL_TICKS;
            return;
        }

        // The throw needs a distance strictly above 9 and a clear line of sight; when either fails
        // the cooldown stays at zero and the check repeats next tick.
        if (distance > SHURIKEN_MIN_RANGE && teacher.hasLineOfSight(target)) {
            throwShuriken(level, teacher, target);
            state.attackCooldown = ATTACK_INTERVAL_TICKS;
        }
    }

    /**
     * Forces the base max health to 20 while keeping the current health fraction; skipped when the
     * base is already 20 within 0.001. Example with no modifiers: base 10 and health 5 give ratio
     * 0.5, so health becomes 20 × 0.5 = 10. The 0.01 floor avoids dividing by zero, and the final
     * floor keeps at least 1 health.
     */
    private static void ensureTeacherStats(Villager teacher) {
        AttributeInstance maxHealth = teacher.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null || Math.abs(maxHealth.getBaseValue() - MAX_HEALTH) < 0.001D) {
            return;
        }

        float oldMax = Math.max(0.01F, teacher.getMaxHealth());
        float healthRatio = Math.max(0.0F, Math.min(1.0F, teacher.getHealth() / oldMax));
        maxHealth.setBaseValue(MAX_HEALTH);
        teacher.setHealth(Math.max(1.0F, teacher.getMaxHealth() * healthRatio));
    }

    /**
     * Each hurt timestamp is handled once; a dead, missing or self attacker still consumes it and
     * leaves the current target as it was.
     */
    private static void updateRevengeTarget(Villager teacher, CombatState state) {
        int timestamp = teacher.getLastHurtByMobTimestamp();
        if (timestamp == state.lastHurtTimestamp) {
            return;
        }
        state.lastHurtTimestamp = timestamp;

        LivingEntity attacker = teacher.getLastHurtByMob();
        if (attacker == null || !attacker.isAlive() || attacker == teacher) {
            return;
        }

        state.targetUuid = attacker.getUUID();
        state.revengeTarget = true;
    }

    /**
     * Looks the UUID up only in the teacher's own level; a target that is missing there, dead, not
     * living or the teacher itself clears the state.
     */
    private static LivingEntity resolveTarget(ServerLevel level, Villager teacher, CombatState state) {
        if (state.targetUuid == null) {
            return null;
        }

        Entity target = level.getEntity(state.targetUuid);
        if (target instanceof LivingEntity living && living.isAlive() && living != teacher) {
            return living;
        }

        state.clearTarget();
        return null;
    }

    /**
     * The box reaches 10 blocks along each axis and the squared-distance limit of 100 trims its
     * corners to a sphere. Only types whose id is exactly minecraft:zombie match, and on equal
     * distance the later candidate wins because of <=.
     */
    private static LivingEntity findNearbyZombie(ServerLevel level, Villager teacher) {
        AABB searchBox = teacher.getBoundingBox().inflate(ZOMBIE_ACQUIRE_RANGE);
        LivingEntity nearest = null;
        double nearestDistanceSqr = ZOMBIE_ACQUIRE_RANGE * ZOMBIE_ACQUIRE_RANGE;

        for (LivingEntity candidate : level.getEntitiesOfClass(
                LivingEntity.class,
                searchBox,
                entity -> entity.isAlive() && VANILLA_ZOMBIE_ID.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()))
        )) {
            double distanceSqr = teacher.distanceToSqr(candidate);
            if (distanceSqr <= nearestDistanceSqr) {
                nearestDistanceSqr = distanceSqr;
                nearest = candidate;
            }
        }
        return nearest;
    }

    private static void throwShuriken(ServerLevel level, Villager teacher, LivingEntity target) {
        Vec3 origin = teacher.getEyePosition().add(0.0D, -0.20D, 0.0D);
        Vec3 aim = target.getEyePosition().subtract(origin);
        double horizontal = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
        // Lifts the aim by 3.5% of the horizontal distance to offset the drop in flight; a target
        // 20 blocks away is aimed 0.7 blocks higher.
        double compensatedY = aim.y + horizontal * 0.035D;
        Projectile.spawnProjectileUsingShoot(
                (projectileLevel, shooter, stack) -> new ShurikenProjectile(
                        ModEntityTypes.SHURIKEN_PROJECTILE,
                        shooter,
                        projectileLevel,
                        stack
                ),
                level,
                new ItemStack(ModItems.SHURIKEN),
                teacher,
                aim.x,
                compensatedY,
                aim.z,
                SHURIKEN_POWER,
                SHURIKEN_UNCERTAINTY
        );
        teacher.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, teacher.getX(), teacher.getY(), teacher.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.NEUTRAL, 0.9F, 1.15F);
    }

    private static void faceTarget(Villager teacher, LivingEntity target) {
        Vec3 delta = target.getEyePosition().subtract(teacher.getEyePosition());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        // atan2 gives the angle from +X; subtracting 90 turns it into the yaw where 0 faces +Z, so
        // a target straight along +Z yields 90 − 90 = 0.
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * (180.0D / Math.PI)) - 90.0F;
        // Negated so a target above the teacher gives a negative pitch, which looks up.
        float pitch = (float) (-(Mth.atan2(delta.y, horizontal) * (180.0D / Math.PI)));
        teacher.setYRot(yaw);
        teacher.setYHeadRot(yaw);
        teacher.setXRot(pitch);
    }

    private static final class CombatState {
        private UUID targetUuid;
        private boolean revengeTarget;
        private int lastHurtTimestamp;
        private int attackCooldown;

        private void clearTarget() {
            this.targetUuid = null;
            this.revengeTarget = false;
        }
    }
}
