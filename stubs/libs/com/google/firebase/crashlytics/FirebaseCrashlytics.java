// Stand-in for Firebase Crashlytics (no report leaves the device): it records what it is told.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> exceptions = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    /** The messages logged so far. */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    /** The exceptions recorded so far. */
    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }
}
