/** Stand-in for Minecraft's Consumables: the default food and drink consumable builders. */
package net.minecraft.world.item.component;

public final class Consumables {
	private Consumables() {
	}

	public static Consumable.Builder defaultFood() {
		return Consumable.builder().consumeSeconds(1.6F);
	}

	public static Consumable.Builder defaultDrink() {
		return Consumable.builder().consumeSeconds(1.6F).drink(true);
	}
}
