/** Stand-in for Minecraft's ItemTags: the item tags the mod checks. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Three minecraft item tag keys; Minecraft's ItemTags declares many more.
 */
public final class ItemTags {
	public static final TagKey<Item> LOGS = create("logs");
	public static final TagKey<Item> REPAIRS_LEATHER_ARMOR = create("repairs_leather_armor");
	public static final TagKey<Item> SAPLINGS = create("saplings");

	private ItemTags() {
	}

	private static TagKey<Item> create(String path) {
		return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", path));
	}
}
