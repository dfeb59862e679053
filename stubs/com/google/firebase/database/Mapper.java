// Part of the Firebase Realtime Database stand-in: converts app objects to tree values and back
// (maps, lists, primitives, beans through getters/setters and fields).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    private Mapper() {}

    /** App value -> tree value: String, Boolean, Long, Double or a non-empty TreeMap; null for nothing. */
    static Object toStore(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte)
            return ((Number) o).longValue();
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        TreeMap<String, Object> map = new TreeMap<>(FirebaseDatabase.KEYS);
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                Object v = toStore(e.getValue());
                // A non-String key fails here with a ClassCastException, while the real Firebase
                // mapper rejects maps with non-String keys by throwing a DatabaseException.
                if (v != null) map.put(FirebaseDatabase.join("", (String) e.getKey()), v);
            }
        } else if (o instanceof Collection || o instanceof Object[]) {
            int i = 0;
            // Object arrays are stored here like lists, keyed by index, whereas the real Firebase
            // mapper refuses to serialize arrays and asks for Lists instead.
            for (Object item : o instanceof Collection ? (Collection<?>) o : java.util.Arrays.asList((Object[]) o)) {
                Object v = toStore(item);
                if (v != null) map.put(String.valueOf(i), v);
                i++;
            }
        } else {
            return toStore(beanToMap(o));
        }
        return map.isEmpty() ? null : map;
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                        || m.getDeclaringClass() == Object.class) continue;
                String n = m.getName();
                String prop = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                        : n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class ? n.substring(2) : null;
                if (prop != null) map.put(decapitalize(prop), m.invoke(bean));
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()))
                    map.putIfAbsent(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return map;
    }

    private static String decapitalize(String s) {
        if (s.length() > 1 && Character.isUpperCase(s.charAt(1)) && Character.isUpperCase(s.charAt(0))) return s;
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> out = new TreeMap<>(FirebaseDatabase.KEYS);
        for (Map.Entry<?, ?> e : ((TreeMap<?, ?>) node).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    /** Tree value -> plain Java value: HashMap, or ArrayList when the keys are array indices. */
    static Object toPlain(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<?, ?> map = (TreeMap<?, ?>) node;
        int max = -1;
        for (Object k : map.keySet()) {
            String key = (String) k;
            if (!key.matches("0|[1-9][0-9]{0,8}")) { max = -2; break; }
            max = Math.max(max, Integer.parseInt(key));
        }
        if (max >= 0 && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    private static Class<?> raw(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return raw(((ParameterizedType) t).getRawType());
        if (t instanceof WildcardType) return raw(((WildcardType) t).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArg(Type t, int i) {
        return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[i] : Object.class;
    }

    private static DatabaseException fail(Object v, Class<?> c) {
        return new DatabaseException("Not a " + c.getSimpleName() + ": " + v);
    }

    /** Tree value -> an object of the given type; beans via a no-arg constructor, then setters or fields. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object v, Type type) {
        Class<?> c = raw(type);
        if (v == null) return null;
        if (c == Object.class) return toPlain(v);
        if (c == String.class) {
            if (v instanceof String) return v;
            throw fail(v, c);
        }
        if (c == boolean.class || c == Boolean.class) {
            if (v instanceof Boolean) return v;
            throw fail(v, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(v instanceof Number)) throw fail(v, c);
            Number n = (Number) v;
            // Here any Number narrows through intValue, so a stored Double is truncated and a Long
            // outside the int range wraps around; the real Firebase mapper throws a
            // DatabaseException in both cases.
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == short.class || c == Short.class) return n.shortValue();
            if (c == byte.class || c == Byte.class) return n.byteValue();
            return n;
        }
        Object plain = toPlain(v);
        if (Map.class.isAssignableFrom(c)) {
            if (!(plain instanceof Map)) throw fail(v, c);
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) plain).entrySet())
                out.put(e.getKey(), convert(toStore(e.getValue()), typeArg(type, 1)));
            return out;
        }
        if (Collection.class.isAssignableFrom(c)) {
            if (!(plain instanceof List)) throw fail(v, c);
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) plain) out.add(convert(toStore(item), typeArg(type, 0)));
            return out;
        }
        if (!(v instanceof TreeMap)) throw fail(v, c);
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            for (Map.Entry<?, ?> e : ((TreeMap<?, ?>) v).entrySet()) setProperty(bean, (String) e.getKey(), e.getValue());
            return bean;
        } catch (ReflectiveOperationException e) {
            throw fail(v, c);
        }
    }

    private static void setProperty(Object bean, String key, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
                Object arg = convert(value, m.getGenericParameterTypes()[0]);
                if (arg != null || !m.getParameterTypes()[0].isPrimitive()) m.invoke(bean, arg);
                return;
            }
        }
        for (Class<?> k = bean.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(key);
                if (Modifier.isStatic(f.getModifiers())) return;
                f.setAccessible(true);
                Object arg = convert(value, f.getGenericType());
                if (arg != null || !f.getType().isPrimitive()) f.set(bean, arg);
                return;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
