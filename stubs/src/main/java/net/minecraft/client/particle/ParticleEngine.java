/**
 * Stand-in for Minecraft's ParticleEngine: creates each particle through the provider registered for its type with
 * Fabric's ParticleProviderRegistry (a type with none makes no particle), keeps the live ones (readable by a run) and
 * ticks them, dropping the removed; draws nothing.
 */
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;
import org.jspecify.annotations.Nullable;

public class ParticleEngine {
	private static final TextureAtlasSprite SPRITE = new TextureAtlasSprite();
	/** Every type gets the same one-sprite set: there are no textures here. */
	private static final SpriteSet SPRITES = new SpriteSet() {
		@Override
		public TextureAtlasSprite get(int age, int lifetime) {
			return SPRITE;
		}

		@Override
		public TextureAtlasSprite get(RandomSource random) {
			return SPRITE;
		}
	};

	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
	private final List<Particle> particles = new ArrayList<>();
	private final RandomSource random = RandomSource.create();
	private @Nullable ClientLevel level;

	/** The client joins a level: the particles of the last one are gone. */
	public void setLevel(@Nullable ClientLevel level) {
		this.level = level;
		particles.clear();
	}

	/** Creates the particle in the level through its type's provider and keeps it; null when the type has no provider. */
	@SuppressWarnings("unchecked")
	public @Nullable Particle createParticle(ParticleOptions options, double x, double y, double z,
			double xSpeed, double ySpeed, double zSpeed) {
		ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.computeIfAbsent(options.getType(), type -> {
			ParticleProviderRegistry.PendingParticleProvider<?> pending = ParticleProviderRegistry.getInstance().get(type);
			return pending == null ? null : pending.create(SPRITES);
		});
		Particle particle = provider == null || level == null ? null : provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed, random);
		if (particle != null) {
			particles.add(particle);
		}
		return particle;
	}

	/** One tick of every live particle; the removed ones are dropped. */
	public void tick() {
		for (Particle particle : List.copyOf(particles)) {
			particle.tick();
		}
		particles.removeIf(particle -> !particle.isAlive());
	}

	/** The live particles, oldest first. */
	public List<Particle> particles() {
		return List.copyOf(particles);
	}
}
