/** Stand-in for Minecraft's LevelChunk: a chunk position in a level (blocks are kept by the level itself). */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
	private final Level level;
	private final ChunkPos pos;

	public LevelChunk(Level level, ChunkPos pos) {
		this.level = level;
		this.pos = pos;
	}

	public Level getLevel() {
		return level;
	}

	public ChunkPos getPos() {
		return pos;
	}
}
