/** Stand-in for Fabric API's PlayerBlockBreakEvents: the after-break event, listeners called in order. */
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/**
 * Only the AFTER event is defined in this stub, while Fabric API's class also has the BEFORE and
 * CANCELED block-break events.
 */
public final class PlayerBlockBreakEvents {
	public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class, listeners -> (level, player, pos, state, blockEntity) -> {
		for (After listener : listeners) {
			listener.afterBlockBreak(level, player, pos, state, blockEntity);
		}
	});

	private PlayerBlockBreakEvents() {
	}

	@FunctionalInterface
	public interface After {
		void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity);
	}
}
