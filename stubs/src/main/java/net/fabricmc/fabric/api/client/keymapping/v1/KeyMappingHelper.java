/** Stand-in for Fabric API's KeyMappingHelper: keeps the mod's key mappings in registration order. */
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

	private KeyMappingHelper() {
	}

	public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
		if (KEY_MAPPINGS.contains(keyMapping)) {
			throw new IllegalArgumentException("Key mapping is already registered: " + keyMapping);
		}
		KEY_MAPPINGS.add(keyMapping);
		return keyMapping;
	}

	/** Every registered key mapping, in order. */
	public static List<KeyMapping> keyMappings() {
		return Collections.unmodifiableList(KEY_MAPPINGS);
	}
}
