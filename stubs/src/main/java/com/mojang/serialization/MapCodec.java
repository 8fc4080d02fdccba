/** Stand-in for DataFixerUpper's MapCodec: encodes a value to a map of named fields and decodes it back. */
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface MapCodec<A> {
	Map<String, Object> encode(A value);

	A decode(Map<String, Object> data);

	/** A codec with no fields that always decodes a fresh value from the factory. */
	static <A> MapCodec<A> unit(Supplier<A> factory) {
		return new MapCodec<>() {
			@Override
			public Map<String, Object> encode(A value) {
				return new LinkedHashMap<>();
			}

			@Override
			public A decode(Map<String, Object> data) {
				return factory.get();
			}
		};
	}
}
