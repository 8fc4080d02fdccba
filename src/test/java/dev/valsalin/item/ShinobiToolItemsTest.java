package dev.valsalin.item;

import static dev.valsalin.entity.EntityTestSupport.hold;
import static dev.valsalin.entity.EntityTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.projectile.ShurikenProjectile;
import dev.valsalin.network.OpenBingoBookPayload;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** Items used in the air: a shuriken is thrown along the view, the Bingo Book opens its screen. */
class ShinobiToolItemsTest {
	@Test
	void thrownShurikenFliesAheadWithItsThrowerAsOwner() {
		Session session = Launcher.start("Tenten");
		ServerPlayer player = session.player();
		hold(player, ModItems.SHURIKEN);
		player.getMainHandItem().setCount(3);
		assertEquals(InteractionResult.SUCCESS, use(player));
		assertEquals(2, player.getMainHandItem().getCount());
		List<ShurikenProjectile> thrown = session.level().getEntitiesOfClass(ShurikenProjectile.class, new AABB(-5, 60, -5, 5, 70, 5));
		assertEquals(1, thrown.size());
		assertSame(player, thrown.getFirst().getOwner());
		assertTrue(thrown.getFirst().getDeltaMovement().z > 1.5, "along the view (+Z)");
	}

	@Test
	void bingoBookOpensItsScreen() {
		Session session = Launcher.start("Steve");
		hold(session.player(), ModItems.BINGO_BOOK_ITEM);
		assertEquals(InteractionResult.SUCCESS, use(session.player()));
		session.tick();
		assertEquals(1, session.sentToClient(OpenBingoBookPayload.class).size());
		assertTrue(session.player().getMainHandItem().is(ModItems.BINGO_BOOK_ITEM), "not spent");
	}
}
