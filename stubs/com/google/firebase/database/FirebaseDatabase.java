// Stand-in for Firebase Realtime Database: one process-wide JSON tree held in memory, read and
// written through DatabaseReference and Query. Nothing is sent anywhere and nothing is persisted.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        StringBuilder normalized = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                normalized.append(normalized.length() == 0 ? "" : "/").append(segment);
            }
        }
        return normalized.toString();
    }

    /** A copy of the node at path, or null when there is none. */
    synchronized Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            if (node instanceof Map) {
                node = ((Map<?, ?>) node).get(segment);
            } else if (node instanceof List && segment.matches("\\d{1,9}") && Integer.parseInt(segment) < ((List<?>) node).size()) {
                node = ((List<?>) node).get(Integer.parseInt(segment));
            } else {
                return null;
            }
        }
        return CustomClassMapper.copy(node);
    }

    /** Puts a tree value (null removes) at path; parents are created and empty ones removed. */
    synchronized void write(String path, Object value) {
        root = write(root, segments(path), 0, value);
    }

    private static Object write(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = CustomClassMapper.newMap();
        if (node instanceof Map) {
            map = (Map<String, Object>) node;
        } else if (node instanceof List) {
            for (int i = 0; i < ((List<?>) node).size(); i++) {
                map.put(String.valueOf(i), ((List<?>) node).get(i));
            }
        }
        String key = path.get(index);
        Object child = write(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }
}
