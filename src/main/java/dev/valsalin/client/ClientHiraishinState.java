/*
 * Client copy of the Hiraishin active flag, the marks decoded from a packed string, and the
 * selected mark id, where -1 means none.
 */
package dev.valsalin.client;

import dev.valsalin.technique.HiraishinMarkData;

import java.util.List;

public final class ClientHiraishinState {
    private static boolean active;
    private static List<HiraishinMarkData> marks = List.of();
    private static int selectedMarkId = -1;

    private ClientHiraishinState() {
    }

    public static void update(boolean newActive, String packedMarks) {
        active = newActive;
        marks = List.copyOf(HiraishinMarkData.decodeList(packedMarks));
        // Drops the selection when inactive or when its id is no longer among the new marks.
        // setSelectedMarkId itself checks nothing.
        if (!active || marks.stream().noneMatch(mark -> mark.id() == selectedMarkId)) {
            selectedMarkId = -1;
        }
    }

    public static boolean isActive() {
        return active;
    }

    public static List<HiraishinMarkData> getMarks() {
        return marks;
    }

    public static int getSelectedMarkId() {
        return selectedMarkId;
    }

    public static void setSelectedMarkId(int markId) {
        selectedMarkId = markId;
    }

    public static void reset() {
        active = false;
        marks = List.of();
        selectedMarkId = -1;
    }
}
