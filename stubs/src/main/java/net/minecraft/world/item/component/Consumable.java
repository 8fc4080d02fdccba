/** Stand-in for Minecraft's Consumable: eating time, animation kind and the effects applied on consumption. */
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.consume_effects.ConsumeEffect;

/**
 * Keeps no sound, animation or particle setting, which Minecraft's Consumable holds; only a drink
 * flag.
 */
public record Consumable(float consumeSeconds, boolean drink, List<ConsumeEffect> onConsumeEffects) {
	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private float consumeSeconds = 1.6F;
		private boolean drink;
		private final List<ConsumeEffect> effects = new ArrayList<>();

		public Builder consumeSeconds(float seconds) {
			this.consumeSeconds = seconds;
			return this;
		}

		public Builder drink(boolean drink) {
			this.drink = drink;
			return this;
		}

		public Builder onConsume(ConsumeEffect effect) {
			this.effects.add(effect);
			return this;
		}

		public Consumable build() {
			return new Consumable(consumeSeconds, drink, List.copyOf(effects));
		}
	}
}
