/**
 * Stand-in for Minecraft's TradeSet: a pool of villager trades from which amount are drawn when a villager reaches a
 * level, read by key from data/<ns>/trade_set/<path>.json in the host's format ({"amount", "trades"}). The stand-in
 * reads a constant amount and a list of villager trade ids (no tag, no random sequence), and draws the first amount
 * trades in the listed order, each once (the host draws them at random).
 */
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import standin.DataPack;

public record TradeSet(List<ResourceKey<VillagerTrade>> trades, int amount) {
	/** The trade set with this key from the data files; empty when there is no such file. */
	public static Optional<TradeSet> byKey(ResourceKey<TradeSet> key) {
		return DataPack.entry(key, TradeSet::read);
	}

	/** A fresh offer for each drawn trade, as a villager gets them on reaching the level. */
	public MerchantOffers createOffers() {
		MerchantOffers offers = new MerchantOffers();
		for (ResourceKey<VillagerTrade> trade : trades.subList(0, Math.min(amount, trades.size()))) {
			offers.add(VillagerTrade.byKey(trade)
					.orElseThrow(() -> new IllegalStateException("Trade set names trade " + trade.identifier() + ", which has no file"))
					.getOffer());
		}
		return offers;
	}

	private static TradeSet read(JsonElement file) {
		JsonObject json = file.getAsJsonObject();
		List<ResourceKey<VillagerTrade>> trades = new ArrayList<>();
		for (JsonElement id : json.getAsJsonArray("trades")) {
			trades.add(ResourceKey.create(Registries.VILLAGER_TRADE, DataPack.id(id.getAsString())));
		}
		return new TradeSet(List.copyOf(trades), json.get("amount").getAsInt());
	}
}
