/** Stand-in for Minecraft's AttributeInstance: a base value plus modifiers by id, value computed on demand. */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
	private final Holder<Attribute> attribute;
	private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();
	private final Consumer<AttributeInstance> onDirty;
	private double baseValue;

	public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
		this.attribute = attribute;
		this.onDirty = onDirty;
		this.baseValue = attribute.value().getDefaultValue();
	}

	public Holder<Attribute> getAttribute() {
		return this.attribute;
	}

	public double getBaseValue() {
		return this.baseValue;
	}

	public void setBaseValue(double baseValue) {
		if (baseValue != this.baseValue) {
			this.baseValue = baseValue;
			this.onDirty.accept(this);
		}
	}

	public boolean hasModifier(Identifier id) {
		return this.modifiers.containsKey(id);
	}

	public void addOrUpdateTransientModifier(AttributeModifier modifier) {
		this.modifiers.put(modifier.id(), modifier);
		this.onDirty.accept(this);
	}

	public boolean removeModifier(Identifier id) {
		if (this.modifiers.remove(id) != null) {
			this.onDirty.accept(this);
			return true;
		}
		return false;
	}

	public void removeModifier(AttributeModifier modifier) {
		this.removeModifier(modifier.id());
	}

	/**
	 * The value is recomputed on every call here; Minecraft caches it and recomputes only after a
	 * change.
	 */
	public double getValue() {
		double value = this.baseValue;
		for (AttributeModifier m : this.modifiers.values()) {
			if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
				value += m.amount();
			}
		}
		double result = value;
		for (AttributeModifier m : this.modifiers.values()) {
			if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
				result += value * m.amount();
			}
		}
		for (AttributeModifier m : this.modifiers.values()) {
			if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
				result *= 1.0 + m.amount();
			}
		}
		return this.attribute.value().sanitizeValue(result);
	}
}
