/** Stand-in for Minecraft's ArmorStandItem: used on a block face, places an armor stand in the free space beside it and uses up one item. */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class ArmorStandItem extends Item {
	public ArmorStandItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
		// Only air is checked; Minecraft also refuses a bottom face and any spot where an entity
		// is in the way.
		if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) {
			return InteractionResult.FAIL;
		}
		if (level instanceof ServerLevel serverLevel) {
			ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, serverLevel);
			float yRot = context.getPlayer() == null ? 0.0F : context.getPlayer().getYRot() + 180.0F;
			stand.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
			serverLevel.addFreshEntity(stand);
		}
		if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
			context.getItemInHand().shrink(1);
		}
		return InteractionResult.SUCCESS;
	}
}
