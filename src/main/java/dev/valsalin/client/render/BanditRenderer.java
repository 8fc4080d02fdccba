/*
 * Draws bandit mission mobs through MobRenderer with a BanditModel baked from the slim or standard
 * layer, a fixed texture path built from a name, and an ItemInHandLayer for held items. Each
 * frame, extractRenderState fills both the base mob fields and the armed-entity hand fields that
 * the model and layer read.
 */
package dev.valsalin.client.render;

import dev.valsalin.entity.mission.BanditEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;

/**
 * Renderer that draws a bandit with {@link BanditModel}, its held items and
 * {@link #texture}.
 */
public final class BanditRenderer extends MobRenderer<BanditEntity, ArmedEntityRenderState, BanditModel> {
    private final Identifier texture;
    private final ItemModelResolver itemModelResolver;

    public BanditRenderer(EntityRendererProvider.Context context, String textureName, boolean slim) {
        // The slim flag picks the baked layer and is also passed to the model, so the geometry and
        // the hand offset agree. 0.5F is the shadow radius.
        super(context, new BanditModel(context.bakeLayer(slim ? BanditModelLayer.SLIM_LAYER : BanditModelLayer.STEVE_LAYER), slim), 0.5F);
        // The name is appended as given. For example, "bandit.png" becomes
        // steve_way_of_shinobi:textures/entity/mission/bandit.png.
        this.texture = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/mission/" + textureName);
        this.itemModelResolver = context.getItemModelResolver();
        this.addLayer((RenderLayer) new ItemInHandLayer<>(this));
    }

    @Override
    public ArmedEntityRenderState createRenderState() {
        return new ArmedEntityRenderState();
    }

    @Override
    public void extractRenderState(BanditEntity entity, ArmedEntityRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // This second pass resolves the held item stacks into hand item states. Without it, the
        // hand fields used by ItemInHandLayer are not filled.
        ArmedEntityRenderState.extractArmedEntityRenderState(entity, state, this.itemModelResolver, partialTick);
    }

    @Override
    public Identifier getTextureLocation(ArmedEntityRenderState state) {
        return this.texture;
    }
}
