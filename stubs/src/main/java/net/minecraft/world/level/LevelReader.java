/** Stand-in for Minecraft's LevelReader: a block getter with height bounds. */
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
	int getMinY();

	int getMaxY();
}
