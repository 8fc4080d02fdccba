/*
 * Mob renderer for genin entities that reuses the nukenin model and render state. It bakes the
 * wide or slim bandit model layer according to the slim flag, and it draws held items through an
 * item-in-hand layer. Each entity instance gets its texture from the name passed in at
 * construction.
 */
package dev.valsalin.client.render;

import dev.valsalin.entity.genin.GeninEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;

/**
 * The shadow radius passed to the superclass is 0.5.
 */
public final class GeninRenderer extends MobRenderer<GeninEntity, NukeninRenderState, NukeninModel> {
	private final Identifier texture;
	private final ItemModelResolver itemModelResolver;

	public GeninRenderer(EntityRendererProvider.Context context, String textureName, boolean slim) {
		super(
				context,
				new NukeninModel(context.bakeLayer(slim ? BanditModelLayer.SLIM_LAYER : BanditModelLayer.STEVE_LAYER), slim),
				0.5F
		);
		// No extension is appended, so the caller supplies the full file name. For example, a.png
		// becomes steve_way_of_shinobi:textures/entity/genin/a.png.
		this.texture = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/genin/" + textureName);
		this.itemModelResolver = context.getItemModelResolver();
		this.addLayer(new ItemInHandLayer<>(this));
	}

	@Override
	public NukeninRenderState createRenderState() {
		return new NukeninRenderState();
	}

	@Override
	public void extractRenderState(GeninEntity entity, NukeninRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// Fills the armed-entity part of the state with the held items; the item-in-hand layer
		// added in the constructor reads these.
		ArmedEntityRenderState.extractArmedEntityRenderState(entity, state, this.itemModelResolver, partialTick);
		// Set on every extraction, so a genin always hands the non-water form to the shared
		// nukenin model.
		state.waterForm = false;
	}

	@Override
	public Identifier getTextureLocation(NukeninRenderState state) {
		return this.texture;
	}
}
