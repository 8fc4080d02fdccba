/** Stand-in for Minecraft's CatRenderer: the cat model with a cat texture. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.animal.feline.AbstractFelineModel;
import net.minecraft.client.model.animal.feline.CatModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.CatRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.feline.Cat;

public class CatRenderer extends MobRenderer<Cat, CatRenderState, AbstractFelineModel<CatRenderState>> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/cat/tabby.png");

	public CatRenderer(EntityRendererProvider.Context context) {
		super(context, new CatModel(context.bakeLayer(ModelLayers.CAT)), 0.4F);
	}

	@Override
	public CatRenderState createRenderState() {
		return new CatRenderState();
	}

	@Override
	public Identifier getTextureLocation(CatRenderState state) {
		// Every cat gets the tabby texture in this stub, whereas Minecraft picks the texture from
		// the cat's variant.
		return TEXTURE;
	}
}
