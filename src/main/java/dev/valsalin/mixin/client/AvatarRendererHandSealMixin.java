/*
 * Copies the per-entity hand seal and technique state from HandSealInput into each avatar's render
 * state, then adjusts the vanilla fields that were already filled in. Each technique flag is
 * looked up by the avatar's UUID. The method then picks inventory items to draw on the back or
 * body. If a thrusting technique is active, it empties the main-arm hand. During recovery it
 * forces a lying pose. Everything runs after vanilla extraction, so the model renderer reads one
 * consistent snapshot per frame.
 */
package dev.valsalin.mixin.client;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.client.animation.ShinobiAvatarRenderStateAccess;
import dev.valsalin.item.ModItems;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererHandSealMixin {
	/**
	 * Injecting at TAIL means vanilla has already written mainArm, the hand item stacks and pose,
	 * so the overrides below replace those values rather than being overwritten by them.
	 */
	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
	private void shinobi$copyAnimationState(
		Avatar avatar,
		AvatarRenderState state,
		float partialTick,
		CallbackInfo ci
	) {
		// The cast only succeeds if AvatarRenderState implements ShinobiAvatarRenderStateAccess at
		// runtime; otherwise it throws ClassCastException.
		ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess) state;
		access.shinobi$setHandSealProgress(HandSealInput.getPoseProgressFor(avatar.getUUID()));
		// The run flag comes straight from the entity's sprint state, not from HandSealInput.
		access.shinobi$setNarutoRun(avatar.isSprinting());
		access.shinobi$setShosenHealing(HandSealInput.isShosenHealingActive(avatar.getUUID()));
		access.shinobi$setShosenActive(HandSealInput.isShosenActive(avatar.getUUID()));
		access.shinobi$setRariattoAttack(HandSealInput.isRariattoActive(avatar.getUUID()));
		access.shinobi$setRaigyakuActive(HandSealInput.isRaigyakuActive(avatar.getUUID()));
		access.shinobi$setJiraikenActive(HandSealInput.isJiraikenActive(avatar.getUUID()));
		access.shinobi$setKenganActive(HandSealInput.isKenganActive(avatar.getUUID()));
		access.shinobi$setKajuganPetrified(HandSealInput.isKajuganPetrified(avatar.getUUID()));
		access.shinobi$setMizudeppoReady(HandSealInput.isMizudeppoReady(avatar.getUUID()));
		access.shinobi$setGosuiwanActive(HandSealInput.isGosuiwanActive(avatar.getUUID()));
		access.shinobi$setSuikaActive(HandSealInput.isSuikaActive(avatar.getUUID()));
		access.shinobi$setTateEboshiActive(HandSealInput.isTateEboshiActive(avatar.getUUID()));
		access.shinobi$setHomatsuKoushuActive(HandSealInput.isHomatsuKoushuActive(avatar.getUUID()));
		access.shinobi$setKazeNoYaibaActive(HandSealInput.isKazeNoYaibaActive(avatar.getUUID()));
		access.shinobi$setChidoriActive(HandSealInput.isChidoriActive(avatar.getUUID()));
		access.shinobi$setChidoriThrust(HandSealInput.isChidoriThrust(avatar.getUUID()));
		access.shinobi$setJigokuzukiActive(HandSealInput.isJigokuzukiActive(avatar.getUUID()));
		access.shinobi$setJigokuzukiThrust(HandSealInput.isJigokuzukiThrust(avatar.getUUID()));
		access.shinobi$setKirinActive(HandSealInput.isKirinActive(avatar.getUUID()));
		access.shinobi$setRasenganActive(HandSealInput.isRasenganActive(avatar.getUUID()));
		access.shinobi$setRasenganThrust(HandSealInput.isRasenganThrust(avatar.getUUID()));
		access.shinobi$setRasenganFormationProgress(HandSealInput.getRasenganFormationProgress(avatar.getUUID()));
		access.shinobi$setByakugoVisible(HandSealInput.isByakugoVisible(avatar.getUUID()));
		// This stores the numeric entity id, unlike the flags above, which are keyed by UUID.
		access.shinobi$setByakugoEntityId(avatar.getId());
		// Runs before the hand clearing below; the two steps touch separate fields, so their order
		// does not change the result.
		shinobi$updateBackAttachments(avatar, access);
		// When any one of these four techniques is active, the main-arm hand is drawn without its
		// held item.
		if (access.shinobi$isChidoriActive() || access.shinobi$isJigokuzukiActive()
			|| access.shinobi$isRasenganActive() || access.shinobi$isKirinActive()) {
			// mainArm decides which side holds the main-hand item, so only that side's stack and
			// item state are emptied; the off-hand item is kept.
			if (state.mainArm == net.minecraft.world.entity.HumanoidArm.LEFT) {
				state.leftHandItemStack = net.minecraft.world.item.ItemStack.EMPTY;
				state.leftHandItemState.clear();
			} else {
				state.rightHandItemStack = net.minecraft.world.item.ItemStack.EMPTY;
				state.rightHandItemState.clear();
			}
		}
		// Recovery overrides the vanilla pose with SLEEPING facing SOUTH, so the body is drawn
		// lying down whatever pose the entity actually has.
		if (HandSealInput.isRasenganChidoriRecovery(avatar.getUUID())) {
			state.pose = net.minecraft.world.entity.Pose.SLEEPING;
			state.bedOrientation = net.minecraft.core.Direction.SOUTH;
		}
	}

	private static void shinobi$updateBackAttachments(Avatar avatar, ShinobiAvatarRenderStateAccess access) {
		// Every attachment field is reset before any early return, so no stack or entity id from
		// an earlier extraction into this state object survives when nothing is found this time.
		access.shinobi$setGiantFoldingFanOnBack(false);
		access.shinobi$setGiantFoldingFanBackStack(net.minecraft.world.item.ItemStack.EMPTY);
		access.shinobi$setGiantFoldingFanBackEntityId(-1);
		access.shinobi$setKatanaBackStack(net.minecraft.world.item.ItemStack.EMPTY);
		access.shinobi$setKatanaBackEntityId(-1);
		access.shinobi$setBubbleStickBodyStack(net.minecraft.world.item.ItemStack.EMPTY);
		access.shinobi$setKuroariScrollBodyStack(net.minecraft.world.item.ItemStack.EMPTY);
		access.shinobi$setKarasuScrollBodyStack(net.minecraft.world.item.ItemStack.EMPTY);
		access.shinobi$setInventoryBodyAttachmentEntityId(-1);
		access.shinobi$getBubbleStickBeltState().clear();
		access.shinobi$getKuroariScrollBackState().clear();

		// Avatars that are not players have no inventory to scan and keep the empty defaults.
		if (!(avatar instanceof Player player)) {
			return;
		}

		// An item already held in either hand is not also drawn on the back or body, so its need
		// flag is false.
		boolean needFan = !player.getMainHandItem().is(ModItems.GIANT_FOLDING_FAN)
			&& !player.getOffhandItem().is(ModItems.GIANT_FOLDING_FAN);
		boolean needKatana = !ModItems.isKatana(player.getMainHandItem().getItem())
			&& !ModItems.isKatana(player.getOffhandItem().getItem());
		boolean needBubbleStick = !player.getMainHandItem().is(ModItems.BUBBLE_STICK)
			&& !player.getOffhandItem().is(ModItems.BUBBLE_STICK);
		boolean needKuroari = !player.getMainHandItem().is(ModItems.KUROARI_SCROLL)
			&& !player.getOffhandItem().is(ModItems.KUROARI_SCROLL);
		boolean needKarasu = !player.getMainHandItem().is(ModItems.KARASU_SCROLL)
			&& !player.getOffhandItem().is(ModItems.KARASU_SCROLL);
		// If all five kinds are held, the inventory scan is skipped entirely.
		if (!needFan && !needKatana && !needBubbleStick && !needKuroari && !needKarasu) {
			return;
		}

		net.minecraft.world.item.ItemStack foundFan = net.minecraft.world.item.ItemStack.EMPTY;
		net.minecraft.world.item.ItemStack foundKatana = net.minecraft.world.item.ItemStack.EMPTY;
		net.minecraft.world.item.ItemStack foundBubbleStick = net.minecraft.world.item.ItemStack.EMPTY;
		net.minecraft.world.item.ItemStack foundKuroari = net.minecraft.world.item.ItemStack.EMPTY;
		net.minecraft.world.item.ItemStack foundKarasu = net.minecraft.world.item.ItemStack.EMPTY;
		net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
		// Slots are scanned in index order, and the first matching stack of each kind wins.
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			net.minecraft.world.item.ItemStack stack = inventory.getItem(slot);
			if (stack.isEmpty()) {
				continue;
			}
			// The foundFan.isEmpty() guard keeps the first fan found; later fans in higher slots
			// are ignored. The same pattern applies to the four checks below.
			if (needFan && foundFan.isEmpty() && stack.is(ModItems.GIANT_FOLDING_FAN)) {
				foundFan = stack;
			}
			if (needKatana && foundKatana.isEmpty() && ModItems.isKatana(stack.getItem())) {
				foundKatana = stack;
			}
			if (needBubbleStick && foundBubbleStick.isEmpty() && stack.is(ModItems.BUBBLE_STICK)) {
				foundBubbleStick = stack;
			}
			if (needKuroari && foundKuroari.isEmpty() && stack.is(ModItems.KUROARI_SCROLL)) {
				foundKuroari = stack;
			}
			if (needKarasu && foundKarasu.isEmpty() && stack.is(ModItems.KARASU_SCROLL)) {
				foundKarasu = stack;
			}
			// A kind that is not needed counts as satisfied. For example, if only the fan is
			// needed, the loop breaks at the first fan instead of scanning every slot.
			if ((!needFan || !foundFan.isEmpty())
				&& (!needKatana || !foundKatana.isEmpty())
				&& (!needBubbleStick || !foundBubbleStick.isEmpty())
				&& (!needKuroari || !foundKuroari.isEmpty())
				&& (!needKarasu || !foundKarasu.isEmpty())) {
				break;
			}
		}

		// The entity id is written only next to a found stack; otherwise the fields keep -1 from
		// the reset.
		int entityId = player.getId();
		if (!foundFan.isEmpty()) {
			access.shinobi$setGiantFoldingFanOnBack(true);
			// copyWithCount(1) gives the render state its own one-item copy instead of a reference
			// to the live inventory stack.
			access.shinobi$setGiantFoldingFanBackStack(foundFan.copyWithCount(1));
			access.shinobi$setGiantFoldingFanBackEntityId(entityId);
		}
		if (!foundKatana.isEmpty()) {
			access.shinobi$setKatanaBackStack(foundKatana.copyWithCount(1));
			access.shinobi$setKatanaBackEntityId(entityId);
		}
		if (!foundBubbleStick.isEmpty()) {
			access.shinobi$setBubbleStickBodyStack(foundBubbleStick.copyWithCount(1));
		}
		if (!foundKuroari.isEmpty()) {
			access.shinobi$setKuroariScrollBodyStack(foundKuroari.copyWithCount(1));
		}
		if (!foundKarasu.isEmpty()) {
			access.shinobi$setKarasuScrollBodyStack(foundKarasu.copyWithCount(1));
		}
		// The bubble stick, Kuroari scroll and Karasu scroll share one entity id field, which is
		// set if at least one of them was found.
		if (!foundBubbleStick.isEmpty() || !foundKuroari.isEmpty() || !foundKarasu.isEmpty()) {
			access.shinobi$setInventoryBodyAttachmentEntityId(entityId);
		}
	}

}
