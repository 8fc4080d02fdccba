/*
 * Casts each Uzumaki technique from slot 1, against a villager or on the caster itself. Each
 * effect is followed tick by tick with tickUntil, checking the chakra charged, the damage or
 * healing dealt, and that the hook or chain entity is gone once it has done its work.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.hold;
import static dev.valsalin.technique.TechniqueTestSupport.startUsing;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.projectile.KongoFusaChainEntity;
import dev.valsalin.entity.projectile.UzumakiChainHookEntity;
import dev.valsalin.network.TechniqueInterruptPayload;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Uzumaki clan: Kinbaku Kingusari (6), Kongo Fusa (7), High Vitality (8). */
class UzumakiTechniqueTest {
	/**
	 * The box reaches 40 blocks out in x and z and spans heights 0 to 200, so any chain or hook in
	 * flight is caught.
	 */
	private static final AABB AROUND = new AABB(-40, 0, -40, 40, 200, 40);

	@Test
	void kinbakuHooksTheTargetAheadHurtsAndPullsIt() {
		Session session = startWithSlot(TechniqueRegistry.KINBAKU_KINGUSARI_NO_JUTSU);
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		// A rod's hook is cast and the rod put away: that hook goes, while the chain hook needs no rod (FishingHookKinbakuMixin).
		hold(session, Items.FISHING_ROD);
		startUsing(session);
		hold(session, Items.AIR);
		// One tick lets the rod's hook be discarded before the cast.
		session.tick();
		int before = chakra(session);
		cast(session, 1);
		// Kinbaku costs 5 chakra.
		assertEquals(before - 5, chakra(session));
		// Only one FishingHook remains, and it is the chain hook. This shows the rod's own hook
		// was removed.
		assertEquals(List.of(UzumakiChainHookEntity.class),
				session.level().getEntitiesOfClass(FishingHook.class, AROUND).stream().map(Object::getClass).toList(), "hook thrown");
		assertTrue(tickUntil(session, 20, () -> villager.getHealth() < villager.getMaxHealth()), "hooked");
		// The hook deals exactly 8 damage.
		assertEquals(villager.getMaxHealth() - 8.0F, villager.getHealth(), 1.0E-4);
		// The villager stands at positive z from the caster, so a negative z velocity points back
		// toward the caster.
		assertTrue(villager.getDeltaMovement().z < 0.0, "pulled toward the caster");
		assertTrue(tickUntil(session, 40, () -> session.level().getEntitiesOfClass(UzumakiChainHookEntity.class, AROUND).isEmpty()),
				"the hook returns and is gone");
	}

	@Test
	void kongoFusaBindsTheTargetUntilTheCasterInterrupts() {
		Session session = startWithSlot(TechniqueRegistry.KONGO_FUSA);
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 5.0);
		int before = chakra(session);
		cast(session, 1);
		// Kongo Fusa also costs 5 chakra.
		assertEquals(before - 5, chakra(session));
		assertTrue(tickUntil(session, 20, () -> KongoFusa.isTechniqueSealed(villager)), "bound and sealed");
		// The hold lasts until the caster sends the interrupt, and the seal drops on the very next
		// tick.
		session.sendToServer(TechniqueInterruptPayload.INSTANCE);
		session.tick();
		assertFalse(KongoFusa.isTechniqueSealed(villager));
		assertTrue(tickUntil(session, 30, () -> session.level().getEntitiesOfClass(KongoFusaChainEntity.class, AROUND).isEmpty()),
				"the chain returns");
	}

	@Test
	void highVitalityTradesChakraForHealthUntilFull() {
		Session session = startWithSlot(TechniqueRegistry.HIGH_VITALITY);
		ServerPlayer player = session.player();
		cast(session, 1);
		// At full health there is nothing to heal, so the cast does not start the mode.
		assertFalse(HighVitality.isActive(player), "not at full health");
		float max = player.getMaxHealth();
		// The player is put 2 health below the maximum.
		player.setHealth(max - 2.0F);
		int before = chakra(session);
		cast(session, 1);
		assertTrue(HighVitality.isActive(player));
		assertTrue(tickUntil(session, 30, () -> player.getHealth() > max - 2.0F), "healed");
		// Each heal step adds 1 health for 1 chakra. The first step gives max - 1 and before - 1.
		assertEquals(max - 1.0F, player.getHealth(), 1.0E-4);
		assertEquals(before - 1, chakra(session));
		assertTrue(tickUntil(session, 30, () -> !HighVitality.isActive(player)), "stops at full health");
		assertEquals(max, player.getHealth(), 1.0E-4);
		// The 2 missing health took two steps, so 2 chakra in all, and the mode then ended on its
		// own.
		assertEquals(before - 2, chakra(session));
	}
}
