/*
 * Checks that the client turns use and attack keys into technique payloads while a technique is
 * active, and that the server acts on some of them. castSlotOne is the shared setup: it grants a
 * technique, puts it in slot 1 and forms seals C, V, B. Each test then holds or presses keyUse or
 * keyAttack across session.tick calls and compares session.sentToServer lists, which add up over
 * the test, against exact payload sequences. Server-side effects such as health and marks are
 * checked directly afterwards.
 */
package dev.valsalin.client.technique;

import static dev.valsalin.client.ClientRun.command;
import static dev.valsalin.client.ClientRun.press;
import static dev.valsalin.client.ClientRun.seal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.ClientHiraishinState;
import dev.valsalin.client.ClientRun;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.companion.InuzukaDogEntity;
import dev.valsalin.entity.companion.InuzukaDogSystem;
import dev.valsalin.entity.companion.SotoroEntity;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.HiraishinMarkTogglePayload;
import dev.valsalin.network.HomatsuChargePayload;
import dev.valsalin.network.MizudeppoChargePosePayload;
import dev.valsalin.network.MizudeppoFirePayload;
import dev.valsalin.network.ShosenHealTargetPayload;
import dev.valsalin.network.SotoroAttackPayload;
import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The technique inputs read from the use and attack keys: Mizudeppo's charge, Homatsu's blow, Shosen's heal target, Sotoro's strike, Hiraishin's entity mark. */
class TechniqueInputsTest {
	/** /shinobi technique grant and slot 1, then the slot's seals C, V, B; the server's answer reaches the client. */
	private static void castSlotOne(Session session, String technique) {
		// The grant must come first, because slotting an unlearned technique is refused.
		command(session, "/shinobi technique grant Steve " + technique);
		command(session, "/shinobi technique slot Steve 1 " + technique);
		seal(session, 'C');
		seal(session, 'V');
		seal(session, 'B');
		// Three ticks let the seals reach the server and the cast state come back to the client
		// before any key is used.
		session.tick(3);
	}

	@Test
	void mizudeppoChargesWhileUseIsHeldAfterTheSealAndFiresCappedAtTwentyTicks() {
		Session session = ClientRun.startOnPath(4, 0);
		KeyMapping use = session.client().options.keyUse;
		// A use click before the cast must not start a Mizudeppo charge, as the message below
		// states.
		press(session, use);
		castSlotOne(session, "mizudeppo_no_jutsu");
		use.setDown(true);
		// Use is held for 30 ticks, longer than MAX_CHARGE_TICKS, so the fire payload carries the
		// cap and not 30.
		session.tick(30);
		use.setDown(false);
		session.tick(2);
		assertEquals(List.of(new MizudeppoChargePosePayload(true), new MizudeppoChargePosePayload(false)),
				session.sentToServer(MizudeppoChargePosePayload.class), "no charge before the seal was made");
		assertEquals(List.of(new MizudeppoFirePayload(MizudeppoInput.MAX_CHARGE_TICKS)), session.sentToServer(MizudeppoFirePayload.class));
	}

	@Test
	void homatsuChargesWhileUseIsHeldWithTheBubbleStick() {
		Session session = ClientRun.startOnPath(4, 1);
		// The bubble stick is put in the server-side main hand before the cast, because Homatsu
		// charges only with it held.
		session.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BUBBLE_STICK));
		castSlotOne(session, "suiton_homatsu_no_jutsu");
		KeyMapping use = session.client().options.keyUse;
		use.setDown(true);
		session.tick(8);
		use.setDown(false);
		session.tick(2);
		assertEquals(List.of(new HomatsuChargePayload(true), new HomatsuChargePayload(false)), session.sentToServer(HomatsuChargePayload.class));
	}

	@Test
	void shosenSendsTheSneakingPlayerAsHealTargetEveryThirdTickWhileUseIsHeld() {
		Session session = ClientRun.startOnPath(2, 0);
		KeyMapping use = session.client().options.keyUse;
		use.setDown(true);
		session.tick(3);
		// Holding use with no right-clicked target and no sneaking sends no heal target.
		assertEquals(List.of(), session.sentToServer(ShosenHealTargetPayload.class), "no target without a right-clicked one or sneaking");
		session.client().player.setShiftKeyDown(true);
		session.tick(7);
		use.setDown(false);
		session.tick(3);
		ShosenHealTargetPayload self = new ShosenHealTargetPayload(session.player().getId());
		// The seven sneaking ticks with use held yield exactly three payloads, each naming the
		// player's own id. The three ticks after release add none.
		assertEquals(List.of(self, self, self), session.sentToServer(ShosenHealTargetPayload.class));
	}

	@Test
	void shosenHealsThePlayerRightClickedWhileUseStaysHeld() {
		Session session = ClientRun.startOnPath(2, 0);
		castSlotOne(session, "shosen_jutsu");
		ServerPlayer patient = session.addPlayer("Alex", false);
		// Alex stands two blocks ahead facing the player, at 10 health, so the held use points at
		// him.
		patient.moveTo(0.5, 64.0, 2.5, 180.0F, 0.0F);
		patient.setHealth(10.0F);
		session.tick();
		KeyMapping use = session.client().options.keyUse;
		use.setDown(true);
		// Ticks stop as soon as Alex's health rises, or after 60 ticks. The heal brings him from
		// 10 to 12.
		for (int i = 0; i < 60 && patient.getHealth() <= 10.0F; i++) {
			session.tick();
		}
		use.setDown(false);
		assertEquals(12.0F, patient.getHealth());
		assertEquals(new ShosenHealTargetPayload(patient.getId()), session.sentToServer(ShosenHealTargetPayload.class).get(0));
	}

	@Test
	void sneakUsingAMobWithHiraishinActiveMarksItAndAgainUnmarksIt() {
		Session session = ClientRun.startOnPath(3, 2);
		castSlotOne(session, "hiraishin_no_jutsu");
		Villager target = new Villager(EntityType.VILLAGER, session.level());
		// The villager stands two blocks ahead on the floor, inside the sneak-use reach.
		target.moveTo(0.5, 64.0, 2.5, 180.0F, 0.0F);
		session.level().addFreshEntity(target);
		session.tick();
		session.client().player.setShiftKeyDown(true);
		press(session, session.client().options.keyUse);
		session.tick();
		// The toggle payload carries the villager's id. The client then records one mark, flagged
		// as an entity mark.
		assertEquals(List.of(new HiraishinMarkTogglePayload(1, target.getId(), 0, 0, 0, -1)), session.sentToServer(HiraishinMarkTogglePayload.class));
		assertEquals(1, ClientHiraishinState.getMarks().size());
		assertTrue(ClientHiraishinState.getMarks().get(0).entityMark());
		// A second sneak-use on the same mob sends another toggle and clears the client's mark
		// list.
		press(session, session.client().options.keyUse);
		session.tick();
		assertEquals(List.of(), ClientHiraishinState.getMarks(), "the second sneak-use removes the mark");
	}

	@Test
	void attackWhileRidingTheSotoroFormStrikesTheEntityUnderTheCrosshair() {
		Session session = ClientRun.startOnPath(2, 2);
		ServerPlayer player = session.player();
		InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
		// A dog raised to level 23 has grown into its adult form, which the player rides into the merge.
		ShinobiPlayerData.setInuzukaDogLevel(player, 23);
		// The tick lets the dog's growth take effect before the player mounts it by interaction.
		session.tick();
		player.connection.handleInteract(dog, InteractionHand.MAIN_HAND);
		castSlotOne(session, "jinju_kongo_henge_sotoro");
		// Casting Sotoro while riding the dog merges them, and the client player's vehicle becomes
		// the Sotoro form.
		assertInstanceOf(SotoroEntity.class, session.client().player.getVehicle());
		// The rider sits high on the form: a villager 4 blocks ahead on the floor, looked down at.
		Vec3 eye = session.client().player.getEyePosition();
		Villager target = new Villager(EntityType.VILLAGER, session.level());
		target.moveTo(eye.x, 64.0, eye.z + 4.0, 180.0F, 0.0F);
		session.level().addFreshEntity(target);
		// The pitch looks down at the villager's centre. If the eye is 3 blocks above it, atan2(3,
		// 4) gives about 36.9 degrees.
		player.setXRot((float) Math.toDegrees(Math.atan2(eye.y - target.getBoundingBox().getCenter().y, 4.0)));
		session.tick();
		float health = target.getHealth();
		press(session, session.client().options.keyAttack);
		session.tick();
		// The attack click sends the villager's id. The drop in its health shows that the server
		// struck it even though it is out of normal reach.
		assertEquals(List.of(new SotoroAttackPayload(target.getId())), session.sentToServer(SotoroAttackPayload.class));
		assertTrue(target.getHealth() < health, "struck from afar");
	}
}
