package dev.valsalin.villager;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import standin.Session;

/**
 * A plains village as the world generator leaves it: flat grass terrain (top at y 63) 100 blocks around the origin and
 * a minecraft:village_plains structure start around the origin, held by the level's structure manager.
 */
final class Villages {
	private Villages() {
	}

	static void plainsVillageAtOrigin(Session session) {
		for (int x = -100; x <= 100; x++) {
			for (int z = -100; z <= 100; z++) {
				session.level().setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
			}
		}
		Identifier id = Identifier.fromNamespaceAndPath("minecraft", "village_plains");
		Structure plains = BuiltInRegistries.STRUCTURE.containsKey(id) ? BuiltInRegistries.STRUCTURE.getValue(id)
				: Registry.register(BuiltInRegistries.STRUCTURE, id, new Structure() {
				});
		session.level().structureManager().addStart(new StructureStart(plains, new ChunkPos(0, 0), new BoundingBox(-24, 60, -24, 24, 80, 24)));
	}

	/** A villager without a job walks in (its entity load event fires) at the position. */
	static Villager hostVillager(Session session, BlockPos pos) {
		return EntityType.VILLAGER.spawn(session.level(), pos, EntitySpawnReason.EVENT);
	}

	static List<Villager> villagers(Session session, Predicate<Villager> which) {
		return session.level().getAllEntities().stream().filter(Villager.class::isInstance).map(Villager.class::cast).filter(which).toList();
	}
}
