/** Stand-in for Minecraft's SoundEvents: the built-in sounds the mod plays, registered by id. */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Registers each sound in the built-in sound registry under the minecraft namespace when the class
 * loads, with no fixed range; only these 27 are declared, unlike Minecraft's SoundEvents, which
 * declares every vanilla sound.
 */
public final class SoundEvents {
	public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = registerForHolder("item.armor.equip_leather");
	public static final SoundEvent ARROW_SHOOT = register("entity.arrow.shoot");
	public static final SoundEvent BLAZE_SHOOT = register("entity.blaze.shoot");
	public static final SoundEvent CANDLE_EXTINGUISH = register("block.candle.extinguish");
	public static final SoundEvent CROSSBOW_SHOOT = register("item.crossbow.shoot");
	public static final SoundEvent DRAGON_FIREBALL_EXPLODE = register("entity.dragon_fireball.explode");
	public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport");
	public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
	public static final SoundEvent FIRE_EXTINGUISH = register("block.fire.extinguish");
	public static final SoundEvent FISHING_BOBBER_THROW = register("entity.fishing_bobber.throw");
	public static final SoundEvent GENERIC_EXPLODE = register("entity.generic.explode");
	public static final SoundEvent GENERIC_SPLASH = register("entity.generic.splash");
	public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
	public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("entity.lightning_bolt.impact");
	public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder");
	public static final SoundEvent MACE_SMASH_GROUND = register("item.mace.smash_ground");
	public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
	public static final SoundEvent STONE_PLACE = register("block.stone.place");
	public static final SoundEvent VILLAGER_AMBIENT = register("entity.villager.ambient");
	public static final SoundEvent VILLAGER_NO = register("entity.villager.no");
	public static final SoundEvent VILLAGER_WORK_BUTCHER = register("entity.villager.work_butcher");
	public static final SoundEvent VILLAGER_WORK_LIBRARIAN = register("entity.villager.work_librarian");
	public static final SoundEvent VILLAGER_WORK_SHEPHERD = register("entity.villager.work_shepherd");
	public static final SoundEvent VILLAGER_WORK_TOOLSMITH = register("entity.villager.work_toolsmith");
	public static final SoundEvent WEATHER_RAIN = register("weather.rain");
	public static final SoundEvent WIND_CHARGE_BURST = register("entity.wind_charge.wind_burst");
	public static final SoundEvent WIND_CHARGE_THROW = register("entity.wind_charge.throw");

	private SoundEvents() {
	}

	private static SoundEvent register(String path) {
		Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}

	private static Holder<SoundEvent> registerForHolder(String path) {
		SoundEvent event = register(path);
		return BuiltInRegistries.SOUND_EVENT.getOrThrow(ResourceKey.create(Registries.SOUND_EVENT, event.location()));
	}
}
