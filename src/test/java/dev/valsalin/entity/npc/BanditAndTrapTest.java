package dev.valsalin.entity.npc;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.block.ModBlocks;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.mission.BanditEntity;
import dev.valsalin.entity.projectile.ShurikenProjectile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** A bandit throws shuriken at a distant player and strikes a close one; the kibakufuda trap blows up under a living entity. */
class BanditAndTrapTest {
	private static final AABB AREA = new AABB(-40, 40, -40, 40, 90, 40);

	@Test
	void banditThrowsShurikenFromAfarAndStrikesUpClose() {
		Session session = Launcher.start("Steve");
		ServerPlayer player = session.player();
		BanditEntity bandit = spawn(session, ModEntityTypes.BANDIT_1, 0, 11);
		// Already aimed at the player, so a random stroll can't carry it inside the 10-block throwing range first.
		bandit.setTarget(player);
		assertTrue(tickUntil(session, 60, () -> session.level().getEntitiesOfClass(ShurikenProjectile.class, AREA).stream()
				.anyMatch(shuriken -> shuriken.getOwner() == bandit)), "threw a shuriken");
		player.teleportTo(bandit.getX(), bandit.getY(), bandit.getZ() - 2.0);
		float health = player.getHealth();
		assertTrue(tickUntil(session, 60, () -> player.getHealth() <= health - 2.0F), "struck");
	}

	@Test
	void kibakufudaTrapExplodesUnderALivingEntity() {
		Session session = Launcher.start("Steve");
		BlockPos trap = new BlockPos(0, 64, 6);
		session.level().setBlock(trap, ModBlocks.KIBAKUFUDA_TRAP.defaultBlockState(), 3);
		session.tick(3);
		assertTrue(session.level().getBlockState(trap).is(ModBlocks.KIBAKUFUDA_TRAP), "nothing touched it");
		// A villager comes down onto the tag from a block up.
		Villager villager = spawn(session, EntityType.VILLAGER, 0, 6);
		villager.teleportTo(villager.getX(), 65, villager.getZ());
		float health = villager.getHealth();
		assertTrue(tickUntil(session, 40, () -> session.level().getBlockState(trap).isAir()), "set off on landing");
		assertEquals(health - 10.0F, villager.getHealth(), 0.001F);
		assertTrue(session.level().getBlockState(trap.below()).isAir(), "the blast broke the floor");
	}
}
