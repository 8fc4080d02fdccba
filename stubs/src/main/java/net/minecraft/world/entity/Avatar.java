/** Stand-in for Minecraft's Avatar: the humanoid living entity that players (and mannequins) are. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
	protected Avatar(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
	}
}
