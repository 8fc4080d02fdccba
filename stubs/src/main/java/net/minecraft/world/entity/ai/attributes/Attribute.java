/** Stand-in for Minecraft's Attribute: a description id and a default value, with value clamping by subclasses. */
package net.minecraft.world.entity.ai.attributes;

public abstract class Attribute {
	private final String descriptionId;
	private final double defaultValue;

	protected Attribute(String descriptionId, double defaultValue) {
		this.descriptionId = descriptionId;
		this.defaultValue = defaultValue;
	}

	public double getDefaultValue() {
		return this.defaultValue;
	}

	public String getDescriptionId() {
		return this.descriptionId;
	}

	public double sanitizeValue(double value) {
		return value;
	}
}
