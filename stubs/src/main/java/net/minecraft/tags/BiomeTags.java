/** Stand-in for Minecraft's BiomeTags: the biome tags the mod checks. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/**
 * Five minecraft-namespace biome tag keys; Minecraft's BiomeTags declares many more.
 */
public final class BiomeTags {
	public static final TagKey<Biome> HAS_VILLAGE_DESERT = create("has_structure/village_desert");
	public static final TagKey<Biome> HAS_VILLAGE_PLAINS = create("has_structure/village_plains");
	public static final TagKey<Biome> HAS_VILLAGE_SAVANNA = create("has_structure/village_savanna");
	public static final TagKey<Biome> HAS_VILLAGE_SNOWY = create("has_structure/village_snowy");
	public static final TagKey<Biome> HAS_VILLAGE_TAIGA = create("has_structure/village_taiga");

	private BiomeTags() {
	}

	private static TagKey<Biome> create(String path) {
		return TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("minecraft", path));
	}
}
