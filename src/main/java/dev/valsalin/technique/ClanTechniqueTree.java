/*
 * Maps a pair of village and clan indexes to an ordered list of technique ids, then derives facts
 * about one technique from its place in that list: its 1-based position, its requirement tier, and
 * the technique before it. The threshold methods turn a tier or position into required amounts of
 * sprint, chakra-control ticks, damage and missions. Every lookup calls techniquesForClan again
 * and holds no state, so an unknown village or clan pair reaches each caller as an empty list and
 * yields 0 or an empty result.
 */
package dev.valsalin.technique;

import java.util.List;

public final class ClanTechniqueTree {
    public static final int ROW_ONE = 1;
    public static final int ROW_TWO = 2;
    public static final int ROW_THREE = 3;
    public static final int ROW_FOUR = 4;

    private ClanTechniqueTree() {
    }

    /**
     * The order of each list is significant, because position in it decides row and tier. Indexes
     * 0 to 4 for the village and 0 to 2 for the clan are matched, and any other pair falls through
     * to an immutable empty list.
     */
    public static List<Integer> techniquesForClan(int villageIndex, int clanIndex) {
        if (villageIndex == 0 && clanIndex == 0) return List.of(31, 32, 33);
        if (villageIndex == 0 && clanIndex == 1) return List.of(28, 29, 30, 60);
        if (villageIndex == 0 && clanIndex == 2) return medicalSensorOrder();

        if (villageIndex == 1 && clanIndex == 0) return List.of(9, 10, 11);
        if (villageIndex == 1 && clanIndex == 1) return medicalSensorOrder();
        if (villageIndex == 1 && clanIndex == 2) return List.of(12, 13, 14, 56);

        if (villageIndex == 2 && clanIndex == 0) return medicalSensorOrder();
        if (villageIndex == 2 && clanIndex == 1) return List.of(21, 22, 23, 61);
        if (villageIndex == 2 && clanIndex == 2) return List.of(24, 26, 25, 27, 58);

        if (villageIndex == 3 && clanIndex == 0) return List.of(3, 4, 5, 59);
        if (villageIndex == 3 && clanIndex == 1) return medicalSensorOrder();
        if (villageIndex == 3 && clanIndex == 2) return List.of(6, 8, 7, 65);

        if (villageIndex == 4 && clanIndex == 0) return List.of(16, 17, 15, 57);
        if (villageIndex == 4 && clanIndex == 1) return List.of(18, 19, 20, 62);
        if (villageIndex == 4 && clanIndex == 2) return medicalSensorOrder();

        return List.of();
    }

    /**
     * One clan in each village gets this same order, so their positions and tiers match across
     * villages.
     */
    private static List<Integer> medicalSensorOrder() {
        return List.of(2, 1, 63, 64);
    }

    /**
     * Returns the 1-based index in the clan order, or 0 when the technique is absent. For example,
     * in order 24, 26, 25, 27, 58 (village 2, clan 2), technique 25 sits at index 2 and gets 3.
     */
    public static int rowFor(int techniqueId, int villageIndex, int clanIndex) {
        List<Integer> order = techniquesForClan(villageIndex, clanIndex);
        int index = order.indexOf(techniqueId);
        return index < 0 ? 0 : index + 1;
    }

    /**
     * Absent techniques return 0 before the overrides are checked. Other positions are capped at
     * ROW_FOUR, so technique 58 at position 5 gets tier 4, while 25 at position 3 gets ROW_ONE and
     * 27 at position 4 gets ROW_THREE.
     */
    public static int requirementTierFor(int techniqueId, int villageIndex, int clanIndex) {
        int position = rowFor(techniqueId, villageIndex, clanIndex);
        if (position <= 0) return 0;
        // Two techniques of this clan use a tier other than their position in the order.
        if (villageIndex == 2 && clanIndex == 2) {
            if (techniqueId == 25) return ROW_ONE;
            if (techniqueId == 27) return ROW_THREE;
        }
        return Math.min(ROW_FOUR, position);
    }

    /**
     * Returns 0 both for the first entry (index 0) and for an absent one (index -1). In village 0,
     * clan 1, technique 29 gives 28 and technique 28 gives 0.
     */
    public static int previousTechniqueId(int techniqueId, int villageIndex, int clanIndex) {
        List<Integer> order = techniquesForClan(villageIndex, clanIndex);
        int index = order.indexOf(techniqueId);
        return index <= 0 ? 0 : order.get(index - 1);
    }

    /**
     * Any tier outside 1 to 4, including the 0 that marks an absent technique, needs no sprint.
     */
    public static int sprintRequiredForTier(int tier) {
        return switch (tier) {
            case ROW_ONE -> 1_000;
            case ROW_TWO -> 1_000;
            case ROW_THREE -> 1_000;
            case ROW_FOUR -> 1_500;
            default -> 0;
        };
    }

    /**
     * Clamping into 0 to 4 first lets a fifth entry share the ROW_FOUR value (position 5 gives
     * 72,000), while negative positions give 0.
     */
    public static int chakraControlTicksRequiredForPosition(int position) {
        return switch (Math.min(ROW_FOUR, Math.max(0, position))) {
            case ROW_ONE -> 24_000;
            case ROW_TWO -> 36_000;
            case ROW_THREE -> 48_000;
            case ROW_FOUR -> 72_000;
            default -> 0;
        };
    }

    public static int damageRequiredForTier(int tier) {
        return switch (tier) {
            case ROW_ONE -> 500;
            case ROW_TWO -> 700;
            case ROW_THREE -> 900;
            case ROW_FOUR -> 1_200;
            default -> 0;
        };
    }

    /**
     * ROW_ONE has no case, so the first tier needs 0 missions, the same as invalid tiers.
     */
    public static int missionsRequiredForTier(int tier) {
        return switch (tier) {
            case ROW_TWO -> 5;
            case ROW_THREE -> 15;
            case ROW_FOUR -> 35;
            default -> 0;
        };
    }

    /**
     * This is 3, 4 or 5 for a known pair and 0 otherwise.
     */
    public static int maxPosition(int villageIndex, int clanIndex) {
        return techniquesForClan(villageIndex, clanIndex).size();
    }

    /**
     * Row n holds only the nth technique of the order. Rows below 1 or past the list size give an
     * empty list.
     */
    public static List<Integer> techniquesInRow(int villageIndex, int clanIndex, int row) {
        List<Integer> order = techniquesForClan(villageIndex, clanIndex);
        int index = row - 1;
        if (index < 0 || index >= order.size()) return List.of();
        return List.of(order.get(index));
    }
}
