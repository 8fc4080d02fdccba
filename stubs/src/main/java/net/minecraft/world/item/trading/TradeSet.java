/**
 * Stand-in for Minecraft's TradeSet: the trades a profession offers at one level, read by key from
 * data/<ns>/trade_set/<path>.json on the class path, in the stand-in's plain schema:
 * {"trades":[{"wants":{"id","count"},"gives":{"id","count"},"max_uses","villager_experience"}]}.
 */
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.DataPack;

public record TradeSet(List<Trade> trades) {
	/** The trade set with this key from the data files; empty when there is no such file. */
	public static Optional<TradeSet> byKey(ResourceKey<TradeSet> key) {
		return DataPack.entry(key, TradeSet::read);
	}

	/** A fresh offer for each trade, as a villager gets them on reaching the level. */
	public MerchantOffers createOffers() {
		MerchantOffers offers = new MerchantOffers();
		for (Trade trade : trades) {
			offers.add(new MerchantOffer(stack(trade.wants(), trade.wantsCount()), stack(trade.gives(), trade.givesCount()), trade.maxUses(), trade.villagerExperience()));
		}
		return offers;
	}

	private static ItemStack stack(Identifier id, int count) {
		Item item = BuiltInRegistries.ITEM.getValue(id);
		if (item == null) {
			throw new IllegalStateException("Trade names item " + id + ", which is not registered");
		}
		return new ItemStack(item, count);
	}

	private static TradeSet read(JsonElement file) {
		List<Trade> trades = new ArrayList<>();
		for (JsonElement element : file.getAsJsonObject().getAsJsonArray("trades")) {
			JsonObject trade = element.getAsJsonObject();
			JsonObject wants = trade.getAsJsonObject("wants");
			JsonObject gives = trade.getAsJsonObject("gives");
			trades.add(new Trade(DataPack.id(wants.get("id").getAsString()), wants.get("count").getAsInt(),
					DataPack.id(gives.get("id").getAsString()), gives.get("count").getAsInt(),
					trade.get("max_uses").getAsInt(), trade.get("villager_experience").getAsInt()));
		}
		return new TradeSet(List.copyOf(trades));
	}

	/** One trade: wantsCount of one item for givesCount of another. */
	public record Trade(Identifier wants, int wantsCount, Identifier gives, int givesCount, int maxUses, int villagerExperience) {
	}
}
