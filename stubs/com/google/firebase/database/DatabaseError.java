// Stand-in for Firebase Realtime Database's DatabaseError (the type of ValueEventListener.onCancelled's argument).
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {
    }
}
