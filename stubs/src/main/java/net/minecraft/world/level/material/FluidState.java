/** Stand-in for Minecraft's FluidState: a fluid kind (every non-empty state is a source; flowing levels are not kept). */
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
	private final Fluid type;
	FluidState(Fluid type) {
		this.type = type;
	}

	public Fluid getType() {
		return type;
	}

	public boolean isEmpty() {
		return type.isEmpty();
	}

	public boolean is(Fluid fluid) {
		return type == fluid;
	}

	public boolean is(TagKey<Fluid> tag) {
		return tag.contains(type);
	}

	/** Height of the fluid surface in its block: 8/9 for a source, 0 when empty. */
	public float getHeight(BlockGetter level, BlockPos pos) {
		return isEmpty() ? 0.0F : 8.0F / 9.0F;
	}

	public BlockState createLegacyBlock() {
		return type.createLegacyBlock();
	}
}
