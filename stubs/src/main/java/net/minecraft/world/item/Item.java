/** Stand-in for Minecraft's Item: id, stack size, durability and default data components from its Properties; armor is put on by right-click; consumables are eaten over their use time. */
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
	private final ResourceKey<Item> id;
	private final int maxStackSize;
	private final int maxDamage;
	private final Map<DataComponentType<?>, Object> components;
	private final Consumable consumable;
	private final float attackDamage;
	private final float attackSpeed;
	private final ArmorType armorType;

	public Item(Properties properties) {
		this.id = properties.id;
		this.maxStackSize = properties.maxStackSize;
		this.maxDamage = properties.maxDamage;
		this.components = Map.copyOf(properties.components);
		this.consumable = properties.consumable;
		this.attackDamage = properties.attackDamage;
		this.attackSpeed = properties.attackSpeed;
		this.armorType = properties.armorType;
	}

	/**
	 * Right-click in the air: armor swaps places with what is worn in its slot; a consumable starts being used (eaten
	 * or drunk) if it can be, food only while the player is hungry unless it is always edible or the player
	 * invulnerable; plain items do nothing.
	 */
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (armorType != null) {
			ItemStack held = player.getItemInHand(hand);
			player.setItemInHand(hand, player.getItemBySlot(armorType.getSlot()));
			player.setItemSlot(armorType.getSlot(), held);
			return InteractionResult.SUCCESS;
		}
		if (consumable == null) {
			return InteractionResult.PASS;
		}
		FoodProperties food = player.getItemInHand(hand).get(DataComponents.FOOD);
		if (food != null && !food.canAlwaysEat() && !player.getAbilities().invulnerable && player.getFoodData().getFoodLevel() >= 20) {
			return InteractionResult.FAIL;
		}
		player.startUsingItem(hand);
		return InteractionResult.CONSUME;
	}

	/** Right-click on a block; plain items do nothing. */
	public InteractionResult useOn(UseOnContext context) {
		return InteractionResult.PASS;
	}

	/** Ticks a consumable item takes to use; 0 for others. */
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return consumable == null ? 0 : Math.round(consumable.consumeSeconds() * 20.0F);
	}

	/** Applies the consumable's effects, feeds a player the food and uses up one item. */
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		if (consumable != null) {
			for (ConsumeEffect effect : consumable.onConsumeEffects()) {
				effect.apply(level, stack, entity);
			}
		}
		FoodProperties food = stack.get(DataComponents.FOOD);
		if (food != null && entity instanceof Player player) {
			player.getFoodData().eat(food);
		}
		if (consumable != null || food != null) {
			stack.shrink(1);
		}
		return stack;
	}

	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltip, TooltipFlag flag) {
	}

	@Override
	public Item asItem() {
		return this;
	}

	/** The key given by Properties.setId, or null for an item made without one. */
	public ResourceKey<Item> id() {
		return id;
	}

	public String getDescriptionId() {
		return id == null ? "item.unregistered" : "item." + id.identifier().getNamespace() + "." + id.identifier().getPath();
	}

	public int getDefaultMaxStackSize() {
		return maxStackSize;
	}

	public int getMaxDamage() {
		return maxDamage;
	}

	/** The components every new stack of this item starts with. */
	public Map<DataComponentType<?>, Object> components() {
		return components;
	}

	public Consumable consumable() {
		return consumable;
	}

	public float attackDamage() {
		return attackDamage;
	}

	public float attackSpeed() {
		return attackSpeed;
	}

	public ArmorType armorType() {
		return armorType;
	}

	@Override
	public String toString() {
		return id == null ? "item" : id.identifier().toString();
	}

	/** The builder an item is made from; each setter returns this builder. */
	public static class Properties {
		private ResourceKey<Item> id;
		private int maxStackSize = 64;
		private int maxDamage;
		private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
		private Consumable consumable;
		private float attackDamage;
		private float attackSpeed;
		private ArmorType armorType;

		public Properties setId(ResourceKey<Item> id) {
			this.id = id;
			return this;
		}

		public Properties stacksTo(int maxStackSize) {
			this.maxStackSize = maxStackSize;
			return this;
		}

		/** A damageable item keeps a stack size of 1. */
		public Properties durability(int maxDamage) {
			this.maxDamage = maxDamage;
			this.maxStackSize = 1;
			return this;
		}

		/** Durability from the material; attack damage is 1 + material bonus + the given bonus, speed 4 + the given modifier. */
		public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
			this.attackDamage = 1.0F + material.attackDamageBonus() + attackDamage;
			this.attackSpeed = 4.0F + attackSpeed;
			return durability(material.durability());
		}

		/** Food eaten with the default food consumable. */
		public Properties food(FoodProperties food) {
			return food(food, Consumables.defaultFood().build());
		}

		public Properties food(FoodProperties food, Consumable consumable) {
			this.components.put(DataComponents.FOOD, food);
			this.consumable = consumable;
			return this;
		}

		public <T> Properties component(DataComponentType<T> type, T value) {
			this.components.put(type, value);
			return this;
		}

		/** Armor worn in the type's slot; durability is the material's per-type factor times the type's base. */
		public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
			this.armorType = type;
			return durability(type.getDurability(material.durability()));
		}

		/** The disc plays the song with this key (JukeboxSong.fromStack reads it from data). */
		public Properties jukeboxPlayable(ResourceKey<JukeboxSong> song) {
			return component(DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(song));
		}
	}

	/** What a tooltip is built in (the stand-in has no registries or map data to offer). */
	public interface TooltipContext {
		TooltipContext EMPTY = new TooltipContext() {
		};
	}
}
