/*
 * Plays out the one cross-technique interaction. Steve readies Chidori while Alex, given Rasengan
 * by command, forms it six blocks ahead. Steve's dash then meets the formed Rasengan, and the test
 * checks the clash in order. Both become participants with no impale damage, and an outside hit is
 * ignored. Steve is held in place while both drain toward 1 health over CLASH_TICKS. Both
 * techniques then end, the ground between them is carved, and both are released after
 * RECOVERY_TICKS.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.network.ChidoriDashPayload;
import dev.valsalin.network.ConfirmShinobiPathPayload;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.network.TechniqueUsePayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Chidori (51) meeting a formed Rasengan (54): the clash locks both, drains them to 1 health, carves the ground and lets go after recovery. */
class RasenganChidoriClashTest {
	@Test
	void chidoriDashIntoAFormedRasenganStartsTheClashInsteadOfTheImpale() {
		Session session = startWithSlot(TechniqueRegistry.CHIDORI);
		ServerPlayer steve = session.player();
		ServerPlayer alex = session.addPlayer("Alex", false);
		// Alex confirms a path before the commands grant him Rasengan and put it in his slot 1.
		session.sendToServer(alex, new ConfirmShinobiPathPayload(0, 0));
		session.tick();
		session.command("/shinobi technique grant Alex rasengan");
		session.command("/shinobi technique slot Alex 1 rasengan");
		alex.teleportTo(0.5, 64, 6.5);
		session.sendToServer(alex, new TechniqueUsePayload(1, 1));
		// One tick beyond FORMATION_TICKS makes sure the Rasengan is formed before Steve dashes.
		session.tick(Rasengan.FORMATION_TICKS + 1);
		assertTrue(Rasengan.isFormed(alex));
		cast(session, 1);
		session.sendToServer(ChidoriDashPayload.INSTANCE);
		assertTrue(tickUntil(session, 10, () -> RasenganChidoriClash.isParticipant(steve)), "the clash started");
		assertTrue(RasenganChidoriClash.isParticipant(alex));
		float steveStart = steve.getHealth();
		float alexStart = alex.getHealth();
		// Both still have more than 10 health, so the dash did not land the Chidori impale.
		assertTrue(steveStart > 10.0F && alexStart > 10.0F, "no impale damage");
		// A zombie spawned beside Steve bites him, and his health stays the same.
		spawn(session, EntityType.ZOMBIE, 1.0, 0.0).doHurtTarget(session.level(), steve);
		assertEquals(steveStart, steve.getHealth(), "a clash participant cannot be hurt");
		double steveZ = steve.getZ();
		session.tick(RasenganChidoriClash.CLASH_TICKS / 2);
		assertEquals(steveZ, steve.getZ(), 1.0E-6, "held in place");
		// Health drains from the start value down to 1. With steveStart 20, half the clash leaves
		// 1 + 19 × 0.5 = 10.5, checked within 0.2.
		assertEquals(1.0F + (steveStart - 1.0F) * 0.5F, steve.getHealth(), 0.2F, "halfway drained");
		session.tick(RasenganChidoriClash.CLASH_TICKS / 2);
		assertEquals(1.0F, steve.getHealth());
		assertEquals(1.0F, alex.getHealth());
		assertFalse(Chidori.isActive(steve));
		assertFalse(Rasengan.isActive(alex));
		// The carved block lies at height 63 under the midpoint of the two z positions, rounded
		// down to a block coordinate.
		assertTrue(session.level().getBlockState(new BlockPos(0, 63, (int) Math.floor((steveZ + alex.getZ()) / 2))).isAir(), "the ground under the clash is carved");
		session.tick();
		// One tick after the clash, Steve's pose 17 is on. After recovery the same pose is sent
		// again with the flag false.
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(steve.getId(), 17, true)));
		session.tick(RasenganChidoriClash.RECOVERY_TICKS);
		assertFalse(RasenganChidoriClash.isParticipant(steve));
		assertFalse(RasenganChidoriClash.isParticipant(alex));
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(steve.getId(), 17, false)));
	}
}
