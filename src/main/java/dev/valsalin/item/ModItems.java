/*
 * Builds and registers every item of the mod, plus seven creative-mode tabs, as static fields of
 * one non-instantiable holder. Items are registered during class initialization: each item field
 * calls register, in declaration order. register stamps the properties with the item's resource
 * key, runs a constructor function and adds the result to the built-in item registry. The tabs are
 * built during that same initialization, but they only enter the creative-tab registry when
 * initialize runs, so the first touch of this class, normally that call, registers everything. Two
 * lookups, isKatana and isKeptOnDeath, test an item by identity against fixed sets of these
 * registered instances.
 */
package dev.valsalin.item;

import dev.valsalin.ValsaLin;
import dev.valsalin.block.ModBlocks;
import dev.valsalin.entity.ModEntityTypes;

import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * All members are static; the private constructor keeps the class from being instantiated.
 */
public final class ModItems {
	private ModItems() {}

	/**
	 * Registry ids for the items, all in the steve_way_of_shinobi namespace via itemKey. The
	 * string, not the field name, is the id used in registry, resource and data lookups, and
	 * several differ from their field: SMOKE_BOMB_KEY is "smoke", KUNAI_FUDA_KEY is "kunaifuda"
	 * and RYO_10_KEY is "10ryo_item". These are declared above the item fields because static
	 * fields initialize in textual order and register reads its key immediately.
	 */
	public static final ResourceKey<Item> MOD_LOGO_KEY = itemKey("mod_logo");
	public static final ResourceKey<Item> SHINOBI_PATH_ICON_KEY = itemKey("shinobi_path_icon");
	public static final ResourceKey<Item> KUNAI_KEY = itemKey("kunai");
	public static final ResourceKey<Item> SHURIKEN_KEY = itemKey("shuriken");
	public static final ResourceKey<Item> KIBAKUFUDA_KEY = itemKey("kibakufuda");
	public static final ResourceKey<Item> KUNAI_FUDA_KEY = itemKey("kunaifuda");
	public static final ResourceKey<Item> FUMA_SHURIKEN_KEY = itemKey("fumashuriken");
	public static final ResourceKey<Item> SENBON_KEY = itemKey("senbon");
	public static final ResourceKey<Item> KATANA_KEY = itemKey("katana");
	public static final ResourceKey<Item> KATANA_FLOWERBEIGE_KEY = itemKey("katana_flowerbeige");
	public static final ResourceKey<Item> KATANA_PURPLE_KEY = itemKey("katana_purple");
	public static final ResourceKey<Item> KATANA_WHITEBLACK_KEY = itemKey("katana_whiteblack");
	public static final ResourceKey<Item> KATANA_WHITEGREEN_KEY = itemKey("katana_whitegreen");
	public static final ResourceKey<Item> SMOKE_BOMB_KEY = itemKey("smoke");
	public static final ResourceKey<Item> DESERT_PROTECTOR_KEY = itemKey("desert_protector");
	public static final ResourceKey<Item> KUMOGAKURE_PROTECTOR_KEY = itemKey("kumogakure_protector");
	public static final ResourceKey<Item> KONOHAGAKURE_PROTECTOR_KEY = itemKey("konohagakure_protector");
	public static final ResourceKey<Item> KIRIGAKURE_PROTECTOR_KEY = itemKey("kirigakure_protector");
	public static final ResourceKey<Item> IWAGAKURE_PROTECTOR_KEY = itemKey("iwagakure_protector");
	public static final ResourceKey<Item> DESERT_CHUNIN_VEST_KEY = itemKey("desert_chunin_vest");
	public static final ResourceKey<Item> PLAINS_CHUNIN_VEST_KEY = itemKey("plains_chunin_vest");
	public static final ResourceKey<Item> SNOW_CHUNIN_VEST_KEY = itemKey("snow_chunin_vest");
	public static final ResourceKey<Item> SAVANNA_CHUNIN_VEST_KEY = itemKey("savanna_chunin_vest");
	public static final ResourceKey<Item> TAIGA_CHUNIN_VEST_KEY = itemKey("taiga_chunin_vest");
	public static final ResourceKey<Item> BINTBOTHARM_KEY = itemKey("bintbotharm");
	public static final ResourceKey<Item> BINTFULLARM_KEY = itemKey("bintfullarm");
	public static final ResourceKey<Item> BINTLEFTARM_KEY = itemKey("bintleftarm");
	public static final ResourceKey<Item> BOOTSI_BLACK_KEY = itemKey("bootsi_black");
	public static final ResourceKey<Item> BOOTSI_BLUE_KEY = itemKey("bootsi_blue");
	public static final ResourceKey<Item> KOFTABEZMASKI_KEY = itemKey("koftabezmaski");
	public static final ResourceKey<Item> KOFTAMASKA_KEY = itemKey("koftamaska");
	public static final ResourceKey<Item> NEJIPANTS_KEY = itemKey("nejipants");
	public static final ResourceKey<Item> SHIKAMARUPANTS_KEY = itemKey("shikamarupants");
	public static final ResourceKey<Item> SHIKAMARUTSHIRT_KEY = itemKey("shikamarutshirt");
	public static final ResourceKey<Item> SHTANIFULL_KEY = itemKey("shtanifull");
	public static final ResourceKey<Item> SHINOBI_PANTS_JACKET_KEY = itemKey("shinobi_pants_jacket");
	public static final ResourceKey<Item> SHINOBI_PANTS_HOODED_JACKET_KEY = itemKey("shinobi_pants_hooded_jacket");
	public static final ResourceKey<Item> SHINOBI_TUNIC_SUIT_KEY = itemKey("shinobi_tunic_suit");
	public static final ResourceKey<Item> LEEARMOR_KEY = itemKey("leearmor");
	public static final ResourceKey<Item> SUITAKATS_KEY = itemKey("suitakats");
	public static final ResourceKey<Item> SUITIWA_KEY = itemKey("suitiwa");
	public static final ResourceKey<Item> SUITKUMO_KEY = itemKey("suitkumo");
	public static final ResourceKey<Item> VETROVKA_KEY = itemKey("vetrovka");
	public static final ResourceKey<Item> RAMEN_FOOD_KEY = itemKey("ramen_food");
	public static final ResourceKey<Item> DANGO_FOOD_KEY = itemKey("dango_food");
	public static final ResourceKey<Item> ONIGIRI_FOOD_KEY = itemKey("onigiri_food");
	public static final ResourceKey<Item> CURRY_OF_LIFE_FOOD_KEY = itemKey("curry_of_life_food");
	public static final ResourceKey<Item> SAKE_FOOD_KEY = itemKey("sake_food");
	public static final ResourceKey<Item> RESTART_ITEM_KEY = itemKey("restart_item");
	public static final ResourceKey<Item> CHAKRA_CHIPS_FOOD_KEY = itemKey("chakra_chips_food");
	public static final ResourceKey<Item> CHAKRA_PAPER_KEY = itemKey("chakra_paper");
	public static final ResourceKey<Item> JUTSU_SCROLL_KEY = itemKey("jutsu_scroll");
	public static final ResourceKey<Item> MUSIC_ALONE_KEY = itemKey("music_alone");
	public static final ResourceKey<Item> MUSIC_ALWAYS_WATCHING_KEY = itemKey("music_always_watching");
	public static final ResourceKey<Item> MUSIC_CONTINUING_THE_ROAD_KEY = itemKey("music_continuing_the_road");
	public static final ResourceKey<Item> MUSIC_KORRA_KEY = itemKey("music_korra");
	public static final ResourceKey<Item> MUSIC_TENTENS_THEME_KEY = itemKey("music_tentens_theme");
	public static final ResourceKey<Item> BINGO_BOOK_ITEM_KEY = itemKey("bingo_book_item");
	public static final ResourceKey<Item> ICHAICHA_BOOK_ITEM_KEY = itemKey("ichaicha_book_item");
	public static final ResourceKey<Item> TTOUGS_BOOK_ITEM_KEY = itemKey("ttougs_book_item");
	public static final ResourceKey<Item> RYO_10_KEY = itemKey("10ryo_item");
	public static final ResourceKey<Item> RYO_100_KEY = itemKey("100ryo_item");
	public static final ResourceKey<Item> RYO_1000_KEY = itemKey("1000ryo_item");
	public static final ResourceKey<Item> RYO_10000_KEY = itemKey("10000ryo_item");
	public static final ResourceKey<Item> RYO_100000_KEY = itemKey("100000ryo_item");
	public static final ResourceKey<Item> GAMA_CHAN_KEY = itemKey("gama_chan");
	public static final ResourceKey<Item> SVITOK_ITEM_KEY = itemKey("svitok_item");
	public static final ResourceKey<Item> UZUMAKI_CHAIN_LINK_KEY = itemKey("uzumaki_chain_link");
	public static final ResourceKey<Item> BUBBLE_STICK_KEY = itemKey("bubble_stick");
	public static final ResourceKey<Item> BUBBLE_KEY = itemKey("bubble");
	public static final ResourceKey<Item> TSUGA_VISUAL_KEY = itemKey("tsuga_visual");
	public static final ResourceKey<Item> BYAKUGO_SEAL_VISUAL_KEY = itemKey("byakugo_seal_visual");
	public static final ResourceKey<Item> BYAKUGO_HUNDRED_SEAL_VISUAL_KEY = itemKey("byakugo_hundred_seal_visual");
	public static final ResourceKey<Item> GIANT_FOLDING_FAN_KEY = itemKey("giant_folding_fan");
	public static final ResourceKey<Item> KUROARI_SCROLL_KEY = itemKey("kuroari_scroll");
	public static final ResourceKey<Item> KARASU_SCROLL_KEY = itemKey("karasu_scroll");
	public static final ResourceKey<Item> BANDIT_1_SPAWN_EGG_KEY = itemKey("bandit_1_spawn_egg");
	public static final ResourceKey<Item> BANDIT_2_SPAWN_EGG_KEY = itemKey("bandit_2_spawn_egg");
	public static final ResourceKey<Item> BANDIT_3_SPAWN_EGG_KEY = itemKey("bandit_3_spawn_egg");
	public static final ResourceKey<Item> NUKENIN_1_WIND_SPAWN_EGG_KEY = itemKey("nukenin_1_wind_spawn_egg");
	public static final ResourceKey<Item> NUKENIN_2_FIRE_SPAWN_EGG_KEY = itemKey("nukenin_2_fire_spawn_egg");
	public static final ResourceKey<Item> NUKENIN_3_TAIJUTSU_SPAWN_EGG_KEY = itemKey("nukenin_3_taijutsu_spawn_egg");
	public static final ResourceKey<Item> NUKENIN_4_EARTH_SPAWN_EGG_KEY = itemKey("nukenin_4_earth_spawn_egg");
	public static final ResourceKey<Item> NUKENIN_5_HOZUKI_SPAWN_EGG_KEY = itemKey("nukenin_5_hozuki_spawn_egg");
	public static final ResourceKey<Item> GENIN_1_FIRE_KONOHA_SPAWN_EGG_KEY = itemKey("genin_1_fire_konoha_spawn_egg");
	public static final ResourceKey<Item> GENIN_2_WATER_SUNA_SPAWN_EGG_KEY = itemKey("genin_2_water_suna_spawn_egg");
	public static final ResourceKey<Item> GENIN_3_EARTH_IWA_SPAWN_EGG_KEY = itemKey("genin_3_earth_iwa_spawn_egg");
	public static final ResourceKey<Item> GENIN_6_TAIJUTSU_KONOHA_SPAWN_EGG_KEY = itemKey("genin_6_taijutsu_konoha_spawn_egg");
	public static final ResourceKey<Item> GENIN_8_WATER_KIRI_SPAWN_EGG_KEY = itemKey("genin_8_water_kiri_spawn_egg");
	public static final ResourceKey<Item> GENIN_9_EARTH_IWA_SPAWN_EGG_KEY = itemKey("genin_9_earth_iwa_spawn_egg");
	public static final ResourceKey<Item> GENIN_10_WIND_KUMO_SPAWN_EGG_KEY = itemKey("genin_10_wind_kumo_spawn_egg");
	public static final ResourceKey<Item> GENIN_11_THUNDER_KONOHA_SPAWN_EGG_KEY = itemKey("genin_11_thunder_konoha_spawn_egg");
	public static final ResourceKey<Item> GENIN_12_FIRE_SUNA_SPAWN_EGG_KEY = itemKey("genin_12_fire_suna_spawn_egg");
	public static final ResourceKey<Item> GENIN_13_WATER_KIRI_SPAWN_EGG_KEY = itemKey("genin_13_water_kiri_spawn_egg");
	public static final ResourceKey<Item> GENIN_14_EARTH_KIRI_SPAWN_EGG_KEY = itemKey("genin_14_earth_kiri_spawn_egg");
	public static final ResourceKey<Item> GENIN_15_WIND_KUMO_SPAWN_EGG_KEY = itemKey("genin_15_wind_kumo_spawn_egg");
	public static final ResourceKey<Item> GENIN_16_THUNDER_SUNA_SPAWN_EGG_KEY = itemKey("genin_16_thunder_suna_spawn_egg");
	public static final ResourceKey<Item> GENIN_17_FIRE_KUMO_SPAWN_EGG_KEY = itemKey("genin_17_fire_kumo_spawn_egg");
	public static final ResourceKey<Item> GENIN_18_WATER_IWA_SPAWN_EGG_KEY = itemKey("genin_18_water_iwa_spawn_egg");

	/**
	 * Keys into the data-driven jukebox song registry. They are only references, so each song must
	 * be defined in data under the same id for the matching disc item to play. Their paths equal
	 * those of the disc item keys, but they live in a different registry, so the ids do not clash.
	 */
	public static final ResourceKey<JukeboxSong> MUSIC_ALONE_SONG_KEY = jukeboxSongKey("music_alone");
	public static final ResourceKey<JukeboxSong> MUSIC_ALWAYS_WATCHING_SONG_KEY = jukeboxSongKey("music_always_watching");
	public static final ResourceKey<JukeboxSong> MUSIC_CONTINUING_THE_ROAD_SONG_KEY = jukeboxSongKey("music_continuing_the_road");
	public static final ResourceKey<JukeboxSong> MUSIC_KORRA_SONG_KEY = jukeboxSongKey("music_korra");
	public static final ResourceKey<JukeboxSong> MUSIC_TENTENS_THEME_SONG_KEY = jukeboxSongKey("music_tentens_theme");

	/**
	 * The builder turns the modifier into saturation as nutrition × modifier × 2. Ramen restores
	 * 20 hunger and 20 × 1.0 × 2 = 40 saturation, dango 5 and 5 × 0.5 × 2 = 5, and onigiri 6 and 6
	 * × 0.7 × 2 = 8.4. The saturation a player keeps is capped by their current food level.
	 */
	private static final FoodProperties RAMEN_FOOD_PROPERTIES = new FoodProperties.Builder()
			.nutrition(20)
			.saturationModifier(1.0F)
			.build();
	private static final FoodProperties DANGO_FOOD_PROPERTIES = new FoodProperties.Builder()
			.nutrition(5)
			.saturationModifier(0.5F)
			.build();
	private static final FoodProperties ONIGIRI_FOOD_PROPERTIES = new FoodProperties.Builder()
			.nutrition(6)
			.saturationModifier(0.7F)
			.build();
	/**
	 * alwaysEdible lets the curry be eaten at full hunger, so its effects are available at any
	 * time; as food it adds only 2 hunger and 2 × 0.3 × 2 = 1.2 saturation.
	 */
	private static final FoodProperties CURRY_OF_LIFE_FOOD_PROPERTIES = new FoodProperties.Builder()
			.nutrition(2)
			.saturationModifier(0.3F)
			.alwaysEdible()
			.build();
	/**
	 * Starts from the default food consumable and appends two effects, each with probability 1.0,
	 * so both apply on every use. Regeneration and Nausea each last 400 ticks, which is 20 seconds
	 * at 20 ticks per second, at amplifier 0, the first level. This only takes effect because
	 * CURRY_OF_LIFE_FOOD passes it to food() together with its FoodProperties.
	 */
	private static final Consumable CURRY_OF_LIFE_CONSUMABLE = Consumables.defaultFood()
			.onConsume(new ApplyStatusEffectsConsumeEffect(
					new MobEffectInstance(MobEffects.REGENERATION, 400, 0),
					1.0F
			))
			.onConsume(new ApplyStatusEffectsConsumeEffect(
					new MobEffectInstance(MobEffects.NAUSEA, 400, 0),
					1.0F
			))
			.build();
	/**
	 * Same always-edible pattern as the curry, with 2 hunger and 2 × 0.1 × 2 = 0.4 saturation.
	 */
	private static final FoodProperties SAKE_FOOD_PROPERTIES = new FoodProperties.Builder()
			.nutrition(2)
			.saturationModifier(0.1F)
			.alwaysEdible()
			.build();
	/**
	 * Uses the drink variant of the default consumable, so sake is drunk rather than eaten. It
	 * always applies Nausea for 2400 ticks, two minutes, at level one.
	 */
	private static final Consumable SAKE_CONSUMABLE = Consumables.defaultDrink()
			.onConsume(new ApplyStatusEffectsConsumeEffect(
					new MobEffectInstance(MobEffects.NAUSEA, 2400, 0),
					1.0F
			))
			.build();
	/**
	 * Zero nutrition and zero saturation, so eating it leaves the hunger bar unchanged;
	 * alwaysEdible is what lets a full player consume it at all.
	 */
	private static final FoodProperties CHAKRA_CHIPS_FOOD_PROPERTIES = new FoodProperties.Builder()
			.nutrition(0)
			.saturationModifier(0.0F)
			.alwaysEdible()
			.build();

	/**
	 * Item fields are created and registered one at a time as the class initializes. Any field a
	 * later initializer reads, such as the food properties, the song keys or a currency target,
	 * therefore has to sit above it. MOD_LOGO and SHINOBI_PATH_ICON are plain items with default
	 * properties.
	 */
	public static final Item MOD_LOGO = register(MOD_LOGO_KEY, Item::new, new Item.Properties());
	public static final Item SHINOBI_PATH_ICON = register(SHINOBI_PATH_ICON_KEY, Item::new, new Item.Properties());
	/**
	 * sword() gives the item iron-tier sword stats. The damage argument is added to iron's own
	 * bonus of 2, so a kunai adds 1.5 + 2 = 3.5 to the player's base 1, for 4.5 damage. The -1.5
	 * lowers the base attack speed of 4 to 2.5. sword() also applies iron's durability, which on
	 * its own limits the stack to one.
	 */
	public static final Item KUNAI = register(KUNAI_KEY, Item::new, new Item.Properties().sword(ToolMaterial.IRON, 1.5F, -1.5F));
	/**
	 * Stack limits differ among the thrown and placed weapons: 16 for shuriken, senbon and smoke
	 * bombs, 8 for fuma shuriken and 4 for kibakufuda.
	 */
	public static final Item SHURIKEN = register(SHURIKEN_KEY, ShurikenItem::new, new Item.Properties().stacksTo(16));
	/**
	 * Reading ModBlocks.KIBAKUFUDA_TRAP here makes ModBlocks finish its static initialization
	 * first, so the trap block exists before this item is built around it.
	 */
	public static final Item KIBAKUFUDA = register(
		KIBAKUFUDA_KEY,
		properties -> new KibakufudaItem(ModBlocks.KIBAKUFUDA_TRAP, properties),
		new Item.Properties().stacksTo(4)
	);
	/**
	 * Same iron sword stats as KUNAI, held one per stack.
	 */
	public static final Item KUNAI_FUDA = register(KUNAI_FUDA_KEY, KunaiFudaItem::new, new Item.Properties().sword(ToolMaterial.IRON, 1.5F, -1.5F).stacksTo(1));
	public static final Item FUMA_SHURIKEN = register(FUMA_SHURIKEN_KEY, FumaShurikenItem::new, new Item.Properties().stacksTo(8));
	public static final Item SENBON = register(SENBON_KEY, SenbonItem::new, new Item.Properties().stacksTo(16));
	/**
	 * All five katanas share KatanaItem and identical stats: 3.5 + 2 = 5.5 added to base 1 for 6.5
	 * damage, and an attack speed of 4 − 2 = 2. They differ only by key, and isKatana below has to
	 * list any new variant.
	 */
	public static final Item KATANA = register(KATANA_KEY, KatanaItem::new, new Item.Properties().sword(ToolMaterial.IRON, 3.5F, -2.0F).stacksTo(1));
	public static final Item KATANA_FLOWERBEIGE = register(KATANA_FLOWERBEIGE_KEY, KatanaItem::new, new Item.Properties().sword(ToolMaterial.IRON, 3.5F, -2.0F).stacksTo(1));
	public static final Item KATANA_PURPLE = register(KATANA_PURPLE_KEY, KatanaItem::new, new Item.Properties().sword(ToolMaterial.IRON, 3.5F, -2.0F).stacksTo(1));
	public static final Item KATANA_WHITEBLACK = register(KATANA_WHITEBLACK_KEY, KatanaItem::new, new Item.Properties().sword(ToolMaterial.IRON, 3.5F, -2.0F).stacksTo(1));
	public static final Item KATANA_WHITEGREEN = register(KATANA_WHITEGREEN_KEY, KatanaItem::new, new Item.Properties().sword(ToolMaterial.IRON, 3.5F, -2.0F).stacksTo(1));
	public static final Item SMOKE_BOMB = register(SMOKE_BOMB_KEY, SmokeBombItem::new, new Item.Properties().stacksTo(16));
	/**
	 * The protectors are helmets of one shared material, each with its own item class. The
	 * UNBREAKABLE component, set to Unit.INSTANCE, stops them from losing durability, and
	 * stacksTo(1) keeps one per stack.
	 */
	public static final Item DESERT_PROTECTOR = register(
		DESERT_PROTECTOR_KEY,
		properties -> new DesertProtectorItem(ShinobiArmorMaterials.PROTECTOR, ArmorType.HELMET, properties),
		new Item.Properties()
			.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
			.stacksTo(1)
	);
	public static final Item KUMOGAKURE_PROTECTOR = register(
		KUMOGAKURE_PROTECTOR_KEY,
		properties -> new KumogakureProtectorItem(ShinobiArmorMaterials.PROTECTOR, ArmorType.HELMET, properties),
		new Item.Properties()
			.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
			.stacksTo(1)
	);
	public static final Item KONOHAGAKURE_PROTECTOR = register(
		KONOHAGAKURE_PROTECTOR_KEY,
		properties -> new KonohagakureProtectorItem(ShinobiArmorMaterials.PROTECTOR, ArmorType.HELMET, properties),
		new Item.Properties()
			.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
			.stacksTo(1)
	);
	public static final Item KIRIGAKURE_PROTECTOR = register(
		KIRIGAKURE_PROTECTOR_KEY,
		properties -> new KirigakureProtectorItem(ShinobiArmorMaterials.PROTECTOR, ArmorType.HELMET, properties),
		new Item.Properties()
			.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
			.stacksTo(1)
	);
	public static final Item IWAGAKURE_PROTECTOR = register(
		IWAGAKURE_PROTECTOR_KEY,
		properties -> new IwagakureProtectorItem(ShinobiArmorMaterials.PROTECTOR, ArmorType.HELMET, properties),
		new Item.Properties()
			.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
			.stacksTo(1)
	);
	/**
	 * Chunin vests follow the protector pattern in the chestplate slot with the CHUNIN_VEST
	 * material; they are also unbreakable and unstackable.
	 */
	public static final Item DESERT_CHUNIN_VEST = register(
		DESERT_CHUNIN_VEST_KEY,
		properties -> new DesertChuninVestItem(ShinobiArmorMaterials.CHUNIN_VEST, ArmorType.CHESTPLATE, properties),
		new Item.Properties()
			.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
			.stacksTo(1)
	);
	public static final Item PLAINS_CHUNIN_VEST = register(
		PLAINS_CHUNIN_VEST_KEY,
		properties -> new PlainsChuninVestItem(ShinobiArmorMaterials.CHUNIN_VEST, ArmorType.CHESTPLATE, properties),
		new Item.Properties()
			.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
			.stacksTo(1)
	);
	public static final Item SAVANNA_CHUNIN_VEST = register(
		SAVANNA_CHUNIN_VEST_KEY,
		properties -> new SavannaChuninVestItem(ShinobiArmorMaterials.CHUNIN_VEST, ArmorType.CHESTPLATE, properties),
		new Item.Properties()
			.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
			.stacksTo(1)
	);
	public static final Item SNOW_CHUNIN_VEST = register(
		SNOW_CHUNIN_VEST_KEY,
		properties -> new SnowChuninVestItem(ShinobiArmorMaterials.CHUNIN_VEST, ArmorType.CHESTPLATE, properties),
		new Item.Properties()
			.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
			.stacksTo(1)
	);
	public static final Item TAIGA_CHUNIN_VEST = register(
		TAIGA_CHUNIN_VEST_KEY,
		properties -> new TaigaChuninVestItem(ShinobiArmorMaterials.CHUNIN_VEST, ArmorType.CHESTPLATE, properties),
		new Item.Properties()
			.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
			.stacksTo(1)
	);
	/**
	 * Clothing items take six positional boolean flags after the properties, and their meaning is
	 * defined in ShinobiClothingItem, so compare entries by position. The three arm wraps below
	 * differ only in the third and fourth flags. Unlike protectors and vests, they get no
	 * UNBREAKABLE component here. stacksTo(1) is applied inside the lambda, on the same builder
	 * that register has already passed through setId.
	 */
	public static final Item BINTBOTHARM = register(
		BINTBOTHARM_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.CHESTPLATE,
			properties.stacksTo(1),
			false,
			false,
			true,
			true,
			false,
			false
		),
		new Item.Properties()
	);
	/**
	 * Flags false, false, false, true, false, false: BINTBOTHARM with the third flag cleared.
	 */
	public static final Item BINTFULLARM = register(
		BINTFULLARM_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.CHESTPLATE,
			properties.stacksTo(1),
			false,
			false,
			false,
			true,
			false,
			false
		),
		new Item.Properties()
	);
	/**
	 * Third flag set and fourth cleared, the reverse of BINTFULLARM.
	 */
	public static final Item BINTLEFTARM = register(
		BINTLEFTARM_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.CHESTPLATE,
			properties.stacksTo(1),
			false,
			false,
			true,
			false,
			false,
			false
		),
		new Item.Properties()
	);
	/**
	 * The boots, and the leggings-slot pants further down, share the pattern with only the last
	 * two flags set.
	 */
	public static final Item BOOTSI_BLACK = register(
		BOOTSI_BLACK_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.BOOTS,
			properties.stacksTo(1),
			false,
			false,
			false,
			false,
			true,
			true
		),
		new Item.Properties()
	);
	public static final Item BOOTSI_BLUE = register(
		BOOTSI_BLUE_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.BOOTS,
			properties.stacksTo(1),
			false,
			false,
			false,
			false,
			true,
			true
		),
		new Item.Properties()
	);
	/**
	 * Both KOFTA tops and SHIKAMARUTSHIRT use the pattern with flags two to four set.
	 */
	public static final Item KOFTABEZMASKI = register(
		KOFTABEZMASKI_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.CHESTPLATE,
			properties.stacksTo(1),
			false,
			true,
			true,
			true,
			false,
			false
		),
		new Item.Properties()
	);
	public static final Item KOFTAMASKA = register(
		KOFTAMASKA_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.CHESTPLATE,
			properties.stacksTo(1),
			false,
			true,
			true,
			true,
			false,
			false
		),
		new Item.Properties()
	);
	public static final Item NEJIPANTS = register(
		NEJIPANTS_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.LEGGINGS,
			properties.stacksTo(1),
			false,
			false,
			false,
			false,
			true,
			true
		),
		new Item.Properties()
	);
	public static final Item SHIKAMARUPANTS = register(
		SHIKAMARUPANTS_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.LEGGINGS,
			properties.stacksTo(1),
			false,
			false,
			false,
			false,
			true,
			true
		),
		new Item.Properties()
	);
	public static final Item SHIKAMARUTSHIRT = register(
		SHIKAMARUTSHIRT_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.CHESTPLATE,
			properties.stacksTo(1),
			false,
			true,
			true,
			true,
			false,
			false
		),
		new Item.Properties()
	);
	public static final Item SHTANIFULL = register(
		SHTANIFULL_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.LEGGINGS,
			properties.stacksTo(1),
			false,
			false,
			false,
			false,
			true,
			true
		),
		new Item.Properties()
	);
	/**
	 * Suits use the SUIT material in the leggings slot, and every suit except SHINOBI_TUNIC_SUIT
	 * sets flags two through six.
	 */
	public static final Item SHINOBI_PANTS_JACKET = register(
		SHINOBI_PANTS_JACKET_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.SUIT,
			ArmorType.LEGGINGS,
			properties.stacksTo(1),
			false,
			true,
			true,
			true,
			true,
			true
		),
		new Item.Properties()
	);
	public static final Item SHINOBI_PANTS_HOODED_JACKET = register(
		SHINOBI_PANTS_HOODED_JACKET_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.SUIT,
			ArmorType.LEGGINGS,
			properties.stacksTo(1),
			false,
			true,
			true,
			true,
			true,
			true
		),
		new Item.Properties()
	);
	/**
	 * Only the second flag is set for the tunic suit, unlike every other SUIT entry.
	 */
	public static final Item SHINOBI_TUNIC_SUIT = register(
		SHINOBI_TUNIC_SUIT_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.SUIT,
			ArmorType.LEGGINGS,
			properties.stacksTo(1),
			false,
			true,
			false,
			false,
			false,
			false
		),
		new Item.Properties()
	);
	public static final Item LEEARMOR = register(
		LEEARMOR_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.SUIT,
			ArmorType.LEGGINGS,
			properties.stacksTo(1),
			false,
			true,
			true,
			true,
			true,
			true
		),
		new Item.Properties()
	);
	public static final Item SUITAKATS = register(
		SUITAKATS_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.SUIT,
			ArmorType.LEGGINGS,
			properties.stacksTo(1),
			false,
			true,
			true,
			true,
			true,
			true
		),
		new Item.Properties()
	);
	public static final Item SUITIWA = register(
		SUITIWA_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.SUIT,
			ArmorType.LEGGINGS,
			properties.stacksTo(1),
			false,
			true,
			true,
			true,
			true,
			true
		),
		new Item.Properties()
	);
	public static final Item SUITKUMO = register(
		SUITKUMO_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.SUIT,
			ArmorType.LEGGINGS,
			properties.stacksTo(1),
			false,
			true,
			true,
			true,
			true,
			true
		),
		new Item.Properties()
	);
	/**
	 * VETROVKA is the only clothing entry with the first flag set; it uses the CLOTHING material
	 * in the chestplate slot.
	 */
	public static final Item VETROVKA = register(
		VETROVKA_KEY,
		properties -> new ShinobiClothingItem(
			ShinobiArmorMaterials.CLOTHING,
			ArmorType.CHESTPLATE,
			properties.stacksTo(1),
			true,
			true,
			true,
			true,
			false,
			false
		),
		new Item.Properties()
	);
	/**
	 * food() with only FoodProperties attaches the default food consumable. Ramen is limited to
	 * one per stack, while dango and onigiri keep the default stack size.
	 */
	public static final Item RAMEN_FOOD = register(RAMEN_FOOD_KEY, Item::new, new Item.Properties().food(RAMEN_FOOD_PROPERTIES).stacksTo(1));
	public static final Item DANGO_FOOD = register(DANGO_FOOD_KEY, Item::new, new Item.Properties().food(DANGO_FOOD_PROPERTIES));
	public static final Item ONIGIRI_FOOD = register(ONIGIRI_FOOD_KEY, Item::new, new Item.Properties().food(ONIGIRI_FOOD_PROPERTIES));
	/**
	 * The two-argument food() pairs the hunger values with the custom consumable, which is the
	 * source of the curry's potion effects.
	 */
	public static final Item CURRY_OF_LIFE_FOOD = register(
		CURRY_OF_LIFE_FOOD_KEY,
		Item::new,
		new Item.Properties()
			.food(CURRY_OF_LIFE_FOOD_PROPERTIES, CURRY_OF_LIFE_CONSUMABLE)
			.stacksTo(1)
	);
	/**
	 * Paired with the drink consumable, so sake uses the drinking animation and applies its
	 * Nausea.
	 */
	public static final Item SAKE_FOOD = register(
		SAKE_FOOD_KEY,
		Item::new,
		new Item.Properties()
			.food(SAKE_FOOD_PROPERTIES, SAKE_CONSUMABLE)
			.stacksTo(1)
	);
	public static final Item RESTART_ITEM = register(RESTART_ITEM_KEY, RestartItem::new, new Item.Properties().stacksTo(1));
	/**
	 * A food with no hunger value that still stacks to 64; it is listed in the misc tab, not the
	 * food tab.
	 */
	public static final Item CHAKRA_CHIPS_FOOD = register(
		CHAKRA_CHIPS_FOOD_KEY,
		ChakraChipsItem::new,
		new Item.Properties().food(CHAKRA_CHIPS_FOOD_PROPERTIES).stacksTo(64)
	);
	public static final Item CHAKRA_PAPER = register(CHAKRA_PAPER_KEY, ChakraPaperItem::new, new Item.Properties().stacksTo(1));
	public static final Item JUTSU_SCROLL = register(JUTSU_SCROLL_KEY, JutsuScrollItem::new, new Item.Properties().stacksTo(1));
	/**
	 * jukeboxPlayable makes each disc play the song whose key was declared with the same path
	 * above; those keys are already initialized because they are declared earlier.
	 */
	public static final Item MUSIC_ALONE = register(MUSIC_ALONE_KEY, Item::new, new Item.Properties().stacksTo(1).jukeboxPlayable(MUSIC_ALONE_SONG_KEY));
	public static final Item MUSIC_ALWAYS_WATCHING = register(MUSIC_ALWAYS_WATCHING_KEY, Item::new, new Item.Properties().stacksTo(1).jukeboxPlayable(MUSIC_ALWAYS_WATCHING_SONG_KEY));
	public static final Item MUSIC_CONTINUING_THE_ROAD = register(MUSIC_CONTINUING_THE_ROAD_KEY, Item::new, new Item.Properties().stacksTo(1).jukeboxPlayable(MUSIC_CONTINUING_THE_ROAD_SONG_KEY));
	public static final Item MUSIC_KORRA = register(MUSIC_KORRA_KEY, Item::new, new Item.Properties().stacksTo(1).jukeboxPlayable(MUSIC_KORRA_SONG_KEY));
	public static final Item MUSIC_TENTENS_THEME = register(MUSIC_TENTENS_THEME_KEY, Item::new, new Item.Properties().stacksTo(1).jukeboxPlayable(MUSIC_TENTENS_THEME_SONG_KEY));
	public static final Item BINGO_BOOK_ITEM = register(BINGO_BOOK_ITEM_KEY, BingoBookItem::new, new Item.Properties().stacksTo(1));
	public static final Item ICHAICHA_BOOK_ITEM = register(ICHAICHA_BOOK_ITEM_KEY, IchaIchaBookItem::new, new Item.Properties().stacksTo(1));
	/**
	 * A vanilla written book whose WRITTEN_BOOK_CONTENT component starts as the empty book content
	 * constant, so a fresh stack carries no pages.
	 */
	public static final Item TTOUGS_BOOK_ITEM = register(
		TTOUGS_BOOK_ITEM_KEY,
		WrittenBookItem::new,
		new Item.Properties().stacksTo(1).component(DataComponents.WRITTEN_BOOK_CONTENT, WrittenBookContent.EMPTY)
	);
	/**
	 * Currency is declared largest first. RYO_100000 is a plain CurrencyItem with no next
	 * denomination and stacks to one. Each smaller note gets a supplier that returns the next
	 * larger note, as in RYO_10 → RYO_100 → RYO_1000. The suppliers name those fields by simple
	 * name, and Java rejects such a name inside an initializer lambda when the field is declared
	 * further down, so this order has to stay.
	 */
	public static final Item RYO_100000 = register(RYO_100000_KEY, properties -> new CurrencyItem(properties, "tooltip.steve_way_of_shinobi.100000ryo_item"), new Item.Properties().stacksTo(1));
	public static final Item GAMA_CHAN = register(GAMA_CHAN_KEY, GamaChanItem::new, new Item.Properties().stacksTo(1));
	/**
	 * The supplier defers reading RYO_100000 until CompressingCurrencyItem calls it; the
	 * compressing notes stack to 10.
	 */
	public static final Item RYO_10000 = register(RYO_10000_KEY, properties -> new CompressingCurrencyItem(properties, "tooltip.steve_way_of_shinobi.10000ryo_item", () -> RYO_100000), new Item.Properties().stacksTo(10));
	public static final Item RYO_1000 = register(RYO_1000_KEY, properties -> new CompressingCurrencyItem(properties, "tooltip.steve_way_of_shinobi.1000ryo_item", () -> RYO_10000), new Item.Properties().stacksTo(10));
	public static final Item RYO_100 = register(RYO_100_KEY, properties -> new CompressingCurrencyItem(properties, "tooltip.steve_way_of_shinobi.100ryo_item", () -> RYO_1000), new Item.Properties().stacksTo(10));
	public static final Item RYO_10 = register(RYO_10_KEY, properties -> new CompressingCurrencyItem(properties, "tooltip.steve_way_of_shinobi.10ryo_item", () -> RYO_100), new Item.Properties().stacksTo(10));
	public static final Item SVITOK_ITEM = register(SVITOK_ITEM_KEY, Item::new, new Item.Properties().stacksTo(64));
	public static final Item UZUMAKI_CHAIN_LINK = register(UZUMAKI_CHAIN_LINK_KEY, Item::new, new Item.Properties().stacksTo(64));
	/**
	 * Iron sword stats like the kunai, plus UNBREAKABLE, so the durability that sword() assigns is
	 * never used up.
	 */
	public static final Item BUBBLE_STICK = register(BUBBLE_STICK_KEY, BubbleStickItem::new, new Item.Properties().sword(ToolMaterial.IRON, 1.5F, -1.5F).component(DataComponents.UNBREAKABLE, Unit.INSTANCE).stacksTo(1));
	public static final Item BUBBLE = register(BUBBLE_KEY, Item::new, new Item.Properties().stacksTo(64));
	public static final Item TSUGA_VISUAL = register(TSUGA_VISUAL_KEY, Item::new, new Item.Properties().stacksTo(1));
	/**
	 * Both Byakugo visuals share ByakugoVisualItem and differ only by key.
	 */
	public static final Item BYAKUGO_SEAL_VISUAL = register(BYAKUGO_SEAL_VISUAL_KEY, ByakugoVisualItem::new, new Item.Properties().stacksTo(1));
	public static final Item BYAKUGO_HUNDRED_SEAL_VISUAL = register(BYAKUGO_HUNDRED_SEAL_VISUAL_KEY, ByakugoVisualItem::new, new Item.Properties().stacksTo(1));
	/**
	 * Same damage bonus as the kunai but a slower swing, 4 − 2.5 = 1.5 attacks per second;
	 * unbreakable and single-stack.
	 */
	public static final Item GIANT_FOLDING_FAN = register(GIANT_FOLDING_FAN_KEY, GiantFoldingFanItem::new, new Item.Properties().sword(ToolMaterial.IRON, 1.5F, -2.5F).component(DataComponents.UNBREAKABLE, Unit.INSTANCE).stacksTo(1));
	/**
	 * durability(30) gives the scroll a maximum damage of 30 and limits it to one per stack, since
	 * a damageable item does not stack.
	 */
	public static final Item KUROARI_SCROLL = register(KUROARI_SCROLL_KEY, KuroariScrollItem::new, new Item.Properties().durability(30));
	public static final Item KARASU_SCROLL = register(KARASU_SCROLL_KEY, KarasuScrollItem::new, new Item.Properties().durability(30));
	/**
	 * Each spawn egg wraps the matching entity type from ModEntityTypes; the first such read makes
	 * ModEntityTypes initialize before this point. The eggs stack to 64.
	 */
	public static final Item BANDIT_1_SPAWN_EGG = register(BANDIT_1_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.BANDIT_1, properties), new Item.Properties().stacksTo(64));
	public static final Item BANDIT_2_SPAWN_EGG = register(BANDIT_2_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.BANDIT_2, properties), new Item.Properties().stacksTo(64));
	public static final Item BANDIT_3_SPAWN_EGG = register(BANDIT_3_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.BANDIT_3, properties), new Item.Properties().stacksTo(64));
	public static final Item NUKENIN_1_WIND_SPAWN_EGG = register(NUKENIN_1_WIND_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.NUKENIN_1_WIND, properties), new Item.Properties().stacksTo(64));
	public static final Item NUKENIN_2_FIRE_SPAWN_EGG = register(NUKENIN_2_FIRE_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.NUKENIN_2_FIRE, properties), new Item.Properties().stacksTo(64));
	public static final Item NUKENIN_3_TAIJUTSU_SPAWN_EGG = register(NUKENIN_3_TAIJUTSU_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.NUKENIN_3_TAIJUTSU, properties), new Item.Properties().stacksTo(64));
	public static final Item NUKENIN_4_EARTH_SPAWN_EGG = register(NUKENIN_4_EARTH_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.NUKENIN_4_EARTH, properties), new Item.Properties().stacksTo(64));
	public static final Item NUKENIN_5_HOZUKI_SPAWN_EGG = register(NUKENIN_5_HOZUKI_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.NUKENIN_5_HOZUKI, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_1_FIRE_KONOHA_SPAWN_EGG = register(GENIN_1_FIRE_KONOHA_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_1_FIRE_KONOHA, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_2_WATER_SUNA_SPAWN_EGG = register(GENIN_2_WATER_SUNA_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_2_WATER_SUNA, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_3_EARTH_IWA_SPAWN_EGG = register(GENIN_3_EARTH_IWA_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_3_EARTH_IWA, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_6_TAIJUTSU_KONOHA_SPAWN_EGG = register(GENIN_6_TAIJUTSU_KONOHA_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_6_TAIJUTSU_KONOHA, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_8_WATER_KIRI_SPAWN_EGG = register(GENIN_8_WATER_KIRI_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_8_WATER_KIRI, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_9_EARTH_IWA_SPAWN_EGG = register(GENIN_9_EARTH_IWA_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_9_EARTH_IWA, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_10_WIND_KUMO_SPAWN_EGG = register(GENIN_10_WIND_KUMO_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_10_WIND_KUMO, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_11_THUNDER_KONOHA_SPAWN_EGG = register(GENIN_11_THUNDER_KONOHA_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_11_THUNDER_KONOHA, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_12_FIRE_SUNA_SPAWN_EGG = register(GENIN_12_FIRE_SUNA_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_12_FIRE_SUNA, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_13_WATER_KIRI_SPAWN_EGG = register(GENIN_13_WATER_KIRI_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_13_WATER_KIRI, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_14_EARTH_KIRI_SPAWN_EGG = register(GENIN_14_EARTH_KIRI_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_14_EARTH_KIRI, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_15_WIND_KUMO_SPAWN_EGG = register(GENIN_15_WIND_KUMO_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_15_WIND_KUMO, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_16_THUNDER_SUNA_SPAWN_EGG = register(GENIN_16_THUNDER_SUNA_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_16_THUNDER_SUNA, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_17_FIRE_KUMO_SPAWN_EGG = register(GENIN_17_FIRE_KUMO_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_17_FIRE_KUMO, properties), new Item.Properties().stacksTo(64));
	public static final Item GENIN_18_WATER_IWA_SPAWN_EGG = register(GENIN_18_WATER_IWA_SPAWN_EGG_KEY, properties -> new ShinobiMobSpawnEggItem(ModEntityTypes.GENIN_18_WATER_IWA, properties), new Item.Properties().stacksTo(64));

	/**
	 * Keys for the seven creative tabs, in the same namespace as the items; initialize pairs each
	 * one with its tab.
	 */
	public static final ResourceKey<CreativeModeTab> WEAPONS_TAB_KEY = ResourceKey.create(
		BuiltInRegistries.CREATIVE_MODE_TAB.key(),
		Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "weapons")
	);
	public static final ResourceKey<CreativeModeTab> ARMOR_TAB_KEY = ResourceKey.create(
		BuiltInRegistries.CREATIVE_MODE_TAB.key(),
		Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "armor")
	);
	public static final ResourceKey<CreativeModeTab> FOOD_TAB_KEY = ResourceKey.create(
		BuiltInRegistries.CREATIVE_MODE_TAB.key(),
		Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "food")
	);
	public static final ResourceKey<CreativeModeTab> MISC_TAB_KEY = ResourceKey.create(
		BuiltInRegistries.CREATIVE_MODE_TAB.key(),
		Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "misc")
	);
	public static final ResourceKey<CreativeModeTab> CLAN_ITEMS_TAB_KEY = ResourceKey.create(
		BuiltInRegistries.CREATIVE_MODE_TAB.key(),
		Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "clan_items")
	);
	public static final ResourceKey<CreativeModeTab> BLOCKS_TAB_KEY = ResourceKey.create(
		BuiltInRegistries.CREATIVE_MODE_TAB.key(),
		Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "blocks")
	);
	public static final ResourceKey<CreativeModeTab> ENTITIES_TAB_KEY = ResourceKey.create(
		BuiltInRegistries.CREATIVE_MODE_TAB.key(),
		Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "entities")
	);

	/**
	 * Identity test against the five katana instances. Each item exists once in the registry, so
	 * == is enough; any other item, and null, returns false.
	 */
	public static boolean isKatana(Item item) {
		return item == KATANA
			|| item == KATANA_FLOWERBEIGE
			|| item == KATANA_PURPLE
			|| item == KATANA_WHITEBLACK
			|| item == KATANA_WHITEGREEN;
	}

	/**
	 * The tab is built during class initialization, but it only appears after initialize registers
	 * it under WEAPONS_TAB_KEY. The icon is a supplier, so its stack is created on demand rather
	 * than here.
	 */
	public static final CreativeModeTab WEAPONS_TAB = FabricCreativeModeTab.builder()
		.icon(() -> new ItemStack(KUNAI))
		.title(Component.translatable("creativeTab.steve_way_of_shinobi.weapons"))
		.displayItems((parameters, output) -> {
			// The order of accept calls is the display order; senbon comes before fuma shuriken
			// here although fuma shuriken is registered first.
			output.accept(KUNAI);
			output.accept(KATANA);
			output.accept(KATANA_FLOWERBEIGE);
			output.accept(KATANA_PURPLE);
			output.accept(KATANA_WHITEBLACK);
			output.accept(KATANA_WHITEGREEN);
			output.accept(SHURIKEN);
			output.accept(SENBON);
			output.accept(FUMA_SHURIKEN);
			output.accept(KIBAKUFUDA);
			output.accept(KUNAI_FUDA);
			output.accept(SMOKE_BOMB);
		})
		.build();

	/**
	 * Lists the same 29 items that isKeptOnDeath begins with. Adding armor here does not add it
	 * there.
	 */
	public static final CreativeModeTab ARMOR_TAB = FabricCreativeModeTab.builder()
		.icon(() -> new ItemStack(DESERT_PROTECTOR))
		.title(Component.translatable("creativeTab.steve_way_of_shinobi.armor"))
		.displayItems((parameters, output) -> {
			output.accept(DESERT_PROTECTOR);
			output.accept(KUMOGAKURE_PROTECTOR);
			output.accept(KONOHAGAKURE_PROTECTOR);
			output.accept(KIRIGAKURE_PROTECTOR);
			output.accept(IWAGAKURE_PROTECTOR);
			output.accept(DESERT_CHUNIN_VEST);
			output.accept(PLAINS_CHUNIN_VEST);
			output.accept(SAVANNA_CHUNIN_VEST);
			output.accept(SNOW_CHUNIN_VEST);
			output.accept(TAIGA_CHUNIN_VEST);
			output.accept(BINTBOTHARM);
			output.accept(BINTFULLARM);
			output.accept(BINTLEFTARM);
			output.accept(BOOTSI_BLACK);
			output.accept(BOOTSI_BLUE);
			output.accept(SHINOBI_PANTS_JACKET);
			output.accept(SHINOBI_PANTS_HOODED_JACKET);
			output.accept(SHINOBI_TUNIC_SUIT);
			output.accept(LEEARMOR);
			output.accept(SUITAKATS);
			output.accept(SUITIWA);
			output.accept(SUITKUMO);
			output.accept(VETROVKA);
			output.accept(NEJIPANTS);
			output.accept(SHIKAMARUPANTS);
			output.accept(SHIKAMARUTSHIRT);
			output.accept(KOFTABEZMASKI);
			output.accept(KOFTAMASKA);
			output.accept(SHTANIFULL);
		})
		.build();

	/**
	 * Shows the five regular meals; CHAKRA_CHIPS_FOOD, though a food, appears in the misc tab
	 * instead.
	 */
	public static final CreativeModeTab FOOD_TAB = FabricCreativeModeTab.builder()
		.icon(() -> new ItemStack(RAMEN_FOOD))
		.title(Component.translatable("creativeTab.steve_way_of_shinobi.food"))
		.displayItems((parameters, output) -> {
			output.accept(RAMEN_FOOD);
			output.accept(DANGO_FOOD);
			output.accept(ONIGIRI_FOOD);
			output.accept(CURRY_OF_LIFE_FOOD);
			output.accept(SAKE_FOOD);
		})
		.build();

	/**
	 * The notes are shown smallest to largest, the reverse of their declaration order.
	 */
	public static final CreativeModeTab MISC_TAB = FabricCreativeModeTab.builder()
		.icon(() -> new ItemStack(RESTART_ITEM))
		.title(Component.translatable("creativeTab.steve_way_of_shinobi.misc"))
		.displayItems((parameters, output) -> {
			output.accept(RESTART_ITEM);
			output.accept(CHAKRA_CHIPS_FOOD);
			output.accept(CHAKRA_PAPER);
			output.accept(JUTSU_SCROLL);
			output.accept(MUSIC_ALONE);
			output.accept(MUSIC_ALWAYS_WATCHING);
			output.accept(MUSIC_CONTINUING_THE_ROAD);
			output.accept(MUSIC_KORRA);
			output.accept(MUSIC_TENTENS_THEME);
			output.accept(BINGO_BOOK_ITEM);
			output.accept(ICHAICHA_BOOK_ITEM);
			output.accept(TTOUGS_BOOK_ITEM);
			output.accept(GAMA_CHAN);
			output.accept(RYO_10);
			output.accept(RYO_100);
			output.accept(RYO_1000);
			output.accept(RYO_10000);
			output.accept(RYO_100000);
			output.accept(SVITOK_ITEM);
		})
		.build();

	/**
	 * Gathers the four clan tools, each either unbreakable or durability-limited; isKeptOnDeath
	 * also returns true for all of them.
	 */
	public static final CreativeModeTab CLAN_ITEMS_TAB = FabricCreativeModeTab.builder()
		.icon(() -> new ItemStack(BUBBLE_STICK))
		.title(Component.translatable("creativeTab.steve_way_of_shinobi.clan_items"))
		.displayItems((parameters, output) -> {
			output.accept(BUBBLE_STICK);
			output.accept(GIANT_FOLDING_FAN);
			output.accept(KUROARI_SCROLL);
			output.accept(KARASU_SCROLL);
		})
		.build();

	/**
	 * The entries are ModBlocks fields passed to accept as item-likes, so the tab shows their item
	 * forms; reading them here depends on ModBlocks being initialized, which the kibakufuda entry
	 * above already forced.
	 */
	public static final CreativeModeTab BLOCKS_TAB = FabricCreativeModeTab.builder()
		.icon(() -> new ItemStack(ModBlocks.ACADEMY_TEACHER_DESK))
		.title(Component.translatable("creativeTab.steve_way_of_shinobi.blocks"))
		.displayItems((parameters, output) -> {
			output.accept(ModBlocks.ACADEMY_TEACHER_DESK);
			output.accept(ModBlocks.FOOD_VENDOR_COUNTER);
			output.accept(ModBlocks.CLOTHING_VENDOR_COUNTER);
			output.accept(ModBlocks.NINJA_WEAPONSMITH_WORKBENCH);
			output.accept(ModBlocks.MISSION_DISPATCHER_DESK);
			output.accept(ModBlocks.YOUTH_SENSEI_TRAINING_MAT);
		})
		.build();

	/**
	 * After the bandits and nukenin, the eggs are grouped by the village suffix in their names
	 * (Konoha, Suna, Iwa, Kiri, Kumo) rather than by number. The ModItems. prefix is optional
	 * inside this class.
	 */
	public static final CreativeModeTab ENTITIES_TAB = FabricCreativeModeTab.builder()
		.icon(() -> new ItemStack(ModItems.BANDIT_1_SPAWN_EGG))
		.title(Component.translatable("creativeTab.steve_way_of_shinobi.entities"))
		.displayItems((parameters, output) -> {
			output.accept(ModItems.BANDIT_1_SPAWN_EGG);
			output.accept(ModItems.BANDIT_2_SPAWN_EGG);
			output.accept(ModItems.BANDIT_3_SPAWN_EGG);
			output.accept(ModItems.NUKENIN_1_WIND_SPAWN_EGG);
			output.accept(ModItems.NUKENIN_2_FIRE_SPAWN_EGG);
			output.accept(ModItems.NUKENIN_3_TAIJUTSU_SPAWN_EGG);
			output.accept(ModItems.NUKENIN_4_EARTH_SPAWN_EGG);
			output.accept(ModItems.NUKENIN_5_HOZUKI_SPAWN_EGG);
			output.accept(ModItems.GENIN_1_FIRE_KONOHA_SPAWN_EGG);
			output.accept(ModItems.GENIN_6_TAIJUTSU_KONOHA_SPAWN_EGG);
			output.accept(ModItems.GENIN_11_THUNDER_KONOHA_SPAWN_EGG);
			output.accept(ModItems.GENIN_2_WATER_SUNA_SPAWN_EGG);
			output.accept(ModItems.GENIN_12_FIRE_SUNA_SPAWN_EGG);
			output.accept(ModItems.GENIN_16_THUNDER_SUNA_SPAWN_EGG);
			output.accept(ModItems.GENIN_3_EARTH_IWA_SPAWN_EGG);
			output.accept(ModItems.GENIN_9_EARTH_IWA_SPAWN_EGG);
			output.accept(ModItems.GENIN_18_WATER_IWA_SPAWN_EGG);
			output.accept(ModItems.GENIN_8_WATER_KIRI_SPAWN_EGG);
			output.accept(ModItems.GENIN_13_WATER_KIRI_SPAWN_EGG);
			output.accept(ModItems.GENIN_14_EARTH_KIRI_SPAWN_EGG);
			output.accept(ModItems.GENIN_10_WIND_KUMO_SPAWN_EGG);
			output.accept(ModItems.GENIN_15_WIND_KUMO_SPAWN_EGG);
			output.accept(ModItems.GENIN_17_FIRE_KUMO_SPAWN_EGG);
		})
		.build();

	/**
	 * Returns true only for these 36 items, compared by identity: every armor-tab item plus the
	 * bingo book, chakra paper, jutsu scroll and the four clan tools. Food, currency, thrown and
	 * bladed weapons and the other books are not included, and null returns false. What happens to
	 * a matching item on death is decided by the callers.
	 */
	public static boolean isKeptOnDeath(Item item) {
		return item == DESERT_PROTECTOR
			|| item == KUMOGAKURE_PROTECTOR
			|| item == KONOHAGAKURE_PROTECTOR
			|| item == KIRIGAKURE_PROTECTOR
			|| item == IWAGAKURE_PROTECTOR
			|| item == DESERT_CHUNIN_VEST
			|| item == PLAINS_CHUNIN_VEST
			|| item == SAVANNA_CHUNIN_VEST
			|| item == SNOW_CHUNIN_VEST
			|| item == TAIGA_CHUNIN_VEST
			|| item == BINTBOTHARM
			|| item == BINTFULLARM
			|| item == BINTLEFTARM
			|| item == BOOTSI_BLACK
			|| item == BOOTSI_BLUE
			|| item == KOFTABEZMASKI
			|| item == KOFTAMASKA
			|| item == NEJIPANTS
			|| item == SHIKAMARUPANTS
			|| item == SHIKAMARUTSHIRT
			|| item == SHTANIFULL
			|| item == SHINOBI_PANTS_JACKET
			|| item == SHINOBI_PANTS_HOODED_JACKET
			|| item == SHINOBI_TUNIC_SUIT
			|| item == LEEARMOR
			|| item == SUITAKATS
			|| item == SUITIWA
			|| item == SUITKUMO
			|| item == VETROVKA
			|| item == BINGO_BOOK_ITEM
			|| item == CHAKRA_PAPER
			|| item == JUTSU_SCROLL
			|| item == BUBBLE_STICK
			|| item == GIANT_FOLDING_FAN
			|| item == KUROARI_SCROLL
			|| item == KARASU_SCROLL;
	}

	/**
	 * Builds a key in the jukebox song registry under the mod namespace; for example,
	 * "music_alone" becomes steve_way_of_shinobi:music_alone.
	 */
	private static ResourceKey<JukeboxSong> jukeboxSongKey(String path) {
		return ResourceKey.create(Registries.JUKEBOX_SONG, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", path));
	}

	/**
	 * Same construction for the item registry. The path must be a valid identifier path, or
	 * Identifier creation throws and aborts loading this class.
	 */
	private static ResourceKey<Item> itemKey(String path) {
		return ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", path));
	}

	/**
	 * Creates one item, registers it and returns it so the caller's field holds the same instance
	 * the registry holds, which is what the identity checks in isKatana and isKeptOnDeath depend
	 * on.
	 */
	private static Item register(
		ResourceKey<Item> itemKey,
		Function<Item.Properties, Item> factory,
		Item.Properties properties
	) {
		// setId runs before the factory because the Item constructor reads its id from the
		// properties. setId returns the same builder, so changes a factory makes afterwards, such
		// as the clothing stacksTo(1), still apply to it.
		Item item = factory.apply(properties.setId(itemKey));
		// Each key is registered here once, during class initialization, so every item is in the
		// registry as soon as anything first touches ModItems.
		Registry.register(BuiltInRegistries.ITEM, itemKey, item);
		return item;
	}

	/**
	 * Call once during mod initialization. Referencing the class loads it, which runs every item
	 * registration above before this body registers the tabs.
	 */
	public static void initialize() {
		// Constructing the tabs in the field initializers only built the objects; they become
		// visible once registered under their keys here.
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, WEAPONS_TAB_KEY, WEAPONS_TAB);
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, ARMOR_TAB_KEY, ARMOR_TAB);
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, FOOD_TAB_KEY, FOOD_TAB);
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, MISC_TAB_KEY, MISC_TAB);
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, CLAN_ITEMS_TAB_KEY, CLAN_ITEMS_TAB);
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, BLOCKS_TAB_KEY, BLOCKS_TAB);
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, ENTITIES_TAB_KEY, ENTITIES_TAB);
		// Logged after all seven tabs are registered; item registration has already completed
		// during class loading.
		ValsaLin.LOGGER.info("Registered Steve: Way of Shinobi items and creative tabs.");
	}
}
