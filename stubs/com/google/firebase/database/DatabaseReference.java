// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree
// (see FirebaseDatabase). Writes apply at once and their tasks are already complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.normalize(path + "/" + pathString));
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores the value (an object by its public fields); null removes the node. */
    public Task<Void> setValue(Object value) {
        database.write(path, CustomClassMapper.serialize(value));
        return Tasks.forResult(null);
    }

    /** Writes each value at its path relative to this one, all together. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        synchronized (database) {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                database.write(path + "/" + entry.getKey(), CustomClassMapper.serialize(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }
}
