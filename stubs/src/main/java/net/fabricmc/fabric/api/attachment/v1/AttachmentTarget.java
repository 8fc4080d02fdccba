/**
 * Stand-in for Fabric API's AttachmentTarget (injected into Entity): typed values kept in the target's own
 * attachment map. Implementors only supply that map.
 */
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Map;

import org.jspecify.annotations.Nullable;

public interface AttachmentTarget {
	/** The target's attachment values, keyed by type. Mutable and owned by the target. */
	Map<AttachmentType<?>, Object> attachments();

	@SuppressWarnings("unchecked")
	default <A> @Nullable A getAttached(AttachmentType<A> type) {
		return (A) attachments().get(type);
	}

	default <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
		A value = getAttached(type);
		return value != null ? value : defaultValue;
	}

	/** Stores the value (null removes it) and returns the previous one. */
	@SuppressWarnings("unchecked")
	default <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
		if (value == null) {
			return (A) attachments().remove(type);
		}
		return (A) attachments().put(type, value);
	}
}
