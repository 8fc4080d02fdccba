/*
 * Client-side store of the player's profile, attributes, mission counts, companion and technique
 * data, filled by the update methods and read through getters. Most numeric inputs are clamped at
 * zero. Village, clan, rank, innate aspect, companion entity id and the technique masks are stored
 * as given. Technique knowledge is three 32-bit masks covering ids 1 to 96. Equipped techniques
 * sit in six 1-based slots plus one special slot, all set through updateTechniqueState.
 */
package dev.valsalin.client;

public final class ClientShinobiProfileState {

    /**
     * Village, clan and innate aspect stay -1 until an update sets them, and
     * getSpentAttributePoints treats a negative aspect as giving no bonus.
     */
    private static int villageIndex = -1;
    private static int clanIndex = -1;
    private static int rank;
    private static int chakraNatureMask;
    private static int missionsD;
    private static int missionsC;
    private static int missionsB;
    private static int missionsA;
    private static int missionsS;
    private static int techniqueMask;
    private static int techniqueMask2;
    private static int techniqueMask3;
    /**
     * Slot k (1 to 6) is stored at index k - 1, and getTechniqueSlot returns 0 for any slot
     * outside that range.
     */
    private static final int[] techniqueSlots = new int[6];
    private static int specialAbilitySlot;
    private static int strength;
    private static int agility;
    private static int intelligence;
    private static int availableAttributePoints;
    private static int innateAspect = -1;
    private static String companionName = "";
    private static int companionLevel;
    private static int companionPoints;
    private static float companionCurrentHealth;
    private static float companionMaxHealth;
    private static int companionEntityId = -1;

    private ClientShinobiProfileState() {
    }

    public static void updateProfile(int village, int clan, int newRank) {
        villageIndex = village;
        clanIndex = clan;
        rank = newRank;
    }

    public static void updateChakraNature(int mask) {
        chakraNatureMask = Math.max(0, mask);
    }

    public static void updateMissionStats(int d, int c, int b, int a, int s) {
        missionsD = Math.max(0, d);
        missionsC = Math.max(0, c);
        missionsB = Math.max(0, b);
        missionsA = Math.max(0, a);
        missionsS = Math.max(0, s);
    }

    public static void updateAttributes(int newStrength, int newAgility, int newIntelligence, int availablePoints, int newInnateAspect) {
        strength = Math.max(0, newStrength);
        agility = Math.max(0, newAgility);
        intelligence = Math.max(0, newIntelligence);
        availableAttributePoints = Math.max(0, availablePoints);
        innateAspect = newInnateAspect;
    }

    public static void updateCompanion(String name, int level, int points, float currentHealth, float maxHealth, int entityId) {
        companionName = name == null ? "" : name;
        companionLevel = Math.max(0, level);
        companionPoints = Math.max(0, points);
        companionCurrentHealth = Math.max(0.0F, currentHealth);
        companionMaxHealth = Math.max(0.0F, maxHealth);
        companionEntityId = entityId;
    }

    /**
     * Kinds 0, 8 and 9 replace a whole mask, 1 to 6 set that slot, 7 sets the special slot, and
     * any other kind is ignored. The 8 and 9 checks come before the slot range, and 7 is reached
     * only because it lies past the six slots. A longer slot array would make kind 7 write a slot
     * instead.
     */
    public static void updateTechniqueState(int kind, int value) {
        if (kind == 0) {
            techniqueMask = value;
        } else if (kind == 8) {
            techniqueMask2 = value;
        } else if (kind == 9) {
            techniqueMask3 = value;
        } else if (kind >= 1 && kind <= techniqueSlots.length) {
            techniqueSlots[kind - 1] = Math.max(0, value);
        } else if (kind == 7) {
            specialAbilitySlot = Math.max(0, value);
        }
    }

    /**
     * Each mask covers 32 ids, one bit each; id 40, for example, is bit 40 - 33 = 7 of
     * techniqueMask2. Ids below 1 or above 96 are never known.
     */
    public static boolean knowsTechnique(int techniqueId) {
        if (techniqueId < 1) {
            return false;
        }
        if (techniqueId <= 32) {
            // Id 32 uses bit 31, the sign bit, which the != 0 test still handles.
            int bit = 1 << (techniqueId - 1);
            return (techniqueMask & bit) != 0;
        }
        if (techniqueId <= 64) {
            int bit = 1 << (techniqueId - 33);
            return (techniqueMask2 & bit) != 0;
        }
        if (techniqueId <= 96) {
            int bit = 1 << (techniqueId - 65);
            return (techniqueMask3 & bit) != 0;
        }
        return false;
    }

    public static int getTechniqueSlot(int slot) {
        if (slot < 1 || slot > techniqueSlots.length) {
            return 0;
        }
        return techniqueSlots[slot - 1];
    }

    public static int getSpecialAbilitySlot() {
        return specialAbilitySlot;
    }

    public static int getVillageIndex() {
        return villageIndex;
    }

    public static int getClanIndex() {
        return clanIndex;
    }

    public static int getRank() {
        return rank;
    }

    public static int getChakraNatureMask() {
        return chakraNatureMask;
    }

    public static int getMissionsD() {
        return missionsD;
    }

    public static int getMissionsC() {
        return missionsC;
    }

    public static int getMissionsB() {
        return missionsB;
    }

    public static int getMissionsA() {
        return missionsA;
    }

    public static int getMissionsS() {
        return missionsS;
    }

    public static int getStrength() {
        return strength;
    }

    public static int getAgility() {
        return agility;
    }

    public static int getIntelligence() {
        return intelligence;
    }

    public static int getAvailableAttributePoints() {
        return availableAttributePoints;
    }

    public static int getInnateAspect() {
        return innateAspect;
    }

    public static String getCompanionName() {
        return companionName;
    }

    public static int getCompanionLevel() {
        return companionLevel;
    }

    public static int getCompanionPoints() {
        return companionPoints;
    }

    public static float getCompanionCurrentHealth() {
        return companionCurrentHealth;
    }

    public static float getCompanionMaxHealth() {
        return companionMaxHealth;
    }

    public static int getCompanionEntityId() {
        return companionEntityId;
    }

    /**
     * Returns the attribute total minus the innate bonus, never below 0. When an innate aspect is
     * set the bonus is 5, or 10 for aspect 2 with village 3 and clan 2. For example, 4 + 3 + 8 =
     * 15 with a bonus of 5 gives 10 spent.
     */
    public static int getSpentAttributePoints() {
        int innateBonus = 0;
        if (innateAspect >= 0) {
            boolean tenPointIntelligenceClan = innateAspect == 2
                    && villageIndex == 3
                    && clanIndex == 2;
            innateBonus = tenPointIntelligenceClan
                    ? 10
                    : 5;
        }
        return Math.max(0, strength + agility + intelligence - innateBonus);
    }
}
