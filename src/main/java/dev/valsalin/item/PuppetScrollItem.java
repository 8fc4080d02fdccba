package dev.valsalin.item;

import dev.valsalin.entity.puppet.ChikamatsuPuppetEntity;
import dev.valsalin.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/**
 * A scroll holding one Chikamatsu puppet. Used on a block, it summons the puppet on the clicked
 * face, the way a spawn egg places its mob. The scroll's damage is the puppet's missing health
 * (loadHealthFromScroll), and the scroll is spent. Folding the puppet back
 * (ChikamatsuPuppetEntity.mobInteract) gives a new scroll, with the same smoke and sound.
 */
abstract class PuppetScrollItem extends Item {
	private final EntityType<? extends ChikamatsuPuppetEntity> puppetType;

	PuppetScrollItem(Item.Properties properties, EntityType<? extends ChikamatsuPuppetEntity> puppetType) {
		super(properties);
		this.puppetType = puppetType;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		if (!(context.getLevel() instanceof ServerLevel level)) {
			return InteractionResult.SUCCESS;
		}
		BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
		ChikamatsuPuppetEntity puppet = puppetType.spawn(level, pos, EntitySpawnReason.SPAWN_ITEM_USE);
		if (puppet == null) {
			return InteractionResult.FAIL;
		}
		ItemStack scroll = context.getItemInHand();
		puppet.loadHealthFromScroll(scroll);
		Vec3 center = puppet.position();
		ChikamatsuPuppetEntity.spawnScrollSmoke(level, center);
		level.playSound(null, center.x, center.y, center.z, ModSounds.KUROARI_SUMMON, SoundSource.PLAYERS, 1.0F, 1.0F);
		scroll.shrink(1);
		return InteractionResult.SUCCESS;
	}
}
