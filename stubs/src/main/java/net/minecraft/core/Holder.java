/** Stand-in for Minecraft's Holder: a value, optionally with its registry key. */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
	T value();

	/** True when this holder's registry key is the given one; direct holders have no key. */
	default boolean is(ResourceKey<T> key) {
		return false;
	}

	default boolean is(TagKey<T> tag) {
		return tag.contains(value());
	}

	static <T> Holder<T> direct(T value) {
		return new Direct<>(value);
	}

	record Direct<T>(T value) implements Holder<T> {
	}

	final class Reference<T> implements Holder<T> {
		private final ResourceKey<T> key;
		private final T value;

		public Reference(ResourceKey<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		public ResourceKey<T> key() {
			return key;
		}

		@Override
		public T value() {
			return value;
		}

		@Override
		public boolean is(ResourceKey<T> other) {
			return key.equals(other);
		}
	}
}
