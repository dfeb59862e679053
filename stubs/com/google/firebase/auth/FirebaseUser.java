// Stand-in for Firebase Auth's FirebaseUser: one in-memory account.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    String email;
    String password;
    String phoneNumber;
    String displayName;
    String googleId;
    Uri photoUrl;
    boolean emailVerified;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> sendEmailVerification() {
        return auth.later(() -> {
            if (email == null) throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "The user has no e-mail address.");
            auth.verificationEmails.add(email);
            return null;
        });
    }

    public Task<Void> updateEmail(String newEmail) {
        return auth.later(() -> {
            auth.checkEmail(newEmail);
            email = newEmail;
            emailVerified = false;
            return null;
        });
    }

    public Task<Void> updatePhoneNumber(PhoneAuthCredential credential) {
        return auth.later(() -> {
            String phone = PhoneAuthProvider.check(credential);
            for (FirebaseUser u : auth.accounts)
                if (u != this && phone.equals(u.phoneNumber)) throw new FirebaseAuthUserCollisionException(
                        "ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
            phoneNumber = phone;
            return null;
        });
    }

    public Task<Void> delete() {
        return auth.later(() -> {
            auth.remove(this);
            return null;
        });
    }

    public Task<Void> reload() {
        return auth.later(() -> {
            if (!auth.accounts.contains(this)) throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
            return null;
        });
    }
}
