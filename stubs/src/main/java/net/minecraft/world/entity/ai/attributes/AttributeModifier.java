/** Stand-in for Minecraft's AttributeModifier: id, amount and operation. */
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, Operation operation) {
	public boolean is(Identifier other) {
		return this.id.equals(other);
	}

	public enum Operation {
		ADD_VALUE,
		ADD_MULTIPLIED_BASE,
		ADD_MULTIPLIED_TOTAL
	}
}
