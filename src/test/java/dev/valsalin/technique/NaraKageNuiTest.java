/*
 * Casts Kage Nui at a villager 5 blocks ahead while the caster looks at the floor beneath it. The
 * test then follows the bind from the shadow's search to the fifth needle hit and the release. It
 * checks the one-off activation cost, the held-seal animation, the single needles entity, the
 * damage after five hits and the return of the mob's AI.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.projectile.KageNuiNeedlesEntity;
import dev.valsalin.network.ChakraChargeAnimationPayload;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Nara Kage Nui (id 23): the shadow runs to the aimed mob, binds it, and the needles hit it five times. */
class NaraKageNuiTest {
	@Test
	void shadowBindsTheMobAndTheNeedlesHitFiveTimesThenRelease() {
		Session session = startWithSlot(TechniqueRegistry.KAGE_NUI_NO_JUTSU);
		ServerPlayer player = session.player();
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 5.0);
		// Look down at the floor under the mob: the shadow heads for the looked-at block.
		player.setXRot((float) Math.toDegrees(Math.atan2(player.getEyeY() - 64.0, 5.0)));
		int chakra = chakra(session);
		cast(session, 1);
		assertEquals(chakra - KageNuiNoJutsu.ACTIVATION_COST, chakra(session));
		assertTrue(session.sentToClient(ChakraChargeAnimationPayload.class).stream().anyMatch(ChakraChargeAnimationPayload::charging),
				"held seal while the shadow searches");
		assertTrue(tickUntil(session, 20, target::isNoAi), "bound");
		assertTrue(KageNuiNoJutsu.isActive(player));
		assertEquals(1, needles(session).size());
		assertTrue(tickUntil(session, 120, () -> !KageNuiNoJutsu.isActive(player)), "ends after the fifth hit");
		// Five hits of DAMAGE_PER_SECOND each come off the villager's 20.
		assertEquals(20.0F - 5 * KageNuiNoJutsu.DAMAGE_PER_SECOND, target.getHealth(), 0.01F);
		assertFalse(target.isNoAi(), "its AI is given back");
		// One more tick lets the needles entity be removed after the release.
		session.tick();
		assertTrue(needles(session).isEmpty(), "the needles fade");
		assertEquals(chakra - KageNuiNoJutsu.ACTIVATION_COST, chakra(session), "no upkeep");
	}

	/**
	 * Searches a wide box, 80 by 200 by 80 blocks around the origin, so the count does not depend
	 * on where the needles float.
	 */
	private static List<KageNuiNeedlesEntity> needles(Session session) {
		return session.level().getEntitiesOfClass(KageNuiNeedlesEntity.class, new AABB(-40, 0, -40, 40, 200, 40));
	}
}
