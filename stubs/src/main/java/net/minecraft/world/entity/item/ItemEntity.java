/** Stand-in for Minecraft's ItemEntity: an item stack lying in the world with a pickup delay; falls under gravity; a player touching it takes it once the delay is over. */
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemEntity extends Entity {
	private ItemStack item = ItemStack.EMPTY;
	private int pickupDelay;
	private int age;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(EntityType.ITEM, level);
		this.setPos(x, y, z);
		this.setItem(stack);
		this.setDeltaMovement(this.random.nextDouble() * 0.2 - 0.1, 0.2, this.random.nextDouble() * 0.2 - 0.1);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		// Only the pickup delay and age are saved, not the stack, which Minecraft also stores; a
		// reloaded entity keeps an empty stack, and its next tick discards it.
		output.putInt("PickupDelay", this.pickupDelay);
		output.putInt("Age", this.age);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		this.pickupDelay = input.getIntOr("PickupDelay", 0);
		this.age = input.getIntOr("Age", 0);
	}

	@Override
	protected double getDefaultGravity() {
		return 0.04;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// It never takes damage here, whereas Minecraft's item entities lose health and are
		// destroyed by fire, explosions or cacti.
		return false;
	}

	public ItemStack getItem() {
		return this.item;
	}

	public void setItem(ItemStack stack) {
		this.item = stack;
	}

	public void setPickUpDelay(int ticks) {
		this.pickupDelay = ticks;
	}

	public void setDefaultPickUpDelay() {
		this.pickupDelay = 10;
	}

	public void setNoPickUpDelay() {
		this.pickupDelay = 0;
	}

	public boolean hasPickUpDelay() {
		return this.pickupDelay > 0;
	}

	/** On the server, with no delay left: as much of the stack as fits goes into the player's inventory; an emptied item entity goes. */
	public void playerTouch(Player player) {
		if (this.level().isClientSide() || this.pickupDelay > 0) {
			return;
		}
		int count = this.item.getCount();
		player.getInventory().add(this.item);
		if (this.item.getCount() < count) {
			player.take(this, count - this.item.getCount());
		}
		if (this.item.isEmpty()) {
			this.discard();
		}
	}

	@Override
	public void tick() {
		super.tick();
		if (this.pickupDelay > 0) {
			this.pickupDelay--;
		}
		if (!this.onGround()) {
			this.setDeltaMovement(this.getDeltaMovement().add(0.0, -this.getGravity(), 0.0));
			this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
		}
		if (++this.age >= 6000 || this.item.isEmpty()) {
			this.discard();
		}
	}
}
