/** Stand-in for Minecraft's StructureManager: the structure starts placed in a level and lookups by position and tag. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
	private final List<StructureStart> starts = new ArrayList<>();

	public void addStart(StructureStart start) {
		starts.add(start);
	}

	/** The first start of a structure in the tag whose box holds the position, or INVALID_START. */
	public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
		for (StructureStart start : starts) {
			if (start.isValid() && tag.contains(start.getStructure()) && start.getBoundingBox().isInside(pos)) {
				return start;
			}
		}
		return StructureStart.INVALID_START;
	}
}
