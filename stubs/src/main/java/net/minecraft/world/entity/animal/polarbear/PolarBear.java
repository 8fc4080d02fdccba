/** Stand-in for Minecraft's PolarBear: an animal (minecraft:polar_bear) with the polar bear's health, speed and attack; no AI of its own. */
package net.minecraft.world.entity.animal.polarbear;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class PolarBear extends Animal {
	public PolarBear(EntityType<? extends PolarBear> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMobAttributes().add(Attributes.MAX_HEALTH, 30.0).add(Attributes.FOLLOW_RANGE, 20.0).add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.ATTACK_DAMAGE, 6.0);
	}
}
