/** Stand-in for Minecraft's Structure: a placed structure kind (used as a registry and tag element type). */
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
