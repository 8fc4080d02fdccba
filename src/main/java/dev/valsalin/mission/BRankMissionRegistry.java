/*
 * Lists the B-rank missions as fixed ids 300 to 307, each with a progress goal and title and
 * description translation keys built from its path. find does a linear scan over ALL, and
 * DispatcherMissionRegistry copies ALL, in order, into its combined list.
 */
package dev.valsalin.mission;

import java.util.List;

public final class BRankMissionRegistry {
    public static final int REPEL_VILLAGE_RAID = 300;
    public static final int PROTECT_VIP = 301;
    public static final int PREVENT_ASSASSINATION = 302;
    public static final int RESCUE_ACADEMY_TEACHER = 303;
    public static final int HUNT_BANDITS = 304;
    public static final int CAPTURE_GANG_LEADER = 305;
    public static final int NIGHT_WATCH = 306;
    public static final int RESCUE_PRISONER = 307;

    /**
     * Immutable and in id order; each goal is the target count for that mission, for example 6 for
     * hunt_bandits.
     */
    public static final List<Entry> ALL = List.of(
            entry(REPEL_VILLAGE_RAID, "repel_village_raid", 1),
            entry(PROTECT_VIP, "protect_vip", 1),
            entry(PREVENT_ASSASSINATION, "prevent_assassination", 1),
            entry(RESCUE_ACADEMY_TEACHER, "rescue_academy_teacher", 1),
            entry(HUNT_BANDITS, "hunt_bandits", 6),
            entry(CAPTURE_GANG_LEADER, "capture_gang_leader", 1),
            entry(NIGHT_WATCH, "night_watch", 300),
            entry(RESCUE_PRISONER, "rescue_prisoner", 1));

    private BRankMissionRegistry() {
    }

    /**
     * For "protect_vip" the title key is quest.steve_way_of_shinobi.b_rank.protect_vip.title, with
     * .description in place of .title for the other key.
     */
    private static Entry entry(int questId, String path, int goal) {
        return new Entry(
                questId,
                path,
                goal,
                "quest.steve_way_of_shinobi.b_rank." + path + ".title",
                "quest.steve_way_of_shinobi.b_rank." + path + ".description");
    }

    /**
     * Returns the first entry with this id, or null for any id outside 300 to 307, so callers must
     * check for null.
     */
    public static Entry find(int questId) {
        for (Entry entry : ALL) {
            if (entry.questId() == questId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Holds the goal and the derived keys; the path stays as given and is not validated.
     */
    public record Entry(int questId, String path, int goal, String titleKey, String descriptionKey) {
    }
}
