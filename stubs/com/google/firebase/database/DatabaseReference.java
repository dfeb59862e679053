// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-process tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null);
    }

    /**
     * Any path is accepted here; Firebase throws DatabaseException when a path contains '.', '#',
     * '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    public DatabaseReference push() {
        return child(db.nextPushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        return db.write(path, Mapper.toStore(value));
    }
}
