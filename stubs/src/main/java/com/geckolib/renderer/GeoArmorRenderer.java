/**
 * Stand-in for GeckoLib's GeoArmorRenderer: maps equipment slots to armor segments and bones, fills render-state
 * data, runs the render-pass hooks and submits the model with its texture's render type; loads no model, so no vertices.
 */
package com.geckolib.renderer;

import java.util.List;
import java.util.function.UnaryOperator;

import com.geckolib.animatable.GeoItem;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.google.common.reflect.TypeToken;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GeoArmorRenderer<T extends Item & GeoItem, R extends HumanoidRenderState & GeoRenderState>
		implements GeoRenderer<T, GeoArmorRenderer.RenderData, R> {
	/** The slot being drawn, put on the render state when it is filled. */
	public static final DataTicket<EquipmentSlot> CURRENT_SLOT = DataTicket.create("current_slot", TypeToken.of(EquipmentSlot.class));
	/** The wearer's humanoid model, put on the render state when it is filled. */
	public static final DataTicket<HumanoidModel<?>> BASE_MODEL = DataTicket.create("base_model", new TypeToken<HumanoidModel<?>>() {});

	protected final T animatable;

	public GeoArmorRenderer(T animatable) {
		this.animatable = animatable;
	}

	public T getAnimatable() {
		return animatable;
	}

	/** The armor segments drawn for a slot. */
	public List<ArmorSegment> getSegmentsForSlot(R renderState, EquipmentSlot slot) {
		return switch (slot) {
			case HEAD -> List.of(ArmorSegment.HEAD);
			case CHEST -> List.of(ArmorSegment.CHEST, ArmorSegment.RIGHT_ARM, ArmorSegment.LEFT_ARM);
			case LEGS -> List.of(ArmorSegment.RIGHT_LEG, ArmorSegment.LEFT_LEG);
			case FEET -> List.of(ArmorSegment.RIGHT_BOOT, ArmorSegment.LEFT_BOOT);
			default -> List.of();
		};
	}

	/** The model bone that carries a segment. */
	public String getBoneNameForSegment(R renderState, ArmorSegment segment) {
		return segment.defaultBoneName;
	}

	/** Fills the render state for one piece of armor on one wearer, and returns it. */
	public R fillRenderState(T animatable, RenderData renderData, R renderState, float partialTick) {
		renderState.addGeckolibData(CURRENT_SLOT, renderData.slot());
		renderState.addGeckolibData(BASE_MODEL, renderData.baseModel());
		addRenderData(animatable, renderData, renderState, partialTick);
		return renderState;
	}

	/** Runs the render-pass hooks in order with no model bones, then submits the model (no vertices) with its render type. */
	public void performRenderPass(R renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		RenderPassInfo<R> renderPassInfo = new RenderPassInfo<>(renderState, poseStack);
		poseStack.pushPose();
		preRenderPass(renderPassInfo, collector);
		adjustRenderPose(renderPassInfo);
		adjustModelBonesForRender(renderPassInfo, new BoneSnapshots(List.of()));
		collector.submitCustomGeometry(poseStack, getRenderType(renderState, getTextureLocation()), (pose, vertices) -> {
		});
		poseStack.popPose();
	}

	/** The default armor texture of the item: textures/armor/<item id>.png in the item's namespace. */
	public Identifier getTextureLocation() {
		Identifier id = BuiltInRegistries.ITEM.getKey(animatable);
		return Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/armor/" + id.getPath() + ".png");
	}

	/** The worn stack, its slot, its wearer and the wearer's humanoid model. */
	public record RenderData(ItemStack itemStack, EquipmentSlot slot, LivingEntity entity, HumanoidModel<?> baseModel) {
	}

	/** A piece of humanoid armor, with its default bone and how a model-part position maps onto that bone. */
	public enum ArmorSegment {
		HEAD("armorHead"),
		CHEST("armorBody"),
		RIGHT_ARM("armorRightArm"),
		LEFT_ARM("armorLeftArm"),
		RIGHT_LEG("armorRightLeg"),
		LEFT_LEG("armorLeftLeg"),
		RIGHT_BOOT("armorRightBoot"),
		LEFT_BOOT("armorLeftBoot");

		public final String defaultBoneName;
		/** Maps a model part's position onto the bone's translation; the stand-in keeps positions as they are. */
		public final UnaryOperator<Vector3f> modelPartMatcher = UnaryOperator.identity();

		ArmorSegment(String defaultBoneName) {
			this.defaultBoneName = defaultBoneName;
		}
	}
}
