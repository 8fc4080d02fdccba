package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.learn;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.projectile.MizudeppoWaterBulletProjectile;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.network.MizudeppoChargePosePayload;
import dev.valsalin.network.MizudeppoFirePayload;
import dev.valsalin.network.TechniqueInterruptPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Hozuki clan's Suiton: Mizudeppo (15), Gosuiwan (16), Suika (17). */
class HozukiSuitonTechniqueTest {
	@Test
	void mizudeppoReadiesThenFiresAChargedWaterBullet() {
		Session session = startWithSlot(TechniqueRegistry.MIZUDEPPO_NO_JUTSU);
		ServerPlayer player = session.player();
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 12.0);
		int before = chakra(session);
		cast(session, 1);
		assertEquals(before - 15, chakra(session));
		session.sendToServer(new MizudeppoChargePosePayload(true));
		session.tick();
		session.sendToServer(new MizudeppoFirePayload(20));
		session.tick();
		assertEquals(1, session.level().getEntitiesOfClass(MizudeppoWaterBulletProjectile.class, new AABB(-10, 50, -10, 10, 80, 40)).size(), "bullet fired");
		assertTrue(tickUntil(session, 10, () -> villager.getHealth() < villager.getMaxHealth()), "bullet hit");
		assertTrue(villager.isDeadOrDying(), "35 damage");
		session.sendToServer(new MizudeppoFirePayload(20));
		session.tick(3);
		var poses = session.sentToClient(HandTechniquePosePayload.class);
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 6, true)));
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 3, true)));
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 6, false)), "disarmed by the shot");
		assertTrue(session.level().getEntitiesOfClass(MizudeppoWaterBulletProjectile.class, new AABB(-10, 50, -10, 10, 80, 40)).isEmpty(),
				"a second fire without readying shoots nothing");
	}

	@Test
	void gosuiwanArmsTheArmAndItsHitSpendsChakra() {
		Session session = startWithSlot(TechniqueRegistry.SUITON_GOSUIWAN_NO_JUTSU);
		ServerPlayer player = session.player();
		Villager villager = spawn(session, EntityType.VILLAGER, 1.5, 0.0);
		double armor = player.getAttributeValue(Attributes.ARMOR);
		int before = chakra(session);
		cast(session, 1);
		assertEquals(armor + 4.0, player.getAttributeValue(Attributes.ARMOR), 1.0E-9);
		assertEquals(before, chakra(session), "paid per hit");
		attack(player, villager);
		assertEquals(villager.getMaxHealth() - 5.0F, villager.getHealth(), 1.0E-4, "the armed arm's hit");
		assertEquals(before - 5, chakra(session));
		assertEquals(1.28, villager.getDeltaMovement().x, 1.0E-9);
		session.tick();
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(player.getId(), 7, true)));
	}

	@Test
	void suikaFloodsAroundTheSwimmerAndDrainsUntilInterrupted() {
		Session session = startWithSlot(TechniqueRegistry.SUIKA_NO_JUTSU);
		ServerPlayer player = session.player();
		int before = chakra(session);
		cast(session, 1);
		assertTrue(SuikaNoJutsu.isActive(player));
		session.tick(12);
		assertTrue(player.isSwimming());
		assertTrue(session.level().getBlockState(new BlockPos(0, 64, 0)).is(Blocks.WATER), "water under the swimmer");
		assertTrue(session.level().getBlockState(new BlockPos(3, 64, 0)).is(Blocks.WATER), "spread to radius 3");
		session.tick(120);
		assertEquals(before - 1, chakra(session), "1 chakra per 120 ticks");
		session.sendToServer(TechniqueInterruptPayload.INSTANCE);
		session.tick();
		assertFalse(SuikaNoJutsu.isActive(player));
		assertFalse(player.isSwimming());
		assertTrue(session.level().getBlockState(new BlockPos(0, 64, 0)).isAir(), "water removed");
		assertTrue(session.level().getBlockState(new BlockPos(3, 64, 0)).isAir());
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(player.getId(), 8, false)));
	}

	@Test
	void suikaEndsTheArmedSuitonAndGosuiwanEndsSuika() {
		Session session = startWithSlot(TechniqueRegistry.SUIKA_NO_JUTSU);
		learn(session, TechniqueRegistry.MIZUDEPPO_NO_JUTSU, 2);
		learn(session, TechniqueRegistry.SUITON_GOSUIWAN_NO_JUTSU, 3);
		ServerPlayer player = session.player();
		cast(session, 2);
		assertTrue(MizudeppoNoJutsu.isReady(player));
		cast(session, 1);
		assertTrue(SuikaNoJutsu.isActive(player));
		assertFalse(MizudeppoNoJutsu.isReady(player), "Suika ends Mizudeppo");
		session.tick(5);
		cast(session, 3);
		assertFalse(SuikaNoJutsu.isActive(player), "Gosuiwan ends Suika first");
		assertTrue(SuitonGosuiwanNoJutsu.isActive(player));
		assertTrue(session.level().getBlockState(new BlockPos(0, 64, 0)).isAir(), "Suika's water removed");
	}
}
