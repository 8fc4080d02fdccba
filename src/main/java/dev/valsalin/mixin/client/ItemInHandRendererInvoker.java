/*
 * Holds only a private constructor, so it cannot be instantiated.
 */
package dev.valsalin.mixin.client;

public final class ItemInHandRendererInvoker {
	private ItemInHandRendererInvoker() {
	}
}
