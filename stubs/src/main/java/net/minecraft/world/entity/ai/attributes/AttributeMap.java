/** Stand-in for Minecraft's AttributeMap: the attribute instances of one living entity, made from its supplier. */
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;

public class AttributeMap {
	private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

	/** Makes an instance for each attribute of the supplier; onDirty hears every later change of base value or modifiers. */
	public AttributeMap(AttributeSupplier supplier, Consumer<AttributeInstance> onDirty) {
		for (Map.Entry<Holder<Attribute>, Double> e : supplier.defaults().entrySet()) {
			AttributeInstance instance = new AttributeInstance(e.getKey(), onDirty);
			instance.setBaseValue(e.getValue());
			this.instances.put(e.getKey(), instance);
		}
	}

	public AttributeInstance getInstance(Holder<Attribute> attribute) {
		return this.instances.get(attribute);
	}

	public boolean hasAttribute(Holder<Attribute> attribute) {
		return this.instances.containsKey(attribute);
	}

	public double getValue(Holder<Attribute> attribute) {
		AttributeInstance instance = this.instances.get(attribute);
		return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
	}

	public double getBaseValue(Holder<Attribute> attribute) {
		AttributeInstance instance = this.instances.get(attribute);
		return instance != null ? instance.getBaseValue() : attribute.value().getDefaultValue();
	}

}
