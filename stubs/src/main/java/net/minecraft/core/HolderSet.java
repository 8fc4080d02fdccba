/** Stand-in for Minecraft's HolderSet: a plain list of holders. */
package net.minecraft.core;

import java.util.List;

public interface HolderSet<T> {
	List<Holder<T>> holders();

	default boolean contains(Holder<T> holder) {
		for (Holder<T> h : holders()) {
			if (h == holder || h.value() == holder.value()) {
				return true;
			}
		}
		return false;
	}
}
