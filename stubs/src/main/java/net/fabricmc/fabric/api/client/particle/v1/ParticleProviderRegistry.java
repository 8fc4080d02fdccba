/** Stand-in for Fabric API's ParticleProviderRegistry: a map from particle type to the factory of its provider. */
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import org.jspecify.annotations.Nullable;

public final class ParticleProviderRegistry {
	private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

	private final Map<ParticleType<?>, PendingParticleProvider<?>> providers = new LinkedHashMap<>();

	private ParticleProviderRegistry() {
	}

	public static ParticleProviderRegistry getInstance() {
		return INSTANCE;
	}

	public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleProvider<T> provider) {
		providers.put(type, provider);
	}

	/** The provider factory registered for a type, or null. */
	@SuppressWarnings("unchecked")
	public <T extends ParticleOptions> @Nullable PendingParticleProvider<T> get(ParticleType<T> type) {
		return (PendingParticleProvider<T>) providers.get(type);
	}

	/** Makes a particle provider once the type's sprites are known. */
	@FunctionalInterface
	public interface PendingParticleProvider<T extends ParticleOptions> {
		ParticleProvider<T> create(SpriteSet sprites);
	}
}
