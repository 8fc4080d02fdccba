/** Stand-in for Minecraft's StructureStart: one placed structure with its start chunk and bounds; INVALID_START when none. */
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

public final class StructureStart {
	public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), new BoundingBox(0, 0, 0, 0, 0, 0));

	private final Structure structure;
	private final ChunkPos chunkPos;
	private final BoundingBox boundingBox;

	public StructureStart(Structure structure, ChunkPos chunkPos, BoundingBox boundingBox) {
		this.structure = structure;
		this.chunkPos = chunkPos;
		this.boundingBox = boundingBox;
	}

	/**
	 * Validity in this stub means only that a structure is set, unlike Minecraft, where a start is
	 * valid when its list of pieces is not empty.
	 */
	public boolean isValid() {
		return structure != null;
	}

	public Structure getStructure() {
		return structure;
	}

	public ChunkPos getChunkPos() {
		return chunkPos;
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}
}
