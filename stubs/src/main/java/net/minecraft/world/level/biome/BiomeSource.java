/** Stand-in for Minecraft's BiomeSource: one biome everywhere; horizontal search over a square grid. */
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;

public class BiomeSource {
	private final Holder<Biome> biome;

	public BiomeSource(Holder<Biome> biome) {
		this.biome = biome;
	}

	public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
		return biome;
	}

	/** Samples every step blocks within radius; returns the closest match, or a random one when findClosest is false. */
	public Pair<BlockPos, Holder<Biome>> findBiomeHorizontal(int x, int y, int z, int radius, int step, Predicate<Holder<Biome>> allowed,
			RandomSource random, boolean findClosest, Climate.Sampler sampler) {
		List<Pair<BlockPos, Holder<Biome>>> matches = new ArrayList<>();
		for (int ring = 0; ring <= radius / step; ring++) {
			for (int dx = -ring; dx <= ring; dx++) {
				for (int dz = -ring; dz <= ring; dz++) {
					if (Math.abs(dx) != ring && Math.abs(dz) != ring) {
						continue;
					}
					int px = x + dx * step;
					int pz = z + dz * step;
					Holder<Biome> found = getNoiseBiome(px >> 2, y >> 2, pz >> 2, sampler);
					if (allowed.test(found)) {
						Pair<BlockPos, Holder<Biome>> match = Pair.of(new BlockPos(px, y, pz), found);
						if (findClosest) {
							return match;
						}
						matches.add(match);
					}
				}
			}
		}
		return matches.isEmpty() ? null : matches.get(random.nextInt(matches.size()));
	}
}
