package dev.valsalin.mission;

import java.util.List;
import java.util.UUID;

import dev.valsalin.block.ModBlocks;
import dev.valsalin.network.QuestSyncPayload;
import dev.valsalin.villager.MissionDispatcherBootstrap;
import dev.valsalin.villager.MissionDispatcherPoolSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import standin.Session;

/**
 * A mission dispatcher at (2, 64, 0) beside its desk at (4, 64, 0). Boards follow the dispatcher's UUID, so the
 * dispatcher gets the first of a fixed run of UUIDs whose first board offers the wanted missions (as the client's
 * board screen lists them, from the same pool rule).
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
}
