// Stand-in for Firebase Storage's UploadTask: writes an object into the local bucket folder
// (see FirebaseStorage).
package com.google.firebase.storage;

import java.util.concurrent.Callable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Callable<TaskSnapshot> work) {
        super(work);
    }

    public static class TaskSnapshot {
        private final StorageReference storage;
        private final long bytes;

        TaskSnapshot(StorageReference storage, long bytes) {
            this.storage = storage;
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        /** The reference the object was uploaded to. */
        public StorageReference getStorage() {
            return storage;
        }
    }
}
