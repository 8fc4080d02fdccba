package dev.valsalin.mission;

import java.util.List;
import java.util.UUID;

import dev.valsalin.block.ModBlocks;
import dev.valsalin.network.QuestSyncPayload;
import dev.valsalin.villager.MissionDispatcherBootstrap;
import dev.valsalin.villager.MissionDispatcherPoolSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import standin.Session;

/**
 * A mission dispatcher at (2, 64, 0) beside its desk at (4, 64, 0). Boards follow the dispatcher's UUID, so the
 * dispatcher gets the first of a fixed run of UUIDs whose first board offers the wanted missions (as the client's
 * board screen lists them, from the same pool rule). Also the hotbar slot and the pond a mission's player uses.
 */
final class Dispatchers {
	static final BlockPos DESK = new BlockPos(4, 64, 0);

	private Dispatchers() {
	}

	static Villager dispatcherOffering(Session session, int... questIds) {
		return nthDispatcherOffering(session, 0, questIds);
	}

	/** The n-th (from 0) of the dispatchers whose first board offers the missions: each one keeps its own board. */
	static Villager nthDispatcherOffering(Session session, int n, int... questIds) {
		session.level().setBlockAndUpdate(DESK, ModBlocks.MISSION_DISPATCHER_DESK.defaultBlockState());
		Villager dispatcher = new Villager(EntityType.VILLAGER, session.level());
		dispatcher.setUUID(boardWith(n, questIds));
		dispatcher.setVillagerData(dispatcher.getVillagerData().withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(MissionDispatcherBootstrap.MISSION_DISPATCHER)));
		dispatcher.setPos(2.5, 64, 0.5);
		session.level().addFreshEntity(dispatcher);
		return dispatcher;
	}

	private static UUID boardWith(int n, int... questIds) {
		for (long i = 0; ; i++) {
			UUID uuid = new UUID(0x5EEDL, i);
			List<Integer> offered = MissionDispatcherPoolSystem.getOffersForSeed(MissionDispatcherPoolSystem.boardSeed(uuid, 0)).stream()
					.map(MissionDispatcherPoolSystem.MissionOffer::questId).toList();
			boolean all = true;
			for (int questId : questIds) {
				all &= offered.contains(questId);
			}
			if (all && n-- == 0) {
				return uuid;
			}
		}
	}

	/** The last quest state the client was sent for the mission. */
	static QuestSyncPayload lastSync(Session session, int questId) {
		return session.sentToClient(QuestSyncPayload.class).stream().filter(sync -> sync.questId() == questId).reduce((a, b) -> b).orElseThrow();
	}

	static void selectSlotWith(ServerPlayer player, Item item) {
		int slot = java.util.stream.IntStream.range(0, 9).filter(i -> item == Items.AIR ? player.getInventory().getItem(i).isEmpty()
				: player.getInventory().getItem(i).is(item)).findFirst().orElseThrow();
		player.getInventory().setSelectedSlot(slot);
	}

	/** Water in the floor 1 to 4 blocks ahead of the player at the centre, who is made to look 60 degrees down into it. */
	static void lookIntoPond(Session session) {
		for (int x = -1; x <= 1; x++) {
			for (int z = 1; z <= 4; z++) {
				session.level().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.WATER.defaultBlockState());
			}
		}
		session.player().setXRot(60.0F);
	}
}
