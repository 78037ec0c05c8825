// Stand-in for Firebase Storage's StorageReference: an object path in the local bucket folder
// (see FirebaseStorage). A missing object fails its task.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder normalized = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                normalized.append(normalized.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(normalized.toString());
    }

    /** The object's path, starting with "/". */
    public String getPath() {
        return "/" + path;
    }

    public FileDownloadTask getFile(Uri destinationUri) {
        return getFile(new File(destinationUri.getPath()));
    }

    public FileDownloadTask getFile(final File destinationFile) {
        return new FileDownloadTask(() -> {
            Files.copy(object().toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask.TaskSnapshot(destinationFile.length());
        });
    }

    public StreamDownloadTask getStream() {
        return new StreamDownloadTask(() -> new StreamDownloadTask.TaskSnapshot(new FileInputStream(object())));
    }

    /** Uploads a file:// or content:// uri (the latter read through the application's resolver). */
    public UploadTask putFile(final Uri uri) {
        return new UploadTask(() -> {
            if ("file".equals(uri.getScheme())) {
                return upload(new FileInputStream(uri.getPath()));
            }
            android.content.Context app = (android.content.Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return upload(app.getContentResolver().openInputStream(uri));
        });
    }

    public UploadTask putBytes(final byte[] bytes) {
        return new UploadTask(() -> upload(new ByteArrayInputStream(bytes)));
    }

    /** An https URL of the object, as Firebase gives; getReferenceFromUrl reads it back. */
    public Task<Uri> getDownloadUrl() {
        try {
            object();
        } catch (FileNotFoundException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(Uri.parse("https://firebasestorage.googleapis.com/v0/b/" + FirebaseStorage.BUCKET
                + "/o/" + Uri.encode(path) + "?alt=media"));
    }

    @Override
    public String toString() {
        return "gs://" + FirebaseStorage.BUCKET + "/" + path;
    }

    private UploadTask.TaskSnapshot upload(InputStream input) throws Exception {
        File target = new File(FirebaseStorage.folder(), path);
        target.getParentFile().mkdirs();
        try (InputStream in = input) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new UploadTask.TaskSnapshot(this, target.length());
    }

    /**
     * A missing object fails the task with a FileNotFoundException in this stub, whereas Firebase
     * fails it with a StorageException whose code is ERROR_OBJECT_NOT_FOUND.
     */
    private File object() throws FileNotFoundException {
        File file = new File(FirebaseStorage.folder(), path);
        if (path.isEmpty() || !file.isFile()) {
            throw new FileNotFoundException("Object does not exist at location: " + getPath());
        }
        return file;
    }
}
