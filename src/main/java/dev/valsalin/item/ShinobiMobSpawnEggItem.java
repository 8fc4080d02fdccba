package dev.valsalin.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Spawn egg for one of the mod's mobs. Used on a block, it spawns its entity type on the clicked
 * face and spends one egg.
 */
public final class ShinobiMobSpawnEggItem extends Item {
	private final EntityType<? extends Mob> type;

	public ShinobiMobSpawnEggItem(EntityType<? extends Mob> type, Item.Properties properties) {
		super(properties);
		this.type = type;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		if (!(context.getLevel() instanceof ServerLevel level)) {
			return InteractionResult.SUCCESS;
		}
		BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
		// A spawn that fails keeps the egg.
		if (this.type.spawn(level, pos, EntitySpawnReason.SPAWN_ITEM_USE) == null) {
			return InteractionResult.FAIL;
		}
		context.getItemInHand().shrink(1);
		return InteractionResult.SUCCESS;
	}
}
