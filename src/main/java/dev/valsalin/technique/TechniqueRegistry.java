/*
 * Maps integer technique ids to their metadata: a command token, name and description translation
 * keys, a short placeholder label, a bit position in one of three int masks, and whether a given
 * village and clan slot may use the technique. Each lookup is a static function of its arguments
 * alone, and the only shared data is the private ALL_IDS array, which is copied on every read, so
 * calls can come in any order. An id with no entry gets a fixed fallback: an "unknown" string,
 * "?", a zero mask or false. The ids run from 1 to 65 with no gaps, and each one has to be entered
 * by hand in ALL_IDS, in isKnownId and in every switch. isAvailableForClan first filters by
 * isKnownId and then sends the id to one of eleven clan predicates keyed on the village and clan
 * indices.
 */
package dev.valsalin.technique;

/**
 * Central mapping of technique ids to shared technique metadata and clan availability.
 */
public final class TechniqueRegistry {

    /**
     * Zero marks the absence of a technique: it is not in ALL_IDS, isKnownId rejects it, all three
     * mask methods return 0 for it, and each string lookup gives its fallback.
     */
    public static final int NONE = 0;
    /**
     * Ids count up by one from here, so each numeric value also fixes the bit used by bitFor,
     * secondaryBitFor or tertiaryBitFor; renumbering a constant moves its bit.
     */
    public static final int KANCHI_NO_JUTSU = 1;
    public static final int SHOSEN_JUTSU = 2;
    public static final int RAITON_CHAKURA_MODO = 3;
    public static final int RAIGYAKU_SUIHEI = 4;
    public static final int RAITON_RARIATTO = 5;
    public static final int KINBAKU_KINGUSARI_NO_JUTSU = 6;
    public static final int KONGO_FUSA = 7;
    public static final int HIGH_VITALITY = 8;
    public static final int BAKUTON_SHOGEKI = 9;
    public static final int BAKUTON_BOGYOJUTSU = 10;
    public static final int BAKUTON_JIRAIKEN = 11;
    public static final int DOTON_KENGAN_NO_JUTSU = 12;
    public static final int DOTON_KEIJUGAN_NO_JUTSU = 13;
    public static final int DOTON_KAJUGAN_NO_JUTSU = 14;
    public static final int MIZUDEPPO_NO_JUTSU = 15;
    public static final int SUITON_GOSUIWAN_NO_JUTSU = 16;
    public static final int SUIKA_NO_JUTSU = 17;
    public static final int SUITON_HOMATSU_NO_JUTSU = 18;
    public static final int SUITON_HOMATSU_KOUSHU = 19;
    public static final int KIBAKUHO = 20;
    public static final int KAGEMANE_NO_JUTSU = 21;
    public static final int KAGE_KUBISHIBARI_NO_JUTSU = 22;
    public static final int KAGE_NUI_NO_JUTSU = 23;
    public static final int SHIKYAKU_NO_JUTSU = 24;
    public static final int JUJIN_BUNSHIN = 25;
    public static final int TSUGA = 26;
    public static final int GATSUGA = 27;
    public static final int FUSAJIN_NO_JUTSU = 28;
    public static final int FUTON_KAZEKIRI_NO_JUTSU = 29;
    public static final int KAMAITACHI_NO_JUTSU = 30;
    public static final int KUGUTSU_NO_JUTSU = 31;
    public static final int KUROARI_HOKAKU_NO_JUTSU = 32;
    public static final int KARASU_KIKO_SHAGEKI = 33;
    public static final int BUNSHIN_NO_JUTSU = 34;
    public static final int KATON_HOSENKA_NO_JUTSU = 35;
    public static final int KATON_GOKAKYU_NO_JUTSU = 36;
    public static final int KATON_GORYUKA_NO_JUTSU = 37;
    public static final int KIRIGAKURE_NO_JUTSU = 38;
    public static final int SUITON_MIZURAPPA = 39;
    public static final int SUITON_SUIRYUDAN_NO_JUTSU = 40;
    public static final int KATON_GOKA_MEKKYAKU = 41;
    public static final int SUITON_SUIDANHA = 42;
    public static final int DOTON_DORYU_HEKI = 43;
    public static final int DOTON_TSUCHI_NAMI_NO_JUTSU = 44;
    public static final int DOTON_IWADEPPO_NO_JUTSU = 45;
    public static final int FUTON_DAITOPPA = 46;
    public static final int FUTON_SHINKU_GYOKU = 47;
    public static final int KAZE_NO_YAIBA = 48;
    public static final int RAITON_AMIGUMO = 49;
    public static final int RAITON_RAIJU_TSUIGA = 50;
    public static final int CHIDORI = 51;
    public static final int KAGE_BUNSHIN_NO_JUTSU = 52;
    public static final int TAJU_KAGE_BUNSHIN_NO_JUTSU = 53;

    public static final int RASENGAN = 54;
    public static final int KIRIN = 55;

    /**
     * Ids 56 to 65 each join an existing group in isAvailableForClan rather than forming a new
     * one; for example DOTON_GOLEM_NO_JUTSU sits with the other Monga ids.
     */
    public static final int DOTON_GOLEM_NO_JUTSU = 56;
    public static final int SUITON_TATE_EBOSHI = 57;
    public static final int JINJU_KONGO_HENGE_SOTORO = 58;
    public static final int JIGOKUZUKI = 59;
    public static final int FUTON_OKAMAITACHI_NO_JUTSU = 60;
    public static final int KURO_HIGANBANA = 61;
    public static final int SHABON_BUNSHIN_NO_JUTSU = 62;
    public static final int CHAKURA_KYOKA_KAIRIKI = 63;
    public static final int BYAKUGO_NO_IN = 64;
    /**
     * At 65 this is the first id past the first two 32-bit words: bitFor and secondaryBitFor both
     * return 0 for it, and only tertiaryBitFor gives a bit (1 << 0 = 1).
     */
    public static final int HIRAISHIN_NO_JUTSU = 65;

    /**
     * Holds all 65 defined ids in ascending order, 1 through 65, without NONE. Only allIds reads
     * this array; isKnownId tests ids with its own comparison chain, so a new id has to be added
     * to both.
     */
    private static final int[] ALL_IDS = {KANCHI_NO_JUTSU, SHOSEN_JUTSU, RAITON_CHAKURA_MODO, RAIGYAKU_SUIHEI, RAITON_RARIATTO, KINBAKU_KINGUSARI_NO_JUTSU, KONGO_FUSA, HIGH_VITALITY, BAKUTON_SHOGEKI, BAKUTON_BOGYOJUTSU, BAKUTON_JIRAIKEN, DOTON_KENGAN_NO_JUTSU, DOTON_KEIJUGAN_NO_JUTSU, DOTON_KAJUGAN_NO_JUTSU, MIZUDEPPO_NO_JUTSU, SUITON_GOSUIWAN_NO_JUTSU, SUIKA_NO_JUTSU, SUITON_HOMATSU_NO_JUTSU, SUITON_HOMATSU_KOUSHU, KIBAKUHO, KAGEMANE_NO_JUTSU, KAGE_KUBISHIBARI_NO_JUTSU, KAGE_NUI_NO_JUTSU, SHIKYAKU_NO_JUTSU, JUJIN_BUNSHIN, TSUGA, GATSUGA, FUSAJIN_NO_JUTSU, FUTON_KAZEKIRI_NO_JUTSU, KAMAITACHI_NO_JUTSU, KUGUTSU_NO_JUTSU, KUROARI_HOKAKU_NO_JUTSU, KARASU_KIKO_SHAGEKI, BUNSHIN_NO_JUTSU, KATON_HOSENKA_NO_JUTSU, KATON_GOKAKYU_NO_JUTSU, KATON_GORYUKA_NO_JUTSU, KIRIGAKURE_NO_JUTSU, SUITON_MIZURAPPA, SUITON_SUIRYUDAN_NO_JUTSU, KATON_GOKA_MEKKYAKU, SUITON_SUIDANHA, DOTON_DORYU_HEKI, DOTON_TSUCHI_NAMI_NO_JUTSU, DOTON_IWADEPPO_NO_JUTSU, FUTON_DAITOPPA, FUTON_SHINKU_GYOKU, KAZE_NO_YAIBA, RAITON_AMIGUMO, RAITON_RAIJU_TSUIGA, CHIDORI, KAGE_BUNSHIN_NO_JUTSU, TAJU_KAGE_BUNSHIN_NO_JUTSU, RASENGAN, KIRIN, DOTON_GOLEM_NO_JUTSU, SUITON_TATE_EBOSHI, JINJU_KONGO_HENGE_SOTORO, JIGOKUZUKI, FUTON_OKAMAITACHI_NO_JUTSU, KURO_HIGANBANA, SHABON_BUNSHIN_NO_JUTSU, CHAKURA_KYOKA_KAIRIKI, BYAKUGO_NO_IN, HIRAISHIN_NO_JUTSU};

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private TechniqueRegistry() {
    }

    /**
     * One-hot mask for ids 1–32, or {@code 0} if out of range.
     */
    public static int bitFor(final int techniqueId) {
        // Example: id 1 gives 1 << 0 = 1, id 5 gives 1 << 4 = 16, and id 32 gives 1 << 31, which
        // is the sign bit and reads as Integer.MIN_VALUE. Test the mask with & and a nonzero
        // check, not with > 0. Id 0, negative ids and ids above 32 yield 0, which sets no bit.
        return techniqueId > 0 && techniqueId <= 32 ? 1 << (techniqueId - 1) : 0;
    }

    /**
     * One-hot mask for ids 33–64, or {@code 0} if out of range.
     */
    public static int secondaryBitFor(final int techniqueId) {
        // Covers the second word by subtracting 33: id 33 gives 1, id 54 gives 1 << 21 = 2097152,
        // and id 64 gives the sign bit. Its range starts right after bitFor's ends, so each id
        // from 1 to 64 has a bit from exactly one of the two methods.
        return techniqueId >= 33 && techniqueId <= 64 ? 1 << (techniqueId - 33) : 0;
    }

    /** One-hot mask for ids 65–96, or {@code 0} if out of range. */
    public static int tertiaryBitFor(final int techniqueId) {
        // Third word of the same scheme: id 65 gives 1 << 0 = 1 and id 96 would give the sign bit.
        // Among the ids defined here, only HIRAISHIN_NO_JUTSU lands in this word.
        return techniqueId >= 65 && techniqueId <= 96 ? 1 << (techniqueId - 65) : 0;
    }

    /**
     * Returns true only for the 65 defined constants, which under the current numbering is the
     * same as 1 <= id <= 65. NONE, negative ids and larger ids give false. It does not read
     * ALL_IDS, so this chain and that array must be kept in step by hand.
     */
    public static boolean isKnownId(final int techniqueId) {
        return techniqueId == KANCHI_NO_JUTSU || techniqueId == SHOSEN_JUTSU || techniqueId == RAITON_CHAKURA_MODO || techniqueId == RAIGYAKU_SUIHEI || techniqueId == RAITON_RARIATTO || techniqueId == KINBAKU_KINGUSARI_NO_JUTSU || techniqueId == KONGO_FUSA || techniqueId == HIGH_VITALITY || techniqueId == BAKUTON_SHOGEKI || techniqueId == BAKUTON_BOGYOJUTSU || techniqueId == BAKUTON_JIRAIKEN || techniqueId == DOTON_KENGAN_NO_JUTSU || techniqueId == DOTON_KEIJUGAN_NO_JUTSU || techniqueId == DOTON_KAJUGAN_NO_JUTSU || techniqueId == MIZUDEPPO_NO_JUTSU || techniqueId == SUITON_GOSUIWAN_NO_JUTSU || techniqueId == SUIKA_NO_JUTSU || techniqueId == SUITON_HOMATSU_NO_JUTSU || techniqueId == SUITON_HOMATSU_KOUSHU || techniqueId == KIBAKUHO || techniqueId == KAGEMANE_NO_JUTSU || techniqueId == KAGE_KUBISHIBARI_NO_JUTSU || techniqueId == KAGE_NUI_NO_JUTSU || techniqueId == SHIKYAKU_NO_JUTSU || techniqueId == JUJIN_BUNSHIN || techniqueId == TSUGA || techniqueId == GATSUGA || techniqueId == FUSAJIN_NO_JUTSU || techniqueId == FUTON_KAZEKIRI_NO_JUTSU || techniqueId == KAMAITACHI_NO_JUTSU || techniqueId == KUGUTSU_NO_JUTSU || techniqueId == KUROARI_HOKAKU_NO_JUTSU || techniqueId == KARASU_KIKO_SHAGEKI || techniqueId == BUNSHIN_NO_JUTSU || techniqueId == KATON_HOSENKA_NO_JUTSU || techniqueId == KATON_GOKAKYU_NO_JUTSU || techniqueId == KATON_GORYUKA_NO_JUTSU || techniqueId == KIRIGAKURE_NO_JUTSU || techniqueId == SUITON_MIZURAPPA || techniqueId == SUITON_SUIRYUDAN_NO_JUTSU || techniqueId == KATON_GOKA_MEKKYAKU || techniqueId == SUITON_SUIDANHA || techniqueId == DOTON_DORYU_HEKI || techniqueId == DOTON_TSUCHI_NAMI_NO_JUTSU || techniqueId == DOTON_IWADEPPO_NO_JUTSU || techniqueId == FUTON_DAITOPPA || techniqueId == FUTON_SHINKU_GYOKU || techniqueId == KAZE_NO_YAIBA || techniqueId == RAITON_AMIGUMO || techniqueId == RAITON_RAIJU_TSUIGA || techniqueId == CHIDORI || techniqueId == KAGE_BUNSHIN_NO_JUTSU || techniqueId == TAJU_KAGE_BUNSHIN_NO_JUTSU || techniqueId == RASENGAN || techniqueId == KIRIN || techniqueId == DOTON_GOLEM_NO_JUTSU || techniqueId == SUITON_TATE_EBOSHI || techniqueId == JINJU_KONGO_HENGE_SOTORO || techniqueId == JIGOKUZUKI || techniqueId == FUTON_OKAMAITACHI_NO_JUTSU || techniqueId == KURO_HIGANBANA || techniqueId == SHABON_BUNSHIN_NO_JUTSU || techniqueId == CHAKURA_KYOKA_KAIRIKI || techniqueId == BYAKUGO_NO_IN || techniqueId == HIRAISHIN_NO_JUTSU;
    }

    /** Ordered copy of all registered technique ids. */
    public static int[] allIds() {
        // The clone means a caller that sorts or overwrites the returned array cannot change
        // ALL_IDS for later calls; each call allocates a new 65-element array.
        return ALL_IDS.clone();
    }

    /**
     * True for exactly four ids: RAITON_CHAKURA_MODO, SHIKYAKU_NO_JUTSU, KUGUTSU_NO_JUTSU and
     * CHAKURA_KYOKA_KAIRIKI, each from a different group in isAvailableForClan. It does not call
     * isKnownId, but any other value, including NONE and unknown ids, gives false.
     */
    public static boolean isSpecialAbility(final int techniqueId) {
        return techniqueId == RAITON_CHAKURA_MODO || techniqueId == SHIKYAKU_NO_JUTSU || techniqueId == KUGUTSU_NO_JUTSU
                || techniqueId == CHAKURA_KYOKA_KAIRIKI;
    }

    /**
     * Gives a lowercase token per technique, which for every id but one equals the constant's name
     * in lowercase. HIGH_VITALITY maps to "takai_seimeiryoku", while its translation keys keep
     * "high_vitality". The mapping is written out by hand, so it does not follow renames of the
     * constants.
     */
    public static String commandId(final int techniqueId) {
        return switch (techniqueId) {
            case KANCHI_NO_JUTSU -> "kanchi_no_jutsu";
            case SHOSEN_JUTSU -> "shosen_jutsu";
            case RAITON_CHAKURA_MODO -> "raiton_chakura_modo";
            case RAIGYAKU_SUIHEI -> "raigyaku_suihei";
            case RAITON_RARIATTO -> "raiton_rariatto";
            case KINBAKU_KINGUSARI_NO_JUTSU -> "kinbaku_kingusari_no_jutsu";
            case KONGO_FUSA -> "kongo_fusa";
            case HIGH_VITALITY -> "takai_seimeiryoku";
            case BAKUTON_SHOGEKI -> "bakuton_shogeki";
            case BAKUTON_BOGYOJUTSU -> "bakuton_bogyojutsu";
            case BAKUTON_JIRAIKEN -> "bakuton_jiraiken";
            case DOTON_KENGAN_NO_JUTSU -> "doton_kengan_no_jutsu";
            case DOTON_KEIJUGAN_NO_JUTSU -> "doton_keijugan_no_jutsu";
            case DOTON_KAJUGAN_NO_JUTSU -> "doton_kajugan_no_jutsu";
            case MIZUDEPPO_NO_JUTSU -> "mizudeppo_no_jutsu";
            case SUITON_GOSUIWAN_NO_JUTSU -> "suiton_gosuiwan_no_jutsu";
            case SUIKA_NO_JUTSU -> "suika_no_jutsu";
            case SUITON_HOMATSU_NO_JUTSU -> "suiton_homatsu_no_jutsu";
            case SUITON_HOMATSU_KOUSHU -> "suiton_homatsu_koushu";
            case KIBAKUHO -> "kibakuho";
            case KAGEMANE_NO_JUTSU -> "kagemane_no_jutsu";
            case KAGE_KUBISHIBARI_NO_JUTSU -> "kage_kubishibari_no_jutsu";
            case KAGE_NUI_NO_JUTSU -> "kage_nui_no_jutsu";
            case SHIKYAKU_NO_JUTSU -> "shikyaku_no_jutsu";
            case JUJIN_BUNSHIN -> "jujin_bunshin";
            case TSUGA -> "tsuga";
            case GATSUGA -> "gatsuga";
            case FUSAJIN_NO_JUTSU -> "fusajin_no_jutsu";
            case FUTON_KAZEKIRI_NO_JUTSU -> "futon_kazekiri_no_jutsu";
            case KAMAITACHI_NO_JUTSU -> "kamaitachi_no_jutsu";
            case KUGUTSU_NO_JUTSU -> "kugutsu_no_jutsu";
            case KUROARI_HOKAKU_NO_JUTSU -> "kuroari_hokaku_no_jutsu";
            case KARASU_KIKO_SHAGEKI -> "karasu_kiko_shageki";
            case BUNSHIN_NO_JUTSU -> "bunshin_no_jutsu";
            case KATON_HOSENKA_NO_JUTSU -> "katon_hosenka_no_jutsu";
            case KATON_GOKAKYU_NO_JUTSU -> "katon_gokakyu_no_jutsu";
            case KATON_GORYUKA_NO_JUTSU -> "katon_goryuka_no_jutsu";
            case KIRIGAKURE_NO_JUTSU -> "kirigakure_no_jutsu";
            case SUITON_MIZURAPPA -> "suiton_mizurappa";
            case SUITON_SUIRYUDAN_NO_JUTSU -> "suiton_suiryudan_no_jutsu";
            case KATON_GOKA_MEKKYAKU -> "katon_goka_mekkyaku";
            case SUITON_SUIDANHA -> "suiton_suidanha";
            case DOTON_DORYU_HEKI -> "doton_doryu_heki";
            case DOTON_TSUCHI_NAMI_NO_JUTSU -> "doton_tsuchi_nami_no_jutsu";
            case DOTON_IWADEPPO_NO_JUTSU -> "doton_iwadeppo_no_jutsu";
            case FUTON_DAITOPPA -> "futon_daitoppa";
            case FUTON_SHINKU_GYOKU -> "futon_shinku_gyoku";
            case KAZE_NO_YAIBA -> "kaze_no_yaiba";
            case RAITON_AMIGUMO -> "raiton_amigumo";
            case RAITON_RAIJU_TSUIGA -> "raiton_raiju_tsuiga";
            case CHIDORI -> "chidori";
            case KAGE_BUNSHIN_NO_JUTSU -> "kage_bunshin_no_jutsu";
            case TAJU_KAGE_BUNSHIN_NO_JUTSU -> "taju_kage_bunshin_no_jutsu";
            case RASENGAN -> "rasengan";
            case KIRIN -> "kirin";
            case DOTON_GOLEM_NO_JUTSU -> "doton_golem_no_jutsu";
            case SUITON_TATE_EBOSHI -> "suiton_tate_eboshi";
            case JINJU_KONGO_HENGE_SOTORO -> "jinju_kongo_henge_sotoro";
            case JIGOKUZUKI -> "jigokuzuki";
            case FUTON_OKAMAITACHI_NO_JUTSU -> "futon_okamaitachi_no_jutsu";
            case KURO_HIGANBANA -> "kuro_higanbana";
            case SHABON_BUNSHIN_NO_JUTSU -> "shabon_bunshin_no_jutsu";
            case CHAKURA_KYOKA_KAIRIKI -> "chakura_kyoka_kairiki";
            case BYAKUGO_NO_IN -> "byakugo_no_in";
            case HIRAISHIN_NO_JUTSU -> "hiraishin_no_jutsu";
            // Any id without a case, NONE included, yields the literal token unknown, the same
            // word the two translation-key methods use in their fallbacks.
            default -> "unknown";
        };
    }

    /**
     * Each key is a fixed namespace prefix followed by the lowercase constant name; for example
     * RASENGAN gives the prefix plus "rasengan". Unlike commandId, HIGH_VITALITY keeps
     * "high_vitality" here, so for that id the key suffix and the command token differ.
     */
    public static String nameTranslationKey(final int techniqueId) {
        return switch (techniqueId) {
            case KANCHI_NO_JUTSU -> "technique.steve_way_of_shinobi.kanchi_no_jutsu";
            case SHOSEN_JUTSU -> "technique.steve_way_of_shinobi.shosen_jutsu";
            case RAITON_CHAKURA_MODO -> "technique.steve_way_of_shinobi.raiton_chakura_modo";
            case RAIGYAKU_SUIHEI -> "technique.steve_way_of_shinobi.raigyaku_suihei";
            case RAITON_RARIATTO -> "technique.steve_way_of_shinobi.raiton_rariatto";
            case KINBAKU_KINGUSARI_NO_JUTSU -> "technique.steve_way_of_shinobi.kinbaku_kingusari_no_jutsu";
            case KONGO_FUSA -> "technique.steve_way_of_shinobi.kongo_fusa";
            case HIGH_VITALITY -> "technique.steve_way_of_shinobi.high_vitality";
            case BAKUTON_SHOGEKI -> "technique.steve_way_of_shinobi.bakuton_shogeki";
            case BAKUTON_BOGYOJUTSU -> "technique.steve_way_of_shinobi.bakuton_bogyojutsu";
            case BAKUTON_JIRAIKEN -> "technique.steve_way_of_shinobi.bakuton_jiraiken";
            case DOTON_KENGAN_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_kengan_no_jutsu";
            case DOTON_KEIJUGAN_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_keijugan_no_jutsu";
            case DOTON_KAJUGAN_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_kajugan_no_jutsu";
            case MIZUDEPPO_NO_JUTSU -> "technique.steve_way_of_shinobi.mizudeppo_no_jutsu";
            case SUITON_GOSUIWAN_NO_JUTSU -> "technique.steve_way_of_shinobi.suiton_gosuiwan_no_jutsu";
            case SUIKA_NO_JUTSU -> "technique.steve_way_of_shinobi.suika_no_jutsu";
            case SUITON_HOMATSU_NO_JUTSU -> "technique.steve_way_of_shinobi.suiton_homatsu_no_jutsu";
            case SUITON_HOMATSU_KOUSHU -> "technique.steve_way_of_shinobi.suiton_homatsu_koushu";
            case KIBAKUHO -> "technique.steve_way_of_shinobi.kibakuho";
            case KAGEMANE_NO_JUTSU -> "technique.steve_way_of_shinobi.kagemane_no_jutsu";
            case KAGE_KUBISHIBARI_NO_JUTSU -> "technique.steve_way_of_shinobi.kage_kubishibari_no_jutsu";
            case KAGE_NUI_NO_JUTSU -> "technique.steve_way_of_shinobi.kage_nui_no_jutsu";
            case SHIKYAKU_NO_JUTSU -> "technique.steve_way_of_shinobi.shikyaku_no_jutsu";
            case JUJIN_BUNSHIN -> "technique.steve_way_of_shinobi.jujin_bunshin";
            case TSUGA -> "technique.steve_way_of_shinobi.tsuga";
            case GATSUGA -> "technique.steve_way_of_shinobi.gatsuga";
            case FUSAJIN_NO_JUTSU -> "technique.steve_way_of_shinobi.fusajin_no_jutsu";
            case FUTON_KAZEKIRI_NO_JUTSU -> "technique.steve_way_of_shinobi.futon_kazekiri_no_jutsu";
            case KAMAITACHI_NO_JUTSU -> "technique.steve_way_of_shinobi.kamaitachi_no_jutsu";
            case KUGUTSU_NO_JUTSU -> "technique.steve_way_of_shinobi.kugutsu_no_jutsu";
            case KUROARI_HOKAKU_NO_JUTSU -> "technique.steve_way_of_shinobi.kuroari_hokaku_no_jutsu";
            case KARASU_KIKO_SHAGEKI -> "technique.steve_way_of_shinobi.karasu_kiko_shageki";
            case BUNSHIN_NO_JUTSU -> "technique.steve_way_of_shinobi.bunshin_no_jutsu";
            case KATON_HOSENKA_NO_JUTSU -> "technique.steve_way_of_shinobi.katon_hosenka_no_jutsu";
            case KATON_GOKAKYU_NO_JUTSU -> "technique.steve_way_of_shinobi.katon_gokakyu_no_jutsu";
            case KATON_GORYUKA_NO_JUTSU -> "technique.steve_way_of_shinobi.katon_goryuka_no_jutsu";
            case KIRIGAKURE_NO_JUTSU -> "technique.steve_way_of_shinobi.kirigakure_no_jutsu";
            case SUITON_MIZURAPPA -> "technique.steve_way_of_shinobi.suiton_mizurappa";
            case SUITON_SUIRYUDAN_NO_JUTSU -> "technique.steve_way_of_shinobi.suiton_suiryudan_no_jutsu";
            case KATON_GOKA_MEKKYAKU -> "technique.steve_way_of_shinobi.katon_goka_mekkyaku";
            case SUITON_SUIDANHA -> "technique.steve_way_of_shinobi.suiton_suidanha";
            case DOTON_DORYU_HEKI -> "technique.steve_way_of_shinobi.doton_doryu_heki";
            case DOTON_TSUCHI_NAMI_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_tsuchi_nami_no_jutsu";
            case DOTON_IWADEPPO_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_iwadeppo_no_jutsu";
            case FUTON_DAITOPPA -> "technique.steve_way_of_shinobi.futon_daitoppa";
            case FUTON_SHINKU_GYOKU -> "technique.steve_way_of_shinobi.futon_shinku_gyoku";
            case KAZE_NO_YAIBA -> "technique.steve_way_of_shinobi.kaze_no_yaiba";
            case RAITON_AMIGUMO -> "technique.steve_way_of_shinobi.raiton_amigumo";
            case RAITON_RAIJU_TSUIGA -> "technique.steve_way_of_shinobi.raiton_raiju_tsuiga";
            case CHIDORI -> "technique.steve_way_of_shinobi.chidori";
            case KAGE_BUNSHIN_NO_JUTSU -> "technique.steve_way_of_shinobi.kage_bunshin_no_jutsu";
            case TAJU_KAGE_BUNSHIN_NO_JUTSU -> "technique.steve_way_of_shinobi.taju_kage_bunshin_no_jutsu";
            case RASENGAN -> "technique.steve_way_of_shinobi.rasengan";
            case KIRIN -> "technique.steve_way_of_shinobi.kirin";
            case DOTON_GOLEM_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_golem_no_jutsu";
            case SUITON_TATE_EBOSHI -> "technique.steve_way_of_shinobi.suiton_tate_eboshi";
            case JINJU_KONGO_HENGE_SOTORO -> "technique.steve_way_of_shinobi.jinju_kongo_henge_sotoro";
            case JIGOKUZUKI -> "technique.steve_way_of_shinobi.jigokuzuki";
            case FUTON_OKAMAITACHI_NO_JUTSU -> "technique.steve_way_of_shinobi.futon_okamaitachi_no_jutsu";
            case KURO_HIGANBANA -> "technique.steve_way_of_shinobi.kuro_higanbana";
            case SHABON_BUNSHIN_NO_JUTSU -> "technique.steve_way_of_shinobi.shabon_bunshin_no_jutsu";
            case CHAKURA_KYOKA_KAIRIKI -> "technique.steve_way_of_shinobi.chakura_kyoka_kairiki";
            case BYAKUGO_NO_IN -> "technique.steve_way_of_shinobi.byakugo_no_in";
            case HIRAISHIN_NO_JUTSU -> "technique.steve_way_of_shinobi.hiraishin_no_jutsu";
            // NONE and every unregistered id share this one fallback key, so they all resolve to
            // the same translation entry.
            default -> "technique.steve_way_of_shinobi.unknown";
        };
    }

    /**
     * Each key is the matching nameTranslationKey result with ".description" appended, for example
     * KIRIN's name key plus ".description", and the fallback follows the same pattern. A change to
     * a name key has to be repeated here, or the name and description keys for that id stop lining
     * up.
     */
    public static String descriptionTranslationKey(final int techniqueId) {
        return switch (techniqueId) {
            case KANCHI_NO_JUTSU -> "technique.steve_way_of_shinobi.kanchi_no_jutsu.description";
            case SHOSEN_JUTSU -> "technique.steve_way_of_shinobi.shosen_jutsu.description";
            case RAITON_CHAKURA_MODO -> "technique.steve_way_of_shinobi.raiton_chakura_modo.description";
            case RAIGYAKU_SUIHEI -> "technique.steve_way_of_shinobi.raigyaku_suihei.description";
            case RAITON_RARIATTO -> "technique.steve_way_of_shinobi.raiton_rariatto.description";
            case KINBAKU_KINGUSARI_NO_JUTSU -> "technique.steve_way_of_shinobi.kinbaku_kingusari_no_jutsu.description";
            case KONGO_FUSA -> "technique.steve_way_of_shinobi.kongo_fusa.description";
            case HIGH_VITALITY -> "technique.steve_way_of_shinobi.high_vitality.description";
            case BAKUTON_SHOGEKI -> "technique.steve_way_of_shinobi.bakuton_shogeki.description";
            case BAKUTON_BOGYOJUTSU -> "technique.steve_way_of_shinobi.bakuton_bogyojutsu.description";
            case BAKUTON_JIRAIKEN -> "technique.steve_way_of_shinobi.bakuton_jiraiken.description";
            case DOTON_KENGAN_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_kengan_no_jutsu.description";
            case DOTON_KEIJUGAN_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_keijugan_no_jutsu.description";
            case DOTON_KAJUGAN_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_kajugan_no_jutsu.description";
            case MIZUDEPPO_NO_JUTSU -> "technique.steve_way_of_shinobi.mizudeppo_no_jutsu.description";
            case SUITON_GOSUIWAN_NO_JUTSU -> "technique.steve_way_of_shinobi.suiton_gosuiwan_no_jutsu.description";
            case SUIKA_NO_JUTSU -> "technique.steve_way_of_shinobi.suika_no_jutsu.description";
            case SUITON_HOMATSU_NO_JUTSU -> "technique.steve_way_of_shinobi.suiton_homatsu_no_jutsu.description";
            case SUITON_HOMATSU_KOUSHU -> "technique.steve_way_of_shinobi.suiton_homatsu_koushu.description";
            case KIBAKUHO -> "technique.steve_way_of_shinobi.kibakuho.description";
            case KAGEMANE_NO_JUTSU -> "technique.steve_way_of_shinobi.kagemane_no_jutsu.description";
            case KAGE_KUBISHIBARI_NO_JUTSU -> "technique.steve_way_of_shinobi.kage_kubishibari_no_jutsu.description";
            case KAGE_NUI_NO_JUTSU -> "technique.steve_way_of_shinobi.kage_nui_no_jutsu.description";
            case SHIKYAKU_NO_JUTSU -> "technique.steve_way_of_shinobi.shikyaku_no_jutsu.description";
            case JUJIN_BUNSHIN -> "technique.steve_way_of_shinobi.jujin_bunshin.description";
            case TSUGA -> "technique.steve_way_of_shinobi.tsuga.description";
            case GATSUGA -> "technique.steve_way_of_shinobi.gatsuga.description";
            case FUSAJIN_NO_JUTSU -> "technique.steve_way_of_shinobi.fusajin_no_jutsu.description";
            case FUTON_KAZEKIRI_NO_JUTSU -> "technique.steve_way_of_shinobi.futon_kazekiri_no_jutsu.description";
            case KAMAITACHI_NO_JUTSU -> "technique.steve_way_of_shinobi.kamaitachi_no_jutsu.description";
            case KUGUTSU_NO_JUTSU -> "technique.steve_way_of_shinobi.kugutsu_no_jutsu.description";
            case KUROARI_HOKAKU_NO_JUTSU -> "technique.steve_way_of_shinobi.kuroari_hokaku_no_jutsu.description";
            case KARASU_KIKO_SHAGEKI -> "technique.steve_way_of_shinobi.karasu_kiko_shageki.description";
            case BUNSHIN_NO_JUTSU -> "technique.steve_way_of_shinobi.bunshin_no_jutsu.description";
            case KATON_HOSENKA_NO_JUTSU -> "technique.steve_way_of_shinobi.katon_hosenka_no_jutsu.description";
            case KATON_GOKAKYU_NO_JUTSU -> "technique.steve_way_of_shinobi.katon_gokakyu_no_jutsu.description";
            case KATON_GORYUKA_NO_JUTSU -> "technique.steve_way_of_shinobi.katon_goryuka_no_jutsu.description";
            case KIRIGAKURE_NO_JUTSU -> "technique.steve_way_of_shinobi.kirigakure_no_jutsu.description";
            case SUITON_MIZURAPPA -> "technique.steve_way_of_shinobi.suiton_mizurappa.description";
            case SUITON_SUIRYUDAN_NO_JUTSU -> "technique.steve_way_of_shinobi.suiton_suiryudan_no_jutsu.description";
            case KATON_GOKA_MEKKYAKU -> "technique.steve_way_of_shinobi.katon_goka_mekkyaku.description";
            case SUITON_SUIDANHA -> "technique.steve_way_of_shinobi.suiton_suidanha.description";
            case DOTON_DORYU_HEKI -> "technique.steve_way_of_shinobi.doton_doryu_heki.description";
            case DOTON_TSUCHI_NAMI_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_tsuchi_nami_no_jutsu.description";
            case DOTON_IWADEPPO_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_iwadeppo_no_jutsu.description";
            case FUTON_DAITOPPA -> "technique.steve_way_of_shinobi.futon_daitoppa.description";
            case FUTON_SHINKU_GYOKU -> "technique.steve_way_of_shinobi.futon_shinku_gyoku.description";
            case KAZE_NO_YAIBA -> "technique.steve_way_of_shinobi.kaze_no_yaiba.description";
            case RAITON_AMIGUMO -> "technique.steve_way_of_shinobi.raiton_amigumo.description";
            case RAITON_RAIJU_TSUIGA -> "technique.steve_way_of_shinobi.raiton_raiju_tsuiga.description";
            case CHIDORI -> "technique.steve_way_of_shinobi.chidori.description";
            case KAGE_BUNSHIN_NO_JUTSU -> "technique.steve_way_of_shinobi.kage_bunshin_no_jutsu.description";
            case TAJU_KAGE_BUNSHIN_NO_JUTSU -> "technique.steve_way_of_shinobi.taju_kage_bunshin_no_jutsu.description";
            case RASENGAN -> "technique.steve_way_of_shinobi.rasengan.description";
            case KIRIN -> "technique.steve_way_of_shinobi.kirin.description";
            case DOTON_GOLEM_NO_JUTSU -> "technique.steve_way_of_shinobi.doton_golem_no_jutsu.description";
            case SUITON_TATE_EBOSHI -> "technique.steve_way_of_shinobi.suiton_tate_eboshi.description";
            case JINJU_KONGO_HENGE_SOTORO -> "technique.steve_way_of_shinobi.jinju_kongo_henge_sotoro.description";
            case JIGOKUZUKI -> "technique.steve_way_of_shinobi.jigokuzuki.description";
            case FUTON_OKAMAITACHI_NO_JUTSU -> "technique.steve_way_of_shinobi.futon_okamaitachi_no_jutsu.description";
            case KURO_HIGANBANA -> "technique.steve_way_of_shinobi.kuro_higanbana.description";
            case SHABON_BUNSHIN_NO_JUTSU -> "technique.steve_way_of_shinobi.shabon_bunshin_no_jutsu.description";
            case CHAKURA_KYOKA_KAIRIKI -> "technique.steve_way_of_shinobi.chakura_kyoka_kairiki.description";
            case BYAKUGO_NO_IN -> "technique.steve_way_of_shinobi.byakugo_no_in.description";
            case HIRAISHIN_NO_JUTSU -> "technique.steve_way_of_shinobi.hiraishin_no_jutsu.description";
            default -> "technique.steve_way_of_shinobi.unknown.description";
        };
    }

    /**
     * Short UI placeholder glyphs per technique.
     */
    public static String placeholderIconLabel(final int techniqueId) {
        // The first three ids get a single letter and every other id gets two characters. Labels
        // are hand-picked strings, not derived from the constant names, so adding an id means
        // choosing one here. NONE and any id without a case yield "?".
        return switch (techniqueId) {
            case KANCHI_NO_JUTSU -> "K";
            case SHOSEN_JUTSU -> "S";
            case RAITON_CHAKURA_MODO -> "R";
            case RAIGYAKU_SUIHEI -> "RS";
            case RAITON_RARIATTO -> "RR";
            case KINBAKU_KINGUSARI_NO_JUTSU -> "KG";
            case KONGO_FUSA -> "KF";
            case HIGH_VITALITY -> "HV";
            case BAKUTON_SHOGEKI -> "BS";
            case BAKUTON_BOGYOJUTSU -> "BB";
            case BAKUTON_JIRAIKEN -> "BJ";
            case DOTON_KENGAN_NO_JUTSU -> "DK";
            case DOTON_KEIJUGAN_NO_JUTSU -> "DL";
            case DOTON_KAJUGAN_NO_JUTSU -> "DU";
            case MIZUDEPPO_NO_JUTSU -> "MP";
            case SUITON_GOSUIWAN_NO_JUTSU -> "GW";
            case SUIKA_NO_JUTSU -> "SK";
            case SUITON_HOMATSU_NO_JUTSU -> "HM";
            case SUITON_HOMATSU_KOUSHU -> "HK";
            case KIBAKUHO -> "KB";
            case KAGEMANE_NO_JUTSU -> "KM";
            case KAGE_KUBISHIBARI_NO_JUTSU -> "KK";
            case KAGE_NUI_NO_JUTSU -> "KN";
            case SHIKYAKU_NO_JUTSU -> "4L"; // "Four legs"
            case JUJIN_BUNSHIN -> "JB";
            case TSUGA -> "TG";
            case GATSUGA -> "GT";
            case FUSAJIN_NO_JUTSU -> "FJ";
            case FUTON_KAZEKIRI_NO_JUTSU -> "FK";
            case KAMAITACHI_NO_JUTSU -> "KT";
            case KUGUTSU_NO_JUTSU -> "KU";
            case KUROARI_HOKAKU_NO_JUTSU -> "KH";
            case KARASU_KIKO_SHAGEKI -> "KS";
            case BUNSHIN_NO_JUTSU -> "BN";
            case KATON_HOSENKA_NO_JUTSU -> "HF";
            case KATON_GOKAKYU_NO_JUTSU -> "GF";
            case KATON_GORYUKA_NO_JUTSU -> "GD"; // Goryuka: "GD", disambiguate from GF
            case KIRIGAKURE_NO_JUTSU -> "KR";
            case SUITON_MIZURAPPA -> "MR";
            case SUITON_SUIRYUDAN_NO_JUTSU -> "SD"; // Suiryudan = "SD", distinct from Suiton Suidanha (SH)
            case KATON_GOKA_MEKKYAKU -> "GM";       // Gokamekkyaku = "GM", distinct from Gokakyu (GF)
            case SUITON_SUIDANHA -> "SH";
            case DOTON_DORYU_HEKI -> "DH";
            case DOTON_TSUCHI_NAMI_NO_JUTSU -> "TN";
            case DOTON_IWADEPPO_NO_JUTSU -> "IP"; // Iwadeppo: "IP", distinct from Doryu Heki (DH)
            case FUTON_DAITOPPA -> "DP";
            case FUTON_SHINKU_GYOKU -> "SG";
            case KAZE_NO_YAIBA -> "KY";
            case RAITON_AMIGUMO -> "AM";
            case RAITON_RAIJU_TSUIGA -> "RT";
            case CHIDORI -> "CH";
            case KAGE_BUNSHIN_NO_JUTSU -> "KB";
            case TAJU_KAGE_BUNSHIN_NO_JUTSU -> "TK";
            case RASENGAN -> "RG";
            case KIRIN -> "KI";
            case DOTON_GOLEM_NO_JUTSU -> "DG";
            case SUITON_TATE_EBOSHI -> "TE";
            case JINJU_KONGO_HENGE_SOTORO -> "2W";
            case JIGOKUZUKI -> "JZ";
            case FUTON_OKAMAITACHI_NO_JUTSU -> "OK";
            case KURO_HIGANBANA -> "KH";
            case SHABON_BUNSHIN_NO_JUTSU -> "SB";
            case CHAKURA_KYOKA_KAIRIKI -> "CK";
            case BYAKUGO_NO_IN -> "BY";
            case HIRAISHIN_NO_JUTSU -> "HR";
            default -> "?";
        };
    }

    /**
     * Evaluation runs in two stages: unknown ids are rejected first, then the switch picks the
     * predicate for the id's group and asks it about the villageIndex and clanIndex pair. Example:
     * KAGE_NUI_NO_JUTSU (23) routes to isNaraClan, which is true only for village 2, clan 1, so
     * every other pair returns false. Negative or out-of-range indices never throw; they simply
     * match no predicate.
     */
    public static boolean isAvailableForClan(final int techniqueId, final int villageIndex, final int clanIndex) {
        // NONE and every id outside 1–65 are rejected here, before any clan check runs.
        if (!isKnownId(techniqueId)) return false;
        // There are eleven groups, each tied to one predicate. Ids 34 through 55, from
        // BUNSHIN_NO_JUTSU to KIRIN, have no case and reach default, so this method returns false
        // for them whatever the village and clan.
        boolean base = switch (techniqueId) {
            // The medical/sensor group is the only one whose predicate accepts a pair in each of
            // villages 0–4, one clan slot per village. Each of the other ten groups belongs to a
            // single village and clan.
            case KANCHI_NO_JUTSU, SHOSEN_JUTSU, CHAKURA_KYOKA_KAIRIKI, BYAKUGO_NO_IN -> isMedicalSensorClan(villageIndex, clanIndex);
            case RAITON_CHAKURA_MODO, RAIGYAKU_SUIHEI, RAITON_RARIATTO, JIGOKUZUKI -> isEiClan(villageIndex, clanIndex);
            case KINBAKU_KINGUSARI_NO_JUTSU, KONGO_FUSA, HIGH_VITALITY, HIRAISHIN_NO_JUTSU -> isUzumakiClan(villageIndex, clanIndex);
            case BAKUTON_SHOGEKI, BAKUTON_BOGYOJUTSU, BAKUTON_JIRAIKEN -> isTsukuriClan(villageIndex, clanIndex);
            case DOTON_KENGAN_NO_JUTSU, DOTON_KEIJUGAN_NO_JUTSU, DOTON_KAJUGAN_NO_JUTSU, DOTON_GOLEM_NO_JUTSU -> isMongaClan(villageIndex, clanIndex);
            case MIZUDEPPO_NO_JUTSU, SUITON_GOSUIWAN_NO_JUTSU, SUIKA_NO_JUTSU, SUITON_TATE_EBOSHI -> isHozukiClan(villageIndex, clanIndex);
            case SUITON_HOMATSU_NO_JUTSU, SUITON_HOMATSU_KOUSHU, KIBAKUHO, SHABON_BUNSHIN_NO_JUTSU -> isGasuClan(villageIndex, clanIndex);
            case KAGEMANE_NO_JUTSU, KAGE_KUBISHIBARI_NO_JUTSU, KAGE_NUI_NO_JUTSU, KURO_HIGANBANA -> isNaraClan(villageIndex, clanIndex);
            case SHIKYAKU_NO_JUTSU, JUJIN_BUNSHIN, TSUGA, GATSUGA, JINJU_KONGO_HENGE_SOTORO -> isInuzukaClan(villageIndex, clanIndex);
            case FUSAJIN_NO_JUTSU, FUTON_KAZEKIRI_NO_JUTSU, KAMAITACHI_NO_JUTSU, FUTON_OKAMAITACHI_NO_JUTSU -> isSensuClan(villageIndex, clanIndex);
            case KUGUTSU_NO_JUTSU, KUROARI_HOKAKU_NO_JUTSU, KARASU_KIKO_SHAGEKI -> isChikamatsuClan(villageIndex, clanIndex);
            default -> false;
        };
        // Across villages 0–4 and clans 0–2, the eleven predicates accept non-overlapping pairs
        // that together cover all fifteen, so each such pair unlocks exactly one group. For
        // example, village 1 has Tsukuri at clan 0, medical/sensor at clan 1 and Monga at clan 2.
        return base;
    }

    // Medical/sensor techniques go to a different clan slot in each village.
    private static boolean isMedicalSensorClan(final int v, final int c) {
        // The village index selects the single accepted clan slot: 0→2, 1→1, 2→0, 3→1, 4→2.
        // Example: village 3 with clan 1 returns true, so KANCHI_NO_JUTSU is available there,
        // while village 3 with clan 2 returns false and that pair gets the Uzumaki ids instead.
        // Villages outside 0–4 hit default and return false.
        return switch (v) {
            case 0 -> c == 2;
            case 1 -> c == 1;
            case 2 -> c == 0;
            case 3 -> c == 1;
            case 4 -> c == 2;
            default -> false;
        };
    }

    private static boolean isChikamatsuClan(final int v, final int c) {
        // Village 0, clan 0. Together with isSensuClan at clan 1 and the medical/sensor slot at
        // clan 2, this assigns all three of village 0's clan indices.
        return v == 0 && c == 0;
    }
    private static boolean isSensuClan(final int v, final int c) {
        return v == 0 && c == 1;
    }
    private static boolean isTsukuriClan(final int v, final int c) {
        // Village 1 pairs Tsukuri at clan 0 with Monga at clan 2 below, and clan 1 goes to the
        // medical/sensor predicate.
        return v == 1 && c == 0;
    }
    private static boolean isMongaClan(final int v, final int c) {
        return v == 1 && c == 2;
    }
    private static boolean isHozukiClan(final int v, final int c) {
        // Village 4 follows the same pattern: Hozuki at clan 0, Gasu at clan 1 below, and
        // medical/sensor at clan 2.
        return v == 4 && c == 0;
    }
    private static boolean isGasuClan(final int v, final int c) {
        return v == 4 && c == 1;
    }
    private static boolean isNaraClan(final int v, final int c) {
        // Village 2 has Nara at clan 1 and Inuzuka at clan 2 below, and clan 0 goes to
        // medical/sensor.
        return v == 2 && c == 1;
    }
    private static boolean isInuzukaClan(final int v, final int c) {
        return v == 2 && c == 2;
    }
    private static boolean isUzumakiClan(final int v, final int c) {
        // Village 3 has Uzumaki at clan 2 and Ei at clan 0 below, and clan 1 goes to
        // medical/sensor. Each predicate is an exact equality test, so a clan index of 3 or more
        // matches nothing.
        return v == 3 && c == 2;
    }
    private static boolean isEiClan(final int v, final int c) {
        return v == 3 && c == 0;
    }
}
