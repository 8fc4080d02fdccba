/*
 * Tests the Doryu Heki wall and the Tsuchi Nami earth wave, both of which reshape the floor in
 * front of the caster and are checked block by block. The wall raises one layer at once and the
 * rest over 20 ticks. Using any of its blocks removes what the owner's wall placed. The wave lifts
 * floor blocks one cell up, step by step along the facing, puts each back a few ticks later and
 * hits a mob in its path once. The floor is grass at y 63 with air above it.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Doton scroll techniques: the Doryu Heki wall (id 43) and the Tsuchi Nami earth wave (id 44). */
class DotonWallAndWaveTest {
	@Test
	void doryuHekiRaisesATenHighWallThreeBlocksAhead() {
		Session session = startWithSlot(TechniqueRegistry.DOTON_DORYU_HEKI);
		ServerLevel level = session.level();
		cast(session, 1);
		assertEquals(20 - DotonDoryuHeki.CHAKRA_COST, chakra(session));
		// The first layer stands at once on the floor 3 blocks ahead (z 4), five columns across.
		for (int x = -1; x <= 3; x++) {
			assertWallBlock(level.getBlockState(new BlockPos(x, 64, 4)));
		}
		assertTrue(level.getBlockState(new BlockPos(1, 65, 4)).isAir(), "upper layers come later");
		session.tick(20);
		// The ten layers run from y 64 to 73 and are checked up the middle column at x 1.
		for (int y = 64; y < 74; y++) {
			assertWallBlock(level.getBlockState(new BlockPos(1, y, 4)));
		}
		assertTrue(level.getBlockState(new BlockPos(1, 74, 4)).isAir(), "ten layers");
	}

	@Test
	void usingAWallBlockDismissesTheOwnersWallButLeavesBlocksItDidNotPlace() {
		Session session = startWithSlot(TechniqueRegistry.DOTON_DORYU_HEKI);
		ServerLevel level = session.level();
		BlockPos existing = new BlockPos(1, 66, 4);
		// Flag 3 updates neighbours and sends the change to clients; the cobblestone fills a cell
		// inside the wall's face before the cast.
		level.setBlock(existing, Blocks.COBBLESTONE.defaultBlockState(), 3);
		cast(session, 1);
		session.tick(20);
		BlockPos clicked = new BlockPos(0, 64, 4);
		assertWallBlock(level.getBlockState(clicked));
		// The use goes through the player's connection handler, as a right-click on the north face
		// of the wall block would.
		InteractionResult result = session.player().connection.handleUseItemOn(InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(clicked), Direction.NORTH, clicked, false));
		assertEquals(InteractionResult.SUCCESS, result, "the click is consumed");
		for (int y = 64; y < 74; y++) {
			for (int x = -1; x <= 3; x++) {
				BlockPos pos = new BlockPos(x, y, 4);
				// Every cell of the 5 by 10 face must be air except the cobblestone placed
				// beforehand, so the dismissal removes only blocks the wall set itself.
				assertEquals(pos.equals(existing), !level.getBlockState(pos).isAir(), "at " + pos);
			}
		}
	}

	@Test
	void tsuchiNamiLiftsTheGroundAndHitsTheMobInItsPath() {
		Session session = startWithSlot(TechniqueRegistry.DOTON_TSUCHI_NAMI_NO_JUTSU);
		ServerLevel level = session.level();
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 5.0);
		float health = target.getHealth();
		cast(session, 1);
		assertEquals(20 - DotonTsuchiNamiNoJutsu.CHAKRA_COST, chakra(session));
		// Step 1 lifted the floor one block ahead by one cell.
		assertTrue(level.getBlockState(new BlockPos(0, 63, 1)).isAir());
		assertTrue(level.getBlockState(new BlockPos(0, 64, 1)).is(Blocks.GRASS_BLOCK));
		session.tick(10);
		assertTrue(level.getBlockState(new BlockPos(0, 63, 1)).is(Blocks.GRASS_BLOCK), "put back");
		assertTrue(level.getBlockState(new BlockPos(0, 64, 1)).isAir());
		assertTrue(target.getHealth() < health, "hit by the wave");
		// Amplifier 1 is the second level of Slowness.
		assertEquals(1, target.getEffect(MobEffects.SLOWNESS).getAmplifier());
		assertTrue(target.hasEffect(MobEffects.NAUSEA));
		float afterHit = target.getHealth();
		session.tick(40);
		// Forty more ticks of the wave moving on must not damage the target again.
		assertEquals(afterHit, target.getHealth(), "hit once per wave");
		assertFalse(level.getBlockState(new BlockPos(0, 63, 20)).isAir(), "the whole path is put back");
	}

	@Test
	void tsuchiNamiCastOnADiagonalPutsTheWholeFloorBack() {
		Session session = startWithSlot(TechniqueRegistry.DOTON_TSUCHI_NAMI_NO_JUTSU);
		ServerLevel level = session.level();
		// A 45-degree yaw sends the wave on a diagonal, so its steps change both x and z.
		session.player().setYRot(45.0F);
		cast(session, 1);
		// The last step rises at tick 38 and is put back 7 ticks later.
		session.tick(50);
		// The 41 by 41 square around the origin covers the diagonal path in every direction along
		// x and z.
		for (int x = -20; x <= 20; x++) {
			for (int z = -20; z <= 20; z++) {
				assertTrue(level.getBlockState(new BlockPos(x, 63, z)).is(Blocks.GRASS_BLOCK), "floor at " + x + ", " + z);
				assertTrue(level.getBlockState(new BlockPos(x, 64, z)).isAir(), "nothing above " + x + ", " + z);
			}
		}
	}

	private static void assertWallBlock(BlockState state) {
		assertTrue(state.is(Blocks.DIRT) || state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE), "wall block, was " + state);
	}
}
