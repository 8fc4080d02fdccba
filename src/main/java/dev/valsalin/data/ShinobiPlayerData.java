/*
 * Defines the persistent per-player state of a shinobi progression system as Fabric data
 * attachments on the server player, and exposes it through static getters and setters. Each
 * attachment comes from a small factory that sets its initial value, its save codec and
 * copy-on-death, so values are saved with the player and carried over to the respawned player.
 * Getters read with a fallback and usually clamp values or turn null into a default, and setters
 * clamp before writing. Rank, mission and technique-learning writes also call
 * ShinobiProgressionSystem after the value is stored. startJourney and resetJourney rewrite large
 * groups of attachments in one pass, while the grant, revoke and slot methods keep technique bits
 * and equipped slots consistent with each other.
 */
package dev.valsalin.data;

import com.mojang.serialization.Codec;

import dev.valsalin.ValsaLin;
import dev.valsalin.progression.ShinobiProgressionSystem;
import dev.valsalin.technique.TechniqueRegistry;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static holder with a private constructor. The attachment fields are registered when the class is
 * initialized, so the first access to any member triggers registration of all of them.
 */
public final class ShinobiPlayerData {

    /**
     * Lowest stored rank. setRank raises any smaller value to this one, and both startJourney and
     * resetJourney write it directly.
     */
    public static final int RANK_ACADEMY_STUDENT = 0;
    /**
     * Rank value one step above academy student.
     */
    public static final int RANK_GENIN = 1;

    private ShinobiPlayerData() {
    }

    /**
     * Starts false. startJourney sets it to true as its last write, and resetJourney sets it back
     * to false as its first write.
     */
    public static final AttachmentType<Boolean> JOURNEY_STARTED = AttachmentRegistry.create(
            id("journey_started"),
            builder -> builder.initializer(() -> false).persistent(Codec.BOOL).copyOnDeath()
    );

    /**
     * Starts at -1, and the getters fall back to -1 too. startJourney stores the caller's indices
     * as given, with no range check.
     */
    public static final AttachmentType<Integer> VILLAGE_INDEX = integerAttachment("village_index", -1);
    public static final AttachmentType<Integer> CLAN_INDEX = integerAttachment("clan_index", -1);

    /**
     * Initial value -1, which resetJourney restores; the half-unit field next to it starts and
     * resets at 0.
     */
    public static final AttachmentType<Integer> CHAKRA = integerAttachment("chakra", -1);
    public static final AttachmentType<Integer> CHAKRA_HALF = integerAttachment("chakra_half", 0);
    /**
     * Strength, agility, intelligence and the free point pool all start at 0. Only resetJourney
     * clears them; startJourney leaves them as they are.
     */
    public static final AttachmentType<Integer> ATTRIBUTE_STRENGTH = integerAttachment("attribute_strength", 0);
    public static final AttachmentType<Integer> ATTRIBUTE_AGILITY = integerAttachment("attribute_agility", 0);
    public static final AttachmentType<Integer> ATTRIBUTE_INTELLIGENCE = integerAttachment("attribute_intelligence", 0);
    public static final AttachmentType<Integer> ATTRIBUTE_POINTS_AVAILABLE = integerAttachment("attribute_points_available", 0);

    /**
     * Starts at 1; the getter and the setter both raise anything lower to 1.
     */
    public static final AttachmentType<Integer> INUZUKA_DOG_LEVEL = integerAttachment("inuzuka_dog_level", 1);
    public static final AttachmentType<Integer> INUZUKA_DOG_POINTS_AVAILABLE = integerAttachment("inuzuka_dog_points_available", 0);
    /**
     * The same literal default is used by the initializer, the getter, the setter and
     * resetJourney, so a null or blank name always reads back as this default.
     */
    public static final AttachmentType<String> INUZUKA_DOG_NAME =
            stringAttachment("inuzuka_dog_name", "Собачка");
    /**
     * An empty string is the stored "none" value; the getter and setter turn null into it.
     */
    public static final AttachmentType<String> INUZUKA_DOG_UUID =
            stringAttachment("inuzuka_dog_uuid", "");
    public static final AttachmentType<String> INUZUKA_DOG_LAST_LOCATION =
            stringAttachment("inuzuka_dog_last_location", "");
    /**
     * Boolean flag with the same false/persistent/copy-on-death setup as the other boolean
     * attachments below.
     */
    public static final AttachmentType<Boolean> INUZUKA_DOG_REMOVED = AttachmentRegistry.create(
            id("inuzuka_dog_removed"),
            builder -> builder.initializer(() -> false).persistent(Codec.BOOL).copyOnDeath()
    );
    /**
     * Initial -1 marks a health value that has never been saved. The setter floors at 0, so once
     * written the stored value can only be -1 again through resetJourney.
     */
    public static final AttachmentType<Float> INUZUKA_DOG_HEALTH = floatAttachment("inuzuka_dog_health", -1.0F);

    /**
     * Rank starts at academy student. Writing it through setRank, not directly, is what triggers
     * the progression callback.
     */
    public static final AttachmentType<Integer> RANK = integerAttachment("rank", RANK_ACADEMY_STUDENT);
    /**
     * One completion counter per mission grade D, C, B, A and S. startJourney keeps them and only
     * resetJourney zeroes them.
     */
    public static final AttachmentType<Integer> MISSIONS_D = integerAttachment("missions_d", 0);
    public static final AttachmentType<Integer> MISSIONS_C = integerAttachment("missions_c", 0);
    public static final AttachmentType<Integer> MISSIONS_B = integerAttachment("missions_b", 0);
    public static final AttachmentType<Integer> MISSIONS_A = integerAttachment("missions_a", 0);
    public static final AttachmentType<Integer> MISSIONS_S = integerAttachment("missions_s", 0);

    /**
     * Free-form string of active D-rank missions, with "" meaning none; it is cleared by both
     * startJourney and resetJourney.
     */
    public static final AttachmentType<String> D_RANK_ACTIVE_MISSIONS =
            stringAttachment("d_rank_active_missions", "");
    /**
     * Integer bit set of completed D-rank missions; its getter and setter pass values through
     * without clamping.
     */
    public static final AttachmentType<Integer> D_RANK_COMPLETED_MASK =
            integerAttachment("d_rank_completed_mask", 0);
    public static final AttachmentType<String> D_RANK_DISPATCHER_TAKEN =
            stringAttachment("d_rank_dispatcher_taken", "");

    /**
     * Bit set of chakra natures; the getter and setter floor negative values to 0.
     */
    public static final AttachmentType<Integer> CHAKRA_NATURE_MASK = integerAttachment("chakra_nature_mask", 0);
    public static final AttachmentType<Boolean> FIRST_CHAKRA_NATURE_REVEALED = AttachmentRegistry.create(
            id("first_chakra_nature_revealed"),
            builder -> builder.initializer(() -> false).persistent(Codec.BOOL).copyOnDeath()
    );
    public static final AttachmentType<Boolean> CHAKRA_PAPER_CLAIMED = AttachmentRegistry.create(
            id("chakra_paper_claimed"),
            builder -> builder.initializer(() -> false).persistent(Codec.BOOL).copyOnDeath()
    );
    /**
     * Running total in half units, only ever increased through addActiveChakraRecoveredHalfUnits.
     */
    public static final AttachmentType<Integer> ACTIVE_CHAKRA_RECOVERED_HALF_TOTAL =
            integerAttachment("active_chakra_recovered_half_total", 0);
    /**
     * Running tick total, only ever increased through addChakraControlActiveTicks, which caps it
     * at Integer.MAX_VALUE.
     */
    public static final AttachmentType<Integer> CHAKRA_CONTROL_ACTIVE_TICKS_TOTAL =
            integerAttachment("chakra_control_active_ticks_total", 0);
    /**
     * Set true by setYouthTrainingBaseline after the baseline values are written, so a reader that
     * checks this flag first sees values already in place.
     */
    public static final AttachmentType<Boolean> YOUTH_TRAINING_BASELINE_INITIALIZED = AttachmentRegistry.create(
            id("youth_training_baseline_initialized"),
            builder -> builder.initializer(() -> false).persistent(Codec.BOOL).copyOnDeath()
    );
    /**
     * Snapshot values stored when a youth training baseline is taken; each getter floors at 0.
     */
    public static final AttachmentType<Integer> YOUTH_TRAINING_SPRINT_BASELINE =
            integerAttachment("youth_training_sprint_baseline", 0);
    public static final AttachmentType<Integer> YOUTH_TRAINING_DAMAGE_BASELINE =
            integerAttachment("youth_training_damage_baseline", 0);
    public static final AttachmentType<Integer> YOUTH_TRAINING_CHAKRA_HALF_BASELINE =
            integerAttachment("youth_training_chakra_half_baseline", 0);
    public static final AttachmentType<Integer> YOUTH_TRAINING_CONTROL_TICKS_BASELINE =
            integerAttachment("youth_training_control_ticks_baseline", 0);
    /**
     * The technique being studied from a scroll, plus baselines taken at study start;
     * clearJutsuScrollStudy writes 0 to all six.
     */
    public static final AttachmentType<Integer> JUTSU_SCROLL_ACTIVE_TECHNIQUE =
            integerAttachment("jutsu_scroll_active_technique", 0);
    public static final AttachmentType<Integer> JUTSU_SCROLL_SPRINT_BASELINE =
            integerAttachment("jutsu_scroll_sprint_baseline", 0);
    public static final AttachmentType<Integer> JUTSU_SCROLL_DAMAGE_BASELINE =
            integerAttachment("jutsu_scroll_damage_baseline", 0);
    public static final AttachmentType<Integer> JUTSU_SCROLL_CHAKRA_HALF_BASELINE =
            integerAttachment("jutsu_scroll_chakra_half_baseline", 0);
    public static final AttachmentType<Integer> JUTSU_SCROLL_CONTROL_TICKS_BASELINE =
            integerAttachment("jutsu_scroll_control_ticks_baseline", 0);
    public static final AttachmentType<Integer> JUTSU_SCROLL_MISSION_BASELINE =
            integerAttachment("jutsu_scroll_mission_baseline", 0);
    /**
     * Not read or written by this class's accessors; resetJourney sets both back to 0.
     */
    public static final AttachmentType<Integer> TECHNIQUE_POINTS_AWARDED =
            integerAttachment("technique_points_awarded", 0);
    public static final AttachmentType<Integer> MISSION_MILESTONES_AWARDED =
            integerAttachment("mission_milestones_awarded", 0);
    /**
     * Both startJourney and resetJourney set this flag to true, never false.
     */
    public static final AttachmentType<Boolean> ACADEMY_MISSION_STATS_MIGRATED = AttachmentRegistry.create(
            id("academy_mission_stats_migrated"),
            builder -> builder.initializer(() -> false).persistent(Codec.BOOL).copyOnDeath()
    );
    /**
     * resetJourney sets both award flags back to false; startJourney does not touch them.
     */
    public static final AttachmentType<Boolean> TEAM_POINT_AWARDED = AttachmentRegistry.create(
            id("team_point_awarded"),
            builder -> builder.initializer(() -> false).persistent(Codec.BOOL).copyOnDeath()
    );
    public static final AttachmentType<Boolean> MUSIC_POINT_AWARDED = AttachmentRegistry.create(
            id("music_point_awarded"),
            builder -> builder.initializer(() -> false).persistent(Codec.BOOL).copyOnDeath()
    );
    /**
     * Starts false; startJourney and resetJourney both set it back to false.
     */
    public static final AttachmentType<Boolean> BASIC_CHAKRA_CONTROL_UNLOCKED = AttachmentRegistry.create(
            id("basic_chakra_control_unlocked"),
            builder -> builder.initializer(() -> false).persistent(Codec.BOOL).copyOnDeath()
    );
    /**
     * Clone quest state, progress and origin block coordinates. The getters clamp state to 0..2
     * and progress to 0..8, and the origin is stored unclamped.
     */
    public static final AttachmentType<Integer> ACADEMY_CLONE_QUEST_STATE =
            integerAttachment("academy_clone_quest_state", 0);
    public static final AttachmentType<Integer> ACADEMY_CLONE_QUEST_PROGRESS =
            integerAttachment("academy_clone_quest_progress", 0);
    public static final AttachmentType<Integer> ACADEMY_CLONE_QUEST_ORIGIN_X =
            integerAttachment("academy_clone_quest_origin_x", 0);
    public static final AttachmentType<Integer> ACADEMY_CLONE_QUEST_ORIGIN_Y =
            integerAttachment("academy_clone_quest_origin_y", 0);
    public static final AttachmentType<Integer> ACADEMY_CLONE_QUEST_ORIGIN_Z =
            integerAttachment("academy_clone_quest_origin_z", 0);
    /**
     * Bunshin quest fields with the same layout, except that progress is clamped to 0..1.
     */
    public static final AttachmentType<Integer> ACADEMY_BUNSHIN_QUEST_STATE =
            integerAttachment("academy_bunshin_quest_state", 0);
    public static final AttachmentType<Integer> ACADEMY_BUNSHIN_QUEST_PROGRESS =
            integerAttachment("academy_bunshin_quest_progress", 0);
    public static final AttachmentType<Integer> ACADEMY_BUNSHIN_QUEST_ORIGIN_X =
            integerAttachment("academy_bunshin_quest_origin_x", 0);
    public static final AttachmentType<Integer> ACADEMY_BUNSHIN_QUEST_ORIGIN_Y =
            integerAttachment("academy_bunshin_quest_origin_y", 0);
    public static final AttachmentType<Integer> ACADEMY_BUNSHIN_QUEST_ORIGIN_Z =
            integerAttachment("academy_bunshin_quest_origin_z", 0);
    /**
     * Three 32-bit masks of learned techniques. TechniqueRegistry maps a technique id to a bit in
     * the first, second or third mask, and hasTechnique checks them in that order.
     */
    public static final AttachmentType<Integer> TECHNIQUE_MASK = integerAttachment("technique_mask", 0);
    public static final AttachmentType<Integer> TECHNIQUE_MASK_2 = integerAttachment("technique_mask_2", 0);
    public static final AttachmentType<Integer> TECHNIQUE_MASK_3 = integerAttachment("technique_mask_3", 0);
    /**
     * Six equipped technique slots where 0 means empty; setTechniqueSlot keeps each technique id
     * in at most one of them.
     */
    public static final AttachmentType<Integer> TECHNIQUE_SLOT_1 = integerAttachment("technique_slot_1", 0);
    public static final AttachmentType<Integer> TECHNIQUE_SLOT_2 = integerAttachment("technique_slot_2", 0);
    public static final AttachmentType<Integer> TECHNIQUE_SLOT_3 = integerAttachment("technique_slot_3", 0);
    public static final AttachmentType<Integer> TECHNIQUE_SLOT_4 = integerAttachment("technique_slot_4", 0);
    public static final AttachmentType<Integer> TECHNIQUE_SLOT_5 = integerAttachment("technique_slot_5", 0);
    public static final AttachmentType<Integer> TECHNIQUE_SLOT_6 = integerAttachment("technique_slot_6", 0);
    /**
     * Separate slot that only accepts ids the registry marks as special abilities, or 0.
     */
    public static final AttachmentType<Integer> SPECIAL_ABILITY_SLOT = integerAttachment("special_ability_slot", 0);

    /**
     * Byakugo counters and flags. The last world day starts and resets at -1, the rest at 0 or
     * false, and only resetJourney clears them.
     */
    public static final AttachmentType<Integer> BYAKUGO_DIAMONDS = integerAttachment("byakugo_diamonds", 0);
    public static final AttachmentType<Integer> BYAKUGO_DAY_PROGRESS = integerAttachment("byakugo_day_progress", 0);
    public static final AttachmentType<Integer> BYAKUGO_LAST_WORLD_DAY = integerAttachment("byakugo_last_world_day", -1);
    public static final AttachmentType<Boolean> BYAKUGO_TRACKING = AttachmentRegistry.create(
            id("byakugo_tracking"),
            builder -> builder.initializer(() -> false).persistent(Codec.BOOL).copyOnDeath()
    );
    public static final AttachmentType<Integer> BYAKUGO_RELEASED_RESERVE_MILLI =
            integerAttachment("byakugo_released_reserve_milli", 0);
    public static final AttachmentType<Boolean> BYAKUGO_RELEASED = AttachmentRegistry.create(
            id("byakugo_released"),
            builder -> builder.initializer(() -> false).persistent(Codec.BOOL).copyOnDeath()
    );

    /**
     * Marks are stored as one string; the next mark id starts at 1 and resetJourney sets it back
     * to 1.
     */
    public static final AttachmentType<String> HIRAISHIN_MARKS = stringAttachment("hiraishin_marks", "");
    public static final AttachmentType<Integer> HIRAISHIN_NEXT_MARK_ID = integerAttachment("hiraishin_next_mark_id", 1);
    /**
     * Team number and creation day use -1 for "no team".
     */
    public static final AttachmentType<Integer> TEAM_NUMBER = integerAttachment("team_number", -1);
    public static final AttachmentType<Integer> TEAM_CREATED_DAY = integerAttachment("team_created_day", -1);
    /**
     * Two fixed member slots, each holding a UUID string, display name, join day and last known
     * location.
     */
    public static final AttachmentType<String> TEAM_MEMBER_1_UUID = stringAttachment("team_member_1_uuid", "");
    public static final AttachmentType<String> TEAM_MEMBER_1_NAME = stringAttachment("team_member_1_name", "");
    public static final AttachmentType<Integer> TEAM_MEMBER_1_JOIN_DAY = integerAttachment("team_member_1_join_day", -1);
    public static final AttachmentType<String> TEAM_MEMBER_1_LAST_LOCATION =
            stringAttachment("team_member_1_last_location", "");
    public static final AttachmentType<String> TEAM_MEMBER_2_UUID = stringAttachment("team_member_2_uuid", "");
    public static final AttachmentType<String> TEAM_MEMBER_2_NAME = stringAttachment("team_member_2_name", "");
    public static final AttachmentType<Integer> TEAM_MEMBER_2_JOIN_DAY = integerAttachment("team_member_2_join_day", -1);
    public static final AttachmentType<String> TEAM_MEMBER_2_LAST_LOCATION =
            stringAttachment("team_member_2_last_location", "");
    /**
     * Newline-separated log that appendTeamHistory trims to its last 6000 characters.
     */
    public static final AttachmentType<String> TEAM_HISTORY = stringAttachment("team_history", "");
    /**
     * Leader identity stored as strings, with "" meaning unset.
     */
    public static final AttachmentType<String> TEAM_LEADER_UUID =
            stringAttachment("team_leader_uuid", "");
    public static final AttachmentType<String> TEAM_LEADER_NAME =
            stringAttachment("team_leader_name", "");

    /**
     * The fallback false matches the initializer, so a player who has never had the flag written
     * reads as not started.
     */
    public static boolean hasStartedJourney(ServerPlayer player) {
        return player.getAttachedOrElse(JOURNEY_STARTED, false);
    }

    /**
     * Returns -1 until startJourney stores an index.
     */
    public static int getVillageIndex(ServerPlayer player) {
        return player.getAttachedOrElse(VILLAGE_INDEX, -1);
    }

    public static int getClanIndex(ServerPlayer player) {
        return player.getAttachedOrElse(CLAN_INDEX, -1);
    }

    /**
     * A stored 0 or negative level reads as 1, for example a stored -5 returns 1.
     */
    public static int getInuzukaDogLevel(ServerPlayer player) {
        return Math.max(1, player.getAttachedOrElse(INUZUKA_DOG_LEVEL, 1));
    }

    /**
     * Negative stored point counts read as 0.
     */
    public static int getInuzukaDogPoints(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(INUZUKA_DOG_POINTS_AVAILABLE, 0));
    }

    /**
     * Both null and blank values, for example "   ", fall back to the default name, so callers
     * always get displayable text.
     */
    public static String getInuzukaDogName(ServerPlayer player) {
        String value = player.getAttachedOrElse(INUZUKA_DOG_NAME, "Собачка");
        return value == null || value.isBlank() ? "Собачка" : value;
    }

    /**
     * Null becomes "", so callers can call isEmpty or equals on the result without a null check.
     */
    public static String getInuzukaDogUuid(ServerPlayer player) {
        String value = player.getAttachedOrElse(INUZUKA_DOG_UUID, "");
        return value == null ? "" : value;
    }

    public static String getInuzukaDogLastLocation(ServerPlayer player) {
        String value = player.getAttachedOrElse(INUZUKA_DOG_LAST_LOCATION, "");
        return value == null ? "" : value;
    }

    /** Сохранённое здоровье собаки (если не сохранялось — -1). */
    public static float getInuzukaDogHealth(ServerPlayer player) {
        // Returned without clamping, so callers must treat -1 as "not saved" rather than as a
        // health amount.
        return player.getAttachedOrElse(INUZUKA_DOG_HEALTH, -1.0F);
    }

    public static boolean isInuzukaDogRemoved(ServerPlayer player) {
        return player.getAttachedOrElse(INUZUKA_DOG_REMOVED, false);
    }

    /**
     * Stores the flag as given.
     */
    public static void setInuzukaDogRemoved(ServerPlayer player, boolean removed) {
        player.setAttached(INUZUKA_DOG_REMOVED, removed);
    }

    public static void setInuzukaDogLevel(ServerPlayer player, int level) {
        // Floors at 1 before writing; for example, setting 0 stores 1.
        player.setAttached(INUZUKA_DOG_LEVEL, Math.max(1, level));
    }

    public static void setInuzukaDogPoints(ServerPlayer player, int points) {
        // Floors at 0, so a negative argument clears the pool instead of storing a debt.
        player.setAttached(INUZUKA_DOG_POINTS_AVAILABLE, Math.max(0, points));
    }

    public static void setInuzukaDogName(ServerPlayer player, String name) {
        // A null or blank name stores the default name instead.
        player.setAttached(INUZUKA_DOG_NAME, name == null || name.isBlank() ? "Собачка" : name);
    }

    public static void setInuzukaDogUuid(ServerPlayer player, String uuid) {
        // Null is stored as "" so the getter never needs to handle null from this setter.
        player.setAttached(INUZUKA_DOG_UUID, uuid == null ? "" : uuid);
    }

    public static void setInuzukaDogLastLocation(ServerPlayer player, String packed) {
        // The packed location string is stored as given apart from null becoming "".
        player.setAttached(INUZUKA_DOG_LAST_LOCATION, packed == null ? "" : packed);
    }

    public static void setInuzukaDogHealth(ServerPlayer player, float health) {
        // Clamps to 0 or more, for example -2.5 becomes 0.0, so -1 is never written through this
        // setter.
        player.setAttached(INUZUKA_DOG_HEALTH, Math.max(0.0F, health));
    }

    public static int getRank(ServerPlayer player) {
        // Reads with academy student as the fallback, matching the initializer.
        return player.getAttachedOrElse(RANK, RANK_ACADEMY_STUDENT);
    }

    public static void setRank(ServerPlayer player, int rank) {
        // Negative ranks become academy student. The clamped value is stored before
        // ShinobiProgressionSystem.onRankChanged runs, so the callback and any getRank it makes
        // see the new rank.
        int safeRank = Math.max(RANK_ACADEMY_STUDENT, rank);
        player.setAttached(RANK, safeRank);
        ShinobiProgressionSystem.onRankChanged(player, safeRank);
    }

    public static int getChakraNatureMask(ServerPlayer player) {
        // Negative stored masks read as 0, so the sign bit can never be reported as set.
        return Math.max(0, player.getAttachedOrElse(CHAKRA_NATURE_MASK, 0));
    }

    public static void setChakraNatureMask(ServerPlayer player, int mask) {
        // Negative masks are stored as 0, which means bit 31 cannot be stored through this setter.
        player.setAttached(CHAKRA_NATURE_MASK, Math.max(0, mask));
    }

    public static boolean hasRevealedFirstChakraNature(ServerPlayer player) {
        // Reads the reveal flag with a false fallback.
        return player.getAttachedOrElse(FIRST_CHAKRA_NATURE_REVEALED, false);
    }

    public static void setFirstChakraNatureRevealed(ServerPlayer player, boolean revealed) {
        player.setAttached(FIRST_CHAKRA_NATURE_REVEALED, revealed);
    }

    public static boolean hasClaimedChakraPaper(ServerPlayer player) {
        // Reads the claim flag with a false fallback.
        return player.getAttachedOrElse(CHAKRA_PAPER_CLAIMED, false);
    }

    public static void setChakraPaperClaimed(ServerPlayer player, boolean claimed) {
        player.setAttached(CHAKRA_PAPER_CLAIMED, claimed);
    }

    public static int getActiveChakraRecoveredHalfTotal(ServerPlayer player) {
        // Floors the stored total at 0 before returning it.
        return Math.max(0, player.getAttachedOrElse(ACTIVE_CHAKRA_RECOVERED_HALF_TOTAL, 0));
    }

    public static void addActiveChakraRecoveredHalfUnits(ServerPlayer player, int halfUnits) {
        // Zero and negative amounts are ignored, so the total never goes down through this method.
        if (halfUnits > 0) {
            player.setAttached(ACTIVE_CHAKRA_RECOVERED_HALF_TOTAL,
                    getActiveChakraRecoveredHalfTotal(player) + halfUnits);
        }
    }

    /**
     * Floors the stored tick total at 0 before returning it.
     */
    public static int getChakraControlActiveTicksTotal(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(CHAKRA_CONTROL_ACTIVE_TICKS_TOTAL, 0));
    }

    public static void addChakraControlActiveTicks(ServerPlayer player, int ticks) {
        // Zero or negative tick counts are ignored.
        if (ticks <= 0) {
            return;
        }
        // The sum is computed in long so it cannot wrap. For example, 2147483600 plus 100 gives
        // 2147483700, which the next line caps to 2147483647.
        long next = (long) getChakraControlActiveTicksTotal(player) + ticks;
        player.setAttached(CHAKRA_CONTROL_ACTIVE_TICKS_TOTAL, (int) Math.min(Integer.MAX_VALUE, next));
    }

    /** Сохранён ли снимок метрик для тренировки. */
    public static boolean hasYouthTrainingBaseline(ServerPlayer player) {
        return player.getAttachedOrElse(YOUTH_TRAINING_BASELINE_INITIALIZED, false);
    }

    public static void setYouthTrainingBaseline(ServerPlayer player, int sprintBlocks, int damageDealt,
                                                int controlTicksTotal) {
        // Each snapshot value is floored at 0 before writing, and the initialized flag is written
        // last.
        player.setAttached(YOUTH_TRAINING_SPRINT_BASELINE, Math.max(0, sprintBlocks));
        player.setAttached(YOUTH_TRAINING_DAMAGE_BASELINE, Math.max(0, damageDealt));
        player.setAttached(YOUTH_TRAINING_CONTROL_TICKS_BASELINE, Math.max(0, controlTicksTotal));
        player.setAttached(YOUTH_TRAINING_BASELINE_INITIALIZED, true);
    }

    public static int getYouthTrainingSprintBaseline(ServerPlayer player) {
        // The baseline getters floor at 0 and do not check the initialized flag, so before a
        // baseline is taken they return 0.
        return Math.max(0, player.getAttachedOrElse(YOUTH_TRAINING_SPRINT_BASELINE, 0));
    }

    public static int getYouthTrainingDamageBaseline(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(YOUTH_TRAINING_DAMAGE_BASELINE, 0));
    }

    public static int getYouthTrainingChakraHalfBaseline(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(YOUTH_TRAINING_CHAKRA_HALF_BASELINE, 0));
    }

    public static int getYouthTrainingControlTicksBaseline(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(YOUTH_TRAINING_CONTROL_TICKS_BASELINE, 0));
    }

    public static int getJutsuScrollActiveTechnique(ServerPlayer player) {
        // Floors at 0; a value of 0 is what clearJutsuScrollStudy leaves behind.
        return Math.max(0, player.getAttachedOrElse(JUTSU_SCROLL_ACTIVE_TECHNIQUE, 0));
    }

    public static void startJutsuScrollStudy(ServerPlayer player, int techniqueId, int sprintBaseline,
                                             int damageBaseline, int controlTicksBaseline, int missionBaseline) {
        // Stores the studied technique and the metric snapshots from the start of the study, each
        // floored at 0, so later progress can be measured against them.
        player.setAttached(JUTSU_SCROLL_ACTIVE_TECHNIQUE, Math.max(0, techniqueId));
        player.setAttached(JUTSU_SCROLL_SPRINT_BASELINE, Math.max(0, sprintBaseline));
        player.setAttached(JUTSU_SCROLL_DAMAGE_BASELINE, Math.max(0, damageBaseline));
        player.setAttached(JUTSU_SCROLL_CONTROL_TICKS_BASELINE, Math.max(0, controlTicksBaseline));
        player.setAttached(JUTSU_SCROLL_MISSION_BASELINE, Math.max(0, missionBaseline));
    }

    /**
     * Writes 0 to the active technique and to all five scroll baselines.
     */
    public static void clearJutsuScrollStudy(ServerPlayer player) {
        player.setAttached(JUTSU_SCROLL_ACTIVE_TECHNIQUE, 0);
        player.setAttached(JUTSU_SCROLL_SPRINT_BASELINE, 0);
        player.setAttached(JUTSU_SCROLL_DAMAGE_BASELINE, 0);
        player.setAttached(JUTSU_SCROLL_CHAKRA_HALF_BASELINE, 0);
        player.setAttached(JUTSU_SCROLL_CONTROL_TICKS_BASELINE, 0);
        player.setAttached(JUTSU_SCROLL_MISSION_BASELINE, 0);
    }

    public static int getJutsuScrollSprintBaseline(ServerPlayer player) {
        // The scroll baseline getters floor at 0, matching what startJutsuScrollStudy writes.
        return Math.max(0, player.getAttachedOrElse(JUTSU_SCROLL_SPRINT_BASELINE, 0));
    }

    public static int getJutsuScrollDamageBaseline(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(JUTSU_SCROLL_DAMAGE_BASELINE, 0));
    }

    public static int getJutsuScrollChakraHalfBaseline(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(JUTSU_SCROLL_CHAKRA_HALF_BASELINE, 0));
    }

    public static int getJutsuScrollControlTicksBaseline(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(JUTSU_SCROLL_CONTROL_TICKS_BASELINE, 0));
    }

    public static int getJutsuScrollMissionBaseline(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(JUTSU_SCROLL_MISSION_BASELINE, 0));
    }

    public static int getMissionsD(ServerPlayer player) {
        // The mission counter getters floor at 0, and the increment methods build on these floored
        // values.
        return Math.max(0, player.getAttachedOrElse(MISSIONS_D, 0));
    }

    public static int getMissionsC(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(MISSIONS_C, 0));
    }

    public static int getMissionsB(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(MISSIONS_B, 0));
    }

    public static int getMissionsA(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(MISSIONS_A, 0));
    }

    public static int getMissionsS(ServerPlayer player) {
        return Math.max(0, player.getAttachedOrElse(MISSIONS_S, 0));
    }

    public static void incrementMissionD(ServerPlayer player) {
        // The counter is stored before onMissionCompleted runs, so the callback sees the new
        // total. For example, 3 completed missions become 4 before it is called.
        player.setAttached(MISSIONS_D, getMissionsD(player) + 1);
        ShinobiProgressionSystem.onMissionCompleted(player);
    }

    public static void incrementMissionC(ServerPlayer player) {
        // Same write-then-notify order as the D-rank counter.
        player.setAttached(MISSIONS_C, getMissionsC(player) + 1);
        ShinobiProgressionSystem.onMissionCompleted(player);
    }

    public static void incrementMissionB(ServerPlayer player) {
        // Same write-then-notify order as the D-rank counter.
        player.setAttached(MISSIONS_B, getMissionsB(player) + 1);
        ShinobiProgressionSystem.onMissionCompleted(player);
    }

    public static void incrementMissionA(ServerPlayer player) {
        // Same write-then-notify order as the D-rank counter.
        player.setAttached(MISSIONS_A, getMissionsA(player) + 1);
        ShinobiProgressionSystem.onMissionCompleted(player);
    }

    public static void incrementMissionS(ServerPlayer player) {
        // Same write-then-notify order as the D-rank counter.
        player.setAttached(MISSIONS_S, getMissionsS(player) + 1);
        ShinobiProgressionSystem.onMissionCompleted(player);
    }

    public static String getDRankActiveMissions(ServerPlayer player) {
        // Null becomes "", so an unset list reads as empty.
        String value = player.getAttachedOrElse(D_RANK_ACTIVE_MISSIONS, "");
        return value == null ? "" : value;
    }

    public static void setDRankActiveMissions(ServerPlayer player, String value) {
        // Null is stored as "".
        player.setAttached(D_RANK_ACTIVE_MISSIONS, value == null ? "" : value);
    }

    public static int getDRankCompletedMask(ServerPlayer player) {
        // Returned as stored, with no clamping.
        return player.getAttachedOrElse(D_RANK_COMPLETED_MASK, 0);
    }

    public static void setDRankCompletedMask(ServerPlayer player, int mask) {
        // Stored as given; negative masks are kept unchanged, unlike the chakra nature mask.
        player.setAttached(D_RANK_COMPLETED_MASK, mask);
    }

    public static String getDRankDispatcherTaken(ServerPlayer player) {
        // Null becomes "".
        String value = player.getAttachedOrElse(D_RANK_DISPATCHER_TAKEN, "");
        return value == null ? "" : value;
    }

    public static void setDRankDispatcherTaken(ServerPlayer player, String value) {
        // Null is stored as "".
        player.setAttached(D_RANK_DISPATCHER_TAKEN, value == null ? "" : value);
    }

    public static boolean hasBasicChakraControl(ServerPlayer player) {
        // Reads the unlock flag with a false fallback.
        return player.getAttachedOrElse(BASIC_CHAKRA_CONTROL_UNLOCKED, false);
    }

    public static void setBasicChakraControlUnlocked(ServerPlayer player, boolean unlocked) {
        player.setAttached(BASIC_CHAKRA_CONTROL_UNLOCKED, unlocked);
    }

    public static int getAcademyCloneQuestState(ServerPlayer player) {
        // Clamped to 0..2; for example, a stored 5 reads as 2 and a stored -1 reads as 0.
        return Math.max(0, Math.min(2, player.getAttachedOrElse(ACADEMY_CLONE_QUEST_STATE, 0)));
    }

    public static int getAcademyCloneQuestProgress(ServerPlayer player) {
        // Clamped to 0..8, so progress past the end reads as 8.
        return Math.max(0, Math.min(8,
                player.getAttachedOrElse(ACADEMY_CLONE_QUEST_PROGRESS, 0)));
    }

    public static int getAcademyCloneQuestOriginX(ServerPlayer player) {
        // Origin coordinates are returned as stored, since negative block positions are valid.
        return player.getAttachedOrElse(ACADEMY_CLONE_QUEST_ORIGIN_X, 0);
    }

    public static int getAcademyCloneQuestOriginY(ServerPlayer player) {
        return player.getAttachedOrElse(ACADEMY_CLONE_QUEST_ORIGIN_Y, 0);
    }

    public static int getAcademyCloneQuestOriginZ(ServerPlayer player) {
        return player.getAttachedOrElse(ACADEMY_CLONE_QUEST_ORIGIN_Z, 0);
    }

    public static void startAcademyCloneQuest(ServerPlayer player, int x, int y, int z) {
        // Starting the quest sets state 1, resets progress to 0 and records the origin
        // coordinates. Calling it again restarts from scratch.
        player.setAttached(ACADEMY_CLONE_QUEST_STATE, 1);
        player.setAttached(ACADEMY_CLONE_QUEST_PROGRESS, 0);
        player.setAttached(ACADEMY_CLONE_QUEST_ORIGIN_X, x);
        player.setAttached(ACADEMY_CLONE_QUEST_ORIGIN_Y, y);
        player.setAttached(ACADEMY_CLONE_QUEST_ORIGIN_Z, z);
    }

    public static void setAcademyCloneQuestProgress(ServerPlayer player, int progress) {
        // Clamps to 0..8 before writing, matching the getter's range.
        player.setAttached(ACADEMY_CLONE_QUEST_PROGRESS, Math.max(0, Math.min(8, progress)));
    }

    public static void completeAcademyCloneQuest(ServerPlayer player) {
        // Progress is set to its maximum of 8 alongside state 2, so a completed quest always reads
        // as fully progressed.
        player.setAttached(ACADEMY_CLONE_QUEST_PROGRESS, 8);
        player.setAttached(ACADEMY_CLONE_QUEST_STATE, 2);
    }

    public static int getAcademyBunshinQuestState(ServerPlayer player) {
        // Clamped to 0..2, the same state range as the clone quest.
        return Math.max(0, Math.min(2, player.getAttachedOrElse(ACADEMY_BUNSHIN_QUEST_STATE, 0)));
    }

    public static int getAcademyBunshinQuestProgress(ServerPlayer player) {
        // Progress here is only 0 or 1; any positive stored value reads as 1.
        return Math.max(0, Math.min(1,
                player.getAttachedOrElse(ACADEMY_BUNSHIN_QUEST_PROGRESS, 0)));
    }

    public static int getAcademyBunshinQuestOriginX(ServerPlayer player) {
        // Origin coordinates are returned unclamped.
        return player.getAttachedOrElse(ACADEMY_BUNSHIN_QUEST_ORIGIN_X, 0);
    }

    public static int getAcademyBunshinQuestOriginY(ServerPlayer player) {
        return player.getAttachedOrElse(ACADEMY_BUNSHIN_QUEST_ORIGIN_Y, 0);
    }

    public static int getAcademyBunshinQuestOriginZ(ServerPlayer player) {
        return player.getAttachedOrElse(ACADEMY_BUNSHIN_QUEST_ORIGIN_Z, 0);
    }

    public static void startAcademyBunshinQuest(ServerPlayer player, int x, int y, int z) {
        // Sets state 1, progress 0 and the origin, mirroring startAcademyCloneQuest.
        player.setAttached(ACADEMY_BUNSHIN_QUEST_STATE, 1);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_PROGRESS, 0);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_ORIGIN_X, x);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_ORIGIN_Y, y);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_ORIGIN_Z, z);
    }

    public static void completeAcademyBunshinQuest(ServerPlayer player) {
        // Completion sets progress 1 and state 2.
        player.setAttached(ACADEMY_BUNSHIN_QUEST_PROGRESS, 1);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_STATE, 2);
    }

    public static int getTechniqueMask(ServerPlayer player) {
        // The raw mask is returned; bits are tested by hasTechnique.
        return player.getAttachedOrElse(TECHNIQUE_MASK, 0);
    }

    public static int getTechniqueMask2(ServerPlayer player) {
        return player.getAttachedOrElse(TECHNIQUE_MASK_2, 0);
    }

    public static int getTechniqueMask3(ServerPlayer player) {
        return player.getAttachedOrElse(TECHNIQUE_MASK_3, 0);
    }

    public static boolean hasTechnique(ServerPlayer player, int techniqueId) {
        // The first non-zero bit returned by the registry picks the mask to test, and later masks
        // are not checked. For example, if bitFor gives 4 and the first mask is 6, then 6 & 4 = 4
        // and the result is true.
        int bit = TechniqueRegistry.bitFor(techniqueId);
        if (bit != 0) {
            return (getTechniqueMask(player) & bit) != 0;
        }
        int bit2 = TechniqueRegistry.secondaryBitFor(techniqueId);
        if (bit2 != 0) {
            return (getTechniqueMask2(player) & bit2) != 0;
        }
        int bit3 = TechniqueRegistry.tertiaryBitFor(techniqueId);
        // If the registry gives no bit in any of the three masks, the id counts as not learned.
        return bit3 != 0 && (getTechniqueMask3(player) & bit3) != 0;
    }

    public static boolean grantTechnique(ServerPlayer player, int techniqueId) {
        // Unknown ids are rejected before any mask is touched.
        if (!TechniqueRegistry.isKnownId(techniqueId)) {
            return false;
        }
        int bit = TechniqueRegistry.bitFor(techniqueId);
        if (bit != 0) {
            int oldMask = getTechniqueMask(player);
            // An already-set bit returns false and skips onTechniqueLearned, so the callback runs
            // only for a new technique.
            if ((oldMask & bit) != 0) {
                return false;
            }
            // Sets the bit with OR, leaving other techniques in place; for example, mask 5 with
            // bit 2 becomes 7. The mask is written before the callback runs.
            player.setAttached(TECHNIQUE_MASK, oldMask | bit);
            ShinobiProgressionSystem.onTechniqueLearned(player);
            return true;
        }
        // Reached only when the id has no bit in the first mask, so the second mask is tried next.
        int bit2 = TechniqueRegistry.secondaryBitFor(techniqueId);
        if (bit2 != 0) {
            int oldMask2 = getTechniqueMask2(player);
            if ((oldMask2 & bit2) != 0) {
                return false;
            }
            player.setAttached(TECHNIQUE_MASK_2, oldMask2 | bit2);
            ShinobiProgressionSystem.onTechniqueLearned(player);
            return true;
        }
        int bit3 = TechniqueRegistry.tertiaryBitFor(techniqueId);
        // A known id with no bit in any mask cannot be granted.
        if (bit3 == 0) {
            return false;
        }
        int oldMask3 = getTechniqueMask3(player);
        if ((oldMask3 & bit3) != 0) {
            return false;
        }
        // The same write-then-notify order as for the first two masks.
        player.setAttached(TECHNIQUE_MASK_3, oldMask3 | bit3);
        ShinobiProgressionSystem.onTechniqueLearned(player);
        return true;
    }

    /** Снять технику и убрать её из слотов. */
    public static boolean revokeTechnique(ServerPlayer player, int techniqueId) {
        boolean removed;
        int bit = TechniqueRegistry.bitFor(techniqueId);
        // The mask is chosen with the same primary, secondary, tertiary order as hasTechnique. A
        // bit that is not set returns false without touching the slots.
        if (bit != 0) {
            int oldMask = getTechniqueMask(player);
            if ((oldMask & bit) == 0) {
                return false;
            }
            // Clears only this bit with AND-NOT; for example, mask 7 with bit 2 becomes 5.
            player.setAttached(TECHNIQUE_MASK, oldMask & ~bit);
            removed = true;
        } else {
            int bit2 = TechniqueRegistry.secondaryBitFor(techniqueId);
            if (bit2 != 0) {
                int oldMask2 = getTechniqueMask2(player);
                if ((oldMask2 & bit2) == 0) {
                    return false;
                }
                player.setAttached(TECHNIQUE_MASK_2, oldMask2 & ~bit2);
                removed = true;
            } else {
                int bit3 = TechniqueRegistry.tertiaryBitFor(techniqueId);
                if (bit3 == 0) {
                    return false;
                }
                int oldMask3 = getTechniqueMask3(player);
                if ((oldMask3 & bit3) == 0) {
                    return false;
                }
                player.setAttached(TECHNIQUE_MASK_3, oldMask3 & ~bit3);
                removed = true;
            }
        }
        // Slots are cleared by writing 0, which setTechniqueSlot and setSpecialAbilitySlot accept
        // without the ownership check; the technique's bit is already cleared at this point.
        if (removed) {
            for (int slot = 1; slot <= 6; slot++) {
                if (getTechniqueSlot(player, slot) == techniqueId) {
                    setTechniqueSlot(player, slot, 0);
                }
            }
            if (getSpecialAbilitySlot(player) == techniqueId) {
                setSpecialAbilitySlot(player, 0);
            }
        }
        return removed;
    }

    public static int getTechniqueSlot(ServerPlayer player, int slot) {
        // Slot numbers outside 1..6 map to null and read as 0, the empty value.
        AttachmentType<Integer> attachment = techniqueSlotAttachment(slot);
        return attachment == null ? 0 : player.getAttachedOrElse(attachment, 0);
    }

    public static boolean setTechniqueSlot(ServerPlayer player, int slot, int techniqueId) {
        // Slots outside 1..6 are rejected with false.
        AttachmentType<Integer> attachment = techniqueSlotAttachment(slot);
        if (attachment == null) {
            return false;
        }
        // A non-zero id must already be learned. Writing 0 skips this and the next check, so 0
        // always clears the slot.
        if (techniqueId != 0 && !hasTechnique(player, techniqueId)) {
            return false;
        }
        // Special abilities go only in the special slot, never in the six regular slots.
        if (techniqueId != 0 && TechniqueRegistry.isSpecialAbility(techniqueId)) {
            return false;
        }
        // Any other slot holding the same id is emptied first, so equipping moves the technique
        // instead of duplicating it. For example, id 12 in slot 2 assigned to slot 5 leaves slot 2
        // at 0 and slot 5 at 12.
        if (techniqueId != 0) {
            for (int other = 1; other <= 6; other++) {
                if (other != slot && getTechniqueSlot(player, other) == techniqueId) {
                    AttachmentType<Integer> otherAttachment = techniqueSlotAttachment(other);
                    if (otherAttachment != null) {
                        player.setAttached(otherAttachment, 0);
                    }
                }
            }
        }
        player.setAttached(attachment, techniqueId);
        return true;
    }

    public static int getSpecialAbilitySlot(ServerPlayer player) {
        // Returns the stored id, with 0 meaning empty.
        return player.getAttachedOrElse(SPECIAL_ABILITY_SLOT, 0);
    }

    public static int getTeamNumber(ServerPlayer player) {
        // -1 is both the fallback and the value startJourney and resetJourney write for "no team".
        return player.getAttachedOrElse(TEAM_NUMBER, -1);
    }

    public static void setTeamNumber(ServerPlayer player, int number) {
        // Stored as given.
        player.setAttached(TEAM_NUMBER, number);
    }

    public static int getTeamCreatedDay(ServerPlayer player) {
        // -1 is both the fallback and the reset value.
        return player.getAttachedOrElse(TEAM_CREATED_DAY, -1);
    }

    public static void setTeamCreatedDay(ServerPlayer player, int day) {
        player.setAttached(TEAM_CREATED_DAY, day);
    }

    public static String getTeamLeaderUuid(ServerPlayer player) {
        // Null becomes "".
        String value = player.getAttachedOrElse(TEAM_LEADER_UUID, "");
        return value == null ? "" : value;
    }

    public static void setTeamLeaderUuid(ServerPlayer player, String uuid) {
        // Null is stored as "".
        player.setAttached(TEAM_LEADER_UUID, uuid == null ? "" : uuid);
    }

    public static String getTeamLeaderName(ServerPlayer player) {
        // Null becomes "".
        String value = player.getAttachedOrElse(TEAM_LEADER_NAME, "");
        return value == null ? "" : value;
    }

    public static void setTeamLeaderName(ServerPlayer player, String name) {
        // Null is stored as "".
        player.setAttached(TEAM_LEADER_NAME, name == null ? "" : name);
    }

    public static String getTeamMemberUuid(ServerPlayer player, int slot) {
        // Slot 1 selects member 1, and any other slot number, such as 0 or 3, selects member 2.
        String value = player.getAttachedOrElse(slot == 1 ? TEAM_MEMBER_1_UUID : TEAM_MEMBER_2_UUID, "");
        return value == null ? "" : value;
    }

    public static String getTeamMemberName(ServerPlayer player, int slot) {
        // Same slot mapping as getTeamMemberUuid.
        String value = player.getAttachedOrElse(slot == 1 ? TEAM_MEMBER_1_NAME : TEAM_MEMBER_2_NAME, "");
        return value == null ? "" : value;
    }

    public static int getTeamMemberJoinDay(ServerPlayer player, int slot) {
        // Same slot mapping, with -1 as the fallback join day.
        return player.getAttachedOrElse(slot == 1 ? TEAM_MEMBER_1_JOIN_DAY : TEAM_MEMBER_2_JOIN_DAY, -1);
    }

    public static String getTeamMemberLastLocation(ServerPlayer player, int slot) {
        // Same slot mapping; null becomes "".
        String value = player.getAttachedOrElse(
                slot == 1 ? TEAM_MEMBER_1_LAST_LOCATION : TEAM_MEMBER_2_LAST_LOCATION, "");
        return value == null ? "" : value;
    }

    public static void setTeamMemberLastLocation(ServerPlayer player, int slot, String value) {
        // Any slot other than 1 writes member 2's location.
        player.setAttached(slot == 1 ? TEAM_MEMBER_1_LAST_LOCATION : TEAM_MEMBER_2_LAST_LOCATION,
                value == null ? "" : value);
    }

    public static void setTeamMember(ServerPlayer player, int slot, String uuid, String name, int joinDay) {
        // A null UUID becomes "", so the equals check below never sees null.
        String safeUuid = uuid == null ? "" : uuid;
        if (slot == 1) {
            // The previous UUID is read before it is overwritten. The last known location is
            // cleared only when the UUID actually changes, so re-saving the same member keeps it.
            String previous = getTeamMemberUuid(player, 1);
            player.setAttached(TEAM_MEMBER_1_UUID, safeUuid);
            player.setAttached(TEAM_MEMBER_1_NAME, name == null ? "" : name);
            player.setAttached(TEAM_MEMBER_1_JOIN_DAY, joinDay);
            if (!safeUuid.equals(previous)) {
                player.setAttached(TEAM_MEMBER_1_LAST_LOCATION, "");
            }
        } else {
            // Same steps for member 2, which also receives every slot number other than 1.
            String previous = getTeamMemberUuid(player, 2);
            player.setAttached(TEAM_MEMBER_2_UUID, safeUuid);
            player.setAttached(TEAM_MEMBER_2_NAME, name == null ? "" : name);
            player.setAttached(TEAM_MEMBER_2_JOIN_DAY, joinDay);
            if (!safeUuid.equals(previous)) {
                player.setAttached(TEAM_MEMBER_2_LAST_LOCATION, "");
            }
        }
    }

    /**
     * A blank UUID marks a free slot, and slot 1 is checked first. The result is -1 when both
     * slots hold members.
     */
    public static int firstFreeTeamMemberSlot(ServerPlayer player) {
        if (getTeamMemberUuid(player, 1).isBlank()) {
            return 1;
        }
        if (getTeamMemberUuid(player, 2).isBlank()) {
            return 2;
        }
        return -1;
    }

    public static void clearTeamMembers(ServerPlayer player) {
        // Writes "" names and UUIDs and a -1 join day. A slot's last location is cleared only if
        // that slot's UUID was non-empty, because setTeamMember clears the location only when the
        // UUID changes.
        setTeamMember(player, 1, "", "", -1);
        setTeamMember(player, 2, "", "", -1);
    }

    public static String getTeamHistory(ServerPlayer player) {
        // Null becomes "".
        String value = player.getAttachedOrElse(TEAM_HISTORY, "");
        return value == null ? "" : value;
    }

    public static void setTeamHistory(ServerPlayer player, String history) {
        // Null is stored as "".
        player.setAttached(TEAM_HISTORY, history == null ? "" : history);
    }

    public static void appendTeamHistory(ServerPlayer player, String line) {
        String current = getTeamHistory(player);
        // The first entry is stored without a leading newline; later entries are joined with "\n".
        String next = current.isBlank() ? line : current + "\n" + line;
        // Keeps only the last 6000 characters. For example, a 6011-character result drops its
        // first 11 characters, which can cut the oldest entry partway through.
        if (next.length() > 6000) {
            next = next.substring(next.length() - 6000);
        }
        setTeamHistory(player, next);
    }

    public static boolean setSpecialAbilitySlot(ServerPlayer player, int techniqueId) {
        // 0 is always accepted and clears the slot. A non-zero id must be learned and marked in
        // the registry as a special ability.
        if (techniqueId != 0 && (!hasTechnique(player, techniqueId)
                || !TechniqueRegistry.isSpecialAbility(techniqueId))) {
            return false;
        }
        player.setAttached(SPECIAL_ABILITY_SLOT, techniqueId);
        return true;
    }

    /**
     * Empties the six regular slots and leaves the special ability slot unchanged.
     */
    public static void clearTechniqueSlots(ServerPlayer player) {
        player.setAttached(TECHNIQUE_SLOT_1, 0);
        player.setAttached(TECHNIQUE_SLOT_2, 0);
        player.setAttached(TECHNIQUE_SLOT_3, 0);
        player.setAttached(TECHNIQUE_SLOT_4, 0);
        player.setAttached(TECHNIQUE_SLOT_5, 0);
        player.setAttached(TECHNIQUE_SLOT_6, 0);
    }

    /**
     * Begins a new journey with the given village and clan, resetting academy, chakra, training,
     * quest, D-rank and team state. Mission counters, learned techniques, slots, attributes, dog,
     * byakugo and hiraishin data are kept.
     */
    public static void startJourney(ServerPlayer player, int villageIndex, int clanIndex) {
        player.setAttached(VILLAGE_INDEX, villageIndex);
        player.setAttached(CLAN_INDEX, clanIndex);
        // Rank is written directly rather than through setRank, so onRankChanged is not called
        // here.
        player.setAttached(RANK, RANK_ACADEMY_STUDENT);
        player.setAttached(CHAKRA_NATURE_MASK, 0);
        player.setAttached(FIRST_CHAKRA_NATURE_REVEALED, false);
        player.setAttached(CHAKRA_PAPER_CLAIMED, false);
        player.setAttached(ACTIVE_CHAKRA_RECOVERED_HALF_TOTAL, 0);
        player.setAttached(CHAKRA_CONTROL_ACTIVE_TICKS_TOTAL, 0);
        player.setAttached(YOUTH_TRAINING_BASELINE_INITIALIZED, false);
        player.setAttached(YOUTH_TRAINING_SPRINT_BASELINE, 0);
        player.setAttached(YOUTH_TRAINING_DAMAGE_BASELINE, 0);
        player.setAttached(YOUTH_TRAINING_CHAKRA_HALF_BASELINE, 0);
        player.setAttached(YOUTH_TRAINING_CONTROL_TICKS_BASELINE, 0);
        // Reuses the same clearing routine as resetJourney, so both reset all six scroll fields.
        clearJutsuScrollStudy(player);
        player.setAttached(BASIC_CHAKRA_CONTROL_UNLOCKED, false);
        player.setAttached(ACADEMY_CLONE_QUEST_STATE, 0);
        player.setAttached(ACADEMY_CLONE_QUEST_PROGRESS, 0);
        player.setAttached(ACADEMY_CLONE_QUEST_ORIGIN_X, 0);
        player.setAttached(ACADEMY_CLONE_QUEST_ORIGIN_Y, 0);
        player.setAttached(ACADEMY_CLONE_QUEST_ORIGIN_Z, 0);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_STATE, 0);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_PROGRESS, 0);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_ORIGIN_X, 0);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_ORIGIN_Y, 0);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_ORIGIN_Z, 0);
        player.setAttached(D_RANK_ACTIVE_MISSIONS, "");
        player.setAttached(D_RANK_COMPLETED_MASK, 0);
        player.setAttached(D_RANK_DISPATCHER_TAKEN, "");
        player.setAttached(TEAM_NUMBER, -1);
        player.setAttached(TEAM_CREATED_DAY, -1);
        // Clears both member slots through setTeamMember, with the same location-clearing rule
        // described there.
        clearTeamMembers(player);
        player.setAttached(TEAM_HISTORY, "");
        player.setAttached(TEAM_LEADER_UUID, "");
        player.setAttached(TEAM_LEADER_NAME, "");
        // Marks the player as migrated even on a fresh start.
        player.setAttached(ACADEMY_MISSION_STATS_MIGRATED, true);
        // Written last, after all other state is in place.
        player.setAttached(JOURNEY_STARTED, true);
    }

    /**
     * Returns the journey, dog, team, missions, techniques, slots, byakugo and hiraishin data to
     * their initial values. The exception is the migration flag, which is set to true.
     */
    public static void resetJourney(ServerPlayer player) {
        // Cleared first, before the other fields are reset.
        player.setAttached(JOURNEY_STARTED, false);
        player.setAttached(VILLAGE_INDEX, -1);
        player.setAttached(CLAN_INDEX, -1);
        player.setAttached(CHAKRA, -1);
        player.setAttached(CHAKRA_HALF, 0);
        player.setAttached(ATTRIBUTE_STRENGTH, 0);
        player.setAttached(ATTRIBUTE_AGILITY, 0);
        player.setAttached(ATTRIBUTE_INTELLIGENCE, 0);
        player.setAttached(ATTRIBUTE_POINTS_AVAILABLE, 0);
        player.setAttached(INUZUKA_DOG_LEVEL, 1);
        player.setAttached(INUZUKA_DOG_POINTS_AVAILABLE, 0);
        player.setAttached(INUZUKA_DOG_NAME, "Собачка");
        player.setAttached(INUZUKA_DOG_UUID, "");
        player.setAttached(INUZUKA_DOG_LAST_LOCATION, "");
        player.setAttached(INUZUKA_DOG_REMOVED, false);
        player.setAttached(INUZUKA_DOG_HEALTH, -1.0F);
        player.setAttached(TEAM_NUMBER, -1);
        player.setAttached(TEAM_CREATED_DAY, -1);
        clearTeamMembers(player);
        player.setAttached(TEAM_HISTORY, "");
        player.setAttached(TEAM_LEADER_UUID, "");
        player.setAttached(TEAM_LEADER_NAME, "");
        // Rank and the mission counters are written directly, so no progression callbacks fire
        // during the reset.
        player.setAttached(RANK, RANK_ACADEMY_STUDENT);
        player.setAttached(MISSIONS_D, 0);
        player.setAttached(MISSIONS_C, 0);
        player.setAttached(MISSIONS_B, 0);
        player.setAttached(MISSIONS_A, 0);
        player.setAttached(MISSIONS_S, 0);
        player.setAttached(CHAKRA_NATURE_MASK, 0);
        player.setAttached(FIRST_CHAKRA_NATURE_REVEALED, false);
        player.setAttached(CHAKRA_PAPER_CLAIMED, false);
        player.setAttached(ACTIVE_CHAKRA_RECOVERED_HALF_TOTAL, 0);
        player.setAttached(CHAKRA_CONTROL_ACTIVE_TICKS_TOTAL, 0);
        player.setAttached(YOUTH_TRAINING_BASELINE_INITIALIZED, false);
        player.setAttached(YOUTH_TRAINING_SPRINT_BASELINE, 0);
        player.setAttached(YOUTH_TRAINING_DAMAGE_BASELINE, 0);
        player.setAttached(YOUTH_TRAINING_CHAKRA_HALF_BASELINE, 0);
        player.setAttached(YOUTH_TRAINING_CONTROL_TICKS_BASELINE, 0);
        // Clears the active scroll technique and all five scroll baselines.
        clearJutsuScrollStudy(player);
        player.setAttached(TECHNIQUE_POINTS_AWARDED, 0);
        player.setAttached(MISSION_MILESTONES_AWARDED, 0);
        player.setAttached(ACADEMY_MISSION_STATS_MIGRATED, true);
        player.setAttached(TEAM_POINT_AWARDED, false);
        player.setAttached(MUSIC_POINT_AWARDED, false);
        player.setAttached(BASIC_CHAKRA_CONTROL_UNLOCKED, false);
        player.setAttached(ACADEMY_CLONE_QUEST_STATE, 0);
        player.setAttached(ACADEMY_CLONE_QUEST_PROGRESS, 0);
        player.setAttached(ACADEMY_CLONE_QUEST_ORIGIN_X, 0);
        player.setAttached(ACADEMY_CLONE_QUEST_ORIGIN_Y, 0);
        player.setAttached(ACADEMY_CLONE_QUEST_ORIGIN_Z, 0);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_STATE, 0);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_PROGRESS, 0);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_ORIGIN_X, 0);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_ORIGIN_Y, 0);
        player.setAttached(ACADEMY_BUNSHIN_QUEST_ORIGIN_Z, 0);
        player.setAttached(D_RANK_ACTIVE_MISSIONS, "");
        player.setAttached(D_RANK_COMPLETED_MASK, 0);
        player.setAttached(D_RANK_DISPATCHER_TAKEN, "");
        // All three technique masks and all seven slots are zeroed together, so no slot is left
        // pointing at a technique the player no longer has.
        player.setAttached(TECHNIQUE_MASK, 0);
        player.setAttached(TECHNIQUE_MASK_2, 0);
        player.setAttached(TECHNIQUE_MASK_3, 0);
        player.setAttached(TECHNIQUE_SLOT_1, 0);
        player.setAttached(TECHNIQUE_SLOT_2, 0);
        player.setAttached(TECHNIQUE_SLOT_3, 0);
        player.setAttached(TECHNIQUE_SLOT_4, 0);
        player.setAttached(TECHNIQUE_SLOT_5, 0);
        player.setAttached(TECHNIQUE_SLOT_6, 0);
        player.setAttached(SPECIAL_ABILITY_SLOT, 0);
        player.setAttached(BYAKUGO_DIAMONDS, 0);
        player.setAttached(BYAKUGO_DAY_PROGRESS, 0);
        player.setAttached(BYAKUGO_LAST_WORLD_DAY, -1);
        player.setAttached(BYAKUGO_TRACKING, false);
        player.setAttached(BYAKUGO_RELEASED_RESERVE_MILLI, 0);
        player.setAttached(BYAKUGO_RELEASED, false);
        player.setAttached(HIRAISHIN_MARKS, "");
        // Restores the next mark id to 1, its initial value.
        player.setAttached(HIRAISHIN_NEXT_MARK_ID, 1);
    }

    /**
     * Only logs a message. Calling it from setup forces the class to initialize, which registers
     * all the attachments at that point.
     */
    public static void initialize() {
        ValsaLin.LOGGER.info("Registered persistent shinobi player data attachments.");
    }

    /**
     * Maps slot numbers 1..6 to their attachments. Any other number gives null, which callers
     * treat as an invalid slot.
     */
    private static AttachmentType<Integer> techniqueSlotAttachment(int slot) {
        return switch (slot) {
            case 1 -> TECHNIQUE_SLOT_1;
            case 2 -> TECHNIQUE_SLOT_2;
            case 3 -> TECHNIQUE_SLOT_3;
            case 4 -> TECHNIQUE_SLOT_4;
            case 5 -> TECHNIQUE_SLOT_5;
            case 6 -> TECHNIQUE_SLOT_6;
            default -> null;
        };
    }

    /**
     * Builds an integer attachment whose initializer returns the captured default, which is saved
     * with Codec.INT and copied to the player on respawn.
     */
    private static AttachmentType<Integer> integerAttachment(String path, int initialValue) {
        return AttachmentRegistry.create(
                id(path),
                builder -> builder.initializer(() -> initialValue).persistent(Codec.INT).copyOnDeath()
        );
    }

    /**
     * Same as integerAttachment, but for strings saved with Codec.STRING.
     */
    private static AttachmentType<String> stringAttachment(String path, String initialValue) {
        return AttachmentRegistry.create(
                id(path),
                builder -> builder.initializer(() -> initialValue).persistent(Codec.STRING).copyOnDeath()
        );
    }

    /**
     * Same as integerAttachment, but for floats saved with Codec.FLOAT.
     */
    private static AttachmentType<Float> floatAttachment(String path, float initialValue) {
        return AttachmentRegistry.create(
                id(path),
                builder -> builder.initializer(() -> initialValue).persistent(Codec.FLOAT).copyOnDeath()
        );
    }

    /**
     * All attachments share the "steve_way_of_shinobi" namespace, so each path string must be
     * unique among them.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("steve_way_of_shinobi", path);
    }
}
