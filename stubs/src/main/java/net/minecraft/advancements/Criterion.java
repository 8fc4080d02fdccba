/** Stand-in for Minecraft's Criterion: names the trigger of one advancement criterion and keeps its conditions as read. */
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import net.minecraft.resources.Identifier;

public record Criterion(Identifier trigger, JsonObject conditions) {
}
