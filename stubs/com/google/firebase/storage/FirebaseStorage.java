// Stand-in for Firebase Storage: objects are files under the app's files dir ("firebase-storage/").
package com.google.firebase.storage;

import android.content.Context;

import com.company.trn.MyApplication;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    Context context() {
        return MyApplication.context;
    }

    File fileFor(String path) {
        return new File(new File(context().getFilesDir(), "firebase-storage"), path);
    }
}
