// Stand-in for Cloud Firestore's DocumentReference, written for this project (see FirebaseFirestore).
// Writes change the in-process store at once; the returned Task completes on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.checkPath(path + "/" + collectionPath, 1));
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.complete(new DocumentSnapshot(this, firestore.read(path)), null);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> encodeDocument(Object data) {
        Object encoded = data == null ? null : Values.encode(data, null);
        if (!(encoded instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        }
        return (Map<String, Object>) encoded;
    }

    public Task<Void> set(Object data) {
        firestore.put(path, encodeDocument(data));
        return FirebaseFirestore.complete(null, null);
    }

    public Task<Void> update(Map<String, Object> data) {
        return update(new ArrayList<>(data.keySet()), new ArrayList<>(data.values()));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        List<String> fields = new ArrayList<>(Arrays.asList(field));
        List<Object> values = new ArrayList<>(Arrays.asList(value));
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            if (!(moreFieldsAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("Excepted field name at argument position " + (i + 3) + " but got " + moreFieldsAndValues[i] + " in call to update");
            }
            fields.add((String) moreFieldsAndValues[i]);
            values.add(moreFieldsAndValues[i + 1]);
        }
        return update(fields, values);
    }

    private Task<Void> update(List<String> fields, List<Object> values) {
        if (firestore.update(path, FirebaseFirestore.parseFields(fields), values)) {
            return FirebaseFirestore.complete(null, null);
        }
        return FirebaseFirestore.complete(null, new FirebaseFirestoreException(
                "NOT_FOUND: No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
    }

    public Task<Void> delete() {
        firestore.remove(path);
        return FirebaseFirestore.complete(null, null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
