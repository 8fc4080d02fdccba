package dev.valsalin.technique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.ConfirmShinobiPathPayload;
import dev.valsalin.network.SpecialAbilityUsePayload;
import dev.valsalin.network.TechniqueSlotSetPayload;
import dev.valsalin.network.TechniqueUsePayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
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
		int[] path = pathFor(techniqueId);
		return startAs(path[0], path[1]);
	}

	/** The first village and clan the technique belongs to (village 0, clan 0 for scroll techniques). */
	private static int[] pathFor(int techniqueId) {
		for (int village = 0; village < 5; village++) {
			for (int clan = 0; clan < 3; clan++) {
				if (TechniqueRegistry.isAvailableForClan(techniqueId, village, clan)) {
					return new int[] {village, clan};
				}
			}
		}
		return new int[] {0, 0};
	}

	/** A second player, Alex, dz blocks ahead facing the first, who took the technique's path and slotted it in slot 1. */
	public static ServerPlayer joinFacing(Session session, int techniqueId, double dz) {
		ServerPlayer alex = session.addPlayer("Alex", false);
		alex.moveTo(0.5, 64, 0.5 + dz, 180.0F, 0.0F);
		int[] path = pathFor(techniqueId);
		session.sendToServer(alex, new ConfirmShinobiPathPayload(path[0], path[1]));
		session.tick();
		session.command("/shinobi technique grant Alex " + TechniqueRegistry.commandId(techniqueId));
		session.sendToServer(alex, new TechniqueSlotSetPayload(1, techniqueId));
		session.tick();
		assertEquals(techniqueId, ShinobiPlayerData.getTechniqueSlot(alex, 1), "Alex slotted");
		return alex;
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

	/** How many fire blocks stand in the box between the two corners. */
	public static int countFire(Session session, BlockPos from, BlockPos to) {
		int fires = 0;
		for (int x = from.getX(); x <= to.getX(); x++) {
			for (int y = from.getY(); y <= to.getY(); y++) {
				for (int z = from.getZ(); z <= to.getZ(); z++) {
					if (session.level().getBlockState(new BlockPos(x, y, z)).is(Blocks.FIRE)) {
						fires++;
					}
				}
			}
		}
		return fires;
	}
}
