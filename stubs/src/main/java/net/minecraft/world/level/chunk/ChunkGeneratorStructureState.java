/** Stand-in for Minecraft's ChunkGeneratorStructureState: biome source, random state and ring placement positions (none placed). */
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;

public class ChunkGeneratorStructureState {
	private final BiomeSource biomeSource;
	private final RandomState randomState;

	public ChunkGeneratorStructureState(BiomeSource biomeSource, RandomState randomState) {
		this.biomeSource = biomeSource;
		this.randomState = randomState;
	}

	/**
	 * Always an empty list here; Minecraft computes the ring chunk positions for the placement.
	 */
	public List<ChunkPos> getRingPositionsFor(ConcentricRingsStructurePlacement placement) {
		return List.of();
	}
}
