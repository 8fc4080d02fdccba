/*
 * Exercises Hiraishin no Jutsu through its payloads. A cast toggles the mode,
 * HiraishinMarkTogglePayload adds or removes a mark on a block face or an entity, and
 * HiraishinTeleportPayload jumps to a mark by its id. The server's view reaches the tests through
 * the HiraishinStatePayload messages it sends to the client, read back with lastState, and through
 * the HiraishinMarkEntity visuals counted in AROUND. Each successful jump is checked by the
 * position reached and by one TELEPORT_CHAKRA_COST drawn from chakra.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.projectile.HiraishinMarkEntity;
import dev.valsalin.network.HiraishinMarkTogglePayload;
import dev.valsalin.network.HiraishinStatePayload;
import dev.valsalin.network.HiraishinTeleportPayload;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Uzumaki clan's Hiraishin no Jutsu (id 65): marks on blocks and creatures, and the jump to them. */
class UzumakiHiraishinTest {
	/**
	 * The box runs from -30 to 30 in x and z and from 50 to 80 in y. It is wide enough to hold
	 * every mark visual the tests place near the origin.
	 */
	private static final AABB AROUND = new AABB(-30, 50, -30, 30, 80, 30);

	/**
	 * This returns the most recent state sent. It throws on an empty list, so it must only be
	 * called after the server has sent at least one state.
	 */
	private static HiraishinStatePayload lastState(Session session) {
		List<HiraishinStatePayload> states = session.sentToClient(HiraishinStatePayload.class);
		return states.get(states.size() - 1);
	}

	@Test
	void hiraishinMarksABlockAndAMobThenJumpsToEach() {
		Session session = startWithSlot(TechniqueRegistry.HIRAISHIN_NO_JUTSU);
		ServerPlayer player = session.player();
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 5.0);
		cast(session, 1);
		session.tick();
		assertTrue(HiraishinNoJutsu.isActive(player));
		// The mode is on and has no marks yet, which shows as an empty marks string.
		assertEquals(new HiraishinStatePayload(true, ""), lastState(session));
		// Sneak-use on the top face of the floor block at (4, 63, 4), then on the villager.
		session.sendToServer(new HiraishinMarkTogglePayload(HiraishinMarkTogglePayload.TARGET_BLOCK, -1, 4, 63, 4, 1));
		// An entity mark carries the entity id and leaves the block fields at zero. A block mark
		// instead carries -1 as its id.
		session.sendToServer(new HiraishinMarkTogglePayload(HiraishinMarkTogglePayload.TARGET_ENTITY, target.getId(), 0, 0, 0, 0));
		session.tick(2);
		assertFalse(lastState(session).marks().isEmpty());
		// Each of the two marks gets its own visual entity.
		assertEquals(2, session.level().getEntitiesOfClass(HiraishinMarkEntity.class, AROUND).size(), "one mark visual each");
		int full = chakra(session);
		// The player is moved far from both marks, so a jump shows as a clear change of position.
		player.teleportTo(-20.5, 64, -20.5);
		// Mark 1 is the block marked first.
		session.sendToServer(new HiraishinTeleportPayload(1));
		session.tick();
		// The player lands on top of block (4, 63, 4): the block's center gives 4 + 0.5 = 4.5 in x
		// and z, and the block above it gives y 64.
		assertEquals(4.5, player.getX(), 1.0E-6);
		assertEquals(64.0, player.getY(), 1.0E-6);
		assertEquals(4.5, player.getZ(), 1.0E-6);
		assertEquals(full - HiraishinNoJutsu.TELEPORT_CHAKRA_COST, chakra(session));
		// The villager is moved after it was marked. Landing beside its new spot shows that mark 2
		// follows the entity.
		target.setPos(-10.5, 64, 10.5);
		session.tick(10);
		session.sendToServer(new HiraishinTeleportPayload(2));
		session.tick();
		assertTrue(player.distanceTo(target) < 2.0, "beside the marked villager, " + player.position());
		assertEquals(full - 2 * HiraishinNoJutsu.TELEPORT_CHAKRA_COST, chakra(session));
		// Casting again while the mode is on turns it off.
		cast(session, 1);
		session.tick();
		assertFalse(HiraishinNoJutsu.isActive(player), "a second cast ends the mode");
		assertFalse(lastState(session).active());
		assertTrue(session.level().getEntitiesOfClass(HiraishinMarkEntity.class, AROUND).isEmpty(), "the mark visuals fade with the mode");
	}

	@Test
	void hiraishinMarksNeedReachATogglingMarkRemovesItAndABlockedOrUnpaidJumpStays() {
		Session session = startWithSlot(TechniqueRegistry.HIRAISHIN_NO_JUTSU);
		ServerPlayer player = session.player();
		cast(session, 1);
		// This block lies about 9 blocks away along z, past the 7-block reach, so no mark is made.
		session.sendToServer(new HiraishinMarkTogglePayload(HiraishinMarkTogglePayload.TARGET_BLOCK, -1, 0, 63, 9, 1));
		session.tick(2);
		assertEquals("", lastState(session).marks(), "beyond 7 blocks");
		session.sendToServer(new HiraishinMarkTogglePayload(HiraishinMarkTogglePayload.TARGET_BLOCK, -1, 0, 63, 5, 1));
		session.tick(2);
		assertEquals(1, session.level().getEntitiesOfClass(HiraishinMarkEntity.class, AROUND).size());
		// Toggling the same block face a second time removes the mark and its visual.
		session.sendToServer(new HiraishinMarkTogglePayload(HiraishinMarkTogglePayload.TARGET_BLOCK, -1, 0, 63, 5, 1));
		session.tick(2);
		assertEquals("", lastState(session).marks(), "marking it again removes it");
		assertTrue(session.level().getEntitiesOfClass(HiraishinMarkEntity.class, AROUND).isEmpty());
		// Mark id 2: the floor at (0, 63, 5), then the cells above it are filled to the ceiling of the search.
		session.sendToServer(new HiraishinMarkTogglePayload(HiraishinMarkTogglePayload.TARGET_BLOCK, -1, 0, 63, 5, 1));
		session.tick(2);
		for (int y = 64; y <= 70; y++) {
			// Flag 3 both updates the neighbours and sends the change to clients.
			session.level().setBlock(new BlockPos(0, y, 5), Blocks.STONE.defaultBlockState(), 3);
		}
		int full = chakra(session);
		session.sendToServer(new HiraishinTeleportPayload(2));
		session.tick(2);
		// The player did not move and no chakra was taken, because a blocked jump costs nothing.
		assertEquals(0.5, player.getZ(), 1.0E-6);
		assertEquals(full, chakra(session));
		assertTrue(session.actionBar().contains("message.steve_way_of_shinobi.hiraishin.blocked"));
		for (int y = 64; y <= 70; y++) {
			session.level().setBlock(new BlockPos(0, y, 5), Blocks.AIR.defaultBlockState(), 3);
		}
		// Chakra is drained one jump at a time until less than one cost remains. Each jump is
		// undone by a teleport back, which keeps z at 0.5 for the final check.
		while (chakra(session) >= HiraishinNoJutsu.TELEPORT_CHAKRA_COST) {
			session.sendToServer(new HiraishinTeleportPayload(2));
			session.tick();
			player.teleportTo(0.5, 64, 0.5);
		}
		session.sendToServer(new HiraishinTeleportPayload(2));
		session.tick(2);
		// With too little chakra, the jump is refused and the player stays put.
		assertEquals(0.5, player.getZ(), 1.0E-6, "not enough chakra to jump");
		assertTrue(session.actionBar().contains("message.steve_way_of_shinobi.hiraishin.no_chakra"));
	}

	@Test
	void hiraishinMarksOutliveDeathButTheModeIsOffAfterRespawn() {
		Session session = startWithSlot(TechniqueRegistry.HIRAISHIN_NO_JUTSU);
		ServerPlayer player = session.player();
		cast(session, 1);
		session.sendToServer(new HiraishinMarkTogglePayload(HiraishinMarkTogglePayload.TARGET_BLOCK, -1, 0, 63, 5, 1));
		session.tick(2);
		String marks = lastState(session).marks();
		assertFalse(marks.isEmpty());
		// 1000 damage is far past any health, so the player dies.
		player.hurtServer(session.level(), player.damageSources().generic(), 1000.0F);
		assertTrue(player.isDeadOrDying());
		// Respawn gives a new player object, and every later check uses that one.
		ServerPlayer respawned = session.respawn();
		session.tick();
		assertFalse(HiraishinNoJutsu.isActive(respawned));
		// After death the mode is off, but the marks string is unchanged.
		assertEquals(new HiraishinStatePayload(false, marks), lastState(session));
		cast(session, 1);
		session.tick();
		assertEquals(new HiraishinStatePayload(true, marks), lastState(session), "the mode comes back with the old marks");
	}
}
