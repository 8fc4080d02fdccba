/*
 * Uses four items through the player's server-side use and attack calls and checks what each one
 * does. A shuriken is thrown along the view with the player as owner, and a katana hit takes a
 * fixed amount of health from a cow. A protector moves from the hand to the head slot. A bingo
 * book sends its open-screen payload and stays in hand. Each test starts its own session.
 */
package dev.valsalin.item;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.hold;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.projectile.ShurikenProjectile;
import dev.valsalin.network.OpenBingoBookPayload;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** Items used: a shuriken is thrown along the view, a katana hits for its damage, a protector is put on, the Bingo Book opens its screen. */
class ShinobiToolItemsTest {
	@Test
	void thrownShurikenFliesAheadWithItsThrowerAsOwner() {
		Session session = Launcher.start("Tenten");
		ServerPlayer player = session.player();
		hold(player, ModItems.SHURIKEN);
		// With three shuriken, one throw leaves a visible count of two.
		player.getMainHandItem().setCount(3);
		assertEquals(InteractionResult.SUCCESS, use(player));
		assertEquals(2, player.getMainHandItem().getCount());
		List<ShurikenProjectile> thrown = session.level().getEntitiesOfClass(ShurikenProjectile.class, new AABB(-5, 60, -5, 5, 70, 5));
		assertEquals(1, thrown.size());
		assertSame(player, thrown.getFirst().getOwner());
		// The player faces +Z at start, so a fast throw has a z velocity above 1.5.
		assertTrue(thrown.getFirst().getDeltaMovement().z > 1.5, "along the view (+Z)");
	}

	@Test
	void katanaHitsForItsAttackDamage() {
		Session session = Launcher.start("Musashi");
		ServerPlayer player = session.player();
		Cow cow = spawn(session, EntityType.COW, 0, 2);
		hold(player, ModItems.KATANA);
		// The tick comes between taking the katana in hand and the hit, so the held katana is in
		// place when the attack lands.
		session.tick();
		attack(player, cow);
		// A cow's 10 health less a 6.5 hit leaves 3.5.
		assertEquals(10.0F - 6.5F, cow.getHealth(), 0.001F);
	}

	@Test
	void protectorIsPutOnByRightClick() {
		Session session = Launcher.start("Iruka");
		ServerPlayer player = session.player();
		hold(player, ModItems.KONOHAGAKURE_PROTECTOR);
		assertEquals(InteractionResult.SUCCESS, use(player));
		assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.KONOHAGAKURE_PROTECTOR));
		assertTrue(player.getMainHandItem().isEmpty());
	}

	@Test
	void bingoBookOpensItsScreen() {
		Session session = Launcher.start("Steve");
		hold(session.player(), ModItems.BINGO_BOOK_ITEM);
		assertEquals(InteractionResult.SUCCESS, use(session.player()));
		// The tick is needed before the payload shows up in sentToClient.
		session.tick();
		assertEquals(1, session.sentToClient(OpenBingoBookPayload.class).size());
		assertTrue(session.player().getMainHandItem().is(ModItems.BINGO_BOOK_ITEM), "not spent");
	}
}
