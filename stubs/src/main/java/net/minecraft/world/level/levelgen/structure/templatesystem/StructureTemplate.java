/** Stand-in for Minecraft's StructureTemplate: a size and a list of relative block placements, written unrotated. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
	private Vec3i size = new Vec3i(0, 0, 0);
	private final List<StructureBlockInfo> blocks = new ArrayList<>();

	public Vec3i getSize() {
		return size;
	}

	public void setSize(Vec3i size) {
		this.size = size;
	}

	public void addBlock(BlockPos relative, BlockState state) {
		blocks.add(new StructureBlockInfo(relative, state));
	}

	/** Writes every block at origin plus its offset; false when the template is empty. */
	public boolean placeInWorld(Level level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
		if (blocks.isEmpty()) {
			return false;
		}
		for (StructureBlockInfo info : blocks) {
			level.setBlock(origin.offset(info.pos().getX(), info.pos().getY(), info.pos().getZ()), info.state(), flags);
		}
		return true;
	}

	public record StructureBlockInfo(BlockPos pos, BlockState state) {
	}
}
