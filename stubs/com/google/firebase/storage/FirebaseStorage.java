// Stand-in for Firebase Storage: objects are files under the app's files dir ("firebase-storage/").
package com.google.firebase.storage;

import android.content.Context;

import com.company.trn.MyApplication;
import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    Context context() {
        try {
            return FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException notInitialized) {
            return MyApplication.context;
        }
    }

    File fileFor(String path) {
        return new File(new File(context().getFilesDir(), "firebase-storage"), path);
    }
}
