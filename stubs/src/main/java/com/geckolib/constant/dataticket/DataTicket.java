/** Stand-in for GeckoLib's DataTicket: a typed key for data carried on a render state; compared by identity. */
package com.geckolib.constant.dataticket;

import com.google.common.reflect.TypeToken;

public final class DataTicket<D> {
	private final String id;
	private final TypeToken<D> type;

	private DataTicket(String id, TypeToken<D> type) {
		this.id = id;
		this.type = type;
	}

	public static <D> DataTicket<D> create(String id, TypeToken<D> type) {
		return new DataTicket<>(id, type);
	}

	public String id() {
		return id;
	}

	public TypeToken<D> type() {
		return type;
	}

	@Override
	public String toString() {
		return "DataTicket[" + id + ": " + type + "]";
	}
}
