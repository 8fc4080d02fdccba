/**
 * Stand-in for GeckoLib's GeoRenderState (injected into EntityRenderState): data keyed by DataTicket, kept in
 * the render state's own map. Implementors only supply that map.
 */
package com.geckolib.renderer.base;

import java.util.Map;

import com.geckolib.constant.dataticket.DataTicket;
import org.jspecify.annotations.Nullable;

public interface GeoRenderState {
	/** The render state's GeckoLib data, keyed by ticket. Mutable and owned by the render state. */
	Map<DataTicket<?>, Object> geckolibData();

	default <D> void addGeckolibData(DataTicket<D> ticket, @Nullable D data) {
		geckolibData().put(ticket, data);
	}

	@SuppressWarnings("unchecked")
	default <D> @Nullable D getGeckolibData(DataTicket<D> ticket) {
		return (D) geckolibData().get(ticket);
	}

	default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
		D value = getGeckolibData(ticket);
		return value != null ? value : defaultValue;
	}
}
