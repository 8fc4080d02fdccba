/*
 * Thrown smoke bomb that bursts on its first hit of any kind, block or entity. On the server it
 * plays two extinguish sounds, spawns a smoke cloud and removes itself, and it deals no damage.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.item.ModItems;
import dev.valsalin.particle.SmokeCloud;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public final class SmokeBombProjectile extends ThrowableItemProjectile {
  public SmokeBombProjectile(EntityType<? extends SmokeBombProjectile> type, Level level) {
    super(type, level);
  }

  public SmokeBombProjectile(EntityType<? extends SmokeBombProjectile> type, LivingEntity owner, Level level, ItemStack stack) {
    super(type, owner, level, stack);
  }

  @Override
  protected Item getDefaultItem() {
    return ModItems.SMOKE_BOMB;
  }

  @Override
  protected void onHit(HitResult result) {
    // The vanilla hit handling runs first; on the client nothing else happens here, and removal is
    // left to the server.
    super.onHit(result);
    if (this.level() instanceof ServerLevel serverLevel) {
      // Impact smash sounds, then the smoke cloud at the hit point.
      serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
          SoundEvents.FIRE_EXTINGUISH,
          SoundSource.PLAYERS, 1.15F, 0.72F);
      // The sounds play at the entity's own position, while the cloud uses the exact hit location
      // from the result, so the two can differ slightly.
      serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
          SoundEvents.CANDLE_EXTINGUISH,
          SoundSource.PLAYERS, 0.8F, 0.58F);
      SmokeCloud.spawn(serverLevel, result.getLocation());
      this.discard();
    }
  }
}
