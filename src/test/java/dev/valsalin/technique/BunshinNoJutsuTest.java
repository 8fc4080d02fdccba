/*
 * Casts Bunshin no Jutsu from slot 1 and follows the single clone it makes: its offset to the
 * side, how it tracks the caster after a teleport, its replacement on a second cast and its
 * removal after BunshinCloneEntity.LIFETIME_TICKS. Clones are counted by a box search around the
 * origin.
 */
package dev.valsalin.technique;

import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.clone.BunshinCloneEntity;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Bunshin no Jutsu (id 34): a free clone beside the caster that follows it, is replaced on a recast and fades after 200 ticks. */
class BunshinNoJutsuTest {
	@Test
	void cloneAppearsBesideTheCasterFollowsItAndIsReplacedThenFades() {
		Session session = startWithSlot(TechniqueRegistry.BUNSHIN_NO_JUTSU);
		ServerPlayer player = session.player();
		cast(session, 1);
		assertEquals(20, chakra(session), "no chakra cost");
		List<BunshinCloneEntity> clones = clones(session);
		assertEquals(1, clones.size());
		BunshinCloneEntity first = clones.get(0);
		assertEquals(1.25, first.getX() - player.getX(), 1.0E-6, "1.25 blocks to the side");
		player.teleportTo(5.5, 64.0, 5.5);
		session.tick();
		// After one tick the clone keeps its 1.25 offset on x: 5.5 + 1.25 = 6.75, while its z
		// matches the caster's 5.5.
		assertEquals(6.75, first.getX(), 1.0E-6, "follows its caster");
		assertEquals(5.5, first.getZ(), 1.0E-6);
		cast(session, 1);
		assertTrue(first.isRemoved(), "the recast replaces the clone");
		// The recast leaves exactly one clone in the box, so the new clone takes the old one's
		// place rather than adding to it.
		assertEquals(1, clones(session).size());
		BunshinCloneEntity second = clones(session).get(0);
		session.tick(BunshinCloneEntity.LIFETIME_TICKS);
		assertTrue(second.isRemoved(), "gone after its lifetime");
	}

	private static List<BunshinCloneEntity> clones(Session session) {
		// The box spans 80 by 80 around the origin and 200 high, which covers both the spawn point
		// and the teleport target at 5.5.
		return session.level().getEntitiesOfClass(BunshinCloneEntity.class, new AABB(-40, 0, -40, 40, 200, 40));
	}
}
