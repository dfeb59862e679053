// Stand-in for Firebase Auth: accounts live in memory; e-mail/password, phone (SMS code from
// PhoneAuthProvider) and Google sign-in (the ID token is the account's e-mail address); tasks complete
// on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    final List<FirebaseUser> accounts = new ArrayList<>();
    final List<String> verificationEmails = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Tests: forgets every account, the signed-in user and the SMS codes sent. */
    public static synchronized void resetForTests() {
        instance = null;
        PhoneAuthProvider.reset();
    }

    /** Tests ("the mail"): the addresses sendEmailVerification() has mailed, in order. */
    public static List<String> getSentVerificationEmails() {
        return new ArrayList<>(getInstance().verificationEmails);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Empty strings and malformed addresses get through here, whereas Firebase Auth throws
     * IllegalArgumentException for an empty argument and fails a malformed e-mail with
     * FirebaseAuthInvalidCredentialsException.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return signIn(() -> {
            if (findByEmail(email) != null) throw new FirebaseAuthUserCollisionException("E-mail taken");
            if (password.length() < 6) throw new FirebaseAuthWeakPasswordException("Password too short");
            FirebaseUser user = newUser();
            user.email = email;
            user.password = password;
            return user;
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signIn(() -> {
            FirebaseUser user = findByEmail(email);
            if (user == null) throw new FirebaseAuthInvalidUserException("No such user");
            if (!password.equals(user.password)) throw new FirebaseAuthInvalidCredentialsException("Wrong password");
            return user;
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(() -> {
            if (credential instanceof PhoneAuthCredential) {
                String phone = PhoneAuthProvider.check((PhoneAuthCredential) credential);
                for (FirebaseUser u : accounts) if (phone.equals(u.phoneNumber)) return u;
                FirebaseUser user = newUser();
                user.phoneNumber = phone;
                return user;
            }
            FirebaseUser user = findByEmail(credential.idToken);
            if (user == null) {
                user = newUser();
                user.email = credential.idToken;
            }
            user.emailVerified = true;
            return user;
        });
    }

    private Task<AuthResult> signIn(Callable<FirebaseUser> op) {
        return later(() -> {
            FirebaseUser user = op.call();
            currentUser = user;
            return (AuthResult) () -> user;
        });
    }

    <T> Task<T> later(Callable<T> op) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        main.post(() -> {
            try {
                source.setResult(op.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    FirebaseUser findByEmail(String email) {
        for (FirebaseUser u : accounts) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private FirebaseUser newUser() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(chars.charAt(random.nextInt(chars.length())));
        FirebaseUser user = new FirebaseUser(this, uid.toString());
        accounts.add(user);
        return user;
    }

    void remove(FirebaseUser user) {
        accounts.remove(user);
        if (currentUser == user) currentUser = null;
    }
}
