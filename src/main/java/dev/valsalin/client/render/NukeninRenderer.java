/*
 * Draws the Nukenin mob with NukeninModel plus a held-item layer, choosing between a normal
 * texture and an optional water-form one. Each frame extractRenderState fills the held-item fields
 * that ItemInHandLayer reads and copies the entity's water-form flag, which getTextureLocation
 * then checks. The slim flag picks both the baked layer and the model's hand offset, so the two
 * always agree.
 */
package dev.valsalin.client.render;

import dev.valsalin.entity.nukenin.NukeninEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;

// ============================================================
//  "NukeninRenderer"
//
//  Återanvänder vanilj `ItemInHandLayer` för vapnet i handen.
// ============================================================
public final class NukeninRenderer extends MobRenderer<NukeninEntity, NukeninRenderState, NukeninModel> {

	private final Identifier texture;
	/** Vattenformens textur, eller null om det inte finns någon. */
	private final Identifier waterTexture;
	private final ItemModelResolver itemModelResolver;

	/** Variant utan textur för vattenform. */
	public NukeninRenderer(EntityRendererProvider.Context context, String textureName, boolean slim) {
		this(context, textureName, null, slim);
	}

	public NukeninRenderer(EntityRendererProvider.Context context, String textureName, String waterTextureName, boolean slim) {
		super(context, new NukeninModel(context.bakeLayer(slim
			? BanditModelLayer.SLIM_LAYER
			: BanditModelLayer.STEVE_LAYER
		), slim), 0.5F);
		// The name is appended as given, so it must include the file extension: "a.png" becomes
		// textures/entity/nukenin/a.png.
		this.texture = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/nukenin/" + textureName);
		this.waterTexture = waterTextureName == null
			? null
			: Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/nukenin/" + waterTextureName);
		this.itemModelResolver = context.getItemModelResolver();
		this.addLayer(new ItemInHandLayer<>(this));
	}

	@Override
	public NukeninRenderState createRenderState() {
		return new NukeninRenderState();
	}

	@Override
	public void extractRenderState(NukeninEntity entity, NukeninRenderState renderState, float partialTick) {
		super.extractRenderState(entity, renderState, partialTick);
		ArmedEntityRenderState.extractArmedEntityRenderState(entity, renderState, this.itemModelResolver, partialTick);
		// Because the flag is copied every frame, the texture follows the entity's current form
		// with no other bookkeeping.
		renderState.waterForm = entity.isWaterForm();
	}

	@Override
	public Identifier getTextureLocation(NukeninRenderState renderState) {
		// When no water texture was given, water form falls back to the normal texture.
		return renderState.waterForm && this.waterTexture != null ? this.waterTexture : this.texture;
	}
}
