// Stand-in for Firebase Storage: the bucket is a folder on this machine, named by the system
// property prideren.storage.dir; an object's path in the bucket is its path in that folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {

    /** System property naming the folder that holds the bucket's objects. */
    public static final String DIR_PROPERTY = "prideren.storage.dir";

    static final String BUCKET = "prideren.appspot.com";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Accepts gs://bucket/path and the https download URLs that getDownloadUrl gives. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        String path = uri.getPath() == null ? "" : uri.getPath();
        if ("gs".equals(uri.getScheme())) {
            return getReference().child(path);
        }
        if ("https".equals(uri.getScheme()) && path.startsWith("/v0/b/") && path.contains("/o/")) {
            return getReference().child(path.substring(path.indexOf("/o/") + 3));
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed.");
    }

    static File folder() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null) {
            throw new IllegalStateException("No storage bucket: set -D" + DIR_PROPERTY + "=<folder>");
        }
        return new File(dir);
    }
}
