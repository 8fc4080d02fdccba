/*
 * Integer constants shared by the quest code: quest ids, the three quest states compared against
 * stored player data, and the goal count for each academy quest.
 */
package dev.valsalin.quest;

public final class QuestRegistry {
    public static final int NONE = 0;
    public static final int ACADEMY_CLONE_PREPARATION = 1;
    public static final int ACADEMY_BUNSHIN_DEMONSTRATION = 2;

    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_COMPLETED = 2;

    public static final int ACADEMY_CLONE_PREPARATION_GOAL = 8;
    public static final int ACADEMY_BUNSHIN_DEMONSTRATION_GOAL = 1;

    private QuestRegistry() {
    }
}
