/** Stand-in for Minecraft's IntegerProperty: a state property over an int range. */
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public final class IntegerProperty extends Property<Integer> {
	private final List<Integer> values;

	private IntegerProperty(String name, int min, int max) {
		super(name, Integer.class);
		List<Integer> range = new ArrayList<>();
		for (int i = min; i <= max; i++) {
			range.add(i);
		}
		this.values = List.copyOf(range);
	}

	/**
	 * Any bounds are accepted here, and min above max gives no values; Minecraft rejects a
	 * negative min or a max not above min.
	 */
	public static IntegerProperty create(String name, int min, int max) {
		return new IntegerProperty(name, min, max);
	}

	@Override
	public List<Integer> getPossibleValues() {
		return values;
	}
}
