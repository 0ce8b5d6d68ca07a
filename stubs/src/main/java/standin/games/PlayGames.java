package standin.games;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the Play Games services (sign-in, achievements, events), which are not served
 * here. Nobody is signed in; unlocked achievements are only kept in memory on this device, and
 * achievement steps and event counts go nowhere.
 */
public final class PlayGames {
    private static final Set<Integer> unlocked = new HashSet<Integer>();

    private PlayGames() {
    }

    /** a sign-in attempt: there is no Play Games account here, so it fails */
    public static boolean signIn() {
        return false;
    }

    public static synchronized void unlock(int achievementId) {
        unlocked.add(achievementId);
    }

    public static synchronized boolean isUnlocked(int achievementId) {
        return unlocked.contains(achievementId);
    }

    /** adds steps to an achievement's or an event's counter: nothing reads them here */
    public static void increment(int id, int steps) {
    }
}
