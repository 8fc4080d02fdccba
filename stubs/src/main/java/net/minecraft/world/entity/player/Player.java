/** Stand-in for Minecraft's Player: name, inventory (its selected slot is the main hand), open menu, abilities, food, sleep time, stats awarding (damage dealt by its attacks), fishing hook, item dropping and picking up the item entities it touches. */
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Avatar {
	private final String name;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	protected FoodData foodData = new FoodData();
	public FishingHook fishing;
	private int sleepCounter;
	/** The open container menu, or null while only the player's own inventory is open. */
	public AbstractContainerMenu containerMenu;

	protected Player(Level level, UUID uuid, String name) {
		super(EntityType.PLAYER, level);
		this.uuid = uuid;
		this.name = name;
	}

	/**
	 * Counts the ticks spent asleep (up to 100); on the server a sleeper wakes once it is bright outside. A living,
	 * non-spectator player touches the item entities within its box grown by (1, 0.5, 1).
	 */
	@Override
	public void tick() {
		if (this.isSleeping()) {
			this.sleepCounter = Math.min(100, this.sleepCounter + 1);
			if (!this.level().isClientSide() && this.level().isBrightOutside()) {
				this.stopSleeping();
			}
		} else {
			this.sleepCounter = 0;
		}
		super.tick();
		if (this.getHealth() > 0.0F && !this.isSpectator()) {
			for (ItemEntity item : this.level().getEntitiesOfClass(ItemEntity.class, this.getBoundingBox().inflate(1.0, 0.5, 1.0), Entity::isAlive)) {
				item.playerTouch(this);
			}
		}
	}

	/** Asleep for 100 ticks: the level may skip the night. */
	public boolean isSleepingLongEnough() {
		return this.isSleeping() && this.sleepCounter >= 100;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return LivingEntity.createLivingAttributes()
				.add(Attributes.ATTACK_DAMAGE, 1.0)
				.add(Attributes.MOVEMENT_SPEED, 0.1)
				.add(Attributes.ATTACK_SPEED)
				.add(Attributes.ENTITY_INTERACTION_RANGE);
	}

	@Override
	public Component getName() {
		return Component.literal(this.name);
	}

	/** The main hand is the inventory's selected hotbar slot; other slots are the living entity's equipment. */
	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return slot == EquipmentSlot.MAINHAND && this.inventory != null ? this.inventory.getItem(this.inventory.getSelectedSlot()) : super.getItemBySlot(slot);
	}

	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND && this.inventory != null) {
			this.inventory.setItem(this.inventory.getSelectedSlot(), stack);
		} else {
			super.setItemSlot(slot, stack);
		}
	}

	public Inventory getInventory() {
		return this.inventory;
	}

	public Abilities getAbilities() {
		return this.abilities;
	}

	public void onUpdateAbilities() {
	}

	public FoodData getFoodData() {
		return this.foodData;
	}

	public boolean isCreative() {
		return this.abilities.instabuild;
	}

	public double entityInteractionRange() {
		return this.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
	}

	public void awardStat(Stat<?> stat) {
		this.awardStat(stat, 1);
	}

	public void awardStat(Stat<?> stat, int amount) {
	}

	public OptionalInt openMenu(MenuProvider provider) {
		return OptionalInt.empty();
	}

	/**
	 * Melee attack: hurts the target by the attack damage attribute (the held weapon's included) as a player attack;
	 * the health a living target lost counts, in tenths, as damage dealt.
	 */
	public void attack(Entity target) {
		if (this.level() instanceof ServerLevel serverLevel) {
			float before = target instanceof LivingEntity living ? living.getHealth() : 0.0F;
			target.hurtServer(serverLevel, this.damageSources().playerAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
			this.setLastHurtMob(target);
			if (target instanceof LivingEntity living && before > living.getHealth()) {
				this.awardStat(Stats.CUSTOM.get(Stats.DAMAGE_DEALT), Math.round((before - living.getHealth()) * 10.0F));
			}
		}
	}

	/** Right-click on an entity once the use callbacks passed: the entity's own interaction decides. */
	public InteractionResult interactOn(Entity entity, InteractionHand hand) {
		return entity.interact(this, hand);
	}

	public boolean addItem(ItemStack stack) {
		return this.inventory.add(stack);
	}

	/** Drops the stack as an item entity at the player's eyes; the entity is added to a server level. */
	public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
		if (stack.isEmpty()) {
			return null;
		}
		ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getEyeY() - 0.3, this.getZ(), stack);
		item.setPickUpDelay(40);
		if (this.level() instanceof ServerLevel serverLevel) {
			serverLevel.addFreshEntity(item);
		}
		return item;
	}

	@Override
	public void take(Entity entity, int amount) {
		super.take(entity, amount);
	}

	@Override
	protected void dropEquipment(ServerLevel level) {
		for (int i = 0; i < this.inventory.getContainerSize(); i++) {
			ItemStack stack = this.inventory.getItem(i);
			if (!stack.isEmpty()) {
				this.inventory.setItem(i, ItemStack.EMPTY);
				this.drop(stack, true);
			}
		}
	}
}
