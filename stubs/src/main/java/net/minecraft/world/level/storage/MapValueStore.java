/** Stand-in helper: a map that serves as both ValueOutput and ValueInput (the stand-in saves to memory only). */
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapValueStore implements ValueOutput, ValueInput {
	private final Map<String, Object> values = new LinkedHashMap<>();

	@Override
	public void putInt(String key, int value) {
		values.put(key, value);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	@Override
	public void putString(String key, String value) {
		values.put(key, value);
	}

	@Override
	public int getIntOr(String key, int fallback) {
		return values.get(key) instanceof Integer value ? value : fallback;
	}

	@Override
	public boolean getBooleanOr(String key, boolean fallback) {
		return values.get(key) instanceof Boolean value ? value : fallback;
	}

	@Override
	public String getStringOr(String key, String fallback) {
		return values.get(key) instanceof String value ? value : fallback;
	}
}
