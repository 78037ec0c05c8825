// Stand-in for Firebase Crashlytics: keeps what the app reports in the public lists below, where a
// run can read it. Nothing is sent.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Crashlytics, which keeps at most 64 custom keys and cuts long values, setCustomKey here
 * stores any number of keys at full length.
 */
public class FirebaseCrashlytics {

    public static final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            recordedExceptions.add(throwable);
        }
    }

    public void log(String message) {
        logs.add(message);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, int value) {
        customKeys.put(key, Integer.toString(value));
    }
}
