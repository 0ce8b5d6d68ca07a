package standin.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the Play Games services (sign-in, achievements, events), which are not served
 * here. Nobody is signed in; achievements and event counts are only kept in memory on this device.
 */
public final class PlayGames {
    private static final Set<Integer> unlocked = new HashSet<Integer>();
    private static final Map<Integer, Integer> counters = new HashMap<Integer, Integer>();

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

    /** adds steps to an achievement's or an event's counter */
    public static synchronized void increment(int id, int steps) {
        Integer old = counters.get(id);
        counters.put(id, (old != null ? old : 0) + steps);
    }
}
