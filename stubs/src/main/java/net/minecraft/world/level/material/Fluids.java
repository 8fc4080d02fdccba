/** Stand-in for Minecraft's Fluids: empty and water (water is put in FluidTags.WATER). */
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;

public final class Fluids {
	public static final Fluid EMPTY = new Fluid(true, () -> Blocks.AIR.defaultBlockState());
	public static final FlowingFluid WATER = new FlowingFluid(() -> Blocks.WATER.defaultBlockState());

	static {
		FluidTags.WATER.add(WATER);
	}

	private Fluids() {
	}
}
