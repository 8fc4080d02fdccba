/** Stand-in for Minecraft's AvatarRenderer: the player model with armor and held-item layers, filled from a player-shaped entity and its skin. */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer<A extends Avatar> extends LivingEntityRenderer<A, AvatarRenderState, PlayerModel> {
	private final ItemModelResolver itemModelResolver;

	public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
		super(context, new PlayerModel(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5F);
		this.itemModelResolver = context.getItemModelResolver();
		ArmorModelSet<HumanoidModel<AvatarRenderState>> armorModels = ArmorModelSet.bake(ModelLayers.PLAYER_ARMOR,
				context.getModelSet(), HumanoidModel::new);
		// Only armor and held items are added as layers; Minecraft's player renderer also adds
		// capes, elytra, stuck arrows and other layers.
		addLayer(new HumanoidArmorLayer<>(this, armorModels, context.getEquipmentRenderer()));
		addLayer(new ItemInHandLayer<>(this));
	}

	@Override
	public AvatarRenderState createRenderState() {
		return new AvatarRenderState();
	}

	@Override
	public void extractRenderState(A avatar, AvatarRenderState state, float partialTick) {
		super.extractRenderState(avatar, state, partialTick);
		HumanoidMobRenderer.extractHumanoidRenderState(avatar, state, partialTick, itemModelResolver);
		state.skin = avatar instanceof AbstractClientPlayer player ? player.getSkin() : DefaultPlayerSkin.getDefaultSkin();
		state.isSpectator = avatar.isSpectator();
		// Every outer skin layer is always shown; Minecraft reads these flags from the player's
		// model customisation settings.
		state.showHat = true;
		state.showJacket = true;
		state.showLeftSleeve = true;
		state.showRightSleeve = true;
		state.showLeftPants = true;
		state.showRightPants = true;
		state.showCape = true;
	}

	@Override
	public Identifier getTextureLocation(AvatarRenderState state) {
		return state.skin != null ? state.skin.body().texturePath() : DefaultPlayerSkin.getDefaultTexture();
	}

	public void renderRightHand(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords,
			Identifier skinTexture, boolean hasSleeve) {
		renderHand(poseStack, submitNodeCollector, lightCoords, skinTexture, model.rightArm, hasSleeve ? model.rightSleeve : null);
	}

	public void renderLeftHand(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords,
			Identifier skinTexture, boolean hasSleeve) {
		renderHand(poseStack, submitNodeCollector, lightCoords, skinTexture, model.leftArm, hasSleeve ? model.leftSleeve : null);
	}

	/** Submits the bare first-person arm (and its sleeve) at rest. */
	private void renderHand(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords,
			Identifier skinTexture, ModelPart arm, ModelPart sleeve) {
		arm.resetPose();
		arm.visible = true;
		submitNodeCollector.submitModelPart(arm, poseStack, RenderTypes.entityTranslucent(skinTexture), lightCoords,
				OverlayTexture.NO_OVERLAY, null, -1, null);
		if (sleeve != null) {
			sleeve.resetPose();
			sleeve.visible = true;
			submitNodeCollector.submitModelPart(sleeve, poseStack, RenderTypes.entityTranslucent(skinTexture), lightCoords,
					OverlayTexture.NO_OVERLAY, null, -1, null);
		}
	}
}
