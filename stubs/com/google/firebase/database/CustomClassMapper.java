// Stand-in for Firebase Realtime Database's CustomClassMapper: turns objects into the JSON-like
// tree (Map, List, String, Long, Double, Boolean) by their public fields and back, as Firebase does.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class CustomClassMapper {

    private CustomClassMapper() {
    }

    /** A map ordered the way Firebase orders keys: integer keys first by value, then the rest. */
    static Map<String, Object> newMap() {
        return new TreeMap<>((a, b) -> {
            boolean aInt = a.matches("-?\\d{1,9}");
            boolean bInt = b.matches("-?\\d{1,9}");
            if (aInt && bInt) {
                return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            }
            return aInt ? -1 : bInt ? 1 : a.compareTo(b);
        });
    }

    /** The tree form of a value; null for null and for empty objects, maps and lists. */
    static Object serialize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) {
            return o;
        }
        // Characters become strings here, where Firebase's mapper rejects Character values with an
        // error.
        if (o instanceof Character || o instanceof Enum) {
            return o instanceof Enum ? ((Enum<?>) o).name() : o.toString();
        }
        if (o instanceof Float || o instanceof Double) {
            double d = o instanceof Float ? Double.parseDouble(o.toString()) : (Double) o;
            return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) (long) d : (Object) d;
        }
        // Short and Byte values become longs here, while Firebase's mapper throws for number types
        // other than int, long, float and double.
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof Map) {
            Map<String, Object> map = newMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                // Keys of any type are turned into strings here; Firebase's mapper throws on maps
                // whose keys aren't strings.
                putIfPresent(map, String.valueOf(entry.getKey()), serialize(entry.getValue()));
            }
            return map.isEmpty() ? null : map;
        }
        // Arrays are stored as lists here, while Firebase's mapper rejects arrays.
        if (o instanceof Collection || o.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            if (o instanceof Collection) {
                for (Object item : (Collection<?>) o) {
                    list.add(serialize(item));
                }
            } else {
                for (int i = 0; i < Array.getLength(o); i++) {
                    list.add(serialize(Array.get(o, i)));
                }
            }
            return list.isEmpty() ? null : list;
        }
        Map<String, Object> map = newMap();
        try {
            // Only public fields are read; Firebase also reads bean getters and honours
            // annotations such as Exclude and PropertyName.
            for (Field field : fields(o.getClass())) {
                putIfPresent(map, field.getName(), serialize(field.get(o)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return map.isEmpty() ? null : map;
    }

    /** Converts a tree value to the given type; objects are filled by their public fields. */
    static Object convert(Object value, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null) {
            return null;
        }
        if (raw == Object.class) {
            return copy(value);
        }
        if (raw == String.class) {
            // Any stored value becomes its string form here, where Firebase's mapper throws unless
            // the value already is a string.
            return String.valueOf(value);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
        }
        if (Number.class.isAssignableFrom(raw) || raw.isPrimitive()) {
            Number n = value instanceof Number ? (Number) value : Double.valueOf(String.valueOf(value));
            if (raw == Integer.class || raw == int.class) return n.intValue();
            if (raw == Long.class || raw == long.class) return n.longValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            if (raw == Short.class || raw == short.class) return n.shortValue();
            return n.doubleValue();
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
            // An unknown name gives null here; Firebase's mapper throws instead.
            return null;
        }
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        if (Collection.class.isAssignableFrom(raw)) {
            Collection<?> items = value instanceof Map ? ((Map<?, ?>) value).values() : (List<?>) value;
            List<Object> list = new ArrayList<>();
            for (Object item : items) {
                list.add(convert(item, args.length > 0 ? args[0] : Object.class));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), convert(entry.getValue(), args.length > 1 ? args[1] : Object.class));
            }
            return map;
        }
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Can't convert " + value.getClass().getName() + " to " + raw.getName());
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Field field : fields(raw)) {
                Object fieldValue = ((Map<?, ?>) value).get(field.getName());
                if (fieldValue != null) {
                    field.set(object, convert(fieldValue, field.getGenericType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + raw.getName() + " needs a no-argument constructor", e);
        }
    }

    /** A deep copy of a tree value, so that snapshots and stored values share nothing. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = newMap();
            for (Map.Entry<String, ?> entry : ((Map<String, ?>) value).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                fields.add(field);
            }
        }
        return fields;
    }
}
