/** Stand-in for Minecraft's BlockStateProperties: the shared state properties the mod and the built-in blocks use. */
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
	public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
	public static final IntegerProperty AGE_7 = IntegerProperty.create("age", 0, 7);

	private BlockStateProperties() {
	}
}
