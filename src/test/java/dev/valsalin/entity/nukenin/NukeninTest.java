package dev.valsalin.entity.nukenin;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.item.ModItems;
import java.util.List;
import net.minecraft.world.Difficulty;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** Nukenin: they turn up 28 to 52 blocks from a player, and fight back with their techniques. */
class NukeninTest {
	private static final AABB AREA = new AABB(-80, 0, -80, 80, 128, 80);

	/** Blocks standing on the floor at this height between the player (z 0) and the nukenin (z 3). */
	private static int wallBlocks(Session session, int y) {
		int count = 0;
		for (int x = -4; x <= 4; x++) {
			for (int z = 0; z <= 2; z++) {
				count += session.level().getBlockState(new BlockPos(x, y, z)).isAir() ? 0 : 1;
			}
		}
		return count;
	}

	@Test
	void nukeninSpawnAwayFromThePlayer() {
		Session session = Launcher.start("Steve");
		// Rogue ninja and genin appear only off Peaceful.
		session.server().setDifficulty(Difficulty.NORMAL, true);
		// Open ground out to 60 blocks around the player.
		for (int x = -60; x <= 60; x++) {
			for (int z = -60; z <= 60; z++) {
				session.level().setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
			}
		}
		assertTrue(tickUntil(session, 200 * 300, () -> !session.level().getEntitiesOfClass(NukeninEntity.class, AREA).isEmpty()));
		NukeninEntity nukenin = session.level().getEntitiesOfClass(NukeninEntity.class, AREA).getFirst();
		double distance = Math.hypot(nukenin.getX() - session.player().getX(), nukenin.getZ() - session.player().getZ());
		assertTrue(distance >= 27.0 && distance <= 53.0, "distance " + distance);
	}

	@Test
	void earthNukeninRaisesAWallAtItsAttackerStrikesBackAndDropsLoot() {
		Session session = Launcher.start("Steve");
		ServerPlayer player = session.player();
		NukeninEntity nukenin = spawn(session, ModEntityTypes.NUKENIN_4_EARTH, 0, 3);
		attack(player, nukenin);
		// The first wall layer stands at once, 3 blocks from the nukenin toward the player, five columns wide.
		assertEquals(5, wallBlocks(session, 64));
		assertTrue(tickUntil(session, 100, () -> player.getHealth() < player.getMaxHealth()), "struck back");

		nukenin.hurtServer(session.level(), nukenin.damageSources().playerAttack(player), 100.0F);
		session.tick();
		List<ItemEntity> loot = session.level().getEntitiesOfClass(ItemEntity.class, AREA);
		assertTrue(loot.stream().anyMatch(item -> item.getItem().is(ModItems.SHURIKEN) && item.getItem().getCount() == 16));
		assertTrue(loot.stream().anyMatch(item -> item.getItem().is(ModItems.KATANA)));
		assertEquals(0, wallBlocks(session, 64), "wall removed on death");
	}

	@Test
	void anEarthNukeninsWallGoesWithItWhenItLeavesTheWorld() {
		Session session = Launcher.start("Steve");
		NukeninEntity nukenin = spawn(session, ModEntityTypes.NUKENIN_4_EARTH, 0, 3);
		attack(session.player(), nukenin);
		assertEquals(5, wallBlocks(session, 64));
		// Despawned (discarded) before dying: the wall is not saved with it, so it comes down at once.
		nukenin.discard();
		session.tick();
		assertEquals(0, wallBlocks(session, 64));
	}
}
