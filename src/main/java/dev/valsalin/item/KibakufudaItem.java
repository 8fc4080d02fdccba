package dev.valsalin.item;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.KibakufudaProjectile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * The explosive tag. Used on a block it places the trap block passed in (ModBlocks.KIBAKUFUDA_TRAP),
 * set against the clicked face by KibakufudaBlock.getStateForPlacement. Used in the air it throws a
 * KibakufudaProjectile, which explodes wherever it hits, and spends one from the stack.
 */
public final class KibakufudaItem extends BlockItem {
	/**
	 * Nothing states a player's throw, so these are the bandit's shuriken throw: speed 1.75 and
	 * inaccuracy 1.5.
	 */
	private static final float THROW_POWER = 1.75F;
	private static final float THROW_UNCERTAINTY = 1.5F;

	public KibakufudaItem(Block trapBlock, Item.Properties properties) {
		super(trapBlock, properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		return ThrownWeaponItem.throwOne(
			this,
			level,
			player,
			hand,
			(projectileLevel, shooter, projectileStack) -> new KibakufudaProjectile(ModEntityTypes.KIBAKUFUDA_PROJECTILE, shooter, projectileLevel, projectileStack),
			THROW_POWER,
			THROW_UNCERTAINTY
		);
	}
}
