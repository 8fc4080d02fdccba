/*
 * Holds the Byakugo values last passed to update, which the HUD reads. Nothing else changes them.
 */
package dev.valsalin.client;

public final class ClientByakugoState {

    private static int diamonds;
    private static int dayProgress;
    private static boolean slotted;

    private ClientByakugoState() {
    }

    public static void update(int diamondsValue, int dayProgressValue, boolean slottedValue) {
        diamonds = Math.max(0, diamondsValue);
        // The diamond count is kept at 0 or more and day progress within 0..24.
        dayProgress = Math.max(0, Math.min(24, dayProgressValue));
        slotted = slottedValue;
    }

    public static int getDiamonds() {
        return diamonds;
    }

    public static int getDayProgress() {
        return dayProgress;
    }

    public static boolean isSlotted() {
        return slotted;
    }
}
