/** Stand-in for Minecraft's Stats: the custom stat type and the custom stat ids the mod reads or awards. */
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
	public static final StatType<Identifier> CUSTOM = new StatType<>();
	public static final Identifier DAMAGE_DEALT = Identifier.fromNamespaceAndPath("minecraft", "damage_dealt");
	public static final Identifier SPRINT_ONE_CM = Identifier.fromNamespaceAndPath("minecraft", "sprint_one_cm");

	private Stats() {
	}
}
