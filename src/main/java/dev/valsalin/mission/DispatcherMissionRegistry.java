/*
 * Merges the D-, C- and B-rank mission lists into one immutable list, tagging each entry with its
 * rank letter. The list is built once in a static block, so the three rank classes must already
 * hold their lists when this class loads. Every lookup here is a linear scan of that merged list.
 */
package dev.valsalin.mission;

import java.util.ArrayList;
import java.util.List;

/**
 * Mission entries aggregated across the D, C and B rank registries.
 */
public final class DispatcherMissionRegistry {
    public record Entry(int questId, String path, char rank, int goal, String titleKey, String descriptionKey) {
    }

    public static final List<Entry> ALL;

    static {
        // Order is all D entries, then C, then B, each in its own list order; find relies on this
        // when it returns the first match.
        ArrayList<Entry> entries = new ArrayList<>();
        for (DRankMissionRegistry.Entry e : DRankMissionRegistry.ALL) {
            entries.add(new Entry(e.questId(), e.path(), 'D', e.goal(), e.titleKey(), e.descriptionKey()));
        }
        for (CRankMissionRegistry.Entry e : CRankMissionRegistry.ALL) {
            entries.add(new Entry(e.questId(), e.path(), 'C', e.goal(), e.titleKey(), e.descriptionKey()));
        }
        for (BRankMissionRegistry.Entry e : BRankMissionRegistry.ALL) {
            entries.add(new Entry(e.questId(), e.path(), 'B', e.goal(), e.titleKey(), e.descriptionKey()));
        }
        ALL = List.copyOf(entries);
    }

    private DispatcherMissionRegistry() {
    }

    public static Entry find(int questId) {
        for (Entry entry : ALL) {
            if (entry.questId() == questId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * For example, 205 gives 'C', and an unlisted id such as 111 gives '?'.
     */
    public static char rankOf(int questId) {
        Entry entry = find(questId);
        return entry == null ? '?' : entry.rank();
    }

    public static boolean isDispatcherMission(int questId) {
        return find(questId) != null;
    }

    /**
     * Matching ignores case, so 'c' and 'C' both return the C-rank entries; a rank with no entries
     * returns an empty immutable list.
     */
    public static List<Entry> byRank(char rank) {
        char wanted = Character.toUpperCase(rank);
        ArrayList<Entry> out = new ArrayList<>();
        for (Entry entry : ALL) {
            if (Character.toUpperCase(entry.rank()) == wanted) {
                out.add(entry);
            }
        }
        return List.copyOf(out);
    }
}
