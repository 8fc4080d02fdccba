/** Stand-in for Minecraft's ServerStatsCounter: a server player's stat counts. */
package net.minecraft.stats;

public class ServerStatsCounter extends StatsCounter {
}
