/** Stand-in for Minecraft's MobEffects: the effect holders the mod names. */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
	public static final Holder<MobEffect> SLOWNESS = register(MobEffectCategory.HARMFUL, 0x8BAFE0);
	public static final Holder<MobEffect> MINING_FATIGUE = register(MobEffectCategory.HARMFUL, 0x4A4217);
	public static final Holder<MobEffect> NAUSEA = register(MobEffectCategory.HARMFUL, 0x551D4A);
	public static final Holder<MobEffect> REGENERATION = register(MobEffectCategory.BENEFICIAL, 0xCD5CAB);
	public static final Holder<MobEffect> INVISIBILITY = register(MobEffectCategory.BENEFICIAL, 0xF6F6F6);
	public static final Holder<MobEffect> BLINDNESS = register(MobEffectCategory.HARMFUL, 0x1F1F23);
	public static final Holder<MobEffect> WEAKNESS = register(MobEffectCategory.HARMFUL, 0x484D48);
	public static final Holder<MobEffect> POISON = register(MobEffectCategory.HARMFUL, 0x87A363);
	public static final Holder<MobEffect> GLOWING = register(MobEffectCategory.NEUTRAL, 0x94A061);
	public static final Holder<MobEffect> BAD_OMEN = register(MobEffectCategory.NEUTRAL, 0x0B6138);

	private MobEffects() {
	}

	/**
	 * These direct holders carry no registry key, unlike Minecraft's effects, which are registered
	 * holders with ids.
	 */
	private static Holder<MobEffect> register(MobEffectCategory category, int color) {
		return Holder.direct(new MobEffect(category, color));
	}
}
