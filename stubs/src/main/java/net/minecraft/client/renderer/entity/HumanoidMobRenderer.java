/** Stand-in for Minecraft's HumanoidMobRenderer: fills the humanoid fields (hands, equipment, crouch/swim/use flags). */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>>
		extends MobRenderer<T, S, M> {
	private final ItemModelResolver itemModelResolver;

	protected HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
		super(context, model, shadowRadius);
		this.itemModelResolver = context.getItemModelResolver();
	}

	@Override
	public void extractRenderState(T entity, S state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		extractHumanoidRenderState(entity, state, partialTick, itemModelResolver);
	}

	public static void extractHumanoidRenderState(LivingEntity entity, HumanoidRenderState state, float partialTick,
			ItemModelResolver itemModelResolver) {
		ArmedEntityRenderState.extractArmedEntityRenderState(entity, state, itemModelResolver, partialTick);
		state.isCrouching = entity.isCrouching();
		state.isFallFlying = entity.isFallFlying();
		state.isVisuallySwimming = entity.isSwimming();
		state.isPassenger = entity.isPassenger();
		// The swim amount here is always exactly 1 or 0, while Minecraft interpolates the entity's
		// swim amount with the partial tick.
		state.swimAmount = entity.isSwimming() ? 1.0F : 0.0F;
		state.isUsingItem = entity.isUsingItem();
		state.ticksUsingItem = entity.isUsingItem() ? entity.getTicksUsingItem() : 0;
		state.headEquipment = entity.getItemBySlot(EquipmentSlot.HEAD).copy();
		state.chestEquipment = entity.getItemBySlot(EquipmentSlot.CHEST).copy();
		state.legsEquipment = entity.getItemBySlot(EquipmentSlot.LEGS).copy();
		state.feetEquipment = entity.getItemBySlot(EquipmentSlot.FEET).copy();
	}
}
