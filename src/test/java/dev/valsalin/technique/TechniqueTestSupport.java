package dev.valsalin.technique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.ConfirmShinobiPathPayload;
import dev.valsalin.network.SpecialAbilityUsePayload;
import dev.valsalin.network.TechniqueSlotSetPayload;
import dev.valsalin.network.TechniqueUsePayload;
import java.util.function.BooleanSupplier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.Launcher;
import standin.Session;

/**
 * Shared steps for technique tests, as a player takes them: a session started through the entrypoints, the path
 * confirmed from the path menu, techniques granted by command and dragged into their slots on the character screen, casts sent as the payloads
 * the hand-seal input sends. The player stands at (0.5, 64, 0.5) on the grass floor, looking along +Z.
 */
public final class TechniqueTestSupport {
	private TechniqueTestSupport() {
	}

	/** A session whose player confirmed the given village and clan in the path menu (chakra full). */
	public static Session startAs(int villageIndex, int clanIndex) {
		Session session = Launcher.start("Steve");
		session.tick();
		session.sendToServer(new ConfirmShinobiPathPayload(villageIndex, clanIndex));
		session.tick();
		assertTrue(ShinobiPlayerData.hasStartedJourney(session.player()), "journey started");
		return session;
	}

	/** A session whose player took the path of the clan the technique belongs to (village 0, clan 0 for scroll techniques). */
	public static Session startFor(int techniqueId) {
		for (int village = 0; village < 5; village++) {
			for (int clan = 0; clan < 3; clan++) {
				if (TechniqueRegistry.isAvailableForClan(techniqueId, village, clan)) {
					return startAs(village, clan);
				}
			}
		}
		return startAs(0, 0);
	}

	/** A session for the technique, granted and put in slot 1. */
	public static Session startWithSlot(int techniqueId) {
		Session session = startFor(techniqueId);
		learn(session, techniqueId, 1);
		return session;
	}

	/** /shinobi technique grant, then the character screen's drag into the slot; one tick lets the data sync reach the client. */
	public static void learn(Session session, int techniqueId, int slot) {
		grant(session, techniqueId);
		session.sendToServer(new TechniqueSlotSetPayload(slot, techniqueId));
		session.tick(2);
		assertEquals(techniqueId, ShinobiPlayerData.getTechniqueSlot(session.player(), slot), "slotted");
	}

	/** /shinobi technique grant. */
	public static void grant(Session session, int techniqueId) {
		String name = session.player().getName().getString();
		session.command("/shinobi technique grant " + name + " " + TechniqueRegistry.commandId(techniqueId));
		assertTrue(ShinobiPlayerData.hasTechnique(session.player(), techniqueId), "granted");
	}

	/** /shinobi technique grant and special: the special ability in the special slot. */
	public static void learnSpecial(Session session, int techniqueId) {
		grant(session, techniqueId);
		String name = session.player().getName().getString();
		session.command("/shinobi technique special " + name + " " + TechniqueRegistry.commandId(techniqueId));
		assertEquals(techniqueId, ShinobiPlayerData.getSpecialAbilitySlot(session.player()), "special slotted");
	}

	/** The hand seals of the slot were formed: TechniqueUsePayload reaches the server at the next tick. */
	public static void cast(Session session, int slot) {
		session.sendToServer(new TechniqueUsePayload(slot, slot));
		session.tick();
	}

	/** The special-ability key was pressed. */
	public static void useSpecial(Session session) {
		session.sendToServer(SpecialAbilityUsePayload.INSTANCE);
		session.tick();
	}

	public static int chakra(Session session) {
		return ChakraSystem.getChakra(session.player());
	}

	/** An entity of the type placed on the floor, dx/dz blocks from the player (+Z is ahead), facing -Z. */
	public static <T extends Entity> T spawn(Session session, EntityType<T> type, double dx, double dz) {
		T entity = type.create(session.level(), EntitySpawnReason.COMMAND);
		entity.moveTo(session.player().getX() + dx, session.player().getY(), session.player().getZ() + dz, 180.0F, 0.0F);
		assertTrue(session.level().addFreshEntity(entity), "spawned");
		return entity;
	}

	/** The player holds the item in the main hand. */
	public static void hold(Session session, Item item) {
		session.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
	}

	/** The use key is pressed on the main-hand item (the use-item packet). */
	public static void startUsing(Session session) {
		session.player().connection.handleUseItem(InteractionHand.MAIN_HAND);
	}

	/** The use key is released (the release-use-item action). */
	public static void stopUsing(Session session) {
		session.player().connection.handleReleaseUseItem();
	}

	/** Ticks until the condition holds, at most maxTicks; returns whether it held. */
	public static boolean tickUntil(Session session, int maxTicks, BooleanSupplier condition) {
		for (int i = 0; i < maxTicks; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			session.tick();
		}
		return condition.getAsBoolean();
	}
}
