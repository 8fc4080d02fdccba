/** Stand-in for Minecraft's Criterion: names the trigger of one advancement criterion. */
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record Criterion(Identifier trigger) {
}
