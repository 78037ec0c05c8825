// Stand-in for Firebase Storage's StreamDownloadTask: opens an object of the local bucket folder
// (see FirebaseStorage) as a stream.
package com.google.firebase.storage;

import java.io.InputStream;
import java.util.concurrent.Callable;

public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {

    StreamDownloadTask(Callable<TaskSnapshot> work) {
        super(work);
    }

    public static class TaskSnapshot {
        private final InputStream stream;

        TaskSnapshot(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getStream() {
            return stream;
        }
    }
}
