/**
 * Stand-in for Minecraft's FishingHook: a hook owned by a player that flies, hooks an entity it touches and can pull it
 * toward the owner. In water it floats until a fish bites; reeled in then, it throws a cod from the hook toward the owner.
 */
package net.minecraft.world.entity.projectile;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FishingHook extends Projectile {
	/** Ticks in water before a fish bites. */
	private static final int BITE_TICKS = 40;
	private Entity hookedIn;
	private int ticksInWater;

	public FishingHook(EntityType<? extends FishingHook> type, Level level) {
		super(type, level);
	}

	public FishingHook(Player player, Level level, int luck, int lureSpeed) {
		this(EntityType.FISHING_BOBBER, level);
		this.setOwner(player);
		this.setPos(player.getX(), player.getEyeY(), player.getZ());
		this.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
	}

	@Override
	public void setOwner(Entity owner) {
		super.setOwner(owner);
		if (owner instanceof Player player) {
			player.fishing = this;
		}
	}

	public Player getPlayerOwner() {
		return this.getOwner() instanceof Player player ? player : null;
	}

	public Entity getHookedIn() {
		return this.hookedIn;
	}

	protected void setHookedEntity(Entity entity) {
		this.hookedIn = entity;
	}

	@Override
	public void tick() {
		super.tick();
		Player owner = this.getPlayerOwner();
		if (owner == null) {
			this.discard();
			return;
		}
		if (!this.level().isClientSide() && this.shouldStopFishing(owner)) {
			return;
		}
		if (this.hookedIn != null) {
			if (this.hookedIn.isRemoved()) {
				this.hookedIn = null;
			} else {
				this.setPos(this.hookedIn.getX(), this.hookedIn.getY(0.8), this.hookedIn.getZ());
				return;
			}
		}
		if (this.level().getFluidState(this.blockPosition()).is(FluidTags.WATER)) {
			this.setDeltaMovement(Vec3.ZERO);
			this.ticksInWater++;
			return;
		}
		Vec3 from = this.position();
		Vec3 motion = this.getDeltaMovement();
		Vec3 to = from.add(motion);
		HitResult hit = this.level().clip(new net.minecraft.world.level.ClipContext(from, to,
				net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.WATER, this));
		for (Entity candidate : this.level().getEntities(this, this.getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity)) {
			if (candidate.getBoundingBox().inflate(0.3).clip(from, to).isPresent()) {
				hit = new EntityHitResult(candidate);
				break;
			}
		}
		if (hit.getType() != HitResult.Type.MISS) {
			this.onHit(hit);
		} else {
			this.setPos(to.x, to.y, to.z);
			this.setDeltaMovement(motion.scale(0.92).add(0.0, this.isNoGravity() ? 0.0 : -0.03, 0.0));
		}
	}

	/** Reels the hook in: once a fish bites, a cod flies from the hook as an item entity toward the owner, a little upward. */
	public void retrieve() {
		Player owner = this.getPlayerOwner();
		if (!this.level().isClientSide() && owner != null && this.ticksInWater >= BITE_TICKS) {
			ItemEntity fish = new ItemEntity(this.level(), this.getX(), this.getY(), this.getZ(), new ItemStack(Items.COD));
			Vec3 toOwner = owner.position().subtract(this.position());
			fish.setDeltaMovement(toOwner.scale(0.1).add(0.0, Math.sqrt(toOwner.length()) * 0.08, 0.0));
			this.level().addFreshEntity(fish);
		}
		this.discard();
	}

	/** Stops fishing when the owner is gone, dead, holds no fishing rod or is more than 32 blocks away; the hook is then discarded. */
	private boolean shouldStopFishing(Player player) {
		boolean holdsRod = player.getMainHandItem().is(Items.FISHING_ROD) || player.getOffhandItem().is(Items.FISHING_ROD);
		if (player.isRemoved() || !player.isAlive() || !holdsRod || this.distanceToSqr(player) > 1024.0) {
			this.discard();
			return true;
		}
		return false;
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		return super.canHitEntity(target) || target.isAlive() && target instanceof ItemEntity;
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		super.onHitEntity(result);
		if (!this.level().isClientSide()) {
			this.setHookedEntity(result.getEntity());
		}
	}

	@Override
	protected void onHitBlock(BlockHitResult result) {
		super.onHitBlock(result);
		this.setDeltaMovement(Vec3.ZERO);
		// On water the hook comes to rest at the water's surface, inside the water block.
		net.minecraft.core.BlockPos pos = result.getBlockPos();
		net.minecraft.world.level.material.FluidState fluid = this.level().getFluidState(pos);
		double y = fluid.isEmpty() ? result.getLocation().y : pos.getY() + fluid.getHeight(this.level(), pos);
		this.setPos(result.getLocation().x, y, result.getLocation().z);
		this.setOnGround(true);
	}

	protected void pullEntity(Entity entity) {
		Entity owner = this.getOwner();
		if (owner != null) {
			Vec3 pull = new Vec3(owner.getX() - this.getX(), owner.getY() - this.getY(), owner.getZ() - this.getZ()).scale(0.1);
			entity.setDeltaMovement(entity.getDeltaMovement().add(pull));
		}
	}

	@Override
	public void remove(RemovalReason reason) {
		if (this.getPlayerOwner() != null && this.getPlayerOwner().fishing == this) {
			this.getPlayerOwner().fishing = null;
		}
		super.remove(reason);
	}
}
