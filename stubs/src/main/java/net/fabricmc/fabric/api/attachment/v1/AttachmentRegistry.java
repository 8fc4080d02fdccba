/** Stand-in for Fabric API's AttachmentRegistry: builds attachment types and keeps them in an ordered map by id. */
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public final class AttachmentRegistry {
	private static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

	private AttachmentRegistry() {
	}

	public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> consumer) {
		Builder<A> builder = new Builder<>();
		consumer.accept(builder);
		AttachmentType<A> type = new AttachmentType<>(id, builder.initializer, builder.persistenceCodec, builder.copyOnDeath);
		if (TYPES.putIfAbsent(id, type) != null) {
			throw new IllegalArgumentException("Attachment type " + id + " is already registered");
		}
		return type;
	}

	/** The registered type with this id, or null. */
	public static @Nullable AttachmentType<?> get(Identifier id) {
		return TYPES.get(id);
	}

	/** Every registered type, in registration order. */
	public static Collection<AttachmentType<?>> all() {
		return Collections.unmodifiableCollection(TYPES.values());
	}

	/**
	 * This builder only sets an initializer, a persistence codec and copy-on-death. Fabric API's
	 * builder also offers syncing attachment values to clients, which this stub does not.
	 */
	public static final class Builder<A> {
		private @Nullable Supplier<A> initializer;
		private @Nullable Codec<A> persistenceCodec;
		private boolean copyOnDeath;

		private Builder() {
		}

		public Builder<A> initializer(Supplier<A> initializer) {
			this.initializer = initializer;
			return this;
		}

		public Builder<A> persistent(Codec<A> codec) {
			this.persistenceCodec = codec;
			return this;
		}

		public Builder<A> copyOnDeath() {
			this.copyOnDeath = true;
			return this;
		}
	}
}
