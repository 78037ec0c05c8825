// Stand-in for Firebase Realtime Database's Query: reads a node of the in-memory tree
// (see FirebaseDatabase).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Query {

    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The node as it is now, in an already completed task. */
    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(getRef().getKey(), database.read(path)));
    }

    /** Reads the node now; the listener gets it on the main thread, as Firebase delivers events. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = get().getResult();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
