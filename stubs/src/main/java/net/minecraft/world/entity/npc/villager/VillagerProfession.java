/** Stand-in for Minecraft's VillagerProfession: name, job-site predicates, requested items, secondary POI blocks, work sound and trade set keys by level. */
package net.minecraft.world.entity.npc.villager;

import java.util.function.Predicate;

import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.block.Block;

public record VillagerProfession(
		Component name,
		Predicate<Holder<PoiType>> heldJobSite,
		Predicate<Holder<PoiType>> acquirableJobSite,
		ImmutableSet<Item> requestedItems,
		ImmutableSet<Block> secondaryPoi,
		SoundEvent workSound,
		Int2ObjectMap<ResourceKey<TradeSet>> tradeSetsByLevel) {

	/** The profession of a villager without a job; held directly, so it matches no registry key. */
	public static final Holder<VillagerProfession> NONE = Holder.direct(new VillagerProfession(
			Component.literal("none"), poi -> false, poi -> false, ImmutableSet.of(), ImmutableSet.of(), null, Int2ObjectMaps.emptyMap()));

	public ResourceKey<TradeSet> getTrades(int level) {
		return this.tradeSetsByLevel.get(level);
	}
}
