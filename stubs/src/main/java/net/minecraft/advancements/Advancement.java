/** Stand-in for Minecraft's Advancement: its criteria by name; display and rewards are not kept. */
package net.minecraft.advancements;

import java.util.Map;

public record Advancement(Map<String, Criterion> criteria) {
}
