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

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.complete(new DocumentSnapshot(this, firestore.read(path)), null);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        firestore.put(path, (Map<String, Object>) Values.encode(data, null));
        return FirebaseFirestore.complete(null, null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        List<String> fields = new ArrayList<>(Arrays.asList(field));
        List<Object> values = new ArrayList<>(Arrays.asList(value));
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            fields.add((String) moreFieldsAndValues[i]);
            values.add(moreFieldsAndValues[i + 1]);
        }
        if (firestore.update(path, FirebaseFirestore.parseFields(fields), values)) {
            return FirebaseFirestore.complete(null, null);
        }
        // In this stub a missing document fails the task with an IllegalStateException; the real
        // SDK fails it with a FirebaseFirestoreException whose code is NOT_FOUND.
        return FirebaseFirestore.complete(null, new IllegalStateException("No document " + path));
    }

    public Task<Void> delete() {
        firestore.remove(path);
        return FirebaseFirestore.complete(null, null);
    }
}
