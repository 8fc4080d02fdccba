/*
 * Implements a straight-flying water bullet with no gravity and slight drag, which the server
 * removes after a set lifetime (22 ticks by default, at least 1 when set). On an entity hit, the
 * server damages a live target other than the owner: through the ninjutsu path when the owner is a
 * server player, directly when the owner is a NukeninEntity, and not at all otherwise. A splash
 * sound plays only if damage landed, while splash particles appear for any live non-owner target
 * and for any block hit. Every entity or block hit discards the bullet on the server.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.entity.nukenin.NukeninEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** 水鉄砲弾。雪玉の見た目を使い、着弾時に水しぶきを出す。 */
public final class MizudeppoWaterBulletProjectile extends ThrowableItemProjectile {
    public static final float BASE_DAMAGE = 35.0F;
    private static final int DEFAULT_MAX_LIFETIME_TICKS = 22;

    /**
     * A per-instance plain field, not synced data; only the server compares it with tickCount.
     */
    private int maxLifetimeTicks = DEFAULT_MAX_LIFETIME_TICKS;

    public MizudeppoWaterBulletProjectile(
            EntityType<? extends MizudeppoWaterBulletProjectile> type,
            Level level
    ) {
        super(type, level);
        setNoGravity(true);
    }

    public MizudeppoWaterBulletProjectile(
            EntityType<? extends MizudeppoWaterBulletProjectile> type,
            LivingEntity shooter,
            Level level
    ) {
        super(type, shooter, level, new ItemStack(Items.SNOWBALL));
        setNoGravity(true);
    }

    /** 弾の最大寿命（tick）を設定します。最小値は1です。 */
    public void setMaxLifetimeTicks(int maxLifetimeTicks) {
        this.maxLifetimeTicks = Math.max(1, maxLifetimeTicks);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.SNOWBALL;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0;
    }

    @Override
    protected float getAirDrag() {
        // At 0.995 per tick the bullet keeps about 90% of its speed over the default 22-tick life
        // (0.995^22 ≈ 0.896).
        return 0.995F;
    }

    @Override
    public void tick() {
        super.tick();
        setNoGravity(true);
        // The lifetime check comes after super.tick, so a hit during the final tick is still
        // handled first.
        if (!level().isClientSide() && this.tickCount >= this.maxLifetimeTicks) {
            discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        // The client returns without discarding; removal is left to the server.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (hitResult.getEntity() instanceof LivingEntity target
                && target.isAlive()
                && target != getOwner()) {
            boolean damaged = false;
            // Only these two owner types deal damage; any other or missing owner still gets the
            // splash and the discard.
            if (getOwner() instanceof ServerPlayer shooter) {
                damaged = ShinobiAttributeSystem.hurtAsNinjutsu(
                        serverLevel,
                        target,
                        damageSources().thrown(this, shooter),
                        shooter,
                        BASE_DAMAGE
                );
            } else if (getOwner() instanceof NukeninEntity shooter) {
                damaged = target.hurtServer(
                        serverLevel,
                        damageSources().thrown(this, shooter),
                        BASE_DAMAGE
                );
            }
            // The sound depends on whether the damage call reported success, so a hit that deals
            // no damage stays silent.
            if (damaged) {
                serverLevel.playSound(
                        null,
                        getX(),
                        getY(),
                        getZ(),
                        SoundEvents.GENERIC_SPLASH,
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f
                );
            }
            splash(serverLevel);
        }
        // Reached for every server-side entity hit, including the owner or a non-living entity, so
        // the bullet never passes through.
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        if (level() instanceof ServerLevel serverLevel) {
            splash(serverLevel);
        }
        discard();
    }

    private void splash(ServerLevel level) {
        // The arguments are 12 particles spread 0.18 / 0.14 / 0.18 around the bullet's position,
        // with a speed of 0.10.
        level.sendParticles(
                ParticleTypes.SPLASH,
                getX(),
                getY(),
                getZ(),
                12,
                0.18,
                0.14,
                0.18,
                0.10
        );
    }
}
