package dev.valsalin.chakra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.client.ClientChakraState;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.ChakraChargeStatePayload;
import dev.valsalin.network.ChakraSyncPayload;
import dev.valsalin.network.TechniqueUsePayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Chakra spent by a technique and restored by time, charging, food and sleep; zero chakra brings nausea; the client follows. */
class ChakraTest {
	/** Village 0, clan 0 (strength innate): 20 chakra. Katon Goryuka no Jutsu (10 chakra) learned and in slot 1. */
	private static Session startWithGoryuka(String name) {
		Session session = Journeys.startOnPath(name, 0, 0);
		session.command("/shinobi technique grant " + name + " katon_goryuka_no_jutsu");
		session.command("/shinobi technique slot " + name + " 1 katon_goryuka_no_jutsu");
		return session;
	}

	private static void cast(Session session) {
		session.sendToServer(new TechniqueUsePayload(1, 1));
		session.tick();
	}

	@Test
	void techniquesSpendChakraAndZeroChakraBringsNausea() {
		Session session = startWithGoryuka("Itachi");
		ServerPlayer player = session.player();
		cast(session);
		assertEquals(10, ChakraSystem.getChakra(player));
		assertEquals(new ChakraSyncPayload(1, 10, 20), session.sentToClient(ChakraSyncPayload.class).getLast());
		assertEquals(10, ClientChakraState.getChakra());
		assertFalse(player.hasEffect(MobEffects.NAUSEA));

		cast(session);
		assertEquals(0, ChakraSystem.getChakra(player));
		assertTrue(player.hasEffect(MobEffects.NAUSEA));
		int syncs = session.sentToClient(ChakraSyncPayload.class).size();
		cast(session);
		assertEquals(0, ChakraSystem.getChakra(player));
		assertEquals(syncs, session.sentToClient(ChakraSyncPayload.class).size());
		// The 200-tick nausea is renewed while chakra stays at zero.
		session.tick(250);
		assertTrue(player.hasEffect(MobEffects.NAUSEA));
	}

	@Test
	void chakraReturnsWithTimeChargingFoodAndSleep() {
		Session session = startWithGoryuka("Shikamaru");
		ServerPlayer player = session.player();
		cast(session);
		assertEquals(10, ChakraSystem.getChakra(player));

		// One point a minute (1200 ticks).
		for (int i = 0; i < 1200 && ChakraSystem.getChakra(player) == 10; i++) {
			session.tick();
		}
		assertEquals(11, ChakraSystem.getChakra(player));
		session.tick(1199);
		assertEquals(11, ChakraSystem.getChakra(player));
		session.tick();
		assertEquals(12, ChakraSystem.getChakra(player));

		// Charging: one point every 16 ticks, until the charge is released.
		session.sendToServer(new ChakraChargeStatePayload(true));
		session.tick(15);
		assertEquals(12, ChakraSystem.getChakra(player));
		session.tick(17);
		assertEquals(14, ChakraSystem.getChakra(player));
		session.sendToServer(new ChakraChargeStatePayload(false));
		session.tick(40);
		assertEquals(14, ChakraSystem.getChakra(player));
		assertEquals(14, ClientChakraState.getChakra());

		// Food, eaten by right-clicking with it and holding for its 32 ticks. Chakra chips, edible on a full hunger
		// bar, give one chakra point.
		ItemStack chips = new ItemStack(ModItems.CHAKRA_CHIPS_FOOD, 2);
		player.setItemInHand(InteractionHand.MAIN_HAND, chips);
		player.connection.handleUseItem(InteractionHand.MAIN_HAND);
		session.tick(31);
		assertEquals(14, ChakraSystem.getChakra(player));
		session.tick();
		assertEquals(15, ChakraSystem.getChakra(player));
		assertEquals(1, chips.getCount());

		// One chakra point per food point gained; nothing when the eating is let go before the end.
		player.getFoodData().setFoodLevel(10);
		session.tick();
		ItemStack dango = new ItemStack(ModItems.DANGO_FOOD, 2);
		player.setItemInHand(InteractionHand.MAIN_HAND, dango);
		player.connection.handleUseItem(InteractionHand.MAIN_HAND);
		session.tick(20);
		player.connection.handleReleaseUseItem();
		session.tick(20);
		assertEquals(10, player.getFoodData().getFoodLevel());
		assertEquals(15, ChakraSystem.getChakra(player));
		player.connection.handleUseItem(InteractionHand.MAIN_HAND);
		session.tick(32);
		assertEquals(15, player.getFoodData().getFoodLevel());
		assertEquals(1, dango.getCount());
		assertEquals(20, ChakraSystem.getChakra(player));

		// Waking from sleep fills chakra: a bed used at night, the player asleep until the night is skipped.
		cast(session);
		assertEquals(10, ChakraSystem.getChakra(player));
		BlockPos bed = new BlockPos(2, 64, 2);
		session.level().setBlock(bed, Blocks.RED_BED.defaultBlockState(), 3);
		session.level().setDayTime(13000);
		player.connection.handleUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(bed), Direction.UP, bed, false));
		assertTrue(player.isSleeping());
		session.tick(100);
		assertEquals(10, ChakraSystem.getChakra(player));
		session.tick();
		assertFalse(player.isSleeping());
		assertEquals(20, ChakraSystem.getChakra(player));
		session.tick();
		assertEquals(new ChakraSyncPayload(1, 20, 20), session.sentToClient(ChakraSyncPayload.class).getLast());
	}
}
