/*
 * Mod entry point: when the loader calls onInitialize, it calls each subsystem's static initialize
 * method one after another in a fixed sequence, then logs a single confirmation line. MOD_ID and
 * LOGGER are shared constants that other classes read, for example to build namespaced
 * identifiers.
 */
package dev.valsalin;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.block.ModBlocks;
import dev.valsalin.chakra.ChakraJumpSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.command.ShinobiCommands;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.genin.GeninSpawnSystem;
import dev.valsalin.entity.genin.GeninTeamSystem;
import dev.valsalin.entity.nukenin.NukeninSpawnSystem;
import dev.valsalin.item.ModItems;
import dev.valsalin.loot.ModLootSystem;
import dev.valsalin.mission.DRankMissionSystem;
import dev.valsalin.network.ModNetworking;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.progression.ShinobiProgressionSystem;
import dev.valsalin.quest.QuestSystem;
import dev.valsalin.sound.ModSounds;
import dev.valsalin.system.DeathKeptItemSystem;
import dev.valsalin.technique.TechniqueSystem;
import dev.valsalin.villager.ModVillagerInteractionLockSystem;
import dev.valsalin.villager.VillageShinobiInfrastructure;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ValsaLin implements ModInitializer {
	/**
	 * Used as the namespace for identifiers built elsewhere, such as advancement ids and
	 * attribute-modifier ids, and as the logger name.
	 */
	public static final String MOD_ID = "steve_way_of_shinobi";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		// Runs once at load, and the subsystems are initialized in exactly the listed order, so a
		// new subsystem belongs after anything it relies on.
		ModBlocks.initialize();
		ModEntityTypes.initialize();
		NukeninSpawnSystem.initialize();
		GeninSpawnSystem.initialize();
		GeninTeamSystem.initialize();
		ModSounds.initialize();
		ModItems.initialize();
		ModParticles.initialize();
		ShinobiPlayerData.initialize();
		DeathKeptItemSystem.initialize();
		ShinobiAttributeSystem.initialize();
		ModNetworking.initialize();
		ShinobiCommands.initialize();
		ChakraSystem.initialize();
		ChakraJumpSystem.initialize();
		ModVillagerInteractionLockSystem.initialize();
		VillageShinobiInfrastructure.initialize();
		QuestSystem.initialize();
		DRankMissionSystem.initialize();
		ShinobiProgressionSystem.initialize();
		ModLootSystem.initialize();
		TechniqueSystem.initialize();
		LOGGER.info("Steve: Way of Shinobi initialized.");
	}
}
