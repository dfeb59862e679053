// Stand-in for Firebase Auth's FirebaseUser: one in-memory account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    String email;
    String password;
    String phoneNumber;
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

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> sendEmailVerification() {
        return auth.later(() -> {
            auth.verificationEmails.add(email);
            return null;
        });
    }

    /**
     * There is no recent-login or address-format check here, though Firebase Auth requires a
     * recent sign-in for this call and for delete.
     */
    public Task<Void> updateEmail(String newEmail) {
        return auth.later(() -> {
            if (auth.findByEmail(newEmail) != null) throw new FirebaseAuthUserCollisionException("E-mail taken");
            email = newEmail;
            emailVerified = false;
            return null;
        });
    }

    public Task<Void> updatePhoneNumber(PhoneAuthCredential credential) {
        return auth.later(() -> {
            phoneNumber = PhoneAuthProvider.check(credential);
            return null;
        });
    }

    public Task<Void> delete() {
        return auth.later(() -> {
            auth.remove(this);
            return null;
        });
    }
}
