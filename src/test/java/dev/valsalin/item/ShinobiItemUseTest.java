/*
 * Uses items through the player's server connection and checks the world, inventory and payload
 * effects. A rebirth item resets the journey, coins trade ten for one of the next value, and
 * thrown consumables must have the thrower as owner. A trap is placed on a floor face, a spawn egg
 * places its mob, and a puppet scroll passes its wear on as lost health. useOnFloor sends a click
 * on the top face of a floor block at x 0. assertThrown checks that exactly one projectile of a
 * class is in AROUND and that exactly one item was spent.
 */
package dev.valsalin.item;

import static dev.valsalin.entity.EntityTestSupport.hold;
import static dev.valsalin.entity.EntityTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.advancement.ShinobiAdvancements;
import dev.valsalin.block.KibakufudaBlock;
import dev.valsalin.block.ModBlocks;
import dev.valsalin.client.gui.ShinobiVillageSelectionScreen;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.mission.BanditEntity;
import dev.valsalin.entity.projectile.KibakufudaProjectile;
import dev.valsalin.entity.projectile.KunaiFudaProjectile;
import dev.valsalin.entity.projectile.SmokeBombProjectile;
import dev.valsalin.entity.puppet.KarasuEntity;
import dev.valsalin.network.OpenShinobiMenuPayload;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** Items used in the air or on a block face: rebirth, coin compression, thrown tools, the trap tag, spawn eggs and the Karasu scroll. */
class ShinobiItemUseTest {
	/**
	 * Reaches to z 8, so it covers the mobs placed on the floor 3 and 5 blocks ahead as well as
	 * projectiles just thrown near the player.
	 */
	private static final AABB AROUND = new AABB(-5, 60, -5, 5, 70, 8);

	@Test
	void rebirthWipesTheJourneyAndSendsThePathMenuAgain() {
		// The session starts with the journey begun, and the NINJA_WAY check below confirms it
		// before the rebirth has to undo it.
		Session session = Journeys.startOnPath("Naruto", 0, 0);
		ServerPlayer player = session.player();
		assertTrue(ShinobiAdvancements.isDone(player, ShinobiAdvancements.NINJA_WAY));
		hold(player, ModItems.RESTART_ITEM);
		assertEquals(InteractionResult.SUCCESS, use(player));
		// The tick lets the menu payload reach the client before the sends are counted and the
		// open screen is checked.
		session.tick();
		assertFalse(ShinobiPlayerData.hasStartedJourney(player));
		assertEquals(-1, ShinobiPlayerData.getVillageIndex(player));
		assertFalse(ShinobiAdvancements.isDone(player, ShinobiAdvancements.NINJA_WAY), "advancements revoked");
		assertEquals(2, session.sentToClient(OpenShinobiMenuPayload.class).size(), "on joining and on rebirth");
		assertInstanceOf(ShinobiVillageSelectionScreen.class, session.client().gui.screen());
		assertTrue(player.getMainHandItem().isEmpty(), "spent");
	}

	@Test
	void fullStackOfTenCoinsBecomesOneCoinOfTheNextValue() {
		ServerPlayer player = Launcher.start("Tsunade").player();
		hold(player, ModItems.RYO_10);
		// Nine is one short of the ten the trade needs, so use passes and the stack is left as it
		// was.
		player.getMainHandItem().setCount(9);
		assertEquals(InteractionResult.PASS, use(player));
		assertEquals(9, player.getMainHandItem().getCount(), "a short stack stays");
		player.getMainHandItem().setCount(10);
		assertEquals(InteractionResult.SUCCESS, use(player));
		assertTrue(player.getMainHandItem().is(ModItems.RYO_100));
		assertEquals(1, player.getMainHandItem().getCount());
		// A full stack of RYO_10000 turns into one RYO_100000, the highest value this test checks.
		hold(player, ModItems.RYO_10000);
		player.getMainHandItem().setCount(10);
		use(player);
		assertTrue(player.getMainHandItem().is(ModItems.RYO_100000), "top of the chain");
	}

	@Test
	void smokeBombAndKunaiFudaAreThrownWithTheirThrowerAsOwner() {
		Session session = Launcher.start("Tenten");
		ServerPlayer player = session.player();
		// The smoke bomb is put in hand by assertThrown; so is the kunai fuda, whose count of one
		// drops to zero.
		assertThrown(session, ModItems.SMOKE_BOMB, SmokeBombProjectile.class);
		assertThrown(session, ModItems.KUNAI_FUDA, KunaiFudaProjectile.class);
		assertTrue(player.getMainHandItem().isEmpty(), "the single kunai fuda is spent");
	}

	@Test
	void kibakufudaPlacesItsTrapOnABlockAndIsThrownInTheAir() {
		Session session = Launcher.start("Deidara");
		ServerPlayer player = session.player();
		hold(player, ModItems.KIBAKUFUDA);
		// With three, placing one leaves two, and the throw that follows leaves one.
		player.getMainHandItem().setCount(3);
		// Clicking the top of floor block (0, 63, 2) puts the trap in the block above, at y 64.
		assertEquals(InteractionResult.SUCCESS, useOnFloor(player, 2));
		assertTrue(session.level().getBlockState(new BlockPos(0, 64, 2)).is(ModBlocks.KIBAKUFUDA_TRAP));
		assertEquals(Direction.DOWN, session.level().getBlockState(new BlockPos(0, 64, 2)).getValue(KibakufudaBlock.FACING), "lies on the floor");
		assertEquals(2, player.getMainHandItem().getCount());
		// The stack in hand is still KIBAKUFUDA, so assertThrown keeps it rather than holding a
		// fresh one, and the throw takes the count from 2 to 1.
		assertThrown(session, ModItems.KIBAKUFUDA, KibakufudaProjectile.class);
	}

	@Test
	void spawnEggSpawnsItsMobOnTheClickedFaceAndKarasuScrollSummonsThePuppetWithTheScrollsWear() {
		Session session = Launcher.start("Kankuro");
		ServerPlayer player = session.player();
		hold(player, ModItems.BANDIT_1_SPAWN_EGG);
		// Two eggs, so the spent egg shows as the count going from 2 to 1.
		player.getMainHandItem().setCount(2);
		assertEquals(InteractionResult.SUCCESS, useOnFloor(player, 3));
		List<BanditEntity> bandits = session.level().getEntitiesOfClass(BanditEntity.class, AROUND);
		assertEquals(1, bandits.size());
		// The bandit stands at the centre of the clicked top face: x 0.5, y 64 on top of the
		// block, and z 3 + 0.5.
		assertEquals(new Vec3(0.5, 64.0, 3.5), bandits.getFirst().position());
		assertEquals(1, player.getMainHandItem().getCount());

		hold(player, ModItems.KARASU_SCROLL);
		// A wear of 12 on the scroll must reappear as 12 health below the puppet's maximum.
		player.getMainHandItem().setDamageValue(12);
		assertEquals(InteractionResult.SUCCESS, useOnFloor(player, 5));
		List<KarasuEntity> puppets = session.level().getEntitiesOfClass(KarasuEntity.class, AROUND);
		assertEquals(1, puppets.size());
		assertEquals(puppets.getFirst().getMaxHealth() - 12.0F, puppets.getFirst().getHealth(), 0.01F, "the scroll's wear is missing health");
		assertTrue(player.getMainHandItem().isEmpty(), "the scroll is spent");
	}

	/** The player right-clicks the top of the floor block dz blocks ahead, as the use-item-on packet arrives. */
	private static InteractionResult useOnFloor(ServerPlayer player, int dz) {
		// The hit point is the middle of the block's top face with face UP, and the last argument
		// marks the hit as not inside the block.
		return player.connection.handleUseItemOn(InteractionHand.MAIN_HAND,
				new BlockHitResult(new Vec3(0.5, 64.0, dz + 0.5), Direction.UP, new BlockPos(0, 63, dz), false));
	}

	/** Holding the item, the player throws it: one projectile of the class flies off with the player as owner and one item is spent. */
	private static <T extends Projectile> void assertThrown(Session session, Item item, Class<T> type) {
		ServerPlayer player = session.player();
		// Skipping hold when the item is already in hand keeps the stack size a test set before
		// the call.
		if (!player.getMainHandItem().is(item)) {
			hold(player, item);
		}
		// The count taken before use is compared afterwards, to prove that exactly one item was
		// spent.
		int count = player.getMainHandItem().getCount();
		assertEquals(InteractionResult.SUCCESS, use(player));
		assertEquals(count - 1, player.getMainHandItem().getCount());
		// Only AROUND is searched, and it must hold exactly one projectile of the type, so each
		// call expects no earlier projectile of that type to be nearby.
		List<T> thrown = session.level().getEntitiesOfClass(type, AROUND);
		assertEquals(1, thrown.size());
		Entity owner = thrown.getFirst().getOwner();
		assertSame(player, owner);
	}
}
