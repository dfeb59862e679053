// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of a node of the tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, Object value, String orderBy) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return ref.getKey();
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.convert(value, valueType);
    }

    /**
     * This method is package-private here, whereas DataSnapshot.child is public in Firebase.
     */
    DataSnapshot child(String path) {
        Object node = value;
        for (String seg : FirebaseDatabase.join("", path).split("/")) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(seg) : null;
        }
        return new DataSnapshot(ref.child(path), node, null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof TreeMap) {
            for (Map.Entry<?, ?> e : ((TreeMap<?, ?>) value).entrySet())
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue(), null));
        }
        if (orderBy != null) {
            children.sort((a, b) -> {
                int c = Mapper.compareValues(a.child(orderBy).value, b.child(orderBy).value);
                return c != 0 ? c : FirebaseDatabase.KEYS.compare(a.getKey(), b.getKey());
            });
        }
        return children;
    }
}
