/*
 * Tests four summoned companions in a test world: the stone golem, Sotoro, the Kuroari puppet and
 * shadow clones. Each test starts a Session and brings a companion out by casting a technique or
 * using an item. It finds the spawned entity with the around helper, then drives it with
 * right-clicks, sneak state, payloads and ticks. The golem and Sotoro tests check riding. The
 * Kuroari and clone tests check that the right interaction removes the companion.
 */
package dev.valsalin.entity.companion;

import static dev.valsalin.entity.EntityTestSupport.rightClick;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.clone.KageBunshinEntity;
import dev.valsalin.entity.puppet.KuroariEntity;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.CompanionLevelUpPayload;
import dev.valsalin.network.ConfirmShinobiPathPayload;
import dev.valsalin.network.SotoroAttackPayload;
import dev.valsalin.network.TechniqueHoldReleasePayload;
import dev.valsalin.technique.DotonGolemNoJutsu;
import dev.valsalin.technique.JinjuKongoHengeSotoro;
import dev.valsalin.technique.TechniqueRegistry;
import dev.valsalin.technique.TechniqueTestSupport;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Companions a technique or a scroll brings out: the stone golem, Sotoro, the Kuroari puppet and shadow clones. */
class SummonedCompanionsTest {
	/**
	 * Searches a fixed box 60 blocks wide, from y 40 to 90, centred on the origin, so a companion
	 * counts only within 30 blocks of x 0, z 0. The list can be empty, and then the callers'
	 * getFirst throws NoSuchElementException.
	 */
	private static <T extends Entity> List<T> around(Session session, Class<T> type) {
		return session.level().getEntitiesOfClass(type, new AABB(-30, 40, -30, 30, 90, 30));
	}

	@Test
	void stoneGolemIsRiddenFromStageTwoAndBurrowsOnSneakClick() {
		Session session = TechniqueTestSupport.startWithSlot(TechniqueRegistry.DOTON_GOLEM_NO_JUTSU);
		ServerPlayer player = session.player();
		TechniqueTestSupport.cast(session, 1);
		// Holding for exactly one stage interval before the release is what the stage 2 assertion
		// below relies on.
		session.tick(DotonGolemNoJutsu.STAGE_INTERVAL_TICKS);
		session.sendToServer(new TechniqueHoldReleasePayload(1));
		session.tick();
		StoneGolemEntity golem = around(session, StoneGolemEntity.class).getFirst();
		assertEquals(2, golem.getGolemStage());
		rightClick(player, golem);
		assertNull(player.getVehicle(), "still emerging");
		// The first right-click was ignored while the golem emerged. The test waits up to 40 ticks
		// for emerging to end before clicking again.
		assertTrue(tickUntil(session, 40, () -> !golem.isEmerging()));
		rightClick(player, golem);
		assertSame(golem, player.getVehicle());

		// The rider's forward input carries the golem along its yaw (+Z at yaw 0).
		double z = golem.getZ();
		// The forward input is set back to zero after 10 ticks, so only those ticks push the golem
		// forward.
		player.zza = 1.0F;
		session.tick(10);
		player.zza = 0.0F;
		assertTrue(golem.getZ() > z + 0.5, "moved ahead");

		player.setShiftKeyDown(true);
		rightClick(player, golem);
		assertNull(player.getVehicle());
		assertTrue(golem.isBurrowing());
		// The sneak-click both dismounts the rider and starts the burrow, and the burrowing golem
		// must be gone within 31 ticks.
		assertTrue(tickUntil(session, 31, golem::isRemoved));
	}

	@Test
	void sotoroCarriesItsOwnerAndStrikesTheAimedTarget() {
		Session session = Journeys.startOnPath("Kiba", 2, 2);
		ServerPlayer kiba = session.player();
		// As in the dog test, 22 points spent on 22 level-ups give the adult dog, which the
		// right-click that follows mounts before the form is cast.
		session.command("/shinobi attributes points Kiba 22");
		for (int i = 0; i < 22; i++) {
			session.sendToServer(CompanionLevelUpPayload.INSTANCE);
		}
		session.tick();
		rightClick(kiba, InuzukaDogSystem.getDog(kiba));
		TechniqueTestSupport.learn(session, TechniqueRegistry.JINJU_KONGO_HENGE_SOTORO, 1);
		TechniqueTestSupport.cast(session, 1);
		assertTrue(JinjuKongoHengeSotoro.isActive(kiba));
		// The cast swaps the owner's vehicle for Sotoro, so this cast fails with a
		// ClassCastException if the vehicle is anything else.
		SotoroEntity sotoro = (SotoroEntity) kiba.getVehicle();
		assertTrue(sotoro.isOwnedBy(kiba));

		// The villagers stand 6 and 14 blocks away, and both attacks are handled in the same tick.
		// The far one still at full health shows the reach limit stopped that strike.
		Villager near = spawn(session, EntityType.VILLAGER, 0, 6);
		Villager far = spawn(session, EntityType.VILLAGER, 0, 14);
		float health = near.getHealth();
		session.sendToServer(new SotoroAttackPayload(near.getId()));
		session.sendToServer(new SotoroAttackPayload(far.getId()));
		session.tick();
		assertTrue(near.getHealth() < health, "within reach");
		assertEquals(far.getMaxHealth(), far.getHealth(), "beyond 9.5 blocks");

		// Getting off ends the form: Sotoro goes, the dog is back.
		kiba.stopRiding();
		session.tick(2);
		assertFalse(JinjuKongoHengeSotoro.isActive(kiba));
		assertTrue(sotoro.isRemoved());
		assertFalse(InuzukaDogSystem.getDog(kiba).isInvisible());
	}

	@Test
	void kuroariScrollPlacesThePuppetAndSneakClickFoldsItBack() {
		Session session = Journeys.startOnPath("Kankuro", 0, 0);
		ServerPlayer player = session.player();
		ItemStack scroll = new ItemStack(ModItems.KUROARI_SCROLL);
		// A damage value of 5 is set so the final check can show that placing and folding keep it.
		scroll.setDamageValue(5);
		player.setItemInHand(InteractionHand.MAIN_HAND, scroll);
		BlockPos floor = new BlockPos(0, 63, 3);
		player.connection.handleUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
		KuroariEntity puppet = around(session, KuroariEntity.class).getFirst();
		assertEquals(15.0F, puppet.getHealth(), 0.001F);
		assertTrue(player.getMainHandItem().isEmpty());

		// Someone outside the Suna puppet clan cannot fold it; the owner's sneak-click does.
		ServerPlayer other = session.addPlayer("Naruto", false);
		session.sendToServer(other, new ConfirmShinobiPathPayload(2, 0));
		session.tick();
		other.setShiftKeyDown(true);
		rightClick(other, puppet);
		assertFalse(puppet.isRemoved());
		player.setShiftKeyDown(true);
		rightClick(player, puppet);
		assertTrue(puppet.isRemoved());
		ItemStack folded = ItemStack.EMPTY;
		// The loop keeps the last matching slot, so if there are several scrolls, the damage value
		// of the last one is checked.
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			if (player.getInventory().getItem(slot).is(ModItems.KUROARI_SCROLL)) {
				folded = player.getInventory().getItem(slot);
			}
		}
		assertEquals(5, folded.getDamageValue());
	}

	@Test
	void shadowClonesVanishOnTheCreatorsRightClick() {
		Session session = TechniqueTestSupport.startWithSlot(TechniqueRegistry.TAJU_KAGE_BUNSHIN_NO_JUTSU);
		ServerPlayer player = session.player();
		TechniqueTestSupport.cast(session, 1);
		List<KageBunshinEntity> clones = around(session, KageBunshinEntity.class);
		assertTrue(clones.size() >= 3, "clones: " + clones.size());
		// A plain right-click removes only the clicked clone, so the count drops by exactly one
		// from the list taken before the click.
		rightClick(player, clones.getFirst());
		session.tick();
		assertTrue(clones.getFirst().isRemoved());
		assertEquals(clones.size() - 1, around(session, KageBunshinEntity.class).size());
		// A sneak-click on one clone removes every clone that is left.
		player.setShiftKeyDown(true);
		rightClick(player, clones.get(1));
		session.tick();
		assertEquals(0, around(session, KageBunshinEntity.class).size());
	}
}
