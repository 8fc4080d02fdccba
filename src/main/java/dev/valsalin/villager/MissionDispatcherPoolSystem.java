/*
 * Builds a dispatcher's mission board from the villager's UUID and a reroll cycle. With the same
 * inputs and registry contents, it rebuilds the same offers in the same order, so boards never
 * need to be stored. The seed is mixed first. One Random then drives these steps in fixed order:
 * picking up to six D, two C and two B missions, a 25% chance of swapping one offer for an A, a
 * 10% chance of swapping one for an S, and a final shuffle. Slot lookups and full masks rebuild
 * the board the same way, so their indexes match positions in getOffers.
 */
package dev.valsalin.villager;

import dev.valsalin.mission.DispatcherMissionRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Builds the deterministic mission board offered by a dispatcher for a given board cycle.
 */
public final class MissionDispatcherPoolSystem {
    /**
     * The D, C and B slots add up to 10, and replacements swap offers rather than add them, so the
     * list never grows past this cap.
     */
    public static final int MAX_OFFERS = 10;
    public static final int D_SLOTS = 6;
    public static final int C_SLOTS = 2;
    public static final int B_SLOTS = 2;
    public static final double A_RANK_CHANCE = 0.25;
    public static final double S_RANK_CHANCE = 0.1;

    private MissionDispatcherPoolSystem() {
    }

    public record MissionOffer(
            int questId,
            String missionId,
            char rank,
            String titleKey,
            String summaryKey
    ) {
    }

    public static List<MissionOffer> getOffers(Villager villager, int rerollCycle) {
        // With a null villager, the raw cycle is used as the seed, so every null-villager call
        // with the same cycle gets the same board.
        long seed = villager == null ? rerollCycle : boardSeed(villager.getUUID(), rerollCycle);
        return getOffersForSeed(seed);
    }

    public static long boardSeed(UUID villagerUuid, int rerollCycle) {
        long base = seedFor(villagerUuid);
        // Any cycle of 0 or below uses the UUID base seed, so all negative cycles share the
        // cycle-0 board. A positive cycle multiplies a constant by the cycle, rotates the result,
        // XORs it into the base and mixes again, which gives each cycle its own seed derived from
        // the base.
        if (rerollCycle <= 0) {
            return base;
        }
        long cycleSalt = -7046029254386353131L * rerollCycle;
        return mixSeed(base ^ Long.rotateLeft(cycleSalt, 17));
    }

    public static List<MissionOffer> getOffersForSeed(long seed) {
        // Mixing again before seeding keeps nearby raw seeds, such as small cycle numbers used
        // directly for a null villager, from seeding Random with nearly equal values.
        Random random = new Random(mixSeed(seed));
        List<MissionOffer> selected = new ArrayList<>(MAX_OFFERS);
        // These calls consume the Random in a fixed order. Reordering them, or changing a slot
        // count, changes the board produced by every seed.
        addRandomRank(selected, 'D', D_SLOTS, random);
        addRandomRank(selected, 'C', C_SLOTS, random);
        addRandomRank(selected, 'B', B_SLOTS, random);
        maybeReplaceWithRank(selected, 'A', A_RANK_CHANCE, random);
        maybeReplaceWithRank(selected, 'S', S_RANK_CHANCE, random);
        // The shuffle runs after the replacements, so an A or S offer can land in any position,
        // not only where a D, C or B offer was.
        Collections.shuffle(selected, random);
        if (selected.size() > MAX_OFFERS) {
            return List.copyOf(selected.subList(0, MAX_OFFERS));
        }
        return List.copyOf(selected);
    }

    private static void addRandomRank(List<MissionOffer> target, char rank, int count, Random random) {
        // The registry list is copied so the shuffle does not reorder it. A rank with fewer
        // missions than slots yields fewer offers: with one C mission, the board gets one C offer
        // instead of two.
        List<DispatcherMissionRegistry.Entry> pool = new ArrayList<>(DispatcherMissionRegistry.byRank(rank));
        Collections.shuffle(pool, random);
        int amount = Math.min(count, pool.size());
        for (int i = 0; i < amount; i++) {
            target.add(from(pool.get(i)));
        }
    }

    // With the given chance, swaps one non-A/S offer for a random mission of the given rank.
    private static void maybeReplaceWithRank(List<MissionOffer> selected, char rank, double chance, Random random) {
        List<DispatcherMissionRegistry.Entry> definitions = DispatcherMissionRegistry.byRank(rank);
        // The chance is rolled only when both lists are non-empty. An empty A pool therefore
        // consumes no random value, which shifts the draws that decide S.
        if (definitions.isEmpty() || selected.isEmpty() || random.nextDouble() >= chance) {
            return;
        }

        DispatcherMissionRegistry.Entry chosen = definitions.get(random.nextInt(definitions.size()));
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            char current = Character.toUpperCase(selected.get(i).rank());
            // Skipping A and S offers keeps the S pass from overwriting the A just placed, so a
            // board can hold both. Upper-casing also counts lowercase rank characters.
            if (current != 'A' && current != 'S') {
                candidates.add(i);
            }
        }
        if (candidates.isEmpty()) {
            return;
        }
        selected.set(candidates.get(random.nextInt(candidates.size())), from(chosen));
    }

    private static MissionOffer from(DispatcherMissionRegistry.Entry entry) {
        return new MissionOffer(
                entry.questId(),
                entry.path(),
                entry.rank(),
                entry.titleKey(),
                entry.descriptionKey()
        );
    }

    /**
     * Returns the offer's index in getOffers for this villager and cycle, or -1 if the quest is
     * not on that board.
     */
    public static int slotForQuest(Villager villager, int rerollCycle, int questId) {
        List<MissionOffer> offers = getOffers(villager, rerollCycle);
        for (int i = 0; i < offers.size(); i++) {
            if (offers.get(i).questId() == questId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the same boardSeed path as getOffers with a non-null villager, so it gives the same
     * index when only the UUID is available.
     */
    public static int slotForQuest(UUID villagerUuid, int rerollCycle, int questId) {
        List<MissionOffer> offers = getOffersForSeed(boardSeed(villagerUuid, rerollCycle));
        for (int i = 0; i < offers.size(); i++) {
            if (offers.get(i).questId() == questId) {
                return i;
            }
        }
        return -1;
    }

    public static int fullSlotMask(Villager villager, int rerollCycle) {
        int count = Math.min(MAX_OFFERS, getOffers(villager, rerollCycle).size());
        // One bit per slot: ten offers give 1023 (bits 0 to 9), seven give 127, and an empty board
        // gives 0. The count is capped at 10, so the shift cannot overflow.
        return count <= 0 ? 0 : ((1 << count) - 1);
    }

    public static int fullSlotMask(UUID villagerUuid, int rerollCycle) {
        int count = Math.min(MAX_OFFERS, getOffersForSeed(boardSeed(villagerUuid, rerollCycle)).size());
        return count <= 0 ? 0 : ((1 << count) - 1);
    }

    public static long seedFor(UUID uuid) {
        // Folds both halves of the UUID into one long; the rotation keeps equal halves from
        // cancelling to zero.
        return uuid.getMostSignificantBits() ^ Long.rotateLeft(uuid.getLeastSignificantBits(), 23);
    }

    // SplitMix64 finalizer.
    private static long mixSeed(long seed) {
        long z = seed + -7046029254386353131L;
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }
}
