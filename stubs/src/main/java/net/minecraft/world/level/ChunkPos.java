/** Stand-in for Minecraft's ChunkPos: chunk coordinates and their packed long form. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public final class ChunkPos {
	public final int x;
	public final int z;

	public ChunkPos(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public ChunkPos(BlockPos pos) {
		this(pos.getX() >> 4, pos.getZ() >> 4);
	}

	public static long pack(int x, int z) {
		return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
	}

	public long pack() {
		return pack(x, z);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ChunkPos other && other.x == x && other.z == z;
	}

	/**
	 * Hashes the packed long; Minecraft's ChunkPos mixes x and z with its own formula.
	 */
	@Override
	public int hashCode() {
		return Long.hashCode(pack());
	}

	@Override
	public String toString() {
		return "[" + x + ", " + z + "]";
	}
}
