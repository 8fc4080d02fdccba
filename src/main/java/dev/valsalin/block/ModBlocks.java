package dev.valsalin.block;

import dev.valsalin.ValsaLin;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Static holder for every mod block. Field initializers register them top to bottom the first
 * time the class is touched, which initialize() forces at the start of mod setup. ModItems reads
 * KIBAKUFUDA_TRAP while its own fields initialize, so this class must not read ModItems.
 *
 * <p>Nothing in the mod states hardness, sounds or other block settings, so every block keeps the
 * default properties.
 */
public final class ModBlocks {
	/**
	 * Holds only static members and is never instantiated.
	 */
	private ModBlocks() {}

	/**
	 * The six villager workstations. Their ids are the ones the bootstraps name in their log
	 * lines, and each also gets a block item under the same id, since ModItems lists them in the
	 * blocks tab and uses the academy desk as its icon.
	 */
	public static final Block ACADEMY_TEACHER_DESK = registerWorkstation("academy_teacher_desk");
	public static final Block FOOD_VENDOR_COUNTER = registerWorkstation("food_vendor_counter");
	public static final Block CLOTHING_VENDOR_COUNTER = registerWorkstation("clothing_vendor_counter");
	public static final Block NINJA_WEAPONSMITH_WORKBENCH = registerWorkstation("ninja_weaponsmith_workbench");
	public static final Block MISSION_DISPATCHER_DESK = registerWorkstation("mission_dispatcher_desk");
	public static final Block YOUTH_SENSEI_TRAINING_MAT = registerWorkstation("youth_sensei_training_mat");
	/**
	 * The placed explosive tag. It has no block item of its own: its item form is
	 * ModItems.KIBAKUFUDA, which takes this block and is registered under "kibakufuda".
	 */
	public static final Block KIBAKUFUDA_TRAP = register("kibakufuda_trap", KibakufudaBlock::new);

	/**
	 * Registers a plain block and a block item for it under the same path.
	 */
	private static Block registerWorkstation(String path) {
		Block block = register(path, Block::new);
		ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", path));
		Registry.register(BuiltInRegistries.ITEM, itemKey, new BlockItem(block, new Item.Properties().setId(itemKey)));
		return block;
	}

	/**
	 * Like the item register in ModItems, the id is set on the properties before the factory
	 * runs, because the block reads it while it is constructed.
	 */
	private static Block register(String path, Function<BlockBehaviour.Properties, Block> factory) {
		ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", path));
		Block block = factory.apply(BlockBehaviour.Properties.of().setId(key));
		Registry.register(BuiltInRegistries.BLOCK, key, block);
		return block;
	}

	/**
	 * Calling this loads the class, which registers every block above; the log line is its only
	 * body.
	 */
	public static void initialize() {
		ValsaLin.LOGGER.info("Registered Steve: Way of Shinobi blocks.");
	}
}
