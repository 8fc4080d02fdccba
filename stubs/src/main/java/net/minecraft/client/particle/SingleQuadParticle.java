/** Stand-in for Minecraft's SingleQuadParticle: a particle with a quad size, a sprite and a layer; draws nothing. */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
	protected float quadSize = 0.2F;
	protected TextureAtlasSprite sprite;

	protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
			TextureAtlasSprite sprite) {
		super(level, x, y, z, xd, yd, zd);
		this.sprite = sprite;
	}

	protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
		super(level, x, y, z);
		this.sprite = sprite;
	}

	protected abstract Layer getLayer();

	protected void setSprite(TextureAtlasSprite sprite) {
		this.sprite = sprite;
	}

	/** Picks the sprite for the current age out of the set. */
	public void setSpriteFromAge(SpriteSet sprites) {
		if (!this.removed) {
			setSprite(sprites.get(this.age, this.lifetime));
		}
	}

	/** Stand-in for SingleQuadParticle.Layer: how the quad is blended. */
	public enum Layer {
		OPAQUE,
		TRANSLUCENT
	}
}
