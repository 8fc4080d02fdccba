/*
 * Tracks academy teacher dialogues as sessions keyed by player UUID, each holding the teacher's
 * entity id, whether that teacher already had AI disabled, and the level it was in. At the end of
 * every server tick each teacher in a session is kept without AI, motionless, navigation stopped
 * and turned toward its player. A session is dropped when its player is offline or dead, the
 * teacher is missing, no longer a teacher or over 10 blocks away, the player leaves or respawns,
 * or end is called. Ending puts back the recorded no-AI flag, and several players may share one
 * teacher.
 */
package dev.valsalin.villager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class AcademyTeacherConversationSystem {
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Guards against registering the tick and player listeners twice if initialize is called
     * again.
     */
    private static boolean initialized;

    private AcademyTeacherConversationSystem() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Removal goes through the iterator so sessions can be dropped while the map is being
            // walked.
            Iterator<Map.Entry<UUID, Session>> iterator = SESSIONS.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Session> entry = iterator.next();
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                Session session = entry.getValue();
                if (player == null || !player.isAlive()) {
                    restore(session, player);
                    iterator.remove();
                    continue;
                }

                // The teacher is looked up in the player's current level; after a dimension change
                // that lookup fails, the session ends, and restore finds the teacher through the
                // level stored in the session.
                Entity raw = player.level().getEntity(session.teacherEntityId());
                // 100 is a squared distance, so the limit is 10 blocks.
                if (!(raw instanceof Villager villager) || !AcademyTeacherBootstrap.isAcademyTeacher(villager) || player.distanceToSqr(villager) > 100.0D) {
                    restore(session, player);
                    iterator.remove();
                    continue;
                }

                // Reapplied every tick, which also re-freezes a shared teacher whose AI another
                // player's ended session has just restored.
                villager.setNoAi(true);
                villager.setDeltaMovement(Vec3.ZERO);
                villager.getNavigation().stop();
                facePlayer(villager, player);
            }
        });

        ServerPlayerEvents.LEAVE.register(AcademyTeacherConversationSystem::end);
        // Old and new player objects share one UUID, so only the first call finds and ends the
        // session.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            end(oldPlayer);
            end(newPlayer);
        });
    }

    public static boolean isTeacherInDialogue(Villager teacher) {
        if (teacher == null) {
            return false;
        }
        int teacherId = teacher.getId();
        for (Session session : SESSIONS.values()) {
            if (session.teacherEntityId() == teacherId) {
                return true;
            }
        }
        return false;
    }

    public static void begin(ServerPlayer player, Villager teacher) {
        // Ending the old session first restores the previous teacher before the new one is frozen.
        // wasNoAi is read before setNoAi(true), or it would always record true. A teacher already
        // talking with another player keeps that session's original state.
        end(player);
        boolean wasNoAi = teacher.isNoAi();
        for (Session other : SESSIONS.values()) {
            if (other.teacherEntityId() == teacher.getId()) {
                wasNoAi = other.wasNoAi();
            }
        }
        // The level is kept so restore can still reach this teacher after the player moves to
        // another dimension.
        Session session = new Session(teacher.getId(), wasNoAi, teacher.level());
        SESSIONS.put(player.getUUID(), session);
        teacher.getNavigation().stop();
        teacher.setDeltaMovement(Vec3.ZERO);
        teacher.setNoAi(true);
        facePlayer(teacher, player);
    }

    public static void end(ServerPlayer player) {
        if (player == null) {
            return;
        }
        Session session = SESSIONS.remove(player.getUUID());
        if (session != null) {
            restore(session, player);
        }
    }

    /**
     * Ends the player's session only if it belongs to this teacher, then restores the flag
     * directly on the given teacher; with a null teacher any session ends and the teacher is found
     * through restore.
     */
    public static void end(ServerPlayer player, Villager teacher) {
        if (player == null) {
            return;
        }
        Session session = SESSIONS.get(player.getUUID());
        if (session == null || teacher != null && session.teacherEntityId() != teacher.getId()) {
            return;
        }
        SESSIONS.remove(player.getUUID());
        if (teacher != null) {
            teacher.setNoAi(session.wasNoAi());
        } else {
            restore(session, player);
        }
    }

    /**
     * Looks the teacher up in the level the session began in, so a player who changed dimension
     * still frees it.
     */
    private static void restore(Session session, ServerPlayer player) {
        if (session == null || player == null) {
            return;
        }
        Entity raw = session.teacherLevel().getEntity(session.teacherEntityId());
        if (raw instanceof Villager villager) {
            villager.setNoAi(session.wasNoAi());
        }
    }

    /**
     * Same yaw and pitch math as the combat system's faceTarget, here aimed at the player's eyes.
     */
    private static void facePlayer(Villager villager, ServerPlayer player) {
        Vec3 delta = player.getEyePosition().subtract(villager.getEyePosition());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * (180.0D / Math.PI)) - 90.0F;
        float pitch = (float) (-(Mth.atan2(delta.y, horizontal) * (180.0D / Math.PI)));
        villager.setYRot(yaw);
        villager.setYHeadRot(yaw);
        villager.setXRot(pitch);
    }

    private record Session(int teacherEntityId, boolean wasNoAi, Level teacherLevel) {
    }
}
