// Part of the stand-in for Cloud Firestore written for this project: how values are stored (integers as
// Long, decimals as Double, Date as Timestamp, maps and lists copied) and compared in queries.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class Values {
    static final Object MISSING = new Object();

    private Values() {
    }

    static String[] parsePath(String field) {
        return field.split("\\.");
    }

    /** The value at a dotted field path, or MISSING. An empty path names no field, so it is MISSING. */
    static Object lookup(Map<String, Object> data, String field) {
        // The real SDK throws an IllegalArgumentException for an empty field path instead of
        // reporting it as missing.
        if (data == null || field.isEmpty()) return MISSING;
        Object v = data;
        for (String part : parsePath(field)) {
            if (!(v instanceof Map) || !((Map<?, ?>) v).containsKey(part)) return MISSING;
            v = ((Map<?, ?>) v).get(part);
        }
        return v;
    }

    /** The stored form of a value written by the app; FieldValue sentinels are applied to current. */
    @SuppressWarnings("unchecked")
    static Object encode(Object v, Object current) {
        if (v instanceof FieldValue) return ((FieldValue) v).apply(current);
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Timestamp) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String key = (String) e.getKey();
                Object cur = current instanceof Map ? ((Map<String, Object>) current).get(key) : null;
                out.put(key, encode(e.getValue(), cur));
            }
            return out;
        }
        if (v instanceof Collection) return encodeList((Collection<?>) v);
        if (v instanceof Object[]) return encodeList(java.util.Arrays.asList((Object[]) v));
        // Any other object is stored here unchanged, while the real SDK turns a custom class into
        // a map of its public getters and fields.
        return v;
    }

    static List<Object> encodeList(Collection<?> items) {
        List<Object> out = new ArrayList<>();
        for (Object o : items) out.add(encode(o, null));
        return out;
    }

    /** A fresh deep copy of a stored value, as the real SDK builds new objects on each read. */
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(copy(o));
            return out;
        }
        return v;
    }

    private static int typeOrder(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 8;
        // Any value not matched above, including a Blob, GeoPoint or DocumentReference, ranks as a
        // map here; Firestore places bytes, references and geopoints between strings and arrays.
        return 9;
    }

    static boolean sameType(Object a, Object b) {
        return typeOrder(a) == typeOrder(b);
    }

    static boolean equal(Object a, Object b) {
        return sameType(a, b) && compare(a, b) == 0;
    }

    static boolean containsEqual(List<?> list, Object v) {
        for (Object o : list) if (equal(o, v)) return true;
        return false;
    }

    /** Firestore's value order: null, booleans, numbers, timestamps, strings, arrays, maps. */
    static int compare(Object a, Object b) {
        int t = Integer.compare(typeOrder(a), typeOrder(b));
        if (t != 0) return t;
        if (a == null) return 0;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        // Double.compare ranks NaN above every other number, but Firestore orders NaN before all
        // other numbers.
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Timestamp) return ((Timestamp) a).compareTo((Timestamp) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof List) {
            List<?> x = (List<?>) a, y = (List<?>) b;
            for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                int c = compare(x.get(i), y.get(i));
                if (c != 0) return c;
            }
            return Integer.compare(x.size(), y.size());
        }
        Map<?, ?> x = (Map<?, ?>) a, y = (Map<?, ?>) b;
        List<String> kx = new ArrayList<>(new TreeSet<>(keys(x))), ky = new ArrayList<>(new TreeSet<>(keys(y)));
        for (int i = 0; i < Math.min(kx.size(), ky.size()); i++) {
            int c = kx.get(i).compareTo(ky.get(i));
            if (c == 0) c = compare(x.get(kx.get(i)), y.get(ky.get(i)));
            if (c != 0) return c;
        }
        return Integer.compare(kx.size(), ky.size());
    }

    private static List<String> keys(Map<?, ?> m) {
        List<String> out = new ArrayList<>();
        for (Object k : m.keySet()) out.add((String) k);
        return out;
    }
}
