/*
 * Holds the client's current list of quests, keyed by quest id and fed raw integer fields from
 * outside, and exposes them to quest display code as immutable views. A call to update either
 * deletes an entry (id 0 or state 0) or replaces it with a clamped QuestView; getState, get and
 * visibleQuests only read. QuestView turns an id into rank, title and description text by asking
 * DispatcherMissionRegistry first and falling back to fixed cases for ids 1 and 2. The map is
 * static, so every caller shares one table.
 */
package dev.valsalin.client.quest;

import dev.valsalin.mission.DRankMissionRegistry;
import dev.valsalin.mission.DispatcherMissionRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ClientQuestState {
    /**
     * Re-putting an existing id keeps its first insertion position, so display order comes from
     * the sort in visibleQuests, not from arrival order.
     */
    private static final Map<Integer, QuestView> QUESTS = new LinkedHashMap<>();

    private ClientQuestState() {
    }

    public static void update(int questId, int state, int progress, int goal, int originX, int originY, int originZ,
            int targetX, int targetY, int targetZ) {
        // State 0 is the removal signal, and id 0 is never stored, so get(0) gives null and
        // getState(0) gives 0.
        if (questId == 0 || state == 0) {
            QUESTS.remove(questId);
            return;
        }

        // Clamping means a later progress/goal division cannot divide by zero: for example,
        // progress -3 with goal 0 is stored as 0 of 1.
        QUESTS.put(questId, new QuestView(questId, state, Math.max(0, progress), Math.max(1, goal), originX, originY,
                originZ, targetX, targetY, targetZ));
    }

    public static int getState(int questId) {
        QuestView quest = QUESTS.get(questId);
        // 0 means both "absent" and "removed", so callers cannot tell the two apart.
        return quest == null ? 0 : quest.state();
    }

    public static QuestView get(int questId) {
        return QUESTS.get(questId);
    }

    public static List<QuestView> visibleQuests() {
        // The returned list is a snapshot copy, so sorting it or changing it leaves the map alone.
        List<QuestView> quests = new ArrayList<>(QUESTS.values());
        quests.sort(Comparator.comparingInt(QuestView::questId));
        return quests;
    }

    public record QuestView(int questId, int state, int progress, int goal, int originX, int originY, int originZ,
            int targetX, int targetY, int targetZ) {
        public String rank() {
            DispatcherMissionRegistry.Entry dispatcher = DispatcherMissionRegistry.find(questId);
            if (dispatcher != null) {
                // The dispatcher registry takes priority. Its rank value is turned into text with
                // String.valueOf.
                return String.valueOf(dispatcher.rank());
            }

            return switch (questId) {
                case 1, 2 -> "D";
                default -> "?";
            };
        }

        public Component title() {
            DispatcherMissionRegistry.Entry dispatcher = DispatcherMissionRegistry.find(questId);
            if (dispatcher != null) {
                return Component.translatable(dispatcher.titleKey());
            }

            MutableComponent component = switch (questId) {
                case 1 ->
                        Component.translatable("quest.steve_way_of_shinobi.academy_clone_preparation.title");
                case 2 ->
                        Component.translatable("quest.steve_way_of_shinobi.academy_bunshin_demonstration.title");
                default -> Component.translatable("quest.steve_way_of_shinobi.unknown");
            };
            return component;
        }

        public Component description() {
            DispatcherMissionRegistry.Entry dispatcher = DispatcherMissionRegistry.find(questId);
            if (dispatcher != null) {
                // In state 1, quest 106 names its delivery target. targetY is passed as the
                // argument to deliveryTargetNameKey rather than shown as a coordinate.
                if (questId == 106 && state == 1) {
                    return Component.translatable("quest.steve_way_of_shinobi.d_rank.urgent_delivery.description_target",
                            Component.translatable(DRankMissionRegistry.deliveryTargetNameKey(targetY)));
                }

                if (usesCoordinates(questId) && state == 1) {
                    // The key gets a "_target" suffix with the three coordinates as format
                    // arguments. For example, quest 204 in state 1 with target (10, 64, -5) shows
                    // those three numbers.
                    return Component.translatable(dispatcher.descriptionKey() + "_target", targetX, targetY, targetZ);
                }

                return Component.translatable(dispatcher.descriptionKey());
            }

            MutableComponent component = switch (questId) {
                case 1 ->
                        Component.translatable("quest.steve_way_of_shinobi.academy_clone_preparation.description");
                case 2 ->
                        Component.translatable("quest.steve_way_of_shinobi.academy_bunshin_demonstration.description");
                // Unknown ids get an empty description, while their title still falls back to the
                // "unknown" key.
                default -> Component.literal("");
            };
            return component;
        }

        /**
         * Checked only after a dispatcher entry was found. It picks which active descriptions
         * carry target coordinates.
         */
        private static boolean usesCoordinates(int questId) {
            return switch (questId) {
                case 200,
                        204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 216,
                        301, 302, 303, 304, 305, 306, 307 -> true;
                default -> false;
            };
        }
    }
}
