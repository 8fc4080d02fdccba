/** Stand-in for Fabric API's AttachmentType: an id, an initializer, and the persistent/copy-on-death flags. */
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public final class AttachmentType<A> {
	private final Identifier identifier;
	private final @Nullable Supplier<A> initializer;
	private final @Nullable Codec<A> persistenceCodec;
	private final boolean copyOnDeath;

	AttachmentType(Identifier identifier, @Nullable Supplier<A> initializer, @Nullable Codec<A> persistenceCodec, boolean copyOnDeath) {
		this.identifier = identifier;
		this.initializer = initializer;
		this.persistenceCodec = persistenceCodec;
		this.copyOnDeath = copyOnDeath;
	}

	public Identifier identifier() {
		return identifier;
	}

	public @Nullable Supplier<A> initializer() {
		return initializer;
	}

	public @Nullable Codec<A> persistenceCodec() {
		return persistenceCodec;
	}

	public boolean isPersistent() {
		return persistenceCodec != null;
	}

	public boolean copyOnDeath() {
		return copyOnDeath;
	}

	@Override
	public String toString() {
		return "AttachmentType[" + identifier + "]";
	}
}
