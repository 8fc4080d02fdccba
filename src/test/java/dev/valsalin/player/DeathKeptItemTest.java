/*
 * Kills a player who has a started journey, a slotted technique, active chakra control and three
 * inventory items, then respawns them. It checks which items dropped, which came back to their
 * slots, and which shinobi data survived. A tick after respawn comes before any check of the new
 * player.
 */
package dev.valsalin.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraControlSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.ChakraControlTogglePayload;
import dev.valsalin.network.TechniqueUsePayload;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Session;

/**
 * Death and respawn: the shinobi data carries over, the items ModItems.isKeptOnDeath names stay out of the death
 * drops (ProtectedShinobiItemsMixin) and come back in the same slots (DeathKeptItemSystem, on copy-from), and the
 * others drop.
 */
class DeathKeptItemTest {
	@Test
	void keptItemsAndPlayerDataComeBackAfterRespawn() {
		Session session = Journeys.startOnPath("Asuma", 0, 0);
		ServerPlayer player = session.player();
		session.command("/shinobi technique grant Asuma katon_goryuka_no_jutsu");
		session.command("/shinobi technique slot Asuma 3 katon_goryuka_no_jutsu");
		session.command("/shinobi chakra_control grant Asuma");
		// Using a technique and switching chakra control on gives the dying player live state; the
		// check below confirms control really was active.
		session.sendToServer(new TechniqueUsePayload(3, 3));
		session.sendToServer(ChakraControlTogglePayload.INSTANCE);
		session.tick();
		assertTrue(ChakraControlSystem.isActive(player));
		ItemStack headband = new ItemStack(ModItems.KONOHAGAKURE_PROTECTOR);
		player.getInventory().setItem(0, new ItemStack(ModItems.KUNAI));
		player.getInventory().setItem(5, headband);
		player.getInventory().setItem(20, new ItemStack(ModItems.BINGO_BOOK_ITEM));
		// Only the headband's kept status is asserted. The bingo book in slot 20 is also expected
		// back, and the kunai is the one item expected to drop.
		assertTrue(ModItems.isKeptOnDeath(ModItems.KONOHAGAKURE_PROTECTOR));
		assertFalse(ModItems.isKeptOnDeath(ModItems.KUNAI));

		// A thousand points of generic damage kills the player whatever their health.
		player.hurtServer(session.level(), player.damageSources().generic(), 1000.0F);
		// The list holds a single kunai, so neither the headband nor the bingo book became an item
		// entity within two blocks.
		assertEquals(List.of(ModItems.KUNAI), session.level().getEntitiesOfClass(ItemEntity.class,
				player.getBoundingBox().inflate(2.0)).stream().map(drop -> drop.getItem().getItem()).toList());
		ServerPlayer respawned = session.respawn();
		session.tick();
		assertTrue(respawned.getInventory().getItem(0).isEmpty());
		assertTrue(respawned.getInventory().getItem(5).is(ModItems.KONOHAGAKURE_PROTECTOR));
		// The headband returns as a different stack object from the one placed before death.
		assertNotSame(headband, respawned.getInventory().getItem(5));
		assertTrue(respawned.getInventory().getItem(20).is(ModItems.BINGO_BOOK_ITEM));

		assertTrue(ShinobiPlayerData.hasStartedJourney(respawned));
		// The technique was slotted into slot 3 by command, and the test expects id 37 there after
		// respawn.
		assertEquals(37, ShinobiPlayerData.getTechniqueSlot(respawned, 3));
		assertEquals(1, ShinobiAttributeSystem.getAvailablePoints(respawned));
		assertEquals(10, ChakraSystem.getChakra(respawned));
		// Chakra control was on at death but is off on the new player.
		assertFalse(ChakraControlSystem.isActive(respawned));
		// Strength modifiers are put back and health refilled to the new maximum.
		assertEquals(30.0F, respawned.getMaxHealth());
		assertEquals(30.0F, respawned.getHealth());
	}
}
