/*
 * Holds a fixed table of jutsu scrolls. Each entry ties a technique id either to a nature bit with
 * a Tier, or to a Rank with nature 0, and carries four requirement thresholds. Lookups filter the
 * table by nature or by rank, or search it in order by id.
 */
package dev.valsalin.technique;

import java.util.ArrayList;
import java.util.List;

public final class JutsuScrollRegistry {

    /**
     * The thresholds rise from tier to tier: missions go 0, 5, 15, 40, and sprint blocks jump only
     * at FOURTH.
     */
    public enum Tier {
        FIRST(1000, 24_000, 500, 0),
        SECOND(1000, 36_000, 700, 5),
        THIRD(1000, 48_000, 900, 15),
        FOURTH(1500, 72_000, 1000, 40);

        private final Requirements requirements;

        Tier(int sprintBlocks, int chakraControlTicks, int damageDealt, int missions) {
            this.requirements = new Requirements(sprintBlocks, chakraControlTicks, damageDealt, missions);
        }

        public int sprintBlocks() {
            return requirements.sprintBlocks();
        }

        public int chakraControlTicks() {
            return requirements.chakraControlTicks();
        }

        public int damageDealt() {
            return requirements.damageDealt();
        }

        public int missions() {
            return requirements.missions();
        }

        public Requirements requirements() {
            return requirements;
        }
    }

    /**
     * Rank has its own thresholds. C and B need no missions, while A needs 20 and S needs 30.
     */
    public enum Rank {
        C(1000, 24_000, 500, 0),
        B(1000, 36_000, 800, 0),
        A(1500, 48_000, 1200, 20),
        S(2000, 72_000, 1500, 30);

        private final Requirements requirements;

        Rank(int sprintBlocks, int chakraControlTicks, int damageDealt, int missions) {
            this.requirements = new Requirements(sprintBlocks, chakraControlTicks, damageDealt, missions);
        }

        public Requirements requirements() {
            return requirements;
        }
    }

    public record Requirements(int sprintBlocks, int chakraControlTicks, int damageDealt, int missions) {
    }

    /**
     * Rank takes precedence over tier, and an entry with neither gets all-zero requirements.
     */
    public record Entry(int techniqueId, int natureBit, Rank rank, Tier tier) {

        public Requirements requirements() {
            if (rank != null) {
                return rank.requirements();
            }
            if (tier != null) {
                return tier.requirements();
            }
            return new Requirements(0, 0, 0, 0);
        }
    }

    /**
     * Insertion order is kept, so the filtered lists come back in the order the entries are added
     * below.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();

    static {
        // Nature bits 1, 2 and 16 each have four tiered entries, while bits 8 and 4 stop at THIRD.
        ENTRIES.add(new Entry(35, 1, null, Tier.FIRST));
        ENTRIES.add(new Entry(36, 1, null, Tier.SECOND));
        ENTRIES.add(new Entry(37, 1, null, Tier.THIRD));
        ENTRIES.add(new Entry(41, 1, null, Tier.FOURTH));

        ENTRIES.add(new Entry(38, 2, null, Tier.FIRST));
        ENTRIES.add(new Entry(39, 2, null, Tier.SECOND));
        ENTRIES.add(new Entry(40, 2, null, Tier.THIRD));
        ENTRIES.add(new Entry(42, 2, null, Tier.FOURTH));

        ENTRIES.add(new Entry(43, 8, null, Tier.FIRST));
        ENTRIES.add(new Entry(44, 8, null, Tier.SECOND));
        ENTRIES.add(new Entry(45, 8, null, Tier.THIRD));

        ENTRIES.add(new Entry(46, 4, null, Tier.FIRST));
        ENTRIES.add(new Entry(47, 4, null, Tier.SECOND));
        ENTRIES.add(new Entry(48, 4, null, Tier.THIRD));

        ENTRIES.add(new Entry(49, 16, null, Tier.FIRST));
        ENTRIES.add(new Entry(50, 16, null, Tier.SECOND));
        ENTRIES.add(new Entry(51, 16, null, Tier.THIRD));
        ENTRIES.add(new Entry(55, 16, null, Tier.FOURTH));

        // Every entry with a rank has nature 0 and no tier, and only ranks B and A are in use.
        ENTRIES.add(new Entry(52, 0, Rank.B, null));
        ENTRIES.add(new Entry(53, 0, Rank.A, null));
        ENTRIES.add(new Entry(54, 0, Rank.A, null));
    }

    private JutsuScrollRegistry() {
    }

    /**
     * Entries that have a rank are excluded, so nature 0 returns an empty list. For example, 16
     * returns ids 49, 50, 51 and 55. The list that Stream.toList returns is unmodifiable.
     */
    public static List<Entry> entriesForNature(int natureBit) {
        return ENTRIES.stream()
                .filter(e -> e.natureBit() == natureBit && e.rank() == null)
                .toList();
    }

    /**
     * Rank.A returns ids 53 and 54, while C, S or null return an empty list.
     */
    public static List<Entry> entriesForRank(Rank rank) {
        return ENTRIES.stream()
                .filter(e -> e.rank() == rank && e.natureBit() == 0)
                .toList();
    }

    /**
     * Returns the first entry with a matching id, or null when none matches.
     */
    public static Entry find(int techniqueId) {
        for (Entry e : ENTRIES) {
            if (e.techniqueId() == techniqueId) {
                return e;
            }
        }
        return null;
    }

    /**
     * Only the five single-bit values are accepted, so 0 or a combination such as 3 returns false.
     */
    public static boolean isSupportedNature(int natureBit) {
        return natureBit == 1 || natureBit == 2 || natureBit == 4 || natureBit == 8 || natureBit == 16;
    }
}
