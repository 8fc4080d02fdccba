package dev.valsalin.entity.genin;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.world.Difficulty;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** Genin gather near a village the player is close to, up to three of its kinds, each once. */
class GeninSpawnTest {
	private static final AABB AREA = new AABB(-80, 0, -80, 80, 128, 80);

	@Test
	void threeDifferentGeninOfTheVillageSpawnNearItsVillager() {
		Session session = Launcher.start("Steve");
		// Rogue ninja and genin appear only off Peaceful.
		session.server().setDifficulty(Difficulty.NORMAL, true);
		// The floor is a plains village biome, with one adult villager at its centre.
		BiomeTags.HAS_VILLAGE_PLAINS.add(session.level().getBiome(session.player().blockPosition()).value());
		spawn(session, EntityType.VILLAGER, 0, 0);
		// A player in creative draws no rogue ninja, who would hunt the genin; genin still gather.
		session.player().getAbilities().instabuild = true;
		assertTrue(tickUntil(session, 200 * 60, () -> session.level().getEntitiesOfClass(GeninEntity.class, AREA).size() >= 3));
		// They are held where they stand, so none wanders off the floor or out of the village and frees a place.
		session.level().getEntitiesOfClass(GeninEntity.class, AREA).forEach(one -> one.setNoAi(true));
		session.tick(200 * 5);
		List<GeninEntity> genin = session.level().getEntitiesOfClass(GeninEntity.class, AREA);
		assertEquals(3, genin.size());
		Set<EntityType<?>> types = new HashSet<>();
		for (GeninEntity one : genin) {
			types.add(one.getType());
			assertEquals(GeninEntity.Village.KONOHA, one.getVillage());
			assertTrue(one.hasCustomName());
		}
		assertEquals(3, types.size());
	}
}
