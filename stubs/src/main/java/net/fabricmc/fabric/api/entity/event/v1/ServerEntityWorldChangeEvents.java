/** Stand-in for Fabric API's ServerEntityWorldChangeEvents: the event fired after a player moved to another level. */
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServerEntityWorldChangeEvents {
	public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_WORLD = EventFactory.createArrayBacked(AfterPlayerChange.class, listeners -> (player, origin, destination) -> {
		for (AfterPlayerChange listener : listeners) {
			listener.afterChangeWorld(player, origin, destination);
		}
	});

	private ServerEntityWorldChangeEvents() {
	}

	@FunctionalInterface
	public interface AfterPlayerChange {
		void afterChangeWorld(ServerPlayer player, ServerLevel origin, ServerLevel destination);
	}
}
