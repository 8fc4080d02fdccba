/** Stand-in for GeckoLib's DataTickets: the built-in render-state data keys the mod reads. */
package com.geckolib.constant;

import com.geckolib.constant.dataticket.DataTicket;
import com.google.common.reflect.TypeToken;

public final class DataTickets {
	/** The entity's pitch (x rotation) in degrees, filled in when its render state is extracted. */
	public static final DataTicket<Float> ENTITY_PITCH = DataTicket.create("entity_pitch", TypeToken.of(Float.class));

	private DataTickets() {
	}
}
