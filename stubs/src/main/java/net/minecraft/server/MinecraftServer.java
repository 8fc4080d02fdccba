/** Stand-in for Minecraft's MinecraftServer: its levels (and the world difficulty), player list, advancements, loot tables and a queue of deferred tasks. */
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.thread.BlockableEventLoop;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.HolderLookup;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;

public class MinecraftServer extends BlockableEventLoop {
	private final List<ServerLevel> levels = new ArrayList<>();
	private final PlayerList playerList = new PlayerList(this);
	private final ServerAdvancementManager advancements = new ServerAdvancementManager();
	private final Commands commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext() {
	});
	private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(new HolderLookup.Provider() {
	});
	private int tickCount;

	public void addLevel(ServerLevel level) {
		levels.add(level);
	}

	/** Sets the world's difficulty, which every level reports (as /difficulty or the options screen do). */
	public void setDifficulty(Difficulty difficulty, boolean forced) {
		for (ServerLevel level : getAllLevels()) {
			level.setDifficulty(difficulty);
		}
	}

	public Iterable<ServerLevel> getAllLevels() {
		return levels;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	/** The loot tables loaded with the server's data (the modify event fired when they were loaded). */
	public ReloadableServerRegistries.Holder reloadableRegistries() {
		return reloadableRegistries;
	}

	public ServerAdvancementManager getAdvancements() {
		return advancements;
	}

	/** The server's commands; command registration fired when the server was created. */
	public Commands getCommands() {
		return commands;
	}

	public int getTickCount() {
		return tickCount;
	}

	/** One server tick: queued tasks run, each level ticks (its entities), then the end-of-tick event fires. */
	public void tickServer() {
		runTasks();
		tickCount++;
		for (ServerLevel level : new ArrayList<>(levels)) {
			level.tick();
		}
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}

	/** Sets the weather of every level (the host sets the overworld's, and this stand-in has no other kind). */
	public void setWeatherParameters(int clearWeatherTime, int rainTime, boolean raining, boolean thundering) {
		for (ServerLevel level : levels) {
			level.setWeatherParameters(clearWeatherTime, rainTime, raining, thundering);
		}
	}
}
