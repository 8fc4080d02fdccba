/*
 * Renders a clone entity as a player figure using the player model, with armor, held-item and
 * ByakugoSeal layers. extractRenderState fills the standard humanoid state, then writes extra
 * flags through ShinobiAvatarRenderStateAccess. It uses the creator's skin when the creator is a
 * client player and the default skin otherwise, turns on every skin overlay part, and hides the
 * cape. getTextureLocation reads the body texture from whichever skin was chosen.
 */
package dev.valsalin.client.render;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.client.animation.ShinobiAvatarRenderStateAccess;
import dev.valsalin.entity.clone.KageBunshinEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class KageBunshinCloneRenderer
        extends HumanoidMobRenderer<KageBunshinEntity, AvatarRenderState, PlayerModel> {
    public KageBunshinCloneRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        ArmorModelSet<HumanoidModel<AvatarRenderState>> armorModels = ArmorModelSet.bake(
                ModelLayers.PLAYER_ARMOR,
                context.getModelSet(),
                HumanoidModel::new);
        // The layers are drawn in the order they are added: armor, then held items, then the seal.
        this.addLayer(new HumanoidArmorLayer<>(this, armorModels, context.getEquipmentRenderer()));
        this.addLayer(new ItemInHandLayer<>(this));
        this.addLayer(new ByakugoSealRenderLayer(this));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(KageBunshinEntity entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // This cast requires that AvatarRenderState implements ShinobiAvatarRenderStateAccess;
        // otherwise it throws ClassCastException.
        ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess) state;
        access.shinobi$setCloneRasenganAssist(entity.isRasenganAssisting());
        // The default skin is set first, so a null creator or one that is not a client player
        // still has a skin.
        state.skin = DefaultPlayerSkin.getDefaultSkin();

        LivingEntity creator = entity.getCreator();
        if (creator instanceof AbstractClientPlayer clientPlayer) {
            state.skin = clientPlayer.getSkin();
        }

        // The mark shows only for a non-null creator whose UUID HandSealInput reports; the entity
        // id is set only then and is -1 otherwise.
        boolean byakugoVisible = creator != null && HandSealInput.isByakugoVisible(creator.getUUID());
        access.shinobi$setByakugoVisible(byakugoVisible);
        access.shinobi$setByakugoEntityId(byakugoVisible ? entity.getId() : -1);

        // The overlay parts are forced on regardless of the creator's skin settings, while the
        // cape and spectator look stay off.
        state.showHat = true;
        state.showJacket = true;
        state.showLeftPants = true;
        state.showRightPants = true;
        state.showLeftSleeve = true;
        state.showRightSleeve = true;
        state.showCape = false;
        state.isSpectator = false;

        // While assisting, both hands' stacks and item states are emptied, so ItemInHandLayer has
        // nothing to draw.
        if (entity.isRasenganAssisting()) {
            state.leftHandItemStack = ItemStack.EMPTY;
            state.rightHandItemStack = ItemStack.EMPTY;
            state.leftHandItemState.clear();
            state.rightHandItemState.clear();
        }
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        // A null skin falls back to the default player texture.
        return state.skin != null ? state.skin.body().texturePath() : DefaultPlayerSkin.getDefaultTexture();
    }
}
