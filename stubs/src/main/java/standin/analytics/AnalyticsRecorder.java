package standin.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the analytics / crash-reporting service the app reports to (not served here).
 * It only records what it is given, in memory, while tracking is on; nothing is sent anywhere.
 * Tests read the reported exceptions back.
 */
public final class AnalyticsRecorder {
    private static boolean enabled = true;
    private static final List<String> events = new ArrayList<String>();
    private static final List<Throwable> exceptions = new ArrayList<Throwable>();
    private static final Map<String, Long> timings = new HashMap<String, Long>();

    private AnalyticsRecorder() {
    }

    public static synchronized void setEnabled(boolean value) {
        enabled = value;
    }

    /** an event: "category/action/label/value" */
    public static synchronized void record(String category, String action, String label, long value) {
        if (enabled) events.add(category + "/" + action + "/" + label + "/" + value);
    }

    public static synchronized void startTiming(String category, String action) {
        if (enabled) timings.put(category + "/" + action, System.currentTimeMillis());
    }

    /** ends a timing started by startTiming and records it as an event with the elapsed ms */
    public static synchronized void endTiming(String category, String action) {
        Long start = timings.remove(category + "/" + action);
        if (start != null) record(category, action, "timing", System.currentTimeMillis() - start);
    }

    /** a reported (non-fatal) exception; a null one is recorded too */
    public static synchronized void recordException(Throwable ex, String text) {
        exceptions.add(ex != null ? ex : new Throwable(text));
    }

    /** for tests: the exceptions reported so far */
    public static synchronized List<Throwable> getExceptions() {
        return new ArrayList<Throwable>(exceptions);
    }

    /** for tests: forget everything */
    public static synchronized void clear() {
        events.clear();
        exceptions.clear();
        timings.clear();
        enabled = true;
    }
}
