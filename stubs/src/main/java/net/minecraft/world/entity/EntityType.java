/** Stand-in for Minecraft's EntityType: factory, category, size and registry key; spawn creates, places and adds the entity. */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
	/**
	 * Every type here keeps the builder's tracking range 5 and update interval 3; Minecraft sets
	 * its own values for several of these, such as items and players.
	 */
	public static final EntityType<ArmorStand> ARMOR_STAND = vanilla("armor_stand", Builder.of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
	public static final EntityType<Cat> CAT = vanilla("cat", Builder.of(Cat::new, MobCategory.CREATURE).sized(0.6F, 0.7F));
	public static final EntityType<Chicken> CHICKEN = vanilla("chicken", Builder.of(Chicken::new, MobCategory.CREATURE).sized(0.4F, 0.7F));
	public static final EntityType<Cow> COW = vanilla("cow", Builder.of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
	public static final EntityType<FishingHook> FISHING_BOBBER = vanilla("fishing_bobber", Builder.<FishingHook>of(FishingHook::new, MobCategory.MISC).sized(0.25F, 0.25F));
	public static final EntityType<ItemEntity> ITEM = vanilla("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
	public static final EntityType<LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt", Builder.of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
	public static final EntityType<Pillager> PILLAGER = vanilla("pillager", Builder.of(Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
	public static final EntityType<Pig> PIG = vanilla("pig", Builder.of(Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
	public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F));
	public static final EntityType<PolarBear> POLAR_BEAR = vanilla("polar_bear", Builder.of(PolarBear::new, MobCategory.CREATURE).sized(1.4F, 1.4F));
	public static final EntityType<Sheep> SHEEP = vanilla("sheep", Builder.of(Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
	public static final EntityType<Skeleton> SKELETON = vanilla("skeleton", Builder.of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
	public static final EntityType<Snowball> SNOWBALL = vanilla("snowball", Builder.<Snowball>of(Snowball::new, MobCategory.MISC).sized(0.25F, 0.25F));
	public static final EntityType<Spider> SPIDER = vanilla("spider", Builder.of(Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F));
	public static final EntityType<Villager> VILLAGER = vanilla("villager", Builder.of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
	public static final EntityType<Wolf> WOLF = vanilla("wolf", Builder.of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));

	public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
	private final EntityFactory<T> factory;
	private final MobCategory category;
	private final EntityDimensions dimensions;
	private final int clientTrackingRange;
	private final int updateInterval;
	private final ResourceKey<EntityType<?>> key;

	public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, int clientTrackingRange, int updateInterval, ResourceKey<EntityType<?>> key) {
		this.factory = factory;
		this.category = category;
		this.dimensions = dimensions;
		this.clientTrackingRange = clientTrackingRange;
		this.updateInterval = updateInterval;
		this.key = key;
	}

	/** Builds a vanilla type and registers it under minecraft:name, so lookups by id find it. */
	private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", name));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
	}

	/**
	 * Minecraft returns null for a type whose feature flags the level has not enabled; this stub
	 * makes no such check.
	 */
	public T create(Level level, EntitySpawnReason reason) {
		return this.factory.create(this, level);
	}

	public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
		T entity = this.create(level, reason);
		if (entity == null) {
			return null;
		}
		// Minecraft also turns a mob's head and body to this yaw and passes finalizeSpawn the
		// local difficulty; this stub does neither.
		entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
		if (entity instanceof Mob mob) {
			mob.finalizeSpawn(level, reason);
		}
		return level.addFreshEntity(entity) ? entity : null;
	}

	public MobCategory getCategory() {
		return this.category;
	}

	public EntityDimensions getDimensions() {
		return this.dimensions;
	}

	public float getWidth() {
		return this.dimensions.width();
	}

	public float getHeight() {
		return this.dimensions.height();
	}

	public int clientTrackingRange() {
		return this.clientTrackingRange;
	}

	public int updateInterval() {
		return this.updateInterval;
	}

	public ResourceKey<EntityType<?>> key() {
		return this.key;
	}

	public String getDescriptionId() {
		return this.key == null ? "entity.unknown" : "entity." + this.key.identifier().getNamespace() + "." + this.key.identifier().getPath();
	}

	public Component getDescription() {
		return Component.translatable(this.getDescriptionId());
	}

	@Override
	public String toString() {
		return this.key == null ? "EntityType" : "EntityType[" + this.key.identifier() + "]";
	}

	/** The factory takes a raw EntityType so that constructors declared with bounded wildcards bind. */
	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		@SuppressWarnings("rawtypes")
		T create(EntityType type, Level level);
	}

	public static class Builder<T extends Entity> {
		private final EntityFactory<T> factory;
		private final MobCategory category;
		private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
		private int clientTrackingRange = 5;
		private int updateInterval = 3;

		private Builder(EntityFactory<T> factory, MobCategory category) {
			this.factory = factory;
			this.category = category;
		}

		public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
			return new Builder<>(factory, category);
		}

		public Builder<T> sized(float width, float height) {
			this.dimensions = EntityDimensions.scalable(width, height);
			return this;
		}

		public Builder<T> clientTrackingRange(int range) {
			this.clientTrackingRange = range;
			return this;
		}

		public Builder<T> updateInterval(int interval) {
			this.updateInterval = interval;
			return this;
		}

		public EntityType<T> build(ResourceKey<EntityType<?>> key) {
			return new EntityType<>(this.factory, this.category, this.dimensions, this.clientTrackingRange, this.updateInterval, key);
		}
	}
}
