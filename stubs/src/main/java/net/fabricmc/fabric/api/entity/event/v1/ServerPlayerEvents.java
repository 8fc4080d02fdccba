/** Stand-in for Fabric API's ServerPlayerEvents: join, leave, copy-from and after-respawn, in listener order. */
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
	/** Fired while a respawned (or returning) player's data is copied from the old player object. */
	public static final Event<CopyFrom> COPY_FROM = EventFactory.createArrayBacked(CopyFrom.class, listeners -> (oldPlayer, newPlayer, alive) -> {
		for (CopyFrom listener : listeners) {
			listener.copyFromPlayer(oldPlayer, newPlayer, alive);
		}
	});

	/** Fired after a player has respawned; alive is true when it was not a death (e.g. leaving the End). */
	public static final Event<AfterRespawn> AFTER_RESPAWN = EventFactory.createArrayBacked(AfterRespawn.class, listeners -> (oldPlayer, newPlayer, alive) -> {
		for (AfterRespawn listener : listeners) {
			listener.afterRespawn(oldPlayer, newPlayer, alive);
		}
	});

	public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class, listeners -> player -> {
		for (Join listener : listeners) {
			listener.onJoin(player);
		}
	});

	public static final Event<Leave> LEAVE = EventFactory.createArrayBacked(Leave.class, listeners -> player -> {
		for (Leave listener : listeners) {
			listener.onLeave(player);
		}
	});

	private ServerPlayerEvents() {
	}

	@FunctionalInterface
	public interface CopyFrom {
		void copyFromPlayer(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
	}

	@FunctionalInterface
	public interface AfterRespawn {
		void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
	}

	@FunctionalInterface
	public interface Join {
		void onJoin(ServerPlayer player);
	}

	@FunctionalInterface
	public interface Leave {
		void onLeave(ServerPlayer player);
	}
}
