/*
 * Drives a server session with the same payloads and commands a player would send, and checks each
 * way a cast is turned down: too little chakra, a technique not owned, a wrong special ability, no
 * started journey, malformed use requests, and being held by Kagemane or Kongo Fusa. Each test
 * reads chakra and target health before and after, so a refusal shows up as no change. The two
 * hold tests share assertRefusedUntilInterrupted, which needs the hold already in place and the
 * session's own player as its caster.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.grant;
import static dev.valsalin.technique.TechniqueTestSupport.joinFacing;
import static dev.valsalin.technique.TechniqueTestSupport.learn;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static dev.valsalin.technique.TechniqueTestSupport.useSpecial;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.SpecialAbilitySlotSetPayload;
import dev.valsalin.network.TechniqueInterruptPayload;
import dev.valsalin.network.TechniqueSlotSetPayload;
import dev.valsalin.network.TechniqueUsePayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** TechniqueSystem's shared refusals: a refused cast spends nothing and changes nothing. */
class TechniqueRefusalTest {
	@Test
	void castWithoutEnoughChakraIsRefused() {
		Session session = startWithSlot(TechniqueRegistry.BAKUTON_SHOGEKI);
		// The villager stands ahead of the player, so its health shows whether the blast went off.
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 3.0);
		// This is one short of the cost. The later cast from 5 chakra ends at exactly 0, which
		// puts Bakuton Shogeki's cost at 5.
		ChakraSystem.setChakra(session.player(), 4);
		cast(session, 1);
		assertEquals(4, chakra(session));
		assertEquals(villager.getMaxHealth(), villager.getHealth());
		ChakraSystem.setChakra(session.player(), 5);
		cast(session, 1);
		assertEquals(0, chakra(session));
		// The same cast from 5 chakra now goes through.
		assertTrue(villager.getHealth() < villager.getMaxHealth(), "cast once the chakra is there");
	}

	@Test
	void techniqueNotOwnedCannotBeSlottedOrCast() {
		Session session = startWithSlot(TechniqueRegistry.BAKUTON_SHOGEKI);
		// Revoking takes the technique away while it sits in slot 1.
		session.command("/shinobi technique revoke Steve bakuton_shogeki");
		assertEquals(0, ShinobiPlayerData.getTechniqueSlot(session.player(), 1), "revoking empties the slot");
		cast(session, 1);
		// 20 is the full chakra a fresh path start gives, so nothing was spent.
		assertEquals(20, chakra(session));
		// Slotting through the character-screen payload is tried with the technique no longer
		// owned.
		session.sendToServer(new TechniqueSlotSetPayload(2, TechniqueRegistry.BAKUTON_SHOGEKI));
		session.tick();
		// The command path is tried too. The command answers with some output, and the assertions
		// below show it did not fill slot 3.
		assertFalse(session.command("/shinobi technique slot Steve 3 bakuton_shogeki").isEmpty());
		// Both slots must stay inert, whichever way slotting was attempted.
		cast(session, 2);
		cast(session, 3);
		assertEquals(0, ShinobiPlayerData.getTechniqueSlot(session.player(), 2), "slotting needs the technique");
		assertEquals(0, ShinobiPlayerData.getTechniqueSlot(session.player(), 3));
		assertEquals(20, chakra(session));
	}

	@Test
	void specialSlotTakesOnlyOwnedSpecialAbilities() {
		Session session = startWithSlot(TechniqueRegistry.RAIGYAKU_SUIHEI);
		// The first ability is not owned. The second is owned and slotted in slot 1 but is not a
		// special ability, so both must be rejected.
		session.sendToServer(new SpecialAbilitySlotSetPayload(TechniqueRegistry.RAITON_CHAKURA_MODO));
		session.sendToServer(new SpecialAbilitySlotSetPayload(TechniqueRegistry.RAIGYAKU_SUIHEI));
		// One tick handles both queued payloads.
		session.tick();
		assertEquals(0, ShinobiPlayerData.getSpecialAbilitySlot(session.player()), "not owned, not special");
		// With the special slot empty, the key does nothing.
		useSpecial(session);
		assertFalse(RaitonChakuraModo.isActive(session.player()));
		// Once granted, the same payload is accepted and the key activates the mode.
		grant(session, TechniqueRegistry.RAITON_CHAKURA_MODO);
		session.sendToServer(new SpecialAbilitySlotSetPayload(TechniqueRegistry.RAITON_CHAKURA_MODO));
		session.tick();
		useSpecial(session);
		assertTrue(RaitonChakuraModo.isActive(session.player()));
	}

	@Test
	void playerWithoutJourneyCannotCast() {
		// The session starts without confirming a path, so the journey never begins.
		Session session = Launcher.start("Steve");
		session.tick();
		// learn still grants and slots, and asserts the slot, so only the journey check can block
		// the cast.
		learn(session, TechniqueRegistry.BAKUTON_SHOGEKI, 1);
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 3.0);
		cast(session, 1);
		assertEquals(villager.getMaxHealth(), villager.getHealth());
		assertFalse(ShinobiPlayerData.hasStartedJourney(session.player()));
	}

	@Test
	void useRequestsOutsideTheSlotsOrWithAnotherCombinationAreDropped() {
		Session session = startWithSlot(TechniqueRegistry.BAKUTON_SHOGEKI);
		// The cast helper always sends the slot twice, so a differing pair is the other
		// combination. 0 and 7 fall outside the slots.
		session.sendToServer(new TechniqueUsePayload(1, 2));
		session.sendToServer(new TechniqueUsePayload(0, 0));
		session.sendToServer(new TechniqueUsePayload(7, 7));
		session.tick();
		assertEquals(20, chakra(session));
		// Slot 2 was never filled.
		cast(session, 2);
		assertEquals(20, chakra(session), "empty slot");
	}

	@Test
	void playerCaughtByKagemaneCannotCastUntilReleased() {
		Session session = startWithSlot(TechniqueRegistry.KAGEMANE_NO_JUTSU);
		// The second player stands 6 blocks ahead, facing the caster, with Shogeki in slot 1, so
		// it has something to try while held.
		ServerPlayer alex = joinFacing(session, TechniqueRegistry.BAKUTON_SHOGEKI, 6.0);
		cast(session, 1);
		// Up to 30 ticks are allowed for the shadow to reach the target.
		assertTrue(tickUntil(session, 30, () -> KagemaneNoJutsu.isControlled(alex)), "caught");
		assertRefusedUntilInterrupted(session, alex, "controlled");
	}

	@Test
	void playerSealedByKongoFusaCannotCastUntilReleased() {
		Session session = startWithSlot(TechniqueRegistry.KONGO_FUSA);
		ServerPlayer alex = joinFacing(session, TechniqueRegistry.BAKUTON_SHOGEKI, 6.0);
		cast(session, 1);
		// The binding chain has up to 20 ticks to land.
		assertTrue(tickUntil(session, 20, () -> KongoFusa.isTechniqueSealed(alex)), "bound");
		assertRefusedUntilInterrupted(session, alex, "sealed");
	}

	/** Alex's Shogeki cast is refused while held, and costs its 5 chakra once the caster interrupts the hold. */
	private static void assertRefusedUntilInterrupted(Session session, ServerPlayer alex, String held) {
		int before = ChakraSystem.getChakra(alex);
		session.sendToServer(alex, new TechniqueUsePayload(1, 1));
		session.tick();
		assertEquals(before, ChakraSystem.getChakra(alex), held);
		// The interrupt comes from the session's own player, the caster of the hold, not from the
		// held player.
		session.sendToServer(TechniqueInterruptPayload.INSTANCE);
		session.tick();
		session.sendToServer(alex, new TechniqueUsePayload(1, 1));
		session.tick();
		// 5 is Shogeki's cost, as found in the chakra test.
		assertEquals(before - 5, ChakraSystem.getChakra(alex), "released");
	}
}
