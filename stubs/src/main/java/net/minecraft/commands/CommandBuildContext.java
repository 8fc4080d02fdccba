/** Stand-in for Minecraft's CommandBuildContext: registry access for argument types; the stand-in keeps nothing in it. */
package net.minecraft.commands;

public interface CommandBuildContext {
}
