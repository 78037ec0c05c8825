// Stand-in for Firebase Remote Config. "The server" is a JSON object file (key -> value) named by
// the system property prideren.remoteconfig.file; fetch reads it (at most once per minimum fetch
// interval), and fetched values apply only after activate, as in Firebase. Unset keys read as
// false, 0 and "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    /** System property naming the JSON file that holds the server's values. */
    public static final String FILE_PROPERTY = "prideren.remoteconfig.file";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private long lastFetchMillis = -1;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized boolean getBoolean(String key) {
        return active.containsKey(key) && active.get(key).trim().matches("(?i)1|true|t|yes|y|on");
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(active.get(key).trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    public synchronized String getString(String key) {
        return active.containsKey(key) ? active.get(key) : "";
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        return fetch(settings.getMinimumFetchIntervalInSeconds());
    }

    /** Reads the server's values unless the last fetch is younger than the interval given. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        if (lastFetchMillis >= 0 && System.currentTimeMillis() - lastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(null);
        }
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null) {
            return Tasks.forException(new IllegalStateException("No remote config server: set -D" + FILE_PROPERTY + "=<json file>"));
        }
        Map<String, String> values = new HashMap<>();
        try (Reader reader = new FileReader(file)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                values.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        fetched = values;
        lastFetchMillis = System.currentTimeMillis();
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values the active ones; true when there were new ones. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch();
        return fetch.isSuccessful() ? activate() : Tasks.<Boolean>forException(fetch.getException());
    }

    /** Forgets fetched and active values, the last fetch time and the settings. */
    public synchronized Task<Void> reset() {
        settings = new FirebaseRemoteConfigSettings.Builder().build();
        fetched = null;
        active = new HashMap<>();
        lastFetchMillis = -1;
        return Tasks.forResult(null);
    }
}
