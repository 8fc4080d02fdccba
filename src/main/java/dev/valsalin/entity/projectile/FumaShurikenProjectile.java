/*
 * A thrown shuriken that falls under light gravity and drag, deals 3.5 thrown damage to an entity
 * it hits on the server, and is then removed. A block hit instead pins it just outside the surface
 * with zero velocity and gravity off, which is the state isStuck detects. While stuck it skips
 * movement, and on the server it counts ticks, offers itself to nearby players as a pickup and
 * disappears after 1200 ticks.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.item.ModItems;

import net.minecraft.server.level.ServerLevel;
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

/**
 * 風魔手裏剣エンティティ。
 */
public final class FumaShurikenProjectile extends ThrowableItemProjectile {

    public static final float DAMAGE = 3.5f;

    public FumaShurikenProjectile(EntityType<? extends FumaShurikenProjectile> type, Level level) {
        super(type, level);
    }

    public FumaShurikenProjectile(EntityType<? extends FumaShurikenProjectile> type,
                                   LivingEntity owner, Level level, ItemStack stack) {
        super(type, owner, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.FUMA_SHURIKEN;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05D;
    }

    @Override
    protected float getAirDrag() {
        return 0.99F;
    }

    private static final int STUCK_DESPAWN_TICKS = 1200; // 60秒で消える
    private int stuckTicks = 0;

    private boolean isStuck() {
        // Both conditions are set by onHitBlock; a squared speed under 1e-8 means a speed under
        // 0.0001 blocks per tick.
        return this.isNoGravity() && this.getDeltaMovement().lengthSqr() < 0.00000001D;
    }

    @Override
    public void tick() {
        if (this.isStuck()) {
            if (!this.level().isClientSide()) {
                stuckTicks++;
                tryPickupByNearbyPlayer();
                if (stuckTicks >= STUCK_DESPAWN_TICKS) {
                    this.discard();
                }
            }
            // Returning before super.tick stops movement and collision checks while stuck.
            return;
        }
        super.tick();
    }

    private void tryPickupByNearbyPlayer() {
        java.util.List<Player> nearby =
                this.level().getEntitiesOfClass(Player.class,
                        this.getBoundingBox().inflate(0.9D),
                        p -> !p.isSpectator());

        for (Player player : nearby) {
            // Each pickup gives a new single FUMA_SHURIKEN stack, not the thrown stack.
            ItemStack pickup = new ItemStack(ModItems.FUMA_SHURIKEN);
            // add returns false when the inventory has no room, so the next nearby player is
            // tried; if none can take it, the shuriken stays.
            if (player.getInventory().add(pickup)) {
                player.take(this, 1);
                this.discard();
                return;
            }
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (this.level() instanceof ServerLevel serverLevel) {
            result.getEntity().hurtServer(serverLevel,
                    this.damageSources().thrown(this, this.getOwner()),
                    DAMAGE);
            this.discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        Vec3 currentVelocity = this.getDeltaMovement();
        Vec3 hitPosition = result.getLocation();
        // Backs off 0.12 blocks along the direction of travel; for example, when moving along +x
        // it ends at the hit x minus 0.12. The length check avoids normalizing a zero vector.
        Vec3 pullBack = currentVelocity.lengthSqr() > 1.0E-8D
                ? currentVelocity.normalize().scale(0.12D)
                : Vec3.ZERO;
        this.setPos(
                hitPosition.x - pullBack.x,
                hitPosition.y - pullBack.y,
                hitPosition.z - pullBack.z);
        this.setDeltaMovement(Vec3.ZERO);
        this.setNoGravity(true);
    }
}
