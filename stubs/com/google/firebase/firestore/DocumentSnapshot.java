// Stand-in for Cloud Firestore's DocumentSnapshot, written for this project (see FirebaseFirestore): an
// immutable copy of a document (or of its absence) at the time of the read.
// get(field, type) and the typed getters read the stored value cast to type, null if absent. An empty field
// name names no field (reads give null).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) Values.copy(data);
    }

    public Object get(String field) {
        Object v = Values.lookup(data, field);
        return v == Values.MISSING ? null : Values.copy(v);
    }

    public <T> T get(String field, Class<T> valueType) {
        return getTypedValue(field, valueType);
    }

    private <T> T getTypedValue(String field, Class<T> type) {
        return type.cast(get(field));
    }

    public String getString(String field) {
        return getTypedValue(field, String.class);
    }

    public Long getLong(String field) {
        Number n = getTypedValue(field, Number.class);
        return n == null ? null : n.longValue();
    }

    public Double getDouble(String field) {
        Number n = getTypedValue(field, Number.class);
        return n == null ? null : n.doubleValue();
    }

    public Timestamp getTimestamp(String field) {
        return getTypedValue(field, Timestamp.class);
    }

    public Date getDate(String field) {
        Timestamp t = getTimestamp(field);
        return t == null ? null : t.toDate();
    }
}
