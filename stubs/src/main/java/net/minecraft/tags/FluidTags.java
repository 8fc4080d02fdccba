/** Stand-in for Minecraft's FluidTags: the fluid tags the mod checks. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
	public static final TagKey<Fluid> WATER = create("water");

	private FluidTags() {
	}

	private static TagKey<Fluid> create(String path) {
		return TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("minecraft", path));
	}
}
