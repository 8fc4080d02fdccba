/** Stand-in for Minecraft's StructureTags: the structure tags the mod checks. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
	public static final TagKey<Structure> VILLAGE = create("village");

	private StructureTags() {
	}

	private static TagKey<Structure> create(String path) {
		return TagKey.create(Registries.STRUCTURE, Identifier.fromNamespaceAndPath("minecraft", path));
	}
}
