/** Stand-in for Minecraft's TradeSet: only used as a registry key type by the mod (trade sets are data). */
package net.minecraft.world.item.trading;

public class TradeSet {
}
