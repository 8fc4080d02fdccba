/** Stand-in for Minecraft's AttributeSupplier: default base values per attribute for an entity type. */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
	private final Map<Holder<Attribute>, Double> defaults;

	AttributeSupplier(Map<Holder<Attribute>, Double> defaults) {
		this.defaults = Map.copyOf(defaults);
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean hasAttribute(Holder<Attribute> attribute) {
		return this.defaults.containsKey(attribute);
	}

	/**
	 * Minecraft's supplier has no such map and answers value lookups instead, throwing for an
	 * attribute it lacks.
	 */
	public Map<Holder<Attribute>, Double> defaults() {
		return this.defaults;
	}

	public static class Builder {
		private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

		public Builder add(Holder<Attribute> attribute) {
			this.values.put(attribute, attribute.value().getDefaultValue());
			return this;
		}

		public Builder add(Holder<Attribute> attribute, double value) {
			this.values.put(attribute, value);
			return this;
		}

		public AttributeSupplier build() {
			return new AttributeSupplier(this.values);
		}
	}
}
