/*
 * Holds the single key-mapping category, under the steve_way_of_shinobi controls identifier, that
 * all six CharacterMenuInput key mappings use.
 */
package dev.valsalin.client.input;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class ShinobiKeyBindings {
	public static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
			Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "controls"));

	private ShinobiKeyBindings() {
	}
}
