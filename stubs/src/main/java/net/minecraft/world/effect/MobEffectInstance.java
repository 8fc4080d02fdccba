/** Stand-in for Minecraft's MobEffectInstance: effect, remaining duration, amplifier and display flags. */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
	private final Holder<MobEffect> effect;
	private int duration;
	private final int amplifier;
	private final boolean ambient;
	private final boolean visible;
	private final boolean showIcon;

	public MobEffectInstance(Holder<MobEffect> effect, int duration) {
		this(effect, duration, 0);
	}

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
		this(effect, duration, amplifier, false, true);
	}

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
		this(effect, duration, amplifier, ambient, visible, visible);
	}

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
		this.visible = visible;
		this.showIcon = showIcon;
	}

	public MobEffectInstance(MobEffectInstance other) {
		this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
	}

	public Holder<MobEffect> getEffect() {
		return this.effect;
	}

	public int getAmplifier() {
		return this.amplifier;
	}

	public boolean is(Holder<MobEffect> other) {
		return this.effect.equals(other);
	}

	/** Counts the duration down one tick; returns whether the effect is still active. */
	public boolean tick() {
		// Only the count changes here, while Minecraft's tick takes the entity and also applies
		// the effect. A negative duration (infinite is -1) never reaches zero, so it stays active.
		if (this.duration > 0) {
			this.duration--;
		}
		return this.duration != 0;
	}
}
