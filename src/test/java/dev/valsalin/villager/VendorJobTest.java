/*
 * Builds a plains village with a host villager and right-clicks each vendor and service villager
 * it got, to check who opens trades with the player. It also checks that a vendor busy trading has
 * its horizontal motion zeroed while its customer stays near, and moves again once the customer
 * leaves.
 */
package dev.valsalin.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** The vendors a village got trade with the player who right-clicks them, and stay with that player while near. */
class VendorJobTest {
	@Test
	void villageVendorsTradeRyoGoodsWithThePlayer() {
		Session session = Launcher.start("Choji");
		ServerPlayer player = session.player();
		Villages.plainsVillageAtOrigin(session);
		Villages.hostVillager(session, new BlockPos(4, 64, 4));
		session.tick(2);

		for (Villager vendor : Villages.villagers(session, v -> FoodVendorBootstrap.isFoodVendor(v) || ClothingVendorBootstrap.isClothingVendor(v)
				|| NinjaWeaponsmithBootstrap.isNinjaWeaponsmith(v))) {
			// The player is placed 1.5 blocks beside each vendor, within reach of the right-click.
			player.teleportTo(vendor.getX() + 1.5, vendor.getY(), vendor.getZ());
			ServiceVillagers.rightClick(session, vendor);
			assertEquals(player, vendor.getTradingPlayer(), vendor.getVillagerData().profession().toString());
			assertFalse(vendor.getOffers().isEmpty());
			// The first offer's price must be one of the three ryo coin items.
			assertTrue(java.util.List.of(ModItems.RYO_10, ModItems.RYO_100, ModItems.RYO_1000).contains(vendor.getOffers().getFirst().getCostA().getItem()), "prices in ryo");
		}
		// The teacher, the sensei and the dispatcher answer with their own screens, never with trades.
		for (Villager service : Villages.villagers(session, v -> AcademyTeacherBootstrap.isAcademyTeacher(v) || YouthSenseiBootstrap.isYouthSensei(v)
				|| MissionDispatcherBootstrap.isMissionDispatcher(v))) {
			player.teleportTo(service.getX() + 1.5, service.getY(), service.getZ());
			ServiceVillagers.rightClick(session, service);
			// A service villager never takes a trading player.
			assertNull(service.getTradingPlayer());
		}
	}

	@Test
	void aVendorStandsStillForThePlayerUntilThePlayerWalksAway() {
		Session session = Launcher.start("Tenten");
		ServerPlayer player = session.player();
		Villager vendor = ServiceVillagers.spawn(session, ClothingVendorBootstrap.CLOTHING_VENDOR, new BlockPos(2, 64, 0));
		ServiceVillagers.rightClick(session, vendor);

		// The vendor is pushed sideways, and after one tick its x and z motion are zero while the
		// player trades.
		vendor.setDeltaMovement(0.3, 0.0, 0.3);
		session.tick();
		assertEquals(0.0, vendor.getDeltaMovement().x);
		assertEquals(0.0, vendor.getDeltaMovement().z);

		// The vendor was spawned at block x 2, so x 12.5 puts the player about 10 blocks away,
		// past the 9-block limit.
		player.teleportTo(12.5, 64, 0.5);
		session.tick();
		vendor.setDeltaMovement(0.3, 0.0, 0.3);
		// After the player has walked away, the same push is no longer cancelled.
		session.tick();
		assertNotEquals(0.0, vendor.getDeltaMovement().x, "the lock is released beyond 9 blocks");
	}
}
