/** Stand-in for Fabric API's HudElementRegistry: the mod's HUD elements in drawing order, each after its anchor. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
	private static final List<Entry> ELEMENTS = new ArrayList<>();

	private HudElementRegistry() {
	}

	/** Adds an element drawn right after the anchor; later ones attached to the same anchor come after earlier ones. */
	public static void attachElementAfter(Identifier anchor, Identifier id, HudElement element) {
		for (Entry entry : ELEMENTS) {
			if (entry.id().equals(id)) {
				throw new IllegalArgumentException("HUD element " + id + " is already registered");
			}
		}
		int index = ELEMENTS.size();
		for (int i = 0; i < ELEMENTS.size(); i++) {
			if (ELEMENTS.get(i).anchor().equals(anchor) || ELEMENTS.get(i).id().equals(anchor)) {
				index = i + 1;
			}
		}
		ELEMENTS.add(index, new Entry(id, anchor, element));
	}

	/** The registered elements in drawing order. */
	public static List<Entry> elements() {
		return Collections.unmodifiableList(ELEMENTS);
	}

	public record Entry(Identifier id, Identifier anchor, HudElement element) {
	}
}
