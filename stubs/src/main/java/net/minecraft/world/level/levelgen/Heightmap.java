/** Stand-in for Minecraft's Heightmap: the heightmap kinds and which block states each counts. */
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
	public enum Types {
		WORLD_SURFACE(state -> !state.isAir()),
		OCEAN_FLOOR(state -> !state.getCollisionShape(null, null).isEmpty()),
		MOTION_BLOCKING(state -> !state.getCollisionShape(null, null).isEmpty() || !state.getFluidState().isEmpty()),
		/**
		 * The same test as MOTION_BLOCKING here; Minecraft's version also leaves out leaves.
		 */
		MOTION_BLOCKING_NO_LEAVES(state -> !state.getCollisionShape(null, null).isEmpty() || !state.getFluidState().isEmpty());

		private final Predicate<BlockState> isOpaque;

		Types(Predicate<BlockState> isOpaque) {
			this.isOpaque = isOpaque;
		}

		public Predicate<BlockState> isOpaque() {
			return isOpaque;
		}
	}
}
