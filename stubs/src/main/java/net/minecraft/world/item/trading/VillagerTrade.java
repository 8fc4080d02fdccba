/**
 * Stand-in for Minecraft's VillagerTrade: one trade a merchant can offer, read by key from
 * data/<ns>/villager_trade/<path>.json in the host's format: wants and gives ({"id", "count"}, count 1 when left out),
 * max_uses (4 when left out) and xp (1 when left out), as constants. The fields the mod's trades leave out
 * (additional_wants, given_item_modifiers, reputation_discount, merchant_predicate) are not read.
 */
package net.minecraft.world.item.trading;

import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.DataPack;

public record VillagerTrade(ItemStack wants, ItemStack gives, int maxUses, int xp) {
	/** The trade with this key from the data files; empty when there is no such file. */
	public static Optional<VillagerTrade> byKey(ResourceKey<VillagerTrade> key) {
		return DataPack.entry(key, VillagerTrade::read);
	}

	/** A fresh offer of this trade, no use taken yet. */
	public MerchantOffer getOffer() {
		return new MerchantOffer(wants.copy(), gives.copy(), maxUses, xp);
	}

	private static VillagerTrade read(JsonElement file) {
		JsonObject json = file.getAsJsonObject();
		return new VillagerTrade(stack(json.getAsJsonObject("wants")), stack(json.getAsJsonObject("gives")),
				json.has("max_uses") ? json.get("max_uses").getAsInt() : 4, json.has("xp") ? json.get("xp").getAsInt() : 1);
	}

	private static ItemStack stack(JsonObject json) {
		Identifier id = DataPack.id(json.get("id").getAsString());
		Item item = BuiltInRegistries.ITEM.getValue(id);
		if (item == null) {
			throw new IllegalStateException("Trade names item " + id + ", which is not registered");
		}
		return new ItemStack(item, json.has("count") ? json.get("count").getAsInt() : 1);
	}
}
