/** Stand-in for Minecraft's SynchedEntityData: an entity's synced values by accessor id, with a dirty flag per value. */
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class SynchedEntityData {
	private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

	private final SyncedDataHolder holder;
	private final Map<Integer, DataItem<?>> items;

	private SynchedEntityData(SyncedDataHolder holder, Map<Integer, DataItem<?>> items) {
		this.holder = holder;
		this.items = items;
	}

	/** Ids continue from the nearest superclass that defined values, as on the host. */
	public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
		int id;
		if (ID_COUNTS.containsKey(owner)) {
			id = ID_COUNTS.get(owner);
		} else {
			id = 0;
			for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
				if (ID_COUNTS.containsKey(c)) {
					id = ID_COUNTS.get(c);
					break;
				}
			}
		}
		// No upper bound is checked here, while Minecraft's defineId throws once an id would
		// exceed 254.
		ID_COUNTS.put(owner, id + 1);
		return new EntityDataAccessor<>(id, serializer);
	}

	@SuppressWarnings("unchecked")
	private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
		DataItem<T> item = (DataItem<T>) items.get(accessor.id());
		if (item == null) {
			throw new IllegalArgumentException("Data value id " + accessor.id() + " not defined for " + holder.getClass().getName());
		}
		return item;
	}

	public <T> T get(EntityDataAccessor<T> accessor) {
		return item(accessor).value;
	}

	public <T> void set(EntityDataAccessor<T> accessor, T value) {
		DataItem<T> item = item(accessor);
		if (!Objects.equals(item.value, value)) {
			item.value = value;
			item.dirty = true;
			holder.onSyncedDataUpdated(accessor);
		}
	}

	public boolean isDirty() {
		return items.values().stream().anyMatch(i -> i.dirty);
	}

	/** As the host's entity data packets do: the same entity's copy on the client takes each value that differs. */
	public void copyTo(SynchedEntityData copy) {
		for (DataItem<?> item : items.values()) {
			copyItem(item, copy);
		}
	}

	private static <T> void copyItem(DataItem<T> item, SynchedEntityData copy) {
		copy.set(item.accessor, item.value);
	}

	private static final class DataItem<T> {
		private final EntityDataAccessor<T> accessor;
		private T value;
		private boolean dirty;

		private DataItem(EntityDataAccessor<T> accessor, T value) {
			this.accessor = accessor;
			this.value = value;
		}
	}

	public static class Builder {
		private final SyncedDataHolder holder;
		private final Map<Integer, DataItem<?>> items = new TreeMap<>();

		public Builder(SyncedDataHolder holder) {
			this.holder = holder;
		}

		public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
			// Only duplicates are rejected here; Minecraft also throws for a serializer that was
			// never registered.
			if (items.containsKey(accessor.id())) {
				throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
			}
			items.put(accessor.id(), new DataItem<>(accessor, value));
			return this;
		}

		public SynchedEntityData build() {
			return new SynchedEntityData(holder, items);
		}
	}
}
