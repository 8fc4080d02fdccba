/*
 * Client copy of the chakra values passed to update, plus a short recovery animation. A rise
 * records the old value and starts a 12-tick countdown that tick runs down, and the HUD uses it to
 * bounce refilled orbs.
 */
package dev.valsalin.client;

public final class ClientChakraState {
    private static final int RECOVERY_ANIMATION_TICKS = 12;
    private static final int BASE_MAX_CHAKRA = 20;

    private static boolean unlocked;
    private static int chakra;
    private static int maxChakra = BASE_MAX_CHAKRA;
    private static int previousChakra;
    private static int recoveryAnimationTicks;

    private ClientChakraState() {
    }

    public static boolean isUnlocked() {
        return unlocked;
    }

    public static int getChakra() {
        return chakra;
    }

    public static int getMaxChakra() {
        return maxChakra;
    }

    public static int getPreviousChakra() {
        return previousChakra;
    }

    public static boolean isRecoveryAnimating() {
        // Requires both a running countdown and a current value above the recorded previous one.
        return recoveryAnimationTicks > 0 && chakra > previousChakra;
    }

    public static int getRecoveryAnimationTicks() {
        return recoveryAnimationTicks;
    }

    public static void update(boolean newUnlocked, int newChakra, int newMaxChakra) {
        int safeMax = Math.max(1, newMaxChakra);
        int clamped = Math.max(0, newChakra);
        int old = chakra;
        unlocked = newUnlocked;
        maxChakra = safeMax;
        chakra = clamped;
        // A rise restarts the animation from the value just before this update, so going 10 to 12
        // to 14 leaves previous at 12. Equal values fall through every branch and leave the
        // animation as it was.
        if (newUnlocked && clamped > old) {
            previousChakra = old;
            recoveryAnimationTicks = RECOVERY_ANIMATION_TICKS;
        } else if (!newUnlocked) {
            previousChakra = 0;
            recoveryAnimationTicks = 0;
        } else if (clamped < old) {
            previousChakra = clamped;
            recoveryAnimationTicks = 0;
        }
    }

    public static void tick() {
        if (recoveryAnimationTicks > 0) {
            recoveryAnimationTicks--;
            // When the countdown ends, previous catches up, so no orb reads as changed any more.
            if (recoveryAnimationTicks == 0) {
                previousChakra = chakra;
            }
        }
    }

    public static void reset() {
        unlocked = false;
        chakra = 0;
        maxChakra = BASE_MAX_CHAKRA;
        previousChakra = 0;
        recoveryAnimationTicks = 0;
    }
}
