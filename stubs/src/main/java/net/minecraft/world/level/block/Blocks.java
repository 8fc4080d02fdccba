/** Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, and a bed to sleep in, registered under minecraft ids. */
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
	public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().air().noCollision().replaceable());
	/**
	 * Slabs, panes, bars and the other shaped blocks below are plain Block here: a full cube with
	 * no state properties and no behaviour of their own, unlike Minecraft's dedicated classes such
	 * as SlabBlock and IronBarsBlock.
	 */
	public static final Block ACACIA_SLAB = register("acacia_slab", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block BARREL = register("barrel", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block BLAST_FURNACE = register("blast_furnace", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block BREWING_STAND = register("brewing_stand", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block CAMPFIRE = register("campfire", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block CARTOGRAPHY_TABLE = register("cartography_table", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block CAULDRON = register("cauldron", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block COAL_BLOCK = register("coal_block", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block COBBLESTONE = register("cobblestone", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block COMPOSTER = register("composter", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block CUT_SANDSTONE = register("cut_sandstone", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	/**
	 * Most entries share one hardness of 1.5 whatever the real block; in Minecraft, for example,
	 * dirt and sand break at 0.5 and glass at 0.3.
	 */
	public static final Block DIRT = register("dirt", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block FLETCHING_TABLE = register("fletching_table", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block FLOWERING_AZALEA = register("flowering_azalea", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block GLASS = register("glass", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block GLASS_PANE = register("glass_pane", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block GRASS_BLOCK = register("grass_block", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block GRINDSTONE = register("grindstone", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block IRON_BARS = register("iron_bars", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block JUKEBOX = register("jukebox", Block::new, BlockBehaviour.Properties.of().strength(2.0F));
	public static final Block LECTERN = register("lectern", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block LOOM = register("loom", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block OAK_SLAB = register("oak_slab", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block SAND = register("sand", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block SANDSTONE = register("sandstone", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block SMITHING_TABLE = register("smithing_table", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block SMOKER = register("smoker", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block SMOOTH_SANDSTONE_SLAB = register("smooth_sandstone_slab", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block SNOW_BLOCK = register("snow_block", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block SPRUCE_SLAB = register("spruce_slab", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block STONECUTTER = register("stonecutter", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block STONE_BRICKS = register("stone_bricks", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
	public static final Block BEDROCK = register("bedrock", Block::new, BlockBehaviour.Properties.of().strength(-1.0F));
	/**
	 * A plain Block here, so entityInside does nothing and an entity inside is not slowed as in
	 * Minecraft's cobweb.
	 */
	public static final Block COBWEB = register("cobweb", Block::new, BlockBehaviour.Properties.of().noCollision().strength(4.0F));
	public static final Block DEAD_BUSH = register("dead_bush", Block::new, BlockBehaviour.Properties.of().noCollision().replaceable());
	public static final Block FIREFLY_BUSH = register("firefly_bush", Block::new, BlockBehaviour.Properties.of().noCollision());
	public static final Block STRUCTURE_VOID = register("structure_void", Block::new, BlockBehaviour.Properties.of().noCollision().replaceable());
	public static final Block FIRE = register("fire", FireBlock::new, BlockBehaviour.Properties.of());
	/**
	 * Soul fire is a FireBlock here and survives on any block with a collision shape; Minecraft's
	 * soul fire needs a soul fire base block beneath it.
	 */
	public static final Block SOUL_FIRE = register("soul_fire", FireBlock::new, BlockBehaviour.Properties.of());
	public static final Block WATER = register("water", properties -> new LiquidBlock(Fluids.WATER, properties), BlockBehaviour.Properties.of().strength(100.0F));
	public static final Block WHEAT = register("wheat", CropBlock::new, BlockBehaviour.Properties.of().noCollision());
	public static final Block RED_BED = register("red_bed", BedBlock::new, BlockBehaviour.Properties.of().strength(0.2F));

	private Blocks() {
	}

	private static Block register(String path, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
		ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", path));
		return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
	}
}
