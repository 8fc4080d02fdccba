/*
 * Lists the C-rank missions as fixed ids 200 to 216, each with a progress goal and title and
 * description translation keys built from its path. find does a linear scan over ALL, and
 * DispatcherMissionRegistry reads ALL after the D-rank entries to build its combined list.
 */
package dev.valsalin.mission;

import java.util.List;

public final class CRankMissionRegistry {
    public static final int SCROLL_DELIVERY = 200;
    public static final int ELIMINATE_ZOMBIES = 201;
    public static final int ELIMINATE_SKELETONS = 202;
    public static final int ELIMINATE_SPIDERS = 203;
    public static final int ESCORT_VILLAGER = 204;
    public static final int CLEAR_BANDIT_CAMP = 205;
    public static final int PROTECT_TRADER = 206;
    public static final int CAPTURE_WILD_BOAR = 207;
    public static final int ELIMINATE_WOLF_PACK = 208;
    public static final int HUNT_BEAR = 209;
    public static final int SCOUT_TERRITORY = 210;
    public static final int FIND_LOST_SCOUT = 211;
    public static final int EVACUATE_WOUNDED = 212;
    public static final int INTERCEPT_THIEF = 213;
    public static final int CLEAR_ROAD = 214;
    public static final int DESTROY_SPIDER_DEN = 215;
    public static final int RETURN_STOLEN_CARGO = 216;

    /**
     * Immutable and in id order; goals range from 1 up to 20, for example 18 for
     * destroy_spider_den.
     */
    public static final List<Entry> ALL = List.of(
            entry(SCROLL_DELIVERY, "scroll_delivery", 1),
            entry(ELIMINATE_ZOMBIES, "eliminate_zombies", 20),
            entry(ELIMINATE_SKELETONS, "eliminate_skeletons", 20),
            entry(ELIMINATE_SPIDERS, "eliminate_spiders", 20),
            entry(ESCORT_VILLAGER, "escort_villager", 1),
            entry(CLEAR_BANDIT_CAMP, "clear_bandit_camp", 6),
            entry(PROTECT_TRADER, "protect_trader", 1),
            entry(CAPTURE_WILD_BOAR, "capture_wild_boar", 1),
            entry(ELIMINATE_WOLF_PACK, "eliminate_wolf_pack", 7),
            entry(HUNT_BEAR, "hunt_bear", 1),
            entry(SCOUT_TERRITORY, "scout_territory", 3),
            entry(FIND_LOST_SCOUT, "find_lost_scout", 1),
            entry(EVACUATE_WOUNDED, "evacuate_wounded", 1),
            entry(INTERCEPT_THIEF, "intercept_thief", 1),
            entry(CLEAR_ROAD, "clear_road", 10),
            entry(DESTROY_SPIDER_DEN, "destroy_spider_den", 18),
            entry(RETURN_STOLEN_CARGO, "return_stolen_cargo", 1));

    private CRankMissionRegistry() {
    }

    /**
     * Builds both keys under the c_rank segment; for "clear_road" the title key is
     * quest.steve_way_of_shinobi.c_rank.clear_road.title.
     */
    private static Entry entry(int questId, String path, int goal) {
        return new Entry(
                questId,
                path,
                goal,
                "quest.steve_way_of_shinobi.c_rank." + path + ".title",
                "quest.steve_way_of_shinobi.c_rank." + path + ".description");
    }

    /**
     * Linear scan that returns the first entry with the id, or null for any id not listed, such as
     * 217; callers must check for null.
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
     * Same shape as the D- and B-rank records, which lets the dispatcher copy the fields one to
     * one and add only the rank letter.
     */
    public record Entry(int questId, String path, int goal, String titleKey, String descriptionKey) {
    }
}
