package dev.valsalin.mission;

/**
 * Rank → base ryo payout table.
 */
public final class MissionRewardTable {
    public static final int D_RYO = 100;
    public static final int C_RYO = 500;
    public static final int B_RYO = 1_000;
    public static final int A_RYO = 10_000;
    public static final int S_RYO = 100_000;

    private MissionRewardTable() {
    }

    /** Ryo for the given rank. 0 for null or unknown ranks. */
    public static int ryoForRank(String rank) {
        if (rank == null) {
            return 0;
        }
        // Input is trimmed and uppercased, so " c " pays 500. Blank or unlisted ranks pay 0.
        return switch (rank.trim().toUpperCase()) {
            case "D" -> D_RYO;
            case "C" -> C_RYO;
            case "B" -> B_RYO;
            case "A" -> A_RYO;
            case "S" -> S_RYO;
            default -> 0;
        };
    }
}
