/*
 * Checks that a jobless villager spawned inside a plains village structure makes the mod build a
 * shinobi academy and spawn six service villagers beside their workstations, and that this happens
 * once per village. Each test lays out terrain and the structure start with Villages, spawns a
 * host villager, runs two ticks, then finds each service villager with its bootstrap predicate and
 * reads blocks around it. The second test also expects a host outside the structure's box to build
 * nothing. In that test a food vendor counter already in the village means only the clothing
 * vendor is added.
 */
package dev.valsalin.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Predicate;

import dev.valsalin.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** A villager loading in a vanilla village brings the shinobi academy and the service villagers, once per village. */
class VillageInstallTest {
	@Test
	void villagerInAVillageBringsTheAcademyAndTheServicesOnce() {
		Session session = Launcher.start("Hiruzen");
		Villages.plainsVillageAtOrigin(session);
		Villages.hostVillager(session, new BlockPos(4, 64, 4));
		session.tick(2);

		Villager teacher = only(session, AcademyTeacherBootstrap::isAcademyTeacher);
		// The academy origin is taken back from the teacher's feet, so the offsets below resolve
		// against the teacher: the floor at (19, 1, 10) is the block under the teacher, and the
		// desk at (20, 2, 10) is one block east of him.
		BlockPos academy = teacher.blockPosition().offset(-19, -2, -10);
		assertEquals(Blocks.COBBLESTONE, session.level().getBlockState(academy.offset(19, 1, 10)).getBlock(), "the plains academy's floor");
		assertEquals(ModBlocks.ACADEMY_TEACHER_DESK, session.level().getBlockState(academy.offset(20, 2, 10)).getBlock());
		Villager sensei = only(session, YouthSenseiBootstrap::isYouthSensei);
		// With the origin at teacher minus (19, 2, 10), the sensei is expected six blocks east of
		// the teacher and his mat five blocks east.
		assertEquals(academy.offset(25, 2, 10), sensei.blockPosition());
		assertEquals(ModBlocks.YOUTH_SENSEI_TRAINING_MAT, session.level().getBlockState(academy.offset(24, 2, 10)).getBlock());
		assertBeside(session, only(session, FoodVendorBootstrap::isFoodVendor), ModBlocks.FOOD_VENDOR_COUNTER);
		assertBeside(session, only(session, ClothingVendorBootstrap::isClothingVendor), ModBlocks.CLOTHING_VENDOR_COUNTER);
		assertBeside(session, only(session, NinjaWeaponsmithBootstrap::isNinjaWeaponsmith), ModBlocks.NINJA_WEAPONSMITH_WORKBENCH);
		assertBeside(session, only(session, MissionDispatcherBootstrap::isMissionDispatcher), ModBlocks.MISSION_DISPATCHER_DESK);

		// Another villager of the same village changes nothing.
		Villages.hostVillager(session, new BlockPos(-6, 64, 3));
		session.tick(2);
		// Eight is the two hosts plus teacher, sensei, food vendor, clothing vendor, weaponsmith
		// and dispatcher, so a second host in the same village must add no villager.
		assertEquals(8, Villages.villagers(session, villager -> true).size(), "two host villagers and six service villagers");
	}

	@Test
	void equippedVillagesOnlyGetAMissingClothingVendorAndNoVillageGetsNothing() {
		Session session = Launcher.start("Tsunade");
		Villages.plainsVillageAtOrigin(session);
		Villages.hostVillager(session, new BlockPos(60, 64, 60));
		session.tick(2);
		// (60, 64, 60) lies outside the structure box, which spans -24 to 24 on x and z, so the
		// host itself is the only villager.
		assertEquals(1, Villages.villagers(session, villager -> true).size(), "outside the village nothing is built");

		// The counter sits at (10, 64, 10), inside the box and on the grass top at y 63, before
		// any host arrives.
		session.level().setBlockAndUpdate(new BlockPos(10, 64, 10), ModBlocks.FOOD_VENDOR_COUNTER.defaultBlockState());
		Villages.hostVillager(session, new BlockPos(4, 64, 4));
		session.tick(2);
		assertBeside(session, only(session, ClothingVendorBootstrap::isClothingVendor), ModBlocks.CLOTHING_VENDOR_COUNTER);
		assertTrue(Villages.villagers(session, AcademyTeacherBootstrap::isAcademyTeacher).isEmpty(), "no second academy");
		// Three is the two hosts plus the single clothing vendor.
		assertEquals(3, Villages.villagers(session, villager -> true).size());
	}

	/**
	 * Fails on zero or on several matches, so a duplicated service villager also fails the test.
	 */
	private static Villager only(Session session, Predicate<Villager> which) {
		List<Villager> found = Villages.villagers(session, which);
		assertEquals(1, found.size());
		return found.getFirst();
	}

	/** The workstation is one of the blocks around the villager's feet or below them. */
	private static void assertBeside(Session session, Villager villager, Block workstation) {
		BlockPos feet = villager.blockPosition();
		boolean beside = false;
		// Only the four horizontal neighbours at foot level and the block underneath count;
		// diagonal blocks and blocks above the villager are not checked.
		for (BlockPos pos : List.of(feet.north(), feet.south(), feet.east(), feet.west(), feet.below())) {
			beside |= session.level().getBlockState(pos).is(workstation);
		}
		assertTrue(beside, workstation + " beside " + feet);
	}
}
