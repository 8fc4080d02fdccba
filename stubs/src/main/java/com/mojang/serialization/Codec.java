/**
 * Stand-in for DataFixerUpper's Codec: encodes a value to a plain Java tree (Boolean, Number, String, List,
 * Map) and decodes it back, failing with IllegalArgumentException on data of the wrong shape.
 */
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
	Codec<Boolean> BOOL = primitive(Boolean.class, v -> v);
	Codec<Integer> INT = primitive(Number.class, Number::intValue);
	Codec<Long> LONG = primitive(Number.class, Number::longValue);
	Codec<Float> FLOAT = primitive(Number.class, Number::floatValue);
	Codec<String> STRING = primitive(String.class, v -> v);

	/**
	 * Encoding here returns the plain value tree directly, while DataFixerUpper's encode takes a
	 * DynamicOps and returns a DataResult.
	 */
	Object encode(A value);

	/**
	 * Data of the wrong shape throws IllegalArgumentException in this stub, unlike DataFixerUpper,
	 * where decoding returns a DataResult carrying the error.
	 */
	A decode(Object data);

	static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
		return new Codec<>() {
			@Override
			public Object encode(A value) {
				return encoder.apply(value);
			}

			@Override
			public A decode(Object data) {
				return decoder.apply(data);
			}
		};
	}

	private static <T, A> Codec<A> primitive(Class<T> dataType, Function<T, A> read) {
		return of(value -> value, data -> {
			if (!dataType.isInstance(data)) {
				throw new IllegalArgumentException("Not a " + dataType.getSimpleName() + ": " + data);
			}
			return read.apply(dataType.cast(data));
		});
	}

	default Codec<List<A>> listOf() {
		Codec<A> element = this;
		return of(list -> {
			List<Object> out = new ArrayList<>();
			for (A value : list) {
				out.add(element.encode(value));
			}
			return out;
		}, data -> {
			if (!(data instanceof List<?> items)) {
				throw new IllegalArgumentException("Not a list: " + data);
			}
			List<A> out = new ArrayList<>();
			for (Object item : items) {
				out.add(element.decode(item));
			}
			return out;
		});
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		Codec<A> base = this;
		return of(value -> base.encode(from.apply(value)), data -> to.apply(base.decode(data)));
	}
}
