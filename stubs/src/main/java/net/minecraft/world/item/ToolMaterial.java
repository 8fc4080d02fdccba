/** Stand-in for Minecraft's ToolMaterial: durability, mining speed and attack damage bonus. */
package net.minecraft.world.item;

public record ToolMaterial(int durability, float speed, float attackDamageBonus) {
	public static final ToolMaterial IRON = new ToolMaterial(250, 6.0F, 2.0F);
}
