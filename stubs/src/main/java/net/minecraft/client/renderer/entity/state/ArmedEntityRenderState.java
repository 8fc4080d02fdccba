/** Stand-in for Minecraft's ArmedEntityRenderState: main arm, held stacks and their resolved item states. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ArmedEntityRenderState extends LivingEntityRenderState {
	public HumanoidArm mainArm = HumanoidArm.RIGHT;
	public ItemStack rightHandItemStack = ItemStack.EMPTY;
	public ItemStack leftHandItemStack = ItemStack.EMPTY;
	public final ItemStackRenderState rightHandItemState = new ItemStackRenderState();
	public final ItemStackRenderState leftHandItemState = new ItemStackRenderState();
	public float attackTime;

	/** Fills the arm and hand fields from the entity's main arm and its main-hand and off-hand stacks. */
	public static void extractArmedEntityRenderState(LivingEntity entity, ArmedEntityRenderState state,
			ItemModelResolver itemModelResolver, float partialTick) {
		state.mainArm = entity.getMainArm();
		ItemStack mainHand = entity.getMainHandItem();
		ItemStack offHand = entity.getOffhandItem();
		boolean rightIsMain = state.mainArm == HumanoidArm.RIGHT;
		state.rightHandItemStack = (rightIsMain ? mainHand : offHand).copy();
		state.leftHandItemStack = (rightIsMain ? offHand : mainHand).copy();
		itemModelResolver.updateForLiving(state.rightHandItemState, state.rightHandItemStack,
				ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
		itemModelResolver.updateForLiving(state.leftHandItemState, state.leftHandItemStack,
				ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity);
		// Swing progress 0..1 over the six-tick swing.
		state.attackTime = entity.swinging ? Math.min(1.0F, (entity.swingTime + partialTick) / 6.0F) : 0.0F;
	}
}
