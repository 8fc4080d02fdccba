/** Stand-in for Minecraft's BlockTags: the block tags the mod checks. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Six minecraft-namespace block tag keys; Minecraft's BlockTags declares many more.
 */
public final class BlockTags {
	public static final TagKey<Block> BEDS = create("beds");
	public static final TagKey<Block> LEAVES = create("leaves");
	public static final TagKey<Block> LOGS = create("logs");
	public static final TagKey<Block> PLANKS = create("planks");
	public static final TagKey<Block> WOODEN_SLABS = create("wooden_slabs");
	public static final TagKey<Block> WOODEN_STAIRS = create("wooden_stairs");

	private BlockTags() {
	}

	private static TagKey<Block> create(String path) {
		return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", path));
	}
}
