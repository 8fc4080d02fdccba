/*
 * Drives the two medical special abilities through a session. Kairiki is toggled with the special
 * key and tried with a ground punch. Byakugo no In is slotted, fed diamonds by command, released,
 * and then used as a chakra and health reserve. Diamonds only build up while the technique sits in
 * a slot. Releasing turns them into a reserve that counts as chakra, pays for casts before the
 * player's own chakra and heals over ticks, and the release ends once the reserve is empty.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.learnSpecial;
import static dev.valsalin.technique.TechniqueTestSupport.startFor;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static dev.valsalin.technique.TechniqueTestSupport.useSpecial;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.network.ByakugoSyncPayload;
import dev.valsalin.network.HandTechniquePosePayload;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The medical clan's Chakura Kyoka Kairiki (special ability 63) and Byakugo no In (64). */
class MedicalKairikiByakugoTest {
	@Test
	void kairikiTogglesOnAndItsGroundPunchSendsBlastsAlongTheLook() {
		Session session = startFor(TechniqueRegistry.CHAKURA_KYOKA_KAIRIKI);
		learnSpecial(session, TechniqueRegistry.CHAKURA_KYOKA_KAIRIKI);
		ServerPlayer player = session.player();
		int full = chakra(session);
		useSpecial(session);
		assertTrue(ChakuraKyokaKairiki.isActive(player));
		assertEquals(full, chakra(session), "switching on is free");
		session.tick();
		// The pose payload carrying 23 and true is checked only after a tick, once the sends have
		// gone out.
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(player.getId(), 23, true)));
		// The bare fist strikes the floor one block ahead; blasts run along the look (+Z) over 11 blocks.
		player.connection.handleAttackBlock(new BlockPos(0, 63, 1), Direction.UP);
		// Only the punch costs chakra: CHAKRA_PER_HIT comes off the total read before the toggle.
		assertEquals(full - ChakuraKyokaKairiki.CHAKRA_PER_HIT, chakra(session));
		// Twelve ticks give the blast line time to run from z 1 to z 12.
		session.tick(12);
		assertTrue(session.level().getBlockState(new BlockPos(0, 63, 1)).isAir(), "first blast at the fist");
		assertTrue(session.level().getBlockState(new BlockPos(0, 63, 12)).isAir(), "last blast 11 blocks on");
		// z -8 lies behind the caster, who looks along +Z, so its grass must stay.
		assertTrue(session.level().getBlockState(new BlockPos(0, 63, -8)).is(Blocks.GRASS_BLOCK), "nothing behind the caster");
		useSpecial(session);
		assertFalse(ChakuraKyokaKairiki.isActive(player), "a second press switches it off");
	}

	@Test
	void byakugoReleaseTurnsDiamondsIntoAReserveThatHeals() {
		Session session = startWithSlot(TechniqueRegistry.BYAKUGO_NO_IN);
		ServerPlayer player = session.player();
		cast(session, 1);
		session.tick();
		// A cast with zero diamonds only produces the action bar message, which is checked after a
		// tick.
		assertTrue(session.actionBar().contains("message.steve_way_of_shinobi.byakugo.not_enough_chakra"), "no diamond yet");
		// The grant goes to Steve, the session's player, whose diamond count is then read.
		session.command("/shinobi grant Steve byakugo_diamonds 2");
		assertEquals(2, ByakugoNoIn.getDiamonds(player));
		int base = chakra(session);
		cast(session, 1);
		assertTrue(ByakugoNoIn.isReleased(player));
		assertEquals(0, ByakugoNoIn.getDiamonds(player));
		// Two diamonds times CHAKRA_PER_DIAMOND are added on release; at 12 per diamond the total
		// grows by 24.
		assertEquals(base + 2 * ByakugoNoIn.CHAKRA_PER_DIAMOND, chakra(session), "the reserve counts as chakra");
		session.tick();
		List<ByakugoSyncPayload> syncs = session.sentToClient(ByakugoSyncPayload.class);
		// The most recent Byakugo sync, not the first, must hold 0, 0 and true.
		assertEquals(new ByakugoSyncPayload(0, 0, true), syncs.get(syncs.size() - 1));
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(player.getId(), 25, true)));
		float max = player.getMaxHealth();
		// A zombie's hit: the per-hit hook (ByakugoNoIn.healDamage) heals nothing at once, the reserve heals it over ticks.
		Zombie zombie = spawn(session, EntityType.ZOMBIE, 0.0, 1.5);
		player.hurtServer(session.level(), player.damageSources().mobAttack(zombie), 3.0F);
		// There is no instant heal, so health drops by the full 3.
		assertEquals(max - 3.0F, player.getHealth(), 1.0E-4);
		session.tick(24);
		// 24 ticks give 6 heals of 0.6, or 3.6, which covers the 3 lost; health stops at the
		// maximum.
		assertEquals(max, player.getHealth(), 1.0E-4, "healed 0.6 every 4 ticks");
		// The reserve starts at 24,000 milli: 2 diamonds at 12 chakra each, times 1000. Only the 3
		// health actually healed is paid, 3,000, which leaves 21,000.
		assertEquals(24_000 - 3_000, ByakugoNoIn.getReleasedReserveMilli(player), "paid at 1000 milli per health");
	}

	@Test
	void byakugoDiamondsNeedTheTechniqueSlottedAndUnslottingItDropsThem() {
		Session session = startFor(TechniqueRegistry.BYAKUGO_NO_IN);
		ServerPlayer player = session.player();
		TechniqueTestSupport.grant(session, TechniqueRegistry.BYAKUGO_NO_IN);
		session.command("/shinobi grant Steve byakugo_diamonds 3");
		// The technique is learned through grant but not slotted, so the diamond grant has no
		// effect.
		assertEquals(0, ByakugoNoIn.getDiamonds(player), "learned but not slotted");
		session.command("/shinobi technique slot Steve 2 byakugo_no_in");
		session.command("/shinobi grant Steve byakugo_diamonds 3");
		assertEquals(3, ByakugoNoIn.getDiamonds(player));
		// Clearing slot 2 drops all stored diamonds at once.
		session.command("/shinobi technique slot Steve 2 clear");
		assertEquals(0, ByakugoNoIn.getDiamonds(player), "storage resets when unslotted");
		session.tick();
		List<ByakugoSyncPayload> syncs = session.sentToClient(ByakugoSyncPayload.class);
		// The last sync after clearing holds 0, 0 and false.
		assertEquals(new ByakugoSyncPayload(0, 0, false), syncs.get(syncs.size() - 1));
	}

	@Test
	void byakugoReserveIsSpentBeforeOwnChakraAndTheReleaseEndsWhenItIsEmpty() {
		Session session = startWithSlot(TechniqueRegistry.BYAKUGO_NO_IN);
		TechniqueTestSupport.learn(session, TechniqueRegistry.DOTON_IWADEPPO_NO_JUTSU, 2);
		ServerPlayer player = session.player();
		int base = chakra(session);
		session.command("/shinobi grant Steve byakugo_diamonds 1");
		cast(session, 1);
		// With one diamond released, chakra rises by CHAKRA_PER_DIAMOND above base.
		assertEquals(base + ByakugoNoIn.CHAKRA_PER_DIAMOND, chakra(session));
		// Iwadeppo's 13 chakra: all 12 of the reserve, then 1 of the player's own.
		cast(session, 2);
		assertFalse(ByakugoNoIn.isReleased(player), "the emptied reserve ends the release");
		assertEquals(0, ByakugoNoIn.getReleasedReserveMilli(player));
		// The player's own pool is short by just 1, the part of Iwadeppo's 13 that the reserve
		// could not cover.
		assertEquals(base - 1, chakra(session));
	}
}
