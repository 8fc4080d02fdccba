/*
 * Registers the Youth Sensei villager profession and its training-mat point of interest, then
 * wires right-click and network handling so this villager opens a training screen instead of
 * trading. Right-clicking sends the client an open payload carrying the player's training
 * progress. The client answers with learn, chakra-paper or scroll-purchase payloads; the server
 * checks each one for a nearby sensei, validates it, applies the effect and sends the open payload
 * again so the screen refreshes. Training progress is the gap between the player's current sprint,
 * damage and chakra-control counters and a stored baseline snapshot. That snapshot is taken on
 * first use and retaken after each technique is learned, so each technique's requirements count
 * only effort made since the previous one.
 */
package dev.valsalin.villager;

import com.google.common.collect.ImmutableSet;

import dev.valsalin.ValsaLin;
import dev.valsalin.block.ModBlocks;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.item.ModItems;
import dev.valsalin.item.RyoWallet;
import dev.valsalin.network.BuyJutsuScrollPayload;
import dev.valsalin.network.ClaimChakraPaperPayload;
import dev.valsalin.network.LearnClanTechniquePayload;
import dev.valsalin.network.ModNetworking;
import dev.valsalin.network.OpenYouthSenseiPayload;
import dev.valsalin.technique.ClanTechniqueTree;
import dev.valsalin.technique.JutsuScrollSystem;
import dev.valsalin.technique.TechniqueRegistry;

import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;

public final class YouthSenseiBootstrap implements ModInitializer {
	/**
	 * One id serves both the point-of-interest type and the profession, so the profession's
	 * job-site predicates below match the POI registered under the same name.
	 */
	public static final Identifier YOUTH_SENSEI_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "youth_sensei");
	public static final ResourceKey<PoiType> YOUTH_SENSEI_POI = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, YOUTH_SENSEI_ID);
	public static final ResourceKey<VillagerProfession> YOUTH_SENSEI = ResourceKey.create(Registries.VILLAGER_PROFESSION, YOUTH_SENSEI_ID);

	@Override
	public void onInitialize() {

		// Makes the training mat a POI with one ticket, so only one villager can claim a given mat
		// at a time, and a search distance of 1.
		PoiHelper.register(YOUTH_SENSEI_ID, 1, 1, ModBlocks.YOUTH_SENSEI_TRAINING_MAT);
		// The held and acquirable job-site predicates both accept only the training-mat POI. The
		// empty item sets and empty trade map give the profession no requested items, no secondary
		// POI blocks and no trades.
		Registry.register(
			BuiltInRegistries.VILLAGER_PROFESSION,
			YOUTH_SENSEI,
			new VillagerProfession(
				Component.translatable("profession.steve_way_of_shinobi.youth_sensei"),
				poi -> poi.is(YOUTH_SENSEI_POI),
				poi -> poi.is(YOUTH_SENSEI_POI),
				ImmutableSet.of(),
				ImmutableSet.of(),
				SoundEvents.VILLAGER_WORK_LIBRARIAN,
				Int2ObjectMaps.emptyMap()
			)
		);

		// Only the open payload travels to the client; the other three arrive from it. All four
		// are registered before the receivers below use their types.
		PayloadTypeRegistry.clientboundPlay().register(OpenYouthSenseiPayload.TYPE, OpenYouthSenseiPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(LearnClanTechniquePayload.TYPE, LearnClanTechniquePayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ClaimChakraPaperPayload.TYPE, ClaimChakraPaperPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(BuyJutsuScrollPayload.TYPE, BuyJutsuScrollPayload.CODEC);

		JutsuScrollSystem.initializeNetworking();

		// Right-clicking a Youth Sensei opens the training screen instead of trading
		UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
			// Any entity that is not a Youth Sensei villager falls through with PASS, so normal
			// interaction is unchanged.
			if (!(entity instanceof Villager villager) || !isYouthSensei(villager)) {
				return InteractionResult.PASS;
			}
			// The client also returns PASS; only the server sends the open payload.
			if (level.isClientSide()) {
				return InteractionResult.PASS;
			}
			if (player instanceof ServerPlayer serverPlayer) {
				sendOpen(serverPlayer, villager);
			}
			// Returning SUCCESS on the server consumes the interaction, so the vanilla trade
			// screen does not open.
			return InteractionResult.SUCCESS;
		});

		// Learn request order: proximity, then eligibility, then grant. Every outcome after the
		// proximity check re-sends the screen so the client sees current state.
		ServerPlayNetworking.registerGlobalReceiver(LearnClanTechniquePayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			// The entity id arrives from the client, so it is resolved again on the server and
			// checked for profession and distance before use.
			Villager sensei = validNearbySensei(player, payload.senseiEntityId());
			if (sensei == null) {
				player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.learn.must_be_near"));
				return;
			}

			int techniqueId = payload.techniqueId();
			if (!canLearn(player, techniqueId)) {
				player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.learn.requirements_not_met"));
				sendOpen(player, sensei);
				return;
			}

			// When grantTechnique returns false, the request ends with no reward, baseline reset
			// or sync; only the refreshed screen is sent.
			if (!ShinobiPlayerData.grantTechnique(player, techniqueId)) {
				sendOpen(player, sensei);
				return;
			}

			// Runs only after a successful grant. The reward comes first, then the baseline is
			// retaken so the next technique's training starts from zero, then technique data is
			// synced before the success message.
			grantLearningReward(player, techniqueId);
			resetTrainingBaseline(player);
			ModNetworking.syncTechniqueData(player);
			player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.learn.success", Component.translatable(TechniqueRegistry.nameTranslationKey(techniqueId))));
			sendOpen(player, sensei);
		});

		ServerPlayNetworking.registerGlobalReceiver(ClaimChakraPaperPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			Villager sensei = validNearbySensei(player, payload.senseiEntityId());
			if (sensei == null) {
				player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.learn.must_be_near"));
				return;
			}
			if (!ShinobiPlayerData.hasStartedJourney(player)) {
				player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.paper.need_path"));
				return;
			}
			// Chakra paper is given once. It is refused if it was already claimed or if the
			// player's first chakra nature is already revealed.
			if (ShinobiPlayerData.hasClaimedChakraPaper(player) || ShinobiPlayerData.hasRevealedFirstChakraNature(player)) {
				player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.paper.already_claimed"));
				sendOpen(player, sensei);
				return;
			}
			// The claimed flag is set before the item is handed over.
			ShinobiPlayerData.setChakraPaperClaimed(player, true);
			giveItem(player, new ItemStack(ModItems.CHAKRA_PAPER));
			player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.paper.received"));
			sendOpen(player, sensei);
		});

		ServerPlayNetworking.registerGlobalReceiver(BuyJutsuScrollPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			Villager sensei = validNearbySensei(player, payload.senseiEntityId());
			if (sensei == null) {
				player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.learn.must_be_near"));
				return;
			}
			if (!ShinobiPlayerData.hasStartedJourney(player)) {
				player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.scroll.need_path"));
				return;
			}
			// The price is a flat 1000 per scroll. A false result from trySpend gives no scroll
			// and only refreshes the screen.
			if (!RyoWallet.trySpend(player, 1000)) {
				player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.scroll.not_enough_money"));
				sendOpen(player, sensei);
				return;
			}
			giveItem(player, new ItemStack(ModItems.JUTSU_SCROLL));
			player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.scroll.bought"));
			sendOpen(player, sensei);
		});

		ValsaLin.LOGGER.info("Youth Sensei registered; workstation = youth_sensei_training_mat.");
	}

	/**
	 * Checks the profession by registry key. The interaction hook, the payload handlers and the
	 * combat tick all use this check.
	 */
	public static boolean isYouthSensei(Villager villager) {
		return villager.getVillagerData().profession().is(YOUTH_SENSEI);
	}

	// Only accepts a Youth Sensei within 8 blocks of the player
	private static Villager validNearbySensei(ServerPlayer player, int entityId) {
		var entity = player.level().getEntity(entityId);
		// Compares squared distance, so 64.0 is 8 squared: a player 8.5 blocks away (72.25) is
		// refused. A missing or non-villager entity also yields null.
		if (!(entity instanceof Villager villager) || !isYouthSensei(villager) || player.distanceToSqr(villager) > 64.0) {
			return null;
		}
		return villager;
	}

	/**
	 * Takes a baseline first if none exists, so a first visit reports zero progress rather than
	 * lifetime totals. It then packs the sensei id, the four progress counters and both
	 * chakra-paper flags into one payload.
	 */
	public static void sendOpen(ServerPlayer player, Villager sensei) {
		ensureTrainingBaseline(player);
		ServerPlayNetworking.send(player, new OpenYouthSenseiPayload(
			sensei.getId(),
			currentTrainingSprint(player),
			currentTrainingControlTicks(player),
			currentTrainingDamage(player),
			completedMissions(player),
			ShinobiPlayerData.hasClaimedChakraPaper(player),
			ShinobiPlayerData.hasRevealedFirstChakraNature(player)
		));
	}

	/**
	 * Refuses a technique that is already known, that has no positive requirement tier for the
	 * player's village and clan, whose training totals fall short, or whose predecessor in the
	 * clan tree is not known yet. A previous id of 0 means there is no predecessor to check.
	 */
	public static boolean canLearn(ServerPlayer player, int techniqueId) {
		if (ShinobiPlayerData.hasTechnique(player, techniqueId)) {
			return false;
		}

		int village = ShinobiPlayerData.getVillageIndex(player);
		int clan = ShinobiPlayerData.getClanIndex(player);
		int tier = ClanTechniqueTree.requirementTierFor(techniqueId, village, clan);
		if (tier <= 0 || !requirementsMet(player, techniqueId)) {
			return false;
		}

		int previous = ClanTechniqueTree.previousTechniqueId(techniqueId, village, clan);
		return previous == 0 || ShinobiPlayerData.hasTechnique(player, previous);
	}

	/**
	 * Only these four technique ids carry an item reward; every other id gets nothing here.
	 */
	private static void grantLearningReward(ServerPlayer player, int techniqueId) {
		if (techniqueId == 18) {
			giveItem(player, new ItemStack(ModItems.BUBBLE_STICK));
			player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.reward.bubble_stick"));
		} else if (techniqueId == 28) {
			giveItem(player, new ItemStack(ModItems.GIANT_FOLDING_FAN));
			player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.reward.fan"));
		} else if (techniqueId == 31) {
			giveItem(player, new ItemStack(ModItems.KARASU_SCROLL));
			player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.reward.karasu"));
		} else if (techniqueId == 32) {
			giveItem(player, new ItemStack(ModItems.KUROARI_SCROLL));
			player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.reward.kuroari"));
		}
	}

	private static void giveItem(ServerPlayer player, ItemStack stack) {
		// Inventory.add returns false when it cannot take the whole stack; whatever is left is
		// then dropped at the player.
		if (!player.getInventory().add(stack)) {
			player.drop(stack, false);
		}
	}

	/**
	 * Sprint, damage and mission thresholds depend on the tier, while the chakra-control threshold
	 * depends on the technique's row; all four must be met. Missions are counted over the player's
	 * whole record, not since the baseline. Example: 2550 cm sprinted since the baseline counts as
	 * 25 blocks, which passes only if the tier asks for 25 or fewer.
	 */
	public static boolean requirementsMet(ServerPlayer player, int techniqueId) {
		ensureTrainingBaseline(player);
		int village = ShinobiPlayerData.getVillageIndex(player);
		int clan = ShinobiPlayerData.getClanIndex(player);
		int tier = ClanTechniqueTree.requirementTierFor(techniqueId, village, clan);
		int position = ClanTechniqueTree.rowFor(techniqueId, village, clan);
		if (tier <= 0 || position <= 0) {
			return false;
		}
		return currentTrainingSprint(player) >= ClanTechniqueTree.sprintRequiredForTier(tier)
			&& currentTrainingControlTicks(player) >= ClanTechniqueTree.chakraControlTicksRequiredForPosition(position)
			&& currentTrainingDamage(player) >= ClanTechniqueTree.damageRequiredForTier(tier)
			&& completedMissions(player) >= ClanTechniqueTree.missionsRequiredForTier(tier);
	}

	/**
	 * A player with no stored baseline gets one equal to their current stats, so progress starts
	 * at zero.
	 */
	private static void ensureTrainingBaseline(ServerPlayer player) {
		if (!ShinobiPlayerData.hasYouthTrainingBaseline(player)) {
			resetTrainingBaseline(player);
		}
	}

	// Training progress is measured relative to this snapshot of the player's stats
	private static void resetTrainingBaseline(ServerPlayer player) {
		// Stores sprint blocks, damage points and chakra-control ticks; missions have no baseline.
		ShinobiPlayerData.setYouthTrainingBaseline(
			player,
			sprintBlocks(player),
			damageDealt(player),
			ShinobiPlayerData.getChakraControlActiveTicksTotal(player)
		);
	}

	private static int currentTrainingSprint(ServerPlayer player) {
		// Clamped at 0 so a baseline above the current value never yields negative progress; the
		// two methods below do the same.
		return Math.max(0, sprintBlocks(player) - ShinobiPlayerData.getYouthTrainingSprintBaseline(player));
	}

	private static int currentTrainingDamage(ServerPlayer player) {
		return Math.max(0, damageDealt(player) - ShinobiPlayerData.getYouthTrainingDamageBaseline(player));
	}

	private static int currentTrainingControlTicks(ServerPlayer player) {
		return Math.max(0, ShinobiPlayerData.getChakraControlActiveTicksTotal(player) - ShinobiPlayerData.getYouthTrainingControlTicksBaseline(player));
	}

	private static int sprintBlocks(ServerPlayer player) {
		// SPRINT_ONE_CM counts centimetres, so integer division by 100 gives whole blocks: 2550
		// becomes 25.
		return Math.max(0, player.getStats().getValue(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM)) / 100);
	}

	private static int damageDealt(ServerPlayer player) {
		// The vanilla damage-dealt stat is kept in tenths of a point, so 125 becomes 12 whole
		// points.
		return Math.max(0, player.getStats().getValue(Stats.CUSTOM.get(Stats.DAMAGE_DEALT)) / 10);
	}

	private static int completedMissions(ServerPlayer player) {
		// Sums all five mission ranks from the player's running totals.
		return ShinobiPlayerData.getMissionsD(player)
			+ ShinobiPlayerData.getMissionsC(player)
			+ ShinobiPlayerData.getMissionsB(player)
			+ ShinobiPlayerData.getMissionsA(player)
			+ ShinobiPlayerData.getMissionsS(player);
	}
}
