/**
 * Stand-in for Minecraft's Villager: an ageable mob with villager data (profession and level), the offers its
 * profession's trade set gives, and the player it trades with after a right-click opened the merchant menu.
 */
package net.minecraft.world.entity.npc.villager;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
	private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);
	private MerchantOffers offers;
	private Player tradingPlayer;

	public Villager(EntityType<? extends Villager> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5);
	}

	public VillagerData getVillagerData() {
		return this.villagerData;
	}

	/** A new profession drops the offers of the old one. */
	public void setVillagerData(VillagerData data) {
		if (data.profession() != this.villagerData.profession()) {
			this.offers = null;
		}
		this.villagerData = data;
	}

	/** The offers, made on first use from the trade set the profession names for the villager's level (none without one). */
	public MerchantOffers getOffers() {
		if (offers == null) {
			offers = new MerchantOffers();
			ResourceKey<TradeSet> tradeSet = villagerData.profession().value().getTrades(villagerData.level());
			if (tradeSet != null) {
				TradeSet.byKey(tradeSet).ifPresent(trades -> offers.addAll(trades.createOffers()));
			}
		}
		return offers;
	}

	/**
	 * Right-click: a grown villager with offers, not trading with someone else, opens its merchant menu to the player
	 * and trades with them; else it only shakes its head.
	 */
	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		if (!isBaby() && (tradingPlayer == null || tradingPlayer == player) && !getOffers().isEmpty()) {
			player.openMenu(new SimpleMenuProvider((containerId, inventory, opener) -> new MerchantMenu(containerId, inventory, this), getDisplayName()));
			tradingPlayer = player;
		}
		return InteractionResult.SUCCESS;
	}

	/** The player whose merchant screen shows this villager's offers, or null. */
	public Player getTradingPlayer() {
		return tradingPlayer;
	}

	public void setTradingPlayer(Player player) {
		this.tradingPlayer = player;
	}

	@Override
	public void tick() {
		super.tick();
	}
}
