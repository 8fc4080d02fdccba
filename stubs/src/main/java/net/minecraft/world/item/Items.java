/** Stand-in for Minecraft's Items: the vanilla items the mod names, registered under minecraft ids. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
	public static final Item AIR = register("air", new Item.Properties());
	public static final Item ARMOR_STAND = register("armor_stand", ArmorStandItem::new, new Item.Properties().stacksTo(16));
	public static final Item ARROW = register("arrow", new Item.Properties());
	public static final Item SPECTRAL_ARROW = register("spectral_arrow", new Item.Properties());
	public static final Item TIPPED_ARROW = register("tipped_arrow", new Item.Properties());
	public static final Item BOW = register("bow", new Item.Properties().durability(384));
	public static final Item CROSSBOW = register("crossbow", new Item.Properties().durability(465));
	// A melee weapon too: 9 attack damage, 1.1 attacks a second (no material bonus).
	public static final Item TRIDENT = register("trident", new Item.Properties().sword(new ToolMaterial(250, 0.0F, 0.0F), 8.0F, -2.9F));
	/**
	 * Beetroot, carrot and potato carry no food component here, so they cannot be eaten as in
	 * Minecraft; beetroot seeds place no crop.
	 */
	public static final Item BEETROOT = register("beetroot", new Item.Properties());
	public static final Item BEETROOT_SEEDS = register("beetroot_seeds", new Item.Properties());
	public static final Item CARROT = register("carrot", new Item.Properties());
	public static final Item POTATO = register("potato", new Item.Properties());
	public static final Item WHEAT = register("wheat", new Item.Properties());
	// Planted: the seeds place the wheat crop.
	public static final Item WHEAT_SEEDS = register("wheat_seeds", properties -> new BlockItem(net.minecraft.world.level.block.Blocks.WHEAT, properties), new Item.Properties());
	public static final Item MELON_SEEDS = register("melon_seeds", new Item.Properties());
	public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds", new Item.Properties());
	/**
	 * Chest, cobblestone, stone and the decorated pot are plain items here, not block items, so
	 * they place nothing on use and BlockItem.byBlock does not find them.
	 */
	public static final Item CHEST = register("chest", new Item.Properties());
	public static final Item COAL = register("coal", new Item.Properties());
	public static final Item COBBLESTONE = register("cobblestone", new Item.Properties());
	public static final Item STONE = register("stone", new Item.Properties());
	/**
	 * The fish have no food component here, unlike Minecraft, where each can be eaten.
	 */
	public static final Item COD = register("cod", new Item.Properties());
	public static final Item SALMON = register("salmon", new Item.Properties());
	public static final Item TROPICAL_FISH = register("tropical_fish", new Item.Properties());
	public static final Item PUFFERFISH = register("pufferfish", new Item.Properties());
	public static final Item DECORATED_POT = register("decorated_pot", new Item.Properties());
	public static final Item FIRE_CHARGE = register("fire_charge", new Item.Properties());
	public static final Item FISHING_ROD = register("fishing_rod", FishingRodItem::new, new Item.Properties().durability(64));
	public static final Item GLASS_BOTTLE = register("glass_bottle", BottleItem::new, new Item.Properties());
	public static final Item POTION = register("potion", new Item.Properties().stacksTo(1));
	public static final Item LEAD = register("lead", new Item.Properties());
	public static final Item PAPER = register("paper", new Item.Properties());
	public static final Item STICK = register("stick", new Item.Properties());
	public static final Item SNOWBALL = register("snowball", SnowballItem::new, new Item.Properties().stacksTo(16));
	public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1));

	private Items() {
	}

	private static Item register(String path, Item.Properties properties) {
		return register(path, Item::new, properties);
	}

	private static Item register(String path, java.util.function.Function<Item.Properties, Item> factory, Item.Properties properties) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", path));
		return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
	}
}
