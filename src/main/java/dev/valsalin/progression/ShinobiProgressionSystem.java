/*
 * Awards attribute points for progression milestones and keeps a player's point total consistent
 * with the progress stored on them. Join and respawn run reconcile. It migrates old mission
 * counts, tops up technique and mission-milestone points, and checks two advancements for one-time
 * points. Last, it makes sure spent plus available points reach the tracked entitlement. Gameplay
 * hooks, such as learning a technique or finishing a mission, call the matching on-methods, which
 * grant advancements and reuse the same reconcile helpers. Awarded counters and one-time flags are
 * stored as player attachments so milestones are not paid twice, but boss kills pay on every call.
 */
package dev.valsalin.progression;

import dev.valsalin.advancement.ShinobiAdvancements;
import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraNatureSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.ModNetworking;
import dev.valsalin.quest.QuestRegistry;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;

public final class ShinobiProgressionSystem {
    /**
     * Counts server ticks since the last advancement sweep; it is one counter shared by all
     * players and is reset to zero when it reaches 20.
     */
    private static int advancementCheckTicks;

    private ShinobiProgressionSystem() {
    }

    public static void initialize() {
        ServerPlayerEvents.JOIN.register(ShinobiProgressionSystem::reconcile);
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> reconcile(newPlayer));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Pre-increment means the sweep runs on every 20th tick, so the music advancement is
            // polled for online players rather than on each tick.
            if (++advancementCheckTicks < 20) {
                return;
            }

            advancementCheckTicks = 0;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // onMusicCollectionCompleted returns early once its flag is set, so repeated
                // polling grants the point only once.
                if (ShinobiAdvancements.isDone(player, ShinobiAdvancements.OH_WHAT_A_MELODY)) {
                    onMusicCollectionCompleted(player);
                }
            }
        });
    }

    public static void reconcile(ServerPlayer player) {
        // Players who have not started their journey are skipped entirely, so none of the counters
        // or points below are touched for them.
        if (player == null || !ShinobiPlayerData.hasStartedJourney(player)) {
            return;
        }

        // The migration runs before mission points so milestones are computed from the corrected
        // D-rank count; otherwise the academy quests could count toward a milestone.
        migrateOldAcademyMissionStats(player);
        reconcileTechniquePoints(player);
        reconcileMissionPoints(player);
        ChakraNatureSystem.reconcileProgressionNatures(player);

        if (ShinobiAdvancements.isDone(player, ShinobiAdvancements.OH_WHAT_A_MELODY)) {
            onMusicCollectionCompleted(player);
        }
        if (ShinobiAdvancements.isDone(player, ShinobiAdvancements.TEAM_NUMBER)) {
            onFullTeamCompleted(player);
        }

        // Runs last so it sees the awarded counters and flags written by the steps above.
        reconcileExpandedPointCap(player);
    }

    public static void onTechniqueLearned(ServerPlayer player) {
        if (player == null) {
            return;
        }

        ShinobiAdvancements.grantFirstJutsu(player);
        reconcileTechniquePoints(player);
    }

    public static void onMissionCompleted(ServerPlayer player) {
        if (player == null) {
            return;
        }

        ShinobiAdvancements.grantFirstMission(player);
        reconcileMissionPoints(player);
    }

    public static void onRankChanged(ServerPlayer player, int rank) {
        // Only rank 1 or higher grants the Genin advancement; rank zero or a negative rank is
        // ignored.
        if (player == null || rank < 1) {
            return;
        }

        ShinobiAdvancements.grantGenin(player);
    }

    public static void onFullTeamCompleted(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // The advancement is granted on every call, but the point is guarded by a flag so it is
        // paid once per player.
        ShinobiAdvancements.grantFullTeam(player);
        if (player.getAttachedOrElse(ShinobiPlayerData.TEAM_POINT_AWARDED, false)) {
            return;
        }

        player.setAttached(ShinobiPlayerData.TEAM_POINT_AWARDED, true);
        grantPoint(player);
    }

    public static void onModBossKilled(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // No flag guards this path, so each call grants one more point.
        grantPoint(player);
    }

    public static void onMusicCollectionCompleted(ServerPlayer player) {
        if (player == null || player.getAttachedOrElse(ShinobiPlayerData.MUSIC_POINT_AWARDED, false)) {
            return;
        }

        player.setAttached(ShinobiPlayerData.MUSIC_POINT_AWARDED, true);
        grantPoint(player);
    }

    // Academy quests used to count as D-rank missions; subtract them once from older saves.
    private static void migrateOldAcademyMissionStats(ServerPlayer player) {
        if (player.getAttachedOrElse(ShinobiPlayerData.ACADEMY_MISSION_STATS_MIGRATED, false)) {
            return;
        }

        // Example: MISSIONS_D is 1 and both academy quests are completed, so academyCount is 2 and
        // the count becomes max(0, -1) = 0; with no other missions the first-mission advancement
        // is then revoked.
        int academyCount = 0;
        if (ShinobiPlayerData.getAcademyCloneQuestState(player) == QuestRegistry.STATE_COMPLETED) {
            academyCount++;
        }
        if (ShinobiPlayerData.getAcademyBunshinQuestState(player) == QuestRegistry.STATE_COMPLETED) {
            academyCount++;
        }

        if (academyCount > 0) {
            player.setAttached(ShinobiPlayerData.MISSIONS_D, Math.max(0, ShinobiPlayerData.getMissionsD(player) - academyCount));
            if (totalCompletedMissions(player) == 0) {
                ShinobiAdvancements.revokeFirstMission(player);
            }
        }
        // The flag is set even when nothing was subtracted, so later calls return at the top.
        player.setAttached(ShinobiPlayerData.ACADEMY_MISSION_STATS_MIGRATED, true);
    }

    private static void reconcileTechniquePoints(ServerPlayer player) {
        // Each set bit in any of the three masks is one learned technique.
        int learnedTechniques = Integer.bitCount(ShinobiPlayerData.getTechniqueMask(player))
                + Integer.bitCount(ShinobiPlayerData.getTechniqueMask2(player))
                + Integer.bitCount(ShinobiPlayerData.getTechniqueMask3(player));
        // A negative stored counter is treated as zero.
        int awardedTechniques = Math.max(0, player.getAttachedOrElse(ShinobiPlayerData.TECHNIQUE_POINTS_AWARDED, 0));
        if (learnedTechniques <= awardedTechniques) {
            return;
        }

        // Example: masks with 3, 1 and 0 set bits give 4 learned; with 2 awarded, 2 points are
        // granted and 4 is stored. The counter never drops, so losing a technique takes no point
        // back.
        int missing = learnedTechniques - awardedTechniques;
        player.setAttached(ShinobiPlayerData.TECHNIQUE_POINTS_AWARDED, learnedTechniques);
        grantPoints(player, missing);
    }

    private static void reconcileMissionPoints(ServerPlayer player) {
        int totalMissions = totalCompletedMissions(player);
        // Integer division gives one milestone per full 10 missions, e.g. 23 missions give 2.
        int milestones = totalMissions / 10;
        int awardedMilestones = Math.max(0, player.getAttachedOrElse(ShinobiPlayerData.MISSION_MILESTONES_AWARDED, 0));
        if (milestones <= awardedMilestones) {
            return;
        }

        int missing = milestones - awardedMilestones;
        // The counter is raised to the new milestone count before granting, so the next call sees
        // these milestones as paid.
        player.setAttached(ShinobiPlayerData.MISSION_MILESTONES_AWARDED, milestones);
        grantPoints(player, missing);
    }

    private static void reconcileExpandedPointCap(ServerPlayer player) {
        int techniquePoints = Math.max(0, player.getAttachedOrElse(ShinobiPlayerData.TECHNIQUE_POINTS_AWARDED, 0));
        int missionPoints = Math.max(0, player.getAttachedOrElse(ShinobiPlayerData.MISSION_MILESTONES_AWARDED, 0));
        int fixedPoints = 0;
        if (player.getAttachedOrElse(ShinobiPlayerData.TEAM_POINT_AWARDED, false)) {
            fixedPoints++;
        }
        if (player.getAttachedOrElse(ShinobiPlayerData.MUSIC_POINT_AWARDED, false)) {
            fixedPoints++;
        }

        // Example: 5 technique points, 2 milestones and the team flag give 8, capped at 50. If
        // spent 3 plus available 4 account for 7, one point is added; a surplus is never removed
        // here.
        int trackedEntitlement = Math.min(50, techniquePoints + missionPoints + fixedPoints);
        int accounted = ShinobiAttributeSystem.getSpentPoints(player) + ShinobiAttributeSystem.getAvailablePoints(player);
        if (trackedEntitlement > accounted) {
            grantPoints(player, trackedEntitlement - accounted);
        }
    }

    public static int totalCompletedMissions(ServerPlayer player) {
        return ShinobiPlayerData.getMissionsD(player)
                + ShinobiPlayerData.getMissionsC(player)
                + ShinobiPlayerData.getMissionsB(player)
                + ShinobiPlayerData.getMissionsA(player)
                + ShinobiPlayerData.getMissionsS(player);
    }

    private static void grantPoint(ServerPlayer player) {
        grantPoints(player, 1);
    }

    private static void grantPoints(ServerPlayer player, int amount) {
        if (amount <= 0) {
            return;
        }
        // The client is only synced when grantAvailablePoints returns a positive value, so a call
        // that adds nothing sends no packet.
        if (ShinobiAttributeSystem.grantAvailablePoints(player, amount) > 0) {
            ModNetworking.syncPlayerData(player);
        }
    }
}
