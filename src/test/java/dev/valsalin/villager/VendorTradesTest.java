/*
 * Spawns vendors by profession and opens their merchant menu with a right-click. It then buys
 * through the same select-trade packet and result-slot shift-click the client sends, counting
 * coins and items with Journeys.count. The last test places a desert village structure start over
 * the origin chunk, registering the structure key if it is missing. It then checks which academy
 * floor and which vendors a new villager inside it brings.
 */
package dev.valsalin.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import dev.valsalin.Journeys;
import dev.valsalin.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** Vendors sell their level-1 trade sets (mod data) for Ryo through the merchant menu; a desert village gets the desert academy template and its vendors. */
class VendorTradesTest {
	@Test
	void eachVendorSellsItsTradesForRyo() {
		Session session = Launcher.start("Choji");
		// Ten of each coin covers all three purchases: 2 RYO_10 for the ramen, and 1 + 5 = 6
		// RYO_100 for the shirt and the katana.
		session.player().getInventory().add(new ItemStack(ModItems.RYO_10, 10));
		session.player().getInventory().add(new ItemStack(ModItems.RYO_100, 10));

		// The food vendor shows 5 offers, and ramen costs 2 RYO_10, so the coins go from 10 to 8.
		buy(session, FoodVendorBootstrap.FOOD_VENDOR, 5, ModItems.RAMEN_FOOD, ModItems.RYO_10, 2);
		buy(session, ClothingVendorBootstrap.CLOTHING_VENDOR, 10, ModItems.SHIKAMARUTSHIRT, ModItems.RYO_100, 1);
		buy(session, NinjaWeaponsmithBootstrap.NINJA_WEAPONSMITH, 12, ModItems.KATANA, ModItems.RYO_100, 5);
	}

	@Test
	void aTradeIsRefusedForWantOfCoins() {
		Session session = Launcher.start("Naruto");
		// A single RYO_10 is one short of the ramen's price of 2.
		session.player().getInventory().add(new ItemStack(ModItems.RYO_10));
		Villager vendor = ServiceVillagers.spawn(session, FoodVendorBootstrap.FOOD_VENDOR, new BlockPos(2, 64, 0));
		ServiceVillagers.rightClick(session, vendor);

		MerchantOffer ramen = trade(session, ModItems.RAMEN_FOOD);
		assertEquals(0, Journeys.count(session.player(), ModItems.RAMEN_FOOD));
		// A refused trade does not count as a use of the offer.
		assertEquals(0, ramen.getUses());
	}

	@Test
	void desertVillageGetsTheDesertAcademyAndVendors() {
		Session session = Launcher.start("Gaara");
		Identifier desertId = Identifier.fromNamespaceAndPath("minecraft", "village_desert");
		// The existing desert village key is reused. If it is absent, an empty Structure is
		// registered, so the start has a structure to point to.
		Structure desert = BuiltInRegistries.STRUCTURE.containsKey(desertId) ? BuiltInRegistries.STRUCTURE.getValue(desertId)
				: Registry.register(BuiltInRegistries.STRUCTURE, desertId, new Structure() {
				});
		// The start covers x and z from -24 to 24 and heights 60 to 80 around chunk (0, 0).
		session.level().structureManager().addStart(new StructureStart(desert, new ChunkPos(0, 0), new BoundingBox(-24, 60, -24, 24, 80, 24)));
		// A villager spawned inside the box triggers the village's setup, and three ticks let it
		// finish.
		EntityType.VILLAGER.spawn(session.level(), new BlockPos(4, 64, 4), EntitySpawnReason.EVENT);
		session.tick(3);

		List<Villager> villagers = session.level().getAllEntities().stream().filter(Villager.class::isInstance).map(Villager.class::cast).toList();
		Villager teacher = villagers.stream().filter(AcademyTeacherBootstrap::isAcademyTeacher).findFirst().orElseThrow();
		// Smooth sandstone under the teacher marks the desert academy template.
		assertEquals(Blocks.SMOOTH_SANDSTONE, session.level().getBlockState(teacher.blockPosition().below()).getBlock());
		// orElseThrow fails the test if no weaponsmith was placed. The next line does the same for
		// the clothing vendor.
		villagers.stream().filter(NinjaWeaponsmithBootstrap::isNinjaWeaponsmith).findFirst().orElseThrow();
		villagers.stream().filter(ClothingVendorBootstrap::isClothingVendor).findFirst().orElseThrow();
	}

	/** The player right-clicks a new vendor, whose menu shows all its offers, and buys the item: the price leaves the inventory, the item arrives, the offer counts a use. */
	private static void buy(Session session, ResourceKey<VillagerProfession> profession, int offers, Item item, Item coin, int price) {
		ServerPlayer player = session.player();
		// Each purchase spawns a fresh vendor at the same block, so every offer starts with no
		// uses.
		ServiceVillagers.rightClick(session, ServiceVillagers.spawn(session, profession, new BlockPos(2, 64, 0)));
		// The open menu must be a MerchantMenu, and its offer count must equal the profession's
		// level-1 trade set.
		assertEquals(offers, assertInstanceOf(MerchantMenu.class, player.containerMenu).getOffers().size());
		int coins = Journeys.count(player, coin);

		MerchantOffer offer = trade(session, item);
		assertEquals(coins - price, Journeys.count(player, coin));
		assertEquals(1, Journeys.count(player, item));
		assertEquals(1, offer.getUses());
	}

	/** In the open merchant menu the player picks the offer of the item (the select-trade packet) and shift-clicks the result slot. */
	private static MerchantOffer trade(Session session, Item item) {
		ServerPlayer player = session.player();
		MerchantMenu menu = (MerchantMenu) player.containerMenu;
		// This finds the index of the first offer whose result is the wanted item.
		int index = menu.getOffers().stream().map(offer -> offer.getResult().getItem()).toList().indexOf(item);
		player.connection.handleSelectTrade(new ServerboundSelectTradePacket(index));
		// Slot 2 is the merchant result slot, after the two payment slots. Shift-clicking it moves
		// the result into the inventory and takes the price.
		menu.quickMoveStack(player, 2);
		// The same offer object is returned, so callers can read its use count after the attempt.
		return menu.getOffers().get(index);
	}
}
