package standin.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the analytics / crash-reporting service the app reports to (not served here).
 * Nothing is sent anywhere: events and timings go nowhere, and the reported exceptions are kept
 * in memory, where tests read them back.
 */
public final class AnalyticsRecorder {
    private static final List<Throwable> exceptions = new ArrayList<Throwable>();

    private AnalyticsRecorder() {
    }

    public static void setEnabled(boolean value) {
    }

    /** an event: category, action, label, value */
    public static void record(String category, String action, String label, long value) {
    }

    public static void startTiming(String category, String action) {
    }

    public static void endTiming(String category, String action) {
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
        exceptions.clear();
    }
}
