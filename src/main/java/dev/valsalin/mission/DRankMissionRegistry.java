/*
 * Lists the D-rank missions with ids from 100 to 120, each with a goal and title and description
 * keys built from its path. Besides find, it maps each id in that range to a bit index so a set of
 * D-rank quests can be kept as bits of one int. It also maps delivery target numbers to
 * translation keys for recipient names.
 */
package dev.valsalin.mission;

import java.util.List;

public final class DRankMissionRegistry {
    /**
     * Lower bound for indexOf; it must stay equal to the smallest id so that index 0 is
     * STONE_FOR_VILLAGE.
     */
    public static final int FIRST_QUEST_ID = 100;
    public static final int STONE_FOR_VILLAGE = 100;
    public static final int WOOD_STOCK = 101;
    public static final int VILLAGE_GREENING = 102;
    public static final int VILLAGE_FUEL = 103;
    public static final int FARM_PLANTING = 104;
    public static final int LOST_CAT = 105;
    public static final int URGENT_DELIVERY = 106;
    public static final int EXTINGUISH_FIRE = 107;
    public static final int CLEAN_TERRITORY = 108;
    public static final int ESCAPED_CHICKENS = 109;
    public static final int WALK_DOG = 110;
    /**
     * Id 111 has no constant or entry, so bit 11 never belongs to a listed mission.
     */
    public static final int BRING_WATER = 112;
    public static final int FARM_HARVEST = 113;
    public static final int FEED_ANIMALS = 114;
    public static final int MEDICINAL_HERBS = 115;
    public static final int CATCH_FISH = 116;
    public static final int LOST_CHILD = 117;
    public static final int REMOVE_COBWEBS = 118;
    public static final int BREAK_OLD_CRATES = 119;
    public static final int TRAINING_ROUTE = 120;
    /**
     * With bounds 100 and 120 the indexes run from 0 to 20, so every bit fits in a 32-bit int.
     */
    public static final int LAST_QUEST_ID = 120;

    /**
     * Immutable and in id order; the dispatcher copies these first, ahead of the C and B ranks.
     */
    public static final List<Entry> ALL = List.of(
            entry(STONE_FOR_VILLAGE, "stone_for_village", 64),
            entry(WOOD_STOCK, "wood_stock", 64),
            entry(VILLAGE_GREENING, "village_greening", 20),
            entry(VILLAGE_FUEL, "village_fuel", 64),
            entry(FARM_PLANTING, "farm_planting", 10),
            entry(LOST_CAT, "lost_cat", 1),
            entry(URGENT_DELIVERY, "urgent_delivery", 1),
            entry(EXTINGUISH_FIRE, "extinguish_fire", 6),
            entry(CLEAN_TERRITORY, "clean_territory", 10),
            entry(ESCAPED_CHICKENS, "escaped_chickens", 5),
            entry(WALK_DOG, "walk_dog", 300),
            entry(BRING_WATER, "bring_water", 3),
            entry(FARM_HARVEST, "farm_harvest", 20),
            entry(FEED_ANIMALS, "feed_animals", 5),
            entry(MEDICINAL_HERBS, "medicinal_herbs", 5),
            entry(CATCH_FISH, "catch_fish", 3),
            entry(LOST_CHILD, "lost_child", 1),
            entry(REMOVE_COBWEBS, "remove_cobwebs", 10),
            entry(BREAK_OLD_CRATES, "break_old_crates", 8),
            entry(TRAINING_ROUTE, "training_route", 5));

    private DRankMissionRegistry() {
    }

    private static Entry entry(int questId, String path, int goal) {
        return new Entry(
                questId,
                path,
                goal,
                "quest.steve_way_of_shinobi.d_rank." + path + ".title",
                "quest.steve_way_of_shinobi.d_rank." + path + ".description");
    }

    /**
     * Returns the first entry with the id, or null when none is listed, including for 111.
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
     * Works by arithmetic rather than by lookup in ALL, so 111 still gives 11; 99 and 121 give -1.
     */
    public static int indexOf(int questId) {
        return questId >= FIRST_QUEST_ID && questId <= LAST_QUEST_ID ? questId - FIRST_QUEST_ID : -1;
    }

    /**
     * TRAINING_ROUTE (120) gives index 20 and bit 1 << 20 = 1048576; an id outside the range gives
     * 0, which leaves a mask unchanged when ORed in and never matches when ANDed.
     */
    public static int bitFor(int questId) {
        int index = indexOf(questId);
        return index < 0 ? 0 : (1 << index);
    }

    /**
     * Translation key for the delivery recipient with the given target index
     * (0 Youth Sensei, 1 Food Vendor, 2 Ninja Weaponsmith, 3 Academy Teacher).
     */
    public static String deliveryTargetNameKey(int target) {
        // Any other value, negative numbers included, falls through to the unknown key rather than
        // failing.
        return switch (target) {
            case 0 -> "mission.steve_way_of_shinobi.delivery_target.youth_sensei";
            case 1 -> "mission.steve_way_of_shinobi.delivery_target.food_vendor";
            case 2 -> "mission.steve_way_of_shinobi.delivery_target.ninja_weaponsmith";
            case 3 -> "mission.steve_way_of_shinobi.delivery_target.academy_teacher";
            default -> "mission.steve_way_of_shinobi.delivery_target.unknown";
        };
    }

    public record Entry(int questId, String path, int goal, String titleKey, String descriptionKey) {
    }
}
