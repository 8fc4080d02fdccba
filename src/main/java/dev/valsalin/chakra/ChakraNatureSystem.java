/*
 * Tracks which of five elemental chakra natures a player holds, as a bitmask kept in
 * ShinobiPlayerData. revealFirstNature grants a starting nature once, fixed for some village and
 * clan index pairs and random otherwise, then calls reconcileProgressionNatures. That method
 * grants random missing natures as spent attribute points reach 16, 22, 30 and 35, until the
 * player holds 2, 3, 4 and 5 natures. Milestone grants go through addNature, which syncs the
 * client only when the mask changes, and each new grant plays particles.
 */
package dev.valsalin.chakra;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.ModNetworking;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

public final class ChakraNatureSystem {
	/**
	 * Each nature is one bit, so a mask can hold any mix of them; ALL is 0b11111, which is 31.
	 */
	public static final int FIRE = 1;
	public static final int WATER = 1 << 1;
	public static final int WIND = 1 << 2;
	public static final int EARTH = 1 << 3;
	public static final int LIGHTNING = 1 << 4;
	public static final int ALL = FIRE | WATER | WIND | EARTH | LIGHTNING;

	private ChakraNatureSystem() {
	}

	public static int revealFirstNature(ServerPlayer player) {
		if (player == null || !ShinobiPlayerData.hasStartedJourney(player)) {
			// A return of 0 means nothing was granted: the journey has not started, the nature was
			// already revealed, or none was chosen.
			return 0;
		}
		if (ShinobiPlayerData.hasRevealedFirstChakraNature(player)) {
			return 0;
		}

		int village = ShinobiPlayerData.getVillageIndex(player);
		int clan = ShinobiPlayerData.getClanIndex(player);
		// This can return two bits at once (EARTH | LIGHTNING), so the result is a mask, not a
		// single nature.
		int granted = initialNatureFor(player, village, clan);
		if (granted == 0) {
			return 0;
		}

		int mask = ShinobiPlayerData.getChakraNatureMask(player);
		mask |= granted;
		// Masking with ALL drops any stored bits above the five natures.
		mask &= ALL;

		ShinobiPlayerData.setChakraNatureMask(player, mask);
		ShinobiPlayerData.setFirstChakraNatureRevealed(player, true);
		playRevealParticles(player, granted);
		ModNetworking.syncChakraNatureData(player);
		// Runs after the reveal flag is set, because reconcile returns early until then; a player
		// who already spent points gets milestone natures at once.
		reconcileProgressionNatures(player);
		return granted;
	}

	public static boolean addNature(ServerPlayer player, int natureBit) {
		// Bits outside ALL are ignored, so a value such as 32 becomes 0 and returns false.
		int bit = natureBit & ALL;
		if (player == null || bit == 0) {
			return false;
		}

		int mask = ShinobiPlayerData.getChakraNatureMask(player);
		int before = mask;
		mask |= bit;
		mask &= ALL;
		// Returns false without syncing when every requested bit was already held.
		if (mask == before) {
			return false;
		}

		ShinobiPlayerData.setChakraNatureMask(player, mask);
		ModNetworking.syncChakraNatureData(player);
		return true;
	}

	public static boolean hasNature(ServerPlayer player, int natureBit) {
		if (player == null) {
			return false;
		}
		// Any overlap counts, so a combined mask asks whether the player has at least one of those
		// natures.
		return (ShinobiPlayerData.getChakraNatureMask(player) & natureBit) != 0;
	}

	public static void reconcileProgressionNatures(ServerPlayer player) {
		if (player == null || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasRevealedFirstChakraNature(player)) {
			return;
		}

		int spentPoints = ShinobiAttributeSystem.getSpentPoints(player);
		// Milestones are checked lowest first and each adds at most one nature: with 30 points
		// spent and one nature, the checks at 16, 22 and 30 each add one, ending at four.
		grantMilestoneNatureIfNeeded(player, spentPoints, 16, 2);
		grantMilestoneNatureIfNeeded(player, spentPoints, 22, 3);
		grantMilestoneNatureIfNeeded(player, spentPoints, 30, 4);
		grantMilestoneNatureIfNeeded(player, spentPoints, 35, 5);
	}

	private static void grantMilestoneNatureIfNeeded(ServerPlayer player, int spentPoints, int requiredPoints, int requiredNatureCount) {
		if (spentPoints < requiredPoints) {
			return;
		}

		int currentMask = ShinobiPlayerData.getChakraNatureMask(player) & ALL;
		// Nothing is granted when the player already holds the required count, however they got
		// it.
		if (Integer.bitCount(currentMask) >= requiredNatureCount) {
			return;
		}

		int missingMask = ALL & ~currentMask;
		if (missingMask == 0) {
			return;
		}

		// Missing bits are collected in a fixed order so one can be picked uniformly; there are
		// never more than 5.
		int[] missingBits = new int[5];
		int missingCount = 0;
		if ((missingMask & FIRE) != 0) {
			missingBits[missingCount++] = FIRE;
		}
		if ((missingMask & WATER) != 0) {
			missingBits[missingCount++] = WATER;
		}
		if ((missingMask & WIND) != 0) {
			missingBits[missingCount++] = WIND;
		}
		if ((missingMask & EARTH) != 0) {
			missingBits[missingCount++] = EARTH;
		}
		if ((missingMask & LIGHTNING) != 0) {
			missingBits[missingCount++] = LIGHTNING;
		}
		if (missingCount <= 0) {
			return;
		}

		int granted = missingBits[player.getRandom().nextInt(missingCount)];
		if (addNature(player, granted)) {
			playRevealParticles(player, granted);
			player.sendSystemMessage(Component.translatable(
					"message.steve_way_of_shinobi.chakra_nature.unlocked",
					Component.translatable(natureTranslationKey(granted))
			));
		}
	}

	/**
	 * Expects a single bit; a combined mask such as EARTH | LIGHTNING falls to the unknown key.
	 */
	public static String natureTranslationKey(int natureBit) {
		return switch (natureBit) {
			case FIRE -> "chakra_nature.steve_way_of_shinobi.fire";
			case WATER -> "chakra_nature.steve_way_of_shinobi.water";
			case WIND -> "chakra_nature.steve_way_of_shinobi.wind";
			case EARTH -> "chakra_nature.steve_way_of_shinobi.earth";
			case LIGHTNING -> "chakra_nature.steve_way_of_shinobi.lightning";
			default -> "chakra_nature.steve_way_of_shinobi.unknown";
		};
	}

	private static int initialNatureFor(ServerPlayer player, int village, int clan) {
		// Certain village/clan pairs start with fixed natures; everyone else gets one at random.
		if (village == 3 && clan == 0) {
			return LIGHTNING;
		}
		if (village == 1 && clan == 0) {
			return EARTH | LIGHTNING;
		}
		if (village == 1 && clan == 2) {
			return EARTH;
		}
		if (village == 4 && (clan == 0 || clan == 1)) {
			return WATER;
		}
		if (village == 0 && clan == 1) {
			return WIND;
		}

		// Outside the fixed pairs, each of the five natures has a 1 in 5 chance.
		return switch (player.getRandom().nextInt(5)) {
			case 0 -> FIRE;
			case 1 -> WATER;
			case 2 -> WIND;
			case 3 -> EARTH;
			default -> LIGHTNING;
		};
	}

	public static void playRevealParticles(ServerPlayer player, int natureMask) {
		if (player == null || !(player.level() instanceof ServerLevel level)) {
			return;
		}

		double x = player.getX();
		// getY(0.72) is 72% of the player's height above their feet.
		double y = player.getY(0.72D);
		double z = player.getZ();

		// Each nature in the mask gets its own burst, so a two-nature reveal plays both effects at
		// the same spot.
		if ((natureMask & WATER) != 0) {
			level.sendParticles(ParticleTypes.SPLASH, x, y, z, 28, 0.30D, 0.28D, 0.30D, 0.08D);
		}
		if ((natureMask & WIND) != 0) {
			level.sendParticles(ParticleTypes.POOF, x, y, z, 24, 0.34D, 0.28D, 0.34D, 0.05D);
		}
		if ((natureMask & FIRE) != 0) {
			level.sendParticles(ParticleTypes.LAVA, x, y, z, 18, 0.28D, 0.24D, 0.28D, 0.02D);
		}
		if ((natureMask & LIGHTNING) != 0) {
			level.sendParticles(ParticleTypes.GLOW, x, y, z, 30, 0.32D, 0.30D, 0.32D, 0.04D);
		}
		if ((natureMask & EARTH) != 0) {
			level.sendParticles(
					new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.DIRT.defaultBlockState()),
					x,
					y,
					z,
					28,
					0.30D,
					0.26D,
					0.30D,
					0.03D
			);
		}
	}
}
