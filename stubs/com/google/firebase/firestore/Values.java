// Part of the stand-in for Cloud Firestore written for this project: how values are stored (integers as
// Long, decimals as Double, Date as Timestamp, maps and lists copied), compared in queries and mapped
// to and from the app's model classes.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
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
        String[] parts = field.split("\\.", -1);
        for (String p : parts) {
            if (p.isEmpty()) {
                throw new IllegalArgumentException("Invalid field path (" + field + "). Paths must not be empty, begin with '.', end with '.', or contain '..'");
            }
        }
        return parts;
    }

    /** The value at a dotted field path, or MISSING. An empty path names no field, so it is MISSING. */
    static Object lookup(Map<String, Object> data, String field) {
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
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Timestamp
                || v instanceof DocumentReference || v instanceof byte[]) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Character) return v.toString();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new IllegalArgumentException("Map keys must be strings");
                String key = (String) e.getKey();
                Object cur = current instanceof Map ? ((Map<String, Object>) current).get(key) : null;
                if (FieldValue.isDelete(e.getValue())) {
                    throw new IllegalArgumentException("FieldValue.delete() can only be used with update() and set() with SetOptions.merge()");
                }
                out.put(key, encode(e.getValue(), cur));
            }
            return out;
        }
        if (v instanceof Collection) return encodeList((Collection<?>) v);
        if (v instanceof Object[]) return encodeList(java.util.Arrays.asList((Object[]) v));
        return encode(beanToMap(v), current);
    }

    static List<Object> encodeList(Collection<?> items) {
        List<Object> out = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof FieldValue) throw new IllegalArgumentException("FieldValue is not supported inside arrays");
            out.add(encode(o, null));
        }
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
        if (v instanceof byte[]) return 5;
        if (v instanceof DocumentReference) return 6;
        if (v instanceof List) return 8;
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

    /** Firestore's value order: null, booleans, numbers, timestamps, strings, bytes, references, arrays, maps. */
    static int compare(Object a, Object b) {
        int t = Integer.compare(typeOrder(a), typeOrder(b));
        if (t != 0) return t;
        if (a == null) return 0;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Timestamp) return ((Timestamp) a).compareTo((Timestamp) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof DocumentReference) return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
        if (a instanceof byte[]) return compare(new String((byte[]) a, java.nio.charset.StandardCharsets.ISO_8859_1),
                new String((byte[]) b, java.nio.charset.StandardCharsets.ISO_8859_1));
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

    private static String propertyName(Method m, String prefix) {
        char[] c = m.getName().substring(prefix.length()).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    /** A model object's properties: public getters (getX/isX) and public fields. */
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> out = new HashMap<>();
        try {
            for (Field f : bean.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                out.put(f.getName(), f.get(bean));
            }
            for (Method m : bean.getClass().getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getDeclaringClass() == Object.class) continue;
                String n = m.getName();
                if (n.startsWith("get") && n.length() > 3) out.put(propertyName(m, "get"), m.invoke(bean));
                else if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    out.put(propertyName(m, "is"), m.invoke(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of class " + bean.getClass().getName(), e);
        }
        return out;
    }

    /** Builds a model object from document data: no-argument constructor, then setters or fields. */
    static <T> T toBean(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> ctor;
            try {
                ctor = type.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Could not deserialize object. Class " + type.getName() + " does not define a no-argument constructor.");
            }
            ctor.setAccessible(true);
            T obj = ctor.newInstance();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Method setter = null;
                for (Method m : type.getMethods()) {
                    if (!Modifier.isStatic(m.getModifiers()) && m.getName().startsWith("set") && m.getName().length() > 3
                            && m.getParameterTypes().length == 1 && e.getKey().equals(propertyName(m, "set"))) setter = m;
                }
                if (setter != null) {
                    Object v = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(obj, v);
                    continue;
                }
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    Field field = null;
                    for (Field f : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(f.getModifiers()) && e.getKey().equals(f.getName())) field = f;
                    }
                    if (field != null) {
                        Object v = convert(e.getValue(), field.getGenericType());
                        field.setAccessible(true);
                        if (v != null || !field.getType().isPrimitive()) field.set(obj, v);
                        break;
                    }
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    static Object convert(Object v, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type instanceof Class ? type : Object.class);
        if (v == null) return null;
        if (c.isPrimitive()) {
            c = c == int.class ? Integer.class : c == long.class ? Long.class : c == double.class ? Double.class
                    : c == float.class ? Float.class : c == boolean.class ? Boolean.class : c == short.class ? Short.class : c;
        }
        if (c.isInstance(v)) return copy(v);
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == Long.class) return n.longValue();
            if (c == Integer.class) return n.intValue();
            if (c == Double.class) return n.doubleValue();
            if (c == Float.class) return n.floatValue();
            if (c == Short.class) return n.shortValue();
        }
        if (v instanceof Timestamp && c == Date.class) return ((Timestamp) v).toDate();
        if (v instanceof String && c.isEnum()) return Enum.valueOf((Class<Enum>) c, (String) v);
        if (v instanceof Map && !c.isInterface()) return toBean((Map<String, Object>) v, c);
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type " + v.getClass().getName() + " to " + c.getSimpleName());
    }
}
