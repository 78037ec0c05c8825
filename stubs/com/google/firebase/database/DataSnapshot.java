// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of one node of the
// in-memory tree (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /** The node as String, Long, Double, Boolean, Map or List; null when it doesn't exist. */
    public Object getValue() {
        return CustomClassMapper.copy(value);
    }

    /** Maps the node back onto a class by its public fields, as Firebase does. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(CustomClassMapper.convert(value, valueType));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), list.get(i)));
            }
        }
        return children;
    }
}
